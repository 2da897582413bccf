package robbie.dao.x;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import robbie.dao.BaseDao;
import robbie.dao.Query;
import robbie.dao.ResultSetHandler;
import robbie.dao.ResultSetHandlerArrayImpl;
import robbie.dao.ResultSetHandlerBeanListImpl;
import robbie.dao.ResultSetHandlerDynaBeanListImpl;
import robbie.dao.ResultSetHandlerMapListImpl;
import robbie.dao.resource.DbResource;

/**
 * XMLから定義情報を読み込ませることが出来るDao.
 *
 */
public class XDao extends BaseDao {

    /** Serial Version UID. */
    private static final long serialVersionUID = 5877166542598269789L;
    /** Dao共通のResultSetHandlerを保持するstatic変数(List of Map). */
    private static final ResultSetHandler mapListHandler = new ResultSetHandlerMapListImpl();
    /** Dao共通のResultSetHandlerを保持するstatic変数(List of DynaBean). */
    private static final ResultSetHandler dynaBeanListHandler = new ResultSetHandlerDynaBeanListImpl();
    /** Dao共通のResultSetHandlerを保持するstatic変数(Object[][]). */
    private static final ResultSetHandler arrayHandler = new ResultSetHandlerArrayImpl();
    /** SQLException時のreturn値. */
    public static final int CATCH_SQL_EXCEPTION_COUNT = -1;

    /** クエリーファクトリーオブジェクト. */
    protected XQueryFactory queryFactory = null;
    /** DBリソースオブジェクト. */
    protected DbResource resource = null;
    /** SQLExceptionキャッチ用変数. */
    protected SQLException exception = null;

    /**
     * コンストラクタ.
     */
    public XDao() {
    }

    /**
     * クエリーファクトリーオブジェクトを設定します.
     * 通常は、XDaoFactoryによって設定されます.
     * @param queryFactory クエリーファクトリーオブジェクト
     */
    public void setQueryFactory(XQueryFactory queryFactory) {
        this.queryFactory = queryFactory;
    }

    /**
     * DBリソースオブジェクトを設定します.
     * 通常はXDaoFactoryにより設定されます.
     * @param resource リソースオブジェクト
     */
    public void setResource(DbResource resource) {
        this.resource = resource;
    }

    /**
     * 前回発生したSQLExceptionを取得します.
     * @return 前回発生したSQLException（なければnull）
     */
    public SQLException getSQLException() {
        // Only update assigns this field, and nothing clears it. After a later successful call
        // this still returns the earlier failure.
        return exception;
    }

    /**
     * BEAN設定後に実行される初期化処理が行われます.
     * クラス独自の初期化処理は、ここへオーバライドします.
     */
    public void configure() {
    }

    /**
     * SQLを実行します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @param resultTransformer ResultSetHandler実装クラスのインスタンス
     * @return 検索結果
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    protected Object query(String id
                            , Object params
                            , ResultSetHandler resultTransformer) {
        // The id is checked before a connection is taken. The resource and queryFactory fields
        // must already be set, normally by XDaoFactory.
        if (id == null) {
            throw new IllegalArgumentException("パラメータidがNULLです.");
        }
        Connection conn = null;
        try {
            // Each call takes its own connection and closes it in finally. No connection is kept
            // between calls.
            conn = resource.getConnection();
            Query query = queryFactory.createQueryInstance(id, params);
            return executeQuery(conn, query, resultTransformer);
        } catch (Exception ex) {
            // Runtime exceptions pass through unchanged. Checked ones, SQLException included,
            // become XDaoException, unlike update, which keeps SQLException.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new XDaoException("catch exception.", ex);
        } finally {
            try {
                // Errors while closing are swallowed so they cannot replace the result or the
                // exception already being thrown.
                closeConnection(conn);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * SQLを実行します. 結果をMapのListとして返します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @return 検索結果
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    public List query(String id, Object params) {
        // This uses the static handler shared by every XDao instance. queryForArray and
        // queryForDynaBean do the same.
        return (List) query(id, params, mapListHandler);
    }

    /**
     * SQLを実行します. 結果を2次元オブジェクト配列として返します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @return 検索結果
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    public Object[][] queryForArray(String id, Object params) {
        return (Object[][]) query(id, params, arrayHandler);
    }

    /**
     * SQLを実行します. 結果をJavaBeanのListとして返します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @return 検索結果
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    public List queryForBeans(String id, Object params) {
        // A new handler is created on every call here, unlike the other query methods, which reuse
        // a static instance shared by all XDao objects.
        return (List) query(id, params, new ResultSetHandlerBeanListImpl());
    }

    /**
     * SQLを実行します. 結果をDynaBeanのListとして返します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @return 検索結果
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    public List queryForDynaBean(String id, Object params) {
        return (List) query(id, params, dynaBeanListHandler);
    }

    /**
     * SQLを実行します.
     * @param id XMLで定義したクエリーID
     * @param params バインドパラメータ
     * @return 更新件数
     * @exception RuntimeException 例外を変更しない
     * @exception XDaoException XDaoExceptionに変更
     */
    public int update(String id, Object params) {
        if (id == null) {
            throw new IllegalArgumentException("パラメータidがNULLです.");
        }
        Connection conn = null;
        try {
            conn = resource.getConnection();
            Query query = queryFactory.createQueryInstance(id, params);
            // A SQLException from this call is not thrown. It is stored and -1 is returned, so
            // callers must compare the count with CATCH_SQL_EXCEPTION_COUNT and read
            // getSQLException.
            return executeUpdate(conn, query);
        } catch (SQLException ex) {
            // SQLExceptionは変数へ保持し、CATCH_SQL_EXCEPTION_COUNTを返す
            exception = ex;
            return CATCH_SQL_EXCEPTION_COUNT;
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new XDaoException("catch exception.", ex);
        } finally {
            try {
                // As in query, close errors are swallowed so they cannot replace the count or the
                // exception in flight.
                closeConnection(conn);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * リソースをリリースします.
     */
    public void release() {
        // This delegates to the DbResource given through setResource.
        resource.release();
    }

    /**
     * @return オブジェクトの toString値
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString() + " resource=[" + resource + "] queryFactory=[" + queryFactory + "]";
    }
}
