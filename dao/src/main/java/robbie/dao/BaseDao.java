package robbie.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DAO (Data Access Object)の基底クラス.
 *
 */
public class BaseDao implements Serializable {

    /** Serial Version UID. */
    private static final long serialVersionUID = -3734013538684469448L;

    /** コンストラクタ. */
    public BaseDao() {
    }

    /**
     * 接続を閉じます.
     * @param conn クローズする接続
     * @throws SQLException SQL例外
     */
    protected void closeConnection(Connection conn) throws SQLException {
        // A null connection is ignored, so this can be called from a finally block whether or not
        // a connection was ever obtained.
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Connectionの状態を取得します.
     * @param conn 状態を取得するコネクション
     * @return クローズされている場合true（connがnullの場合false）
     * @throws SQLException SQL例外
     */
    protected boolean isClosed(Connection conn) throws SQLException {
        // A null connection is reported as not closed. Only a non-null connection is asked for its
        // state.
        if (conn != null) {
            return conn.isClosed();
        }
        return false;
    }

    /**
     * Connectionの自動コミットフラグを設定します.
     * @param conn コネクション
     * @param isAutoCommit 自動コミット
     * @throws SQLException SQL例外
     */
    protected void setAutoCommit(Connection conn, boolean isAutoCommit) throws SQLException {
        // A connection that is already closed is skipped silently instead of being passed to the
        // driver.
        if (!isClosed(conn)) {
            conn.setAutoCommit(isAutoCommit);
        }
    }

    /**
     * コミットを行います.
     * @param conn 接続
     * @throws SQLException SQL例外
     */
    protected void commit(Connection conn) throws SQLException {
        if (conn != null && !isClosed(conn)) {
            conn.commit();
        }
    }

    /**
     * ロールバックを行います.
     * @param conn 接続
     * @throws SQLException SQL例外
     */
    protected void rollback(Connection conn) throws SQLException {
        if (conn != null && !isClosed(conn)) {
            conn.rollback();
        }
    }

    /**
     * SQLを実行します.
     * @param conn 接続
     * @param query 実行するクエリ
     * @param handler ハンドラ
     * @return 検索結果
     * @throws SQLException SQL例外
     */
    protected Object executeQuery(Connection conn
                                                    , Query query
                                                    , ResultSetHandler handler) throws SQLException {
        // These checks run before the try block, so the IllegalArgumentExceptions reach the caller
        // unwrapped rather than as DaoSysException.
        if (conn == null) {
            throw new IllegalArgumentException("ConnectionがNULLです.");
        }
        if (query == null) {
            throw new IllegalArgumentException("QueryパラメータがNULLです.");
        }
        if (handler == null) {
            throw new IllegalArgumentException("ResultSetHandlerパラメータがNULLです.");
        }
        PreparedStatement sts = null;
        ResultSet rs = null;
        try {
            sts = openStatement(conn, query.getSQLString());
            rs = openQuery(sts, query.getBindParametersMapList());
            // The result class has to be set before handleResultSet, because this is the only
            // place the handler is given it.
            handler.setResultClass(query.getResultClass());
            // The handler must read everything it needs before returning. The finally block closes
            // the result set and statement as soon as this returns.
            return handler.handleResultSet(rs);
        } catch (Exception ex) {
            // SQLException passes through unchanged. Any other exception from binding, execution
            // or the handler is wrapped in DaoSysException, runtime exceptions included.
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new DaoSysException(ex);
            }
        } finally {
            closeQuery(sts, rs);
        }
    }

