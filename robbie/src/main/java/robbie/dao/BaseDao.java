package robbie.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * DAOスーパークラス.
 * </p>
 * 
 * <p>
 * DAOパターンの共通処理をまとめたクラスです。<br>
 * JDBC操作時に必要な処理をクエリオブジェクトを使い処理できます。<br>
 * JDBCインターフェースが他のJDBC操作と同様に使え、自身で例外処理等を行うこともできます。
 * </p>
 * 
 * <p>
 * DAOクラスを作成する場合、普通DAOのInterfaceを作成しその実装クラスを作ります。<br>
 * このクラスは汎用的な実装クラスとして考え、データベースアクセスする税には本クラスを継承して使えます。<br>
 * 操作の詳細は以下の通りです。
 * </p>
 * 
 * <ol>
 * <li>
 * <p>
 * コネクションを閉じる場合、closeConnection()を呼び出す。<br>
 * 以降このコネクションを使用できないので注意する。
 * </p>
 * </li>
 * 
 * <li>
 * <p>
 * コネクションがCloseされているかチェックする場合、isClosed()を呼び出す。
 * </p>
 * </li>
 * 
 * <li>
 * <p>
 * コネクションの自動コミットの設定をする場合、setAutoCommit()を呼び出す。
 * </p>
 * </li>
 * 
 * <li>
 * <p>
 * コネクションでコミットする場合、commit()を呼び出す。
 * </p>
 * </li>
 * 
 * <li>
 * <p>
 * コネクションでロールバックをする場合、rollback()を呼び出す。
 * </p>
 * </li>
 * 
 * <li>
 * <p>
 * SELECT文の実行をする場合は、次のようにする。
 * </p>
 * <ul>
 * <li>
 * <p>
 * 目的の条件で{@link Query}を生成する。<br>
 * 内部に実行するSQL,バインド変数,戻り値の型等を設定する。
 * </p>
 * </li>
 * <li>
 * <p>
 * {@link ResultSetHandler}を目的の型で生成する。<br>
 * 実装クラスでは結果セットを処理し、戻り値の型に処理結果のJavaオブジェクトを返却する。
 * </p>
 * </li>
 * <li>
 * <p>
 * executeQuery()を呼び出す.<br>
 * この中でResultSetを生成し、SELECT文を実行しJavaオブジェクトを{@link Object}として返す。<br>
 * ユーザがJava操作したいクラスにキャストして使う。<br>
 * 戻り値がList等のJDK内部オブジェクトでもキャストしたほうがわかりやすくて良い。<br>
 * キャストの基準はquery.getResultClass()を使うと良い。
 * </p>
 * </li>
 * </ul>
 * </li>
 * 
 * <li>
 * <p>
 * INSERT/UPDATE/DELETE文の実行をする場合は、次のようにする。
 * </p>
 * <ul>
 * <li>
 * <p>
 * 目的の条件で{@link Query}を生成する。<br>
 * 内部に実行するSQL,バインド変数,戻り値の型等を設定する。
 * </p>
 * </li>
 * <li>
 * <p>
 * executeUpdate()を呼び出す。<br>
 * 内部でpreparedStatementを生成し、処理を行う。
 * </p>
 * </li>
 * </ul>
 * </li>
 * </ol>
 * 
 */
public class BaseDao implements Serializable {
    /**
     * @serial
     */
    private static final long serialVersionUID = -3734013538684469448L;

