package robbie.dao;

import java.io.Serializable;
import java.sql.ResultSet;

/**
 * <p>
 * SQL文の実行結果を処理するハンドラです.
 * </p>
 * 
 * <p>
 * SQLの実行結果を受け取り、処理結果をユーザに返す実装を行います。
 * </p>
 * 
 */
public interface ResultSetHandler extends Serializable {
    Object handleResultSet(ResultSet rs) throws Exception;

    /**
     * @param resultClass The resultClass to set.
     */
    void setResultClass(Class resultClass);
}
