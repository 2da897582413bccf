/*
 * Converts a result set with DaoUtil.resultSetToMapList; unlike the other handlers here, it
 * declares only SQLException rather than Exception.
 */
package robbie.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetHandlerMapListImpl extends ResultSetHandlerSupprt {

	private static final long serialVersionUID = 6855845672000558308L;

	public ResultSetHandlerMapListImpl() {
		super();
	}
	
	public Object handleResultSet(ResultSet rs) throws SQLException{
		return DaoUtil.resultSetToMapList(rs);
	}

}
