/*
 * Asks DbConnectionUtil for a connection through the JDBC-ODBC bridge driver on each call,
 * building the URL by prefixing the data source name, so the name sales gives jdbc:odbc:sales.
 * Failures become DaoSysException; nothing is cached, so release does nothing.
 */
package robbie.dao.resource;

import java.sql.Connection;

import robbie.dao.DaoSysException;
import robbie.dao.DbConnectionUtil;

/**
 * ODBCのデータソース名を使用してコネクションを取得するリソースクラスです
 * <p>JDBC-ODBCブリッジのためのJDBCドライバークラス"sun.jdbc.odbc.JdbcOdbcDriver"を使用します.
 */
public class JdbcOdbcResource implements DbResource {

	private static final long serialVersionUID = -1111373230430913795L;

	/** ODBCのデータソース名 */
	protected String sourceName = null;

	/**
	 * ODBCのデータソース名からDBリソースを参照するためのインスタンスを生成します.
	 * <p>ODBCのデータソース名はNULLを許可しません.
	 * @param sourceName ODBCのデータソース名
	 */
	public JdbcOdbcResource(String sourceName) {
		super();
		if (sourceName == null) {
			throw new IllegalArgumentException("パラメータsourceNameがNULLです.");
		}
		this.sourceName = sourceName;
	}

	public Connection getConnection() {
		try {
			return DbConnectionUtil.getConnection(
				"sun.jdbc.odbc.JdbcOdbcDriver",
				"jdbc:odbc:" + sourceName);
		} catch (Exception ex) {
			throw new DaoSysException("コネクションの取得に失敗しました.", ex);
		}
	}

	public void release() {
	}

	public String toString() {
		return new StringBuffer()
			.append("ODBC DATASOURCE NAME=")
			.append(sourceName)
			.toString();
	}

}
