/*
 * Starts the Seasar2 singleton container, takes its "test01" component, and runs a "test" query
 * through each of its two XDao references. It then prints the container's "dao" and "xaDao"
 * components.
 */
package exampleS2;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

import robbie.dao.x.XDao;

public class Test01 {
	/**
	 * Both stay null until their setters run, so execute and executeXa need them set first.
	 */
	protected XDao dao, xaDao;
	public void setXaDao(XDao dao) {
		this.xaDao = dao;
	}
	public void setDao(XDao dao) {
		this.dao = dao;
	}
	public void execute() throws Exception {
		System.out.println("XDao execute="+dao.query("test",null));
	}
	public void executeXa() throws Exception {
		System.out.println("XDao execute="+xaDao.query("test",null));
	}
	public static void main(String[] args) throws Exception {
		// Must come before any getContainer call below.
		SingletonS2ContainerFactory.init();
		Test01 test = (Test01)SingletonS2ContainerFactory.getContainer().getComponent("test01");
		test.execute();
		test.executeXa();
		System.out.println("dao="+SingletonS2ContainerFactory.getContainer().getComponent("dao"));
		System.out.println("xaDao="+SingletonS2ContainerFactory.getContainer().getComponent("xaDao"));
	}

}
