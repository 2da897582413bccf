package robbie.dao.x;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import robbie.dao.ResultSetHandlerArrayImpl;
import robbie.dao.ResultSetHandlerBeanListImpl;
import robbie.dao.ResultSetHandlerDynaBeanListImpl;
import robbie.dao.ResultSetHandlerMapListImpl;

/**
 * XDaoの汎用実装です。
 * <br>
 * 
 * このDAOを利用して、実際にRDBに接続する場合は、
 * <br>・ {@link #openConnection()}を起動
 * <br>・各種SQLを実行
 * <br>・ {@link #commit()} or {@link #rollback()}
 * <br>・ {@link #closeConnection()}
 * <br>で処理を実行してください。
 * <br>
 *<br>
 *<br>・接続情報はResourceFactoryによってXMLの記述から外部で設定されます。<br>
 *<br>
 */
public class GeneralizedXDao extends XDao {

    private static final long serialVersionUID = -3455411682967958400L;
    
    private static final ResultSetHandlerMapListImpl mapListHandler = new ResultSetHandlerMapListImpl();
    private static final ResultSetHandlerDynaBeanListImpl dynaBeanListHandler = new ResultSetHandlerDynaBeanListImpl();
    private static final ResultSetHandlerArrayImpl arrayHandler = new ResultSetHandlerArrayImpl();
    
    /**
     * Transient, so after deserialization this is null and openConnection must be called again.
     * Every method below works on this one connection.
     */
    private transient Connection conn = null;
    
    public GeneralizedXDao() {
        super();
    }
    /**
     * 接続を開く
     * @throws SQLException
     */ 
    public void openConnection() throws SQLException {
        // The resource is set by XDaoFactory.createDaoInstance before the DAO is handed out. Each
        // DAO gets its own DbResource.
        conn = resource.getConnection();
    }
    /**
     * 接続を閉じる
     * @throws SQLException
     */
    public void closeConnection() throws SQLException {
        // Before openConnection, or after deserialization, this and the calls below receive a null
        // connection.
        closeConnection(conn);
    }
    /**
     * 接続が閉じていればTRUEを返す。
     * @return
     * @throws SQLException
     */
    public boolean isClosed() throws SQLException {
        return isClosed(conn);
    }
    /**
     * 自動コミットモードを切り替える。
     * @throws SQLException
     */
    public void setAutoCommit(boolean isAutoCommit) throws SQLException {
        setAutoCommit(conn, isAutoCommit);
    }
    
    /**
     * コミットする。
     * @throws SQLException
     */
    public void commit() throws SQLException {
        commit(conn);
    }
    
    /**
     * ロールバックする。
     * @throws SQLException
     */
    public void rollback() throws SQLException {
        rollback(conn);
    }
    /**
     * パラメータオブジェクトを使ってSQLを実行し、
     * 全ての行をマップとして含むListを返します。
     * @param id
     * @param parameterBeans
     * @return
     * @throws SQLException
     */
    public List executeQuery(String id, Object parameterBeans) throws SQLException {
        // A new query instance is built from the id and parameter object on every call. With
        // StandaloneXQueryFactory this can also reload the XML.
        return (List)executeQuery(conn, queryFactory.createQueryInstance(id, parameterBeans), mapListHandler);
    }
    /**
     * パラメータオブジェクトを使ってSQLを実行し、
     * 2次元Object配列を返します。
     * @param id
     * @param parameterBeans
     * @return
     */
    public Object[][] executeQueryForArray(String id, Object parameterBeans) throws SQLException {
        return (Object[][])executeQuery(conn, queryFactory.createQueryInstance(id, parameterBeans), arrayHandler);
    }
    /**
     * パラメータオブジェクトを使ってSQLを実行し、
     * bean（値オブジェクト）をListの要素として保持する
     * Listを返します。
     * @param id
     * @param parameterBeans
     * @return
     * @throws SQLException
     */
    public List executeQueryForBeans(String id, Object parameterBeans) throws SQLException {
        // A new bean handler is made per call. The map, DynaBean and array handlers are static and
        // shared by all instances.
        return (List)executeQuery(conn, queryFactory.createQueryInstance(id, parameterBeans), new ResultSetHandlerBeanListImpl());
    }
    /**
     * パラメータオブジェクトを使ってSQLを実行し、
     * 全ての行をDyanaBeanとして含むListを返します。
     * @param id
     * @param parameterBeans
     * @return
     * @throws SQLException
     */
    public List executeQueryForDynaBean(String id, Object parameterBeans) throws SQLException {
        return (List)executeQuery(conn, queryFactory.createQueryInstance(id, parameterBeans), dynaBeanListHandler);
    }

    /**
     * パラメータオブジェクトを使ってSQLを実行します。
     * ResultSetを取る以外の全ての実行に使えます。
     * @param id
     * @param parameterBeans
     * @throws SQLException
     */
    public int executeUpdate(String id, Object parameterBeans) throws SQLException {
        return executeUpdate(conn, queryFactory.createQueryInstance(id, parameterBeans));
    }
}
