/*
 * Wraps a JDBC connection through ConnectionWrapper and overrides close so that it closes the
 * wrapped connection and then writes a debug log line.
 */
package robbie.dao.resource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import robbie.dao.ConnectionWrapper;

public class SimpleConnectionWrapper
	extends ConnectionWrapper
	{
	
	private static final long serialVersionUID = 2549961004288204537L;

	private static Log LOG = LogFactory.getLog(SimpleConnectionWrapper.class);

	protected boolean isCommit = true;

	public SimpleConnectionWrapper(Connection conn) {
		super(conn);
	}

	public SimpleConnectionWrapper(Connection conn, boolean isAutoCommit) {
		super(conn, isAutoCommit);
	}
	
	/**
	 * Closes the underlying connection, which gives it back to the data source it came from.
	 */
	public void close() throws SQLException {
		conn.close();
		// Logged only after close returns; if close throws SQLException, no message is written and
		// the exception reaches the caller.
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuffer()
				.append(" コネクションを閉じました. Connection=")
				.append(conn)
				.toString());
		}
	}

}