    /**
     * <p>
     * Connectionを閉じます.
     * </p>
     * 
     * <p>
     * 渡されたConnectionがNullの場合はCloseされません。
     * </p>
     * 
     * @param conn
     *            Closeするコネクション
     * @throws SQLException
     *             Closeに失敗した場合
     */
    protected void closeConnection(Connection conn) throws SQLException {
        // A null connection is ignored, so this can be called on a connection that was never
        // opened.
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * <p>
     * Connectionが閉じているかを評価します.
     * </p>
     * 
     * <p>
     * 渡されたConnectionがNullの場合はfalseを返します。
     * </p>
     * 
     * @param conn
     *            コネクション
     * @return 閉じている場合true、そうでなければ、false.
     * @throws SQLException
     *             COnnectionの状態取得に失敗した場合
     */
    protected boolean isClosed(Connection conn) throws SQLException {
        if (conn != null) {
            return conn.isClosed();
        }
        // A null connection is reported as open, not closed.
        return false;
    }

    /**
     * <p>
     * 自動コミットの設定をします.
     * </p>
     * 
     * <p>
     * 与えられたコネクションが閉じている場合はなにもしません。
     * </p>
     * 
     * @param conn
     *            コネクション
     * @param isAutoCommit
     *            自動コミットフラグ
     * @throws SQLException
     *             設定に失敗した場合
     */
    protected void setAutoCommit(Connection conn, boolean isAutoCommit) throws SQLException {
        // Only a connection already closed is skipped; a failure from the driver still propagates.
        if (!isClosed(conn)) {
            conn.setAutoCommit(isAutoCommit);
        }
    }

    /**
     * <p>
     * コミットを行います.
     * </p>
     * 
     * <p>
     * 与えられたコネクションが閉じている場合はなにもしません。
     * </p>
     * 
     * @param conn
     *            コネクション
     * @throws SQLException
     *             コミットに失敗した場合
     */
    protected void commit(Connection conn) throws SQLException {
        if (conn != null && !isClosed(conn)) {
            conn.commit();
        }
    }

    /**
     * <p>
     * ロールバックを行います.
     * </p>
     * 
     * <p>
     * 与えられたコネクションが閉じている場合はなにもしません。
     * </p>
     * 
     * @param conn
     *            コネクション
     * @throws SQLException
     *             ロールバックに失敗した場合
     */
    protected void rollback(Connection conn) throws SQLException {
        if (conn != null && !isClosed(conn)) {
            conn.rollback();
        }
    }

    /**
     * <p>
     * 与えられた条件でSQLを実行します.
     * </p>
     * 
     * @param conn
     *            コネクション
     * @param query
     *            SQL情報をもつクエリオブジェクト
     * @param handler
     *            実行結果を処理するハンドラ
     * @return SQL実行後に返される値
     * @throws SQLException
     *             SQLを実行中の例外
     */
    protected Object executeQuery(Connection conn, Query query, ResultSetHandler handler) throws SQLException {
        // Arguments are checked before anything is opened, so an IllegalArgumentException leaves
        // nothing to close.
        if (conn == null) {
            throw new IllegalArgumentException("ConnectionがNULLです.");
        }
        if (query == null) {
            throw new IllegalArgumentException("QueryパラメータがNULLです.");
        }
        if (handler == null) {
            throw new IllegalArgumentException("ResultSetHandlerパラメータがNULLです.");
        }
        Object ret = null;
        PreparedStatement sts = null;
        ResultSet rs = null;
        try {
            // Order matters: prepare, bind and execute, then hand the result class to the handler
            // before it reads the rows.
            sts = openStatement(conn, query.getSQLString());
            rs = openQuery(sts, query.getBindParametersMapList());
            // The handler's result class is replaced on every call, so one handler reused across
            // queries always sees the current query's class.
            handler.setResultClass(query.getResultClass());
            // The result set is closed in the finally block below, so the handler must finish
            // reading it here and not return it.
            ret = handler.handleResultSet(rs);
        } catch (Exception ex) {
            // SQLException keeps its checked type for the caller; anything else, including checked
            // exceptions from the handler, is wrapped unchecked.
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            throw new DaoSysException(ex); // 非検査例外
        } finally {
            // Runs on success and failure alike; an exception thrown while closing replaces any
            // exception from the try block.
            closeQuery(sts, rs);
        }
        return ret;
    }

    /**
     * <p>
     * 与えられた条件でSQLを実行します.
     * </p>
     * 
     * @param conn
     *            コネクション
     * @param query
     *            SQL情報をもつクエリ
     * @return 更新件数
     * @throws SQLException
     *             SQLを実行中の例外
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
        try {
            String sqlStr = query.getSQLString();
            // There is no catch here, so every exception reaches the caller unchanged; only the
            // statement needs closing.
            List params = query.getBindParametersMapList();
            sts = openStatement(conn, sqlStr);
            bindParameters(sts, params);
            count = sts.executeUpdate();
        } finally {
            closeStatement(sts);
        }
        return count;
    }

    /**
     * <p>
     * SQL実行に必要なStatementを生成する.
     * </p>
     * 
     * @param conn
     *            コネクション
     * @param sql
     *            SQL文字列
     * @return Statement
     * @throws SQLException
     *             SQLの実行に失敗した場合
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
     * <p>
     * SQLを実行し、結果を取得する.
     * </p>
     * 
     * @param sts
     *            Statement
     * @param params
     *            SQLの実行パラメータを格納した{@link Map}のList
     * @return 結果セット
     * @throws SQLException
     *             SQLの実行に失敗した場合
     */
    protected ResultSet openQuery(PreparedStatement sts, List params) throws SQLException {
        if (sts == null) {
            throw new IllegalArgumentException("StatementがNULLです.");
        }
        // Parameters must be bound before executeQuery, because the driver reads them at execution
        // time.
        bindParameters(sts, params);
        return sts.executeQuery();
    }

    /**
     * <p>
     * SQLの実行パラメータを設定する.
     * </p>
     * 
     * @param sts
     *            Statement
     * @param params
     *            SQLの実行パラメータリスト
     * @throws SQLException
     *             SQLの実行に失敗した場合
     */
    protected void bindParameters(PreparedStatement sts, List params) throws SQLException {
        if (sts == null) {
            throw new IllegalArgumentException("StatementがNULLです.");
        }
        // With a null list nothing is bound and the SQL is run as written.
        if (params != null) {
            // JDBC parameter indexes start at 1, and list order is placeholder order: [{value=5},
            // {value=null, type=Types.INTEGER}] binds ?1 to 5 and ?2 to an INTEGER NULL.
            int i = 1;
            Iterator it = params.iterator();
            while (it.hasNext()) {
                // Each element must be a Map with an optional "value" and an optional Integer
                // "type"; any other element type fails with ClassCastException.
                Map map = (Map) it.next();
                Object obj = map.get("value");
                Integer type = (Integer) map.get("type");
                if (obj != null) {
                    // When a value is present, "type" is ignored and the driver infers the SQL
                    // type.
                    sts.setObject(i, obj);
                } else {
                    if (type == null) {
                        // A null value with no "type" is bound as a VARCHAR NULL.
                        sts.setNull(i, Types.VARCHAR);
                    } else {
                        sts.setNull(i, type.intValue());
                    }
                }
                i++;
            }
        }
    }

    /**
     * <p>
     * 問い合わせ結果とSQL実行オブジェクトをCloseする.
     * </p>
     * 
     * @param sts
     *            Statement
     * @param rs
     *            結果セット
     * @throws SQLException
     *             CloseでSQL例外が発生した場合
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
     * <p>
     * Statementを閉じる.
     * </p>
     * 
     * @param sts
     *            Statement
     * @throws SQLException
     *             Closeする場合にSQL例外が発生した場合
     */
    protected void closeStatement(PreparedStatement sts) throws SQLException {
        if (sts != null) {
            sts.close();
        }
    }

    /**
     * <p>
     * 検索結果を閉じる.
     * </p>
     * 
     * @param rs
     *            ResultSet
     * @throws SQLException
     *             Closeする場合にSQL例外が発生した場合
     */
    protected void closeResultSet(ResultSet rs) throws SQLException {
        if (rs != null) {
            rs.close();
        }
    }
}
