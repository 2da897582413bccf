package robbie.dao;

/**
 * <p>
 * ユーザExcetionをCheckedExceptionにしつつも、robbieで発生する例外を
 * UncheckedExcetionにするためのクラスです.
 * </p>
 * 
 */
public class DaoSysException extends RuntimeException {
    /**
     * @serial
     */
    private static final long serialVersionUID = -4939168266629993726L;

    /**
     * <p>
     * コンストラクタです.
     * </p>
     * 
     */
    public DaoSysException() {
        super();
    }

    /**
     * <p>
     * コンストラクタです.
     * </p>
     *
     * @param msg 例外メッセージ
     */
    public DaoSysException(String msg) {
        super(msg);
    }
    
    /**
     * <p>
     * コンストラクタです.
     * </p>
     *
     * @param cause 元となる例外
     */
    public DaoSysException(Throwable cause) {
        // Used by BaseDao to carry non-SQL failures unchecked; the message defaults to the cause's
        // toString().
        super(cause);
    }

    /**
     * <p>
     * コンストラクタです.
     * </p>
     *
     * @param msg 例外メッセージ
     * @param cause 元となる例外
     */
    public DaoSysException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