    /**
     * SQLを実行します.
     * @param conn 接続
     * @param query 実行するクエリ
     * @return 更新件数
     * @throws SQLException SQL例外
     */
    protected int executeUpdate(Connection conn, Query query) throws SQLException {
        if (conn == null) {
            throw new IllegalArgumentException("ConnectionがNULLです.");
        }
        if (query == null) {
            throw new IllegalArgumentException("QueryパラメータがNULLです.");
        }
        int count = 0;
        PreparedStatement sts = null;
        // There is no catch here, unlike executeQuery. Every exception reaches the caller as
        // thrown, and the statement is still closed in finally.
        try {
            String sqlStr = query.getSQLString();
            List params = query.getBindParametersMapList();
            sts = openStatement(conn, sqlStr);
            // Parameters are bound before execution, and the list order decides which placeholder
            // each value fills.
            bindParameters(sts, params);
            count = sts.executeUpdate();
        } finally {
            closeStatement(sts);
        }
        return count;
    }

    /**
     * ステートメントを開きます.
     * @param conn 接続
     * @param sql 実行するSQL文
     * @return プリペアドステートメント
     * @throws SQLException SQL例外
     */
    protected PreparedStatement openStatement(Connection conn, String sql) throws SQLException {
        if (conn == null) {
            throw new IllegalArgumentException("ConnectionがNULLです.");
        }
        if (sql == null) {
            throw new IllegalArgumentException("SQL文字列がNULLです.");
        }
        return conn.prepareStatement(sql);
    }

    /**
     * クエリを実行します.
     * @param sts プリペアドステートメント
     * @param params バインドパラメータ
     * @return 結果セット
     * @throws SQLException SQL例外
     */
    protected ResultSet openQuery(PreparedStatement sts, List params) throws SQLException {
        if (sts == null) {
            throw new IllegalArgumentException("StatementがNULLです.");
        }
        // バインドパラメータを変数にバインド
        bindParameters(sts, params);
        return sts.executeQuery();
    }

    /**
     * バインドパラメータを変数にバインドします.
     * @param sts プリペアドステートメント
     * @param params バインドパラメータ
     * @throws SQLException SQL例外
     */
    protected void bindParameters(PreparedStatement sts, List params) throws SQLException {
        if (sts == null) {
            throw new IllegalArgumentException("StatementがNULLです.");
        }
        // A null list binds nothing, which suits SQL that has no placeholders.
        if (params != null) {
            // JDBC parameter indexes start at 1, so the first map binds the first placeholder. A
            // list of three maps fills indexes 1 to 3.
            int i = 1;
            for (Iterator it = params.iterator(); it.hasNext(); i++) {
                // Each element must be a Map holding an optional "value" and an optional Integer
                // "type". Any other element type fails this cast.
                Map map = (Map) it.next();
                Object obj = map.get("value");
                Integer type = (Integer) map.get("type");
                // A non-null value is bound with setObject and its "type" entry is ignored. The
                // type matters only when binding null.
                if (obj != null) {
                    // valueに値が設定されている場合
                    sts.setObject(i, obj);
                } else {
                    // valueに値が設定されていない場合
                    if (type == null) {
                        // typeがnullの場合は、java.sql.Types.VARCHARでnullを設定
                        sts.setNull(i, java.sql.Types.VARCHAR);
                    } else {
                        // typeが指定されている場合は、指定されているタイプでnullを設定
                        sts.setNull(i, type.intValue());
                    }
                }
            }
        }
    }

    /**
     * ステートメントを閉じます.
     * @param sts 閉じるプリペアドステートメント
     * @param rs 閉じる結果セット
     * @throws SQLException SQL例外
     */
    protected void closeQuery(PreparedStatement sts, ResultSet rs) throws SQLException {
        // The result set is closed before the statement that produced it.
        try {
            closeResultSet(rs);
        } finally {
            closeStatement(sts);
        }
    }

    /**
     * ステートメントを閉じます.
     * @param sts 閉じるプリペアドステートメント
     * @throws SQLException SQL例外
     */
    protected void closeStatement(PreparedStatement sts) throws SQLException {
        if (sts != null) {
            sts.close();
        }
    }

    /**
     * 結果セットを閉じます.
     * @param rs 閉じるResultSetのインスタンス
     * @throws SQLException SQL例外
     */
    protected void closeResultSet(ResultSet rs) throws SQLException {
        if (rs != null) {
            rs.close();
        }
    }

}
