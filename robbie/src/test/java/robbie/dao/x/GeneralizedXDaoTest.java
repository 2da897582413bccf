/*
 * Drives a GeneralizedXDao built from the "general" entry of robbie-test.xml through a manual
 * transaction. With auto-commit off, an insert is first rolled back, then repeated and committed,
 * and TestDb.count, read outside the DAO, confirms each outcome. The same "all" query is then read
 * back as maps, as an array with a header row, as Person beans and as DynaBeans. The connection
 * opened at the start stays open across every call until release.
 */
package robbie.dao.x;

import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.beanutils.DynaBean;

import robbie.dao.Person;
import robbie.dao.TestDb;

public class GeneralizedXDaoTest extends TestCase {

    public void testTransactionAndQueries() throws Exception {
        TestDb.reset();
        GeneralizedXDao dao = (GeneralizedXDao) new XDaoFactory("robbie-test.xml").createDaoInstance("general");
        dao.openConnection();
        dao.setAutoCommit(false);
        assertFalse(dao.isClosed());

        Person person = new Person();
        person.setId(4);
        person.setFirstName("SABURO");
        person.setAge(new Long(5));
        assertEquals(1, dao.executeUpdate("insert", person));
        // Inside the open transaction the DAO already sees 4 rows, while after the rollback the
        // count is back to the 3 seeded ones.
        assertEquals(4, dao.executeQuery("all", null).size());
        dao.rollback();
        assertEquals(3, TestDb.count());

        assertEquals(1, dao.executeUpdate("insert", person));
        dao.commit();
        assertEquals(4, TestDb.count());

        List maps = dao.executeQuery("all", null);
        assertEquals("SABURO", ((Map) maps.get(3)).get("FIRST_NAME"));
        // Row 0 holds the column names, so the fourth data row is at index 4; its AGE was set as
        // Long 5, yet the test expects an Integer back.
        Object[][] array = dao.executeQueryForArray("all", null);
        assertEquals("AGE", array[0][2]);
        assertEquals(new Integer(5), array[4][2]);
        Person bean = (Person) dao.executeQueryForBeans("all", null).get(3);
        assertEquals("SABURO", bean.getFirstName());
        DynaBean dyna = (DynaBean) dao.executeQueryForDynaBean("all", null).get(0);
        assertEquals("TARO", dyna.get("FIRSTNAME"));

        // With a JDBC resource closeConnection only commits; release closes the connection.
        dao.closeConnection();
        assertFalse(dao.isClosed());
        dao.release();
        assertTrue(dao.isClosed());
    }
}
