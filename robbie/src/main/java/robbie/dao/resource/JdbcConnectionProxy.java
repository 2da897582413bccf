/*
 * Stores and fetches a per-thread connection for a resource such as JdbcResource, logging each
 * access at debug level. setConnection rejects null, so when getConnection returns null the caller
 * must open a connection and store it itself, as JdbcResource does.
 */
package robbie.dao.resource;

import java.io.Serializable;
import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one connection per thread; each thread sees only the value it set itself. Serializing it
 * keeps no connection: a deserialized proxy starts empty.
 */
public class JdbcConnectionProxy extends ThreadLocal implements Serializable {

	private static final long serialVersionUID = -4166307626744232447L;

	private final static Log LOG = LogFactory.getLog(JdbcConnectionProxy.class);

	public JdbcConnectionProxy() {
		super();
	}

	public Connection getConnection() {
		Object obj = get();

		// A value of another type, put there through the inherited set, is cleared so the cast
		// below cannot fail and the caller sees null instead.
		if (obj != null && !(obj instanceof Connection)) {
			obj = null;
			set(obj);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuffer()
				.append("スレッドローカル変数からコネクションを取得します. Thread=")
				.append(Thread.currentThread())
				.append(", Connection=")
				.append(obj)
				.append(", Proxy=")
				.append(this)
				.toString());
		}
		return (Connection) obj;
	}

	public void setConnection(Connection conn) {
		if (conn == null) {
			throw new IllegalArgumentException("Connection is NULL");
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuffer()
				.append("スレッドローカル変数にコネクションを保存します. Thread=")
				.append(Thread.currentThread())
				.append(", Connection=")
				.append(conn)
				.append(", Proxy=")
				.append(this)
				.toString());
		}
		set(conn);
	}
}
