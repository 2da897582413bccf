package robbie.dao;

import java.util.List;

/**
 * <p>
 * {@link Query}の共通実装を持つスーパークラスです.
 * </p>
 * 
 * <p>
 * サブクラスは{@link #configure()}でSQL文字列、SQL実行パラメータのリスト、
 * 戻り値の型を設定します。
 * </p>
 * 
 */
public abstract class QuerySupport implements Query {

    private static final long serialVersionUID = -1484516473960331869L;

    /** SQL文字列 */
    protected String sqlString = null;

    /** SQL実行パラメータ("value","type"をキーとするMap)のリスト */
    protected List parametersList = null;

    /** 戻り値の型 */
    protected Class resultClass = null;

    /**
     * <p>
     * SQL実行パラメータを格納したリストを取得します.
     * </p>
     * 
     * @return SQL実行パラメータを格納したリスト
     */
    public List getBindParametersMapList() {
        return parametersList;
    }

    /**
     * <p>
     * SQL文字列を取得します.
     * </p>
     * 
     * @return SQL文字列
     */
    public String getSQLString() {
        return sqlString;
    }

    /**
     * <p>
     * 戻り値の型を取得します.
     * </p>
     * 
     * @return 戻り値の型
     */
    public Class getResultClass() {
        return resultClass;
    }

    /**
     * <p>
     * SQL文字列とバインド変数の値を文字列にします.
     * </p>
     * 
     * @return SQL文字列とバインド変数の値
     */
    public String toString() {
        String ls = System.getProperty("line.separator");
        return new StringBuffer()
            .append(ls).append("SQL=[").append(sqlString).append("]")
            .append(ls).append("Parameters=").append(parametersList)
            .toString();
    }
}
