/*
 * Converts a JDBC result set by handing it whole to DaoUtil.resultSetToArray and returning that
 * result unchanged.
 */
package robbie.dao;

import java.sql.ResultSet;

public class ResultSetHandlerArrayImpl extends ResultSetHandlerSupprt {

	private static final long serialVersionUID = 3445237360537056996L;

	public ResultSetHandlerArrayImpl() {
		super();
	}
	
	public Object handleResultSet(ResultSet rs) throws Exception {
		return DaoUtil.resultSetToArray(rs);
	}

}
