/*
 * Checks that XDaoFactory, loaded from dao-test.xml, builds an XDao that writes and reads rows in
 * an in-memory H2 database. The test creates table ITEM on its own connection, inserts two rows
 * through update, then reads them back through query with and without parameters.
 */
package robbie.dao.x;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import robbie.dao.BaseDao;

public class XDaoFactoryTest extends TestCase {

    public void testOwnFactoryCreatesXDaoOnH2() throws Exception {
        // The classes of this module, not the copies in the robbie module, are the ones in use.
        assertTrue(XDaoFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath().indexOf("/dao/target/") >= 0);
        assertTrue(BaseDao.class.getProtectionDomain().getCodeSource().getLocation().getPath().indexOf("/dao/target/") >= 0);
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM exits, so the
        // table stays visible to other connections to it.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:dao;DB_CLOSE_DELAY=-1");
        conn.createStatement().execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");

        XDao dao = new XDaoFactory("dao-test.xml").createDaoInstance("item");
        Map params = new HashMap();
        params.put("id", new Integer(1));
        params.put("name", "PEN");
        assertEquals(1, dao.update("insert", params));
        params.put("id", new Integer(2));
        params.put("name", "INK");
        assertEquals(1, dao.update("insert", params));

        List all = dao.query("find", null);
        assertEquals(2, all.size());
        assertEquals("INK", ((Map) dao.query("find", params).get(0)).get("NAME"));
        conn.close();
    }
}
