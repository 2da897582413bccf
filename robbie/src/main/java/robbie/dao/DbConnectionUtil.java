package robbie.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.sql.DataSource;

import robbie.util.JndiUtil;

/**
 * <p>
 * データベースへの接続を行うためのユーティリティクラスです.
 * </p>
 * 
 * <p>
 * DriverManagerを使い接続するか、JNDIから取得したDataSource経由で
 * コネクションを取得することが可能です。
 * </p>
 * 
 */
public class DbConnectionUtil {

    /**
     * JDBCドライバクラス名を格納したPropertiesのキーです.
     */
    public static final String DRIVER_CLASS_NAME_KEY = "jdbc.driver";

    /**
     * JDBC-ServerのURLを格納したPropertiesのキーです.
     */
    public static final String SERVER_URL_KEY = "jdbc.url";

    /**
     * JDBC-DataBase上のユーザIDを格納したPropertiesのキーです.
     */
    public static final String USERNAME_KEY = "jdbc.username";

    /**
     * JDBC-DataBase上のユーザIDのパスワードを格納したPropertiesのキーです.
     */
    public static final String PASSWORD_KEY = "jdbc.password";

    /**
     * DbConnectionUtilのコンストラクタです.
     */
    private DbConnectionUtil() { }
    
    /**
     * <p>
     * データベースに接続します.
     * </p>
     * 
     * @param driverClassName JDBCドライバのクラス名
     * @param url サーバのURL
     * @param username コネクションを取得するユーザID
     * @param password コネクションを取得するユーザIDのパスワード
     * @return コネクション
     * @throws ClassNotFoundException クラスが見つからない
     * @throws SQLException データベースにアクセス出来ない場合
     */
    public static Connection getConnection(String driverClassName,
            String url, String username, String password)
            throws ClassNotFoundException, SQLException {
        // Loading the class lets an older driver register itself with DriverManager; an unknown
        // name fails here with ClassNotFoundException before any connection attempt.
        Class.forName(driverClassName);
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * <p>
     * Propertyを生成します.
     * </p>
     * 
     * @param driverClassName JDBCドライバのクラス名
     * @param url サーバのURL
     * @param username コネクションを取得するユーザID
     * @param password コネクションを取得するユーザIDのパスワード
     * @return Propertiesに設定された上記４つの条件.
     */
    public static Properties createConnectionProperties(String driverClassName,
            String url, String username, String password) {
        // Properties is a Hashtable, so a null argument makes put throw NullPointerException; all
        // four values must be non-null.
        Properties env = new Properties();
        env.put(DRIVER_CLASS_NAME_KEY, driverClassName);
        env.put(SERVER_URL_KEY, url);
        env.put(USERNAME_KEY, username);
        env.put(PASSWORD_KEY, password);
        return env;
    }
    
    /**
     * <p>
     * Propertiesからデータベースに接続します.
     * </p>
     * 
     * @param env アクセス条件情報
     * @return コネクション
     * @throws ClassNotFoundException クラスが見つからない
     * @throws SQLException データベースにアクセス出来ない場合
     */
    public static Connection getConnection(Properties env)
            throws ClassNotFoundException, SQLException {
        // Keys are read with the constants above, so this pairs with createConnectionProperties; a
        // non-String value fails with ClassCastException.
        String driverClassName = (String) env.get(DRIVER_CLASS_NAME_KEY);
        String url = (String) env.get(SERVER_URL_KEY);
        String username = (String) env.get(USERNAME_KEY);
        String password = (String) env.get(PASSWORD_KEY);
        return getConnection(driverClassName, url, username, password);
    }

    /**
     * <p>
     * データベースに接続します.
     * ※データベースアクセス先の条件は基本的に、URLに付加してください.
     * </p>
     * 
     * @param driverName JDBCドライバのクラス名
     * @param url サーバのURL
     * @return コネクション
     * @throws ClassNotFoundException クラスが見つからない
     * @throws SQLException データベースにアクセス出来ない場合
     */
    public static Connection getConnection(String driverName, String url)
            throws ClassNotFoundException, SQLException {
        // No user or password is passed here, so the URL must carry whatever the driver needs to
        // log in.
        Class.forName(driverName);
        return DriverManager.getConnection(url);
    }

    /**
     * <p>
     * データベースに接続します.
     * </p>
     * 
     * @param driverName JDBCドライバのクラス名
     * @param url サーバのURL
     * @param info <tt>String</tt>と設定値からなるPropertiesオブジェクトのタグリスト
     * @return コネクション
     * @throws ClassNotFoundException クラスが見つからない
     * @throws SQLException データベースにアクセス出来ない場合
     */
    public static Connection getConnection(String driverName,
            String url, Properties info)
        throws ClassNotFoundException, SQLException {
        Class.forName(driverName);
        // The info object goes to the driver unchanged; its keys must be driver property names,
        // not the jdbc.* keys of this class.
        return DriverManager.getConnection(url, info);
    }
    
    /**
     * <p>
     * JNDIのDataSourceからデータベースに接続します.
     * </p>
     * 
     * @param dsName DataSourceの名前
     * @return コネクション
     * @throws NamingException Initial Conextから与えられた名前のオブジェクトが取得できなかった場合
     * @throws SQLException JNDIの設定とあわない、データベースにアクセスできない、又はデータベースがCloseしている場合
     */
    public static Connection getConnectionByDataSource(String dsName)
        throws NamingException, SQLException {
        // Each call performs a fresh JNDI lookup; the DataSource is not cached here.
        DataSource ds = getDataSource(dsName);
        return ds.getConnection();
    }

    /**
     * JNDIからDataSourceを取得します.
     * 
     * @param dsName DataSourceの名前
     * @return DataSource
     * @throws NamingException Initial Conextから与えられた名前のオブジェクトが取得できなかった場合
     */
    public static DataSource getDataSource(String dsName)
        throws NamingException {
        return (DataSource) JndiUtil
            .getJNDIValue(dsName, DataSource.class);
    }
}
