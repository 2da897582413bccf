/*
 * Gets a new XAConnection from the configured XADataSource on each getConnection call and returns
 * its connection wrapped in SimpleConnectionWrapper, converting SQLException into DaoSysException.
 * setXaDataSource must be called first, since a null data source fails with an uncaught
 * NullPointerException.
 */
package robbie.dao.resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import robbie.dao.DaoSysException;

public class SimpleXADataSourceResource implements DbResource {

	private static final long serialVersionUID = 5554156609678001644L;

	/** XAデータソース */
	protected XADataSource dataSource = null;
	
	public SimpleXADataSourceResource() {
		super();
	}
	
	public void setXaDataSource(XADataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Connection getConnection() {
		try {
			final XAConnection xaConnection = dataSource.getXAConnection();
			// Closing the connection also closes the XA connection it came from.
			return new SimpleConnectionWrapper(xaConnection.getConnection()) {
				// super.close runs first so the wrapped connection is closed before the XA
				// connection that produced it.
				public void close() throws SQLException {
					super.close();
					xaConnection.close();
				}
			};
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
