package robbie.dao.resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import robbie.dao.DaoSysException;
import robbie.dao.DbConnectionUtil;

/**
 * JDBCを使用してコネクションを取得するリソースクラスです
 * <p>取得したコネクションはスレッドローカル変数に保持され、同一スレッド内で再利用されます.
 * <p>リソースクラスの定義は以下のようになります.
 * <pre>
 * String driver =   "...";
 * String url =      "...";
 * String user =     "...";
 * String password = "...";
 * boolean autocommit = true;
 * Properties props = DbConnectionUtil.createConnectionProperties(driver, url, user, password);
 * new JdbcResource(props, autocommit);
 * </pre>
 */
public class JdbcResource implements DbResource {

	private static final long serialVersionUID = 1898964070539584048L;

	/** コネクションプロキシ */
	private JdbcConnectionProxy proxy = new JdbcConnectionProxy();
	/** コネクション取得のプロパティ */
	protected Properties env = null;
	/** 処理単位でオートコミットを使用するか(true=使用する) */
	protected boolean isAutoCommit = false;
	
	/**
	 * Propertiesインスタンスからリソースを参照するためのインスタンスを生成します.
	 * <p>Propertiesインスタンスはnullを許可しません.
	 * @param env JDBC接続のためのプロパティ
	 */
	public JdbcResource(Properties env) {
		super();
		if (env == null) {
			throw new IllegalArgumentException("JDBC接続プロパティがNULLです.");
		}
		this.env = env;
	}

	/**
	 * Propertiesインスタンスからリソースを参照するためのインスタンスを生成します.
	 * このクラスのオートコミットを処理単位で使用するかを指定します.
	 * @param env JDBC接続プロパティ
	 * @param isAutoCommit 処理単位でオートコミットを使用するか
	 */
	public JdbcResource(Properties env, boolean isAutoCommit) {
		// The null check on env is done by the one-argument constructor.
		this(env);
		this.isAutoCommit = isAutoCommit;
	}

	/**
	 * JDBC接続のパラメータからリソースを参照するためのインスタンスを生成します.
	 * 処理単位のオートコミットの使用はfalseを設定します.
	 * @param driverClassName JDBCドライバ名
	 * @param url JDBC接続URL
	 * @param username ユーザ名
	 * @param password パスワード
	 */
	public JdbcResource(
		String driverClassName,
		String url,
		String username,
		String password) {
		this(driverClassName, url, username, password, false);
	}

	/**
	 * JDBC接続のパラメータからリソースを参照するためのインスタンスを生成します.
	 * このクラスのオートコミットを処理単位で使用するかを指定します.
	 * @param driverClassName JDBCドライバ名
	 * @param url JDBC接続URL
	 * @param username ユーザ名
	 * @param password パスワード
	 * @param isAutoCommit 処理単位でオートコミットを使用するか
	 */
	public JdbcResource(
		String driverClassName,
		String url,
		String username,
		String password, 
		boolean isAutoCommit) {
		this(DbConnectionUtil.createConnectionProperties(
				driverClassName, 
				url, 
				username, 
				password), 
			isAutoCommit);
	}

	/**
	 * JDBC接続プロパティからコネクションを取得します.
	 * 同一スレッドで開いているコネクションがあればそれを返します.
	 * @return コネクション
	 */
	public Connection getConnection() {
		try {
			Connection conn = proxy.getConnection();
			// A connection closed by release() or elsewhere is replaced, so a closed one is never
			// handed out.
			if (conn == null || conn.isClosed()) {
				// Wrapped so that close() commits but keeps the connection open; later calls in
				// this thread reuse it.
				conn = new JdbcConnectionWrapper(
					DbConnectionUtil.getConnection(env), 
					isAutoCommit);
				// Stored per thread and per resource instance, because each JdbcResource owns its
				// own proxy.
				proxy.setConnection(conn);
			}
			return conn;
		} catch (Exception ex) {
			throw new DaoSysException("コネクションの取得に失敗しました.", ex);
		}
	}

	public void release() {
		// The cast relies on getConnection storing JdbcConnectionWrapper instances in the proxy.
		JdbcConnectionWrapper wrapper = 
			(JdbcConnectionWrapper) proxy.getConnection();
		if (wrapper != null) {
			try {
				// Actually closes the connection and ignores a close failure; the proxy still
				// holds the closed object until the next getConnection replaces it.
				wrapper.closeConnection();
			} catch (SQLException ex) {
			}
		}
	}
	
	/**
	 * Values set through this proxy must be JdbcConnectionWrapper instances, or release() fails
	 * with ClassCastException.
	 */
	protected JdbcConnectionProxy getJdbcConnectionProxy() {
		return proxy;
	}
	
	public String toString() {
		return new StringBuffer()
			.append("JDBC PROPERTY=")
			.append(env)
			.append(" AUTO COMMIT=")
			.append(isAutoCommit)
			.toString();
	}

}
