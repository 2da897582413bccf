package robbie.dao.resource;

import java.io.Serializable;
import java.sql.Connection;

/**
 * コネクションを取得するためのリソースを表すクラスの共通インターフェースです.
 */
public interface DbResource extends Serializable {
	
	/**
	 * コネクションを取得します.
	 */
	public Connection getConnection();
	
	/**
	 * リソースを開放します.
	 */
	public void release();
}
