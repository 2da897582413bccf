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
	 * Does nothing, so callers' close calls leave the connection open; whoever owns the underlying
	 * connection must close it.
	 */
	public void close() throws SQLException {
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuffer()
				.append(" close()が呼ばれましたが何も行いません. Connection=")
				.append(conn)
				.toString());
		}
	}

}
