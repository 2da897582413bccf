/*
 * Wraps a JDBC connection so that close only commits, keeping the connection open for reuse on its
 * thread, while closeConnection really closes it. JdbcResource hands out this wrapper and calls
 * closeConnection from release.
 */
package robbie.dao.resource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import robbie.dao.ConnectionWrapper;

public class JdbcConnectionWrapper extends ConnectionWrapper {

	private static final long serialVersionUID = -206755455187045054L;

	private static Log LOG = LogFactory.getLog(JdbcConnectionWrapper.class);

	protected boolean isCommit = true;

	public JdbcConnectionWrapper(Connection conn) {
		super(conn);
	}

	public JdbcConnectionWrapper(Connection conn, boolean isAutoCommit) {
		super(conn, isAutoCommit);
	}

	public void closeConnection() throws SQLException {
		if (conn != null && !conn.isClosed()) {
			conn.close();
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuffer()
					.append("コネクションを閉じました. Connection=")
					.append(conn)
					.toString());
			}
		}
	}

	/**
	 * Committing instead of closing leaves the thread's cached connection usable; like
	 * closeConnection, this skips null or already-closed connections.
	 */
	public void close() throws SQLException {
		if (conn != null && !conn.isClosed()) {
			 conn.commit();
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuffer()
					.append(" トランザクションをコミットしました. また、コネクションは閉じていません. Connection=")
					.append(conn)
					.toString());
			}
		}
	}

}
