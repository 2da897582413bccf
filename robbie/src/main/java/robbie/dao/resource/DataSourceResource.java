/*
 * Obtains connections from a DataSource registered under a fixed JNDI name by asking
 * DbConnectionUtil on every getConnection call, and turns any failure into the unchecked
 * DaoSysException. This class caches no connection itself.
 */
package robbie.dao.resource;

import java.sql.Connection;

import robbie.dao.DaoSysException;
import robbie.dao.DbConnectionUtil;

/**
 * <p>JNDI名からDataSourceを取得してDBのコネクション取得を行うリソースクラスです.
 */
public class DataSourceResource implements DbResource {
	
	private static final long serialVersionUID = 5554156609678001644L;

	/** JNDI名 */
	protected String jndiName = null;
	
	/**
	 * JNDI名からDBリソースを参照するためのインスタンスを生成します.
	 * <p>JNDI名はNULLを許可しません.
	 * @param jndiName JNDI名
	 */
	public DataSourceResource(String jndiName) {
		super();
		if (jndiName == null) {
			throw new IllegalArgumentException("パラメータjndiNameがNULLです.");
		}
		this.jndiName = jndiName;
	}

	/**
	 * JNDI名のDataSourceからコネクションを取得します.
	 * @return コネクション
	 */
	public Connection getConnection() {
		try {
			return DbConnectionUtil.getConnectionByDataSource(jndiName);
		} catch (Exception ex) {
			throw new DaoSysException("データベースのコネクションの取得に失敗しました.", ex);
		}
	}

	/**
	 * Empty because this class keeps no connection or lookup state of its own.
	 */
	public void release() {
	}
	
	public String toString() {
		return new StringBuffer().append("JNDI NAME=").append(jndiName).toString();
	}

}
