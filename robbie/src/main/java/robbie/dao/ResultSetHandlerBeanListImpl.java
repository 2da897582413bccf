/*
 * Converts a result set with DaoUtil.resultSetToBeansList, passing the inherited resultClass,
 * which stays null until setResultClass is called.
 */
package robbie.dao;

import java.sql.ResultSet;

public class ResultSetHandlerBeanListImpl extends ResultSetHandlerSupprt {

	private static final long serialVersionUID = -2751835843644574186L;

	public ResultSetHandlerBeanListImpl() {
		super();
	}
	
	public Object handleResultSet(ResultSet rs) throws Exception {
		return DaoUtil.resultSetToBeansList(resultClass, rs);
	}

}
