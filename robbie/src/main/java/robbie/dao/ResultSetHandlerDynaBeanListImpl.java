/*
 * Converts a result set by delegating it to DaoUtil.resultSetToDynaBeanList; the inherited
 * resultClass is not read here.
 */
package robbie.dao;

import java.sql.ResultSet;

public class ResultSetHandlerDynaBeanListImpl extends ResultSetHandlerSupprt {
	
	private static final long serialVersionUID = 4424187425210492914L;

	public ResultSetHandlerDynaBeanListImpl() {
		super();
	}
	
	public Object handleResultSet(ResultSet rs) throws Exception {
		return DaoUtil.resultSetToDynaBeanList(rs);
	}

}
