package robbie.dao.x;

/**
 * XQueryの解析失敗を表す例外
 *
 */
public class XQueryParseFailureException extends XDaoException {

    private static final long serialVersionUID = -3758901966590548809L;

    /**
     * Thrown by XQueryParseUtil when an element name, a required attribute or a required parameter
     * is missing or invalid.
     */
    public XQueryParseFailureException() {
    }

    /**
     * メッセージ付きコンストラクタ
     *
     * @param msg メッセージ
     */
    public XQueryParseFailureException(String msg) {
        super(msg);
    }

    /**
     * メッセージ,cause付きコンストラクタ
     *
     * @param msg メッセージ
     * @param cause cause
     */
    public XQueryParseFailureException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * cause付きコンストラクタ
     *
     * @param cause cause
     */
    public XQueryParseFailureException(Throwable cause) {
        super(cause);
    }
}
