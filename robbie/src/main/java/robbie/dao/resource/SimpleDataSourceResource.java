/*
 * Hands out connections from a DataSource given through setDataSource, wrapping each in
 * SimpleConnectionWrapper and turning SQLException into DaoSysException. setDataSource must run
 * before getConnection, otherwise the null field throws a NullPointerException that is not caught.
 */
package robbie.dao.resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import robbie.dao.DaoSysException;

public class SimpleDataSourceResource implements DbResource {

	private static final long serialVersionUID = 5554156609678001644L;

	/** データソース */
	protected DataSource dataSource = null;
	
	public SimpleDataSourceResource() {
		super();
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Connection getConnection() {
		try {
			return new SimpleConnectionWrapper(dataSource.getConnection());
		} catch (SQLException ex) {
			throw new DaoSysException("データベースのコネクションの取得に失敗しました.", ex);
		}
	}

	public void release() {
	}
	
	public String toString() {
		return new StringBuffer().append("DataSource=").append(dataSource).toString();
	}

}
