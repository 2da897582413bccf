/*
 * Shared base holding resultClass, which the bean-list handler passes to DaoUtil.
 */
package robbie.dao;

public abstract class ResultSetHandlerSupprt implements ResultSetHandler {

	protected Class resultClass;

	public void setResultClass(Class resultClass) {
		this.resultClass = resultClass;
	}
	
}
