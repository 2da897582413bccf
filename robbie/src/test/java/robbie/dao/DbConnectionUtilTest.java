/*
 * Checks that each way DbConnectionUtil offers to open a connection reaches the in-memory test
 * database: a Properties map, a driver and URL with or without credentials, a Properties info, and
 * a JNDI DataSource. setUp rebuilds PERSON before every test.
 */
package robbie.dao;

import java.sql.Connection;
import java.util.Properties;

import junit.framework.TestCase;

public class DbConnectionUtilTest extends TestCase {

    protected void setUp() throws Exception {
        TestDb.reset();
    }

    public void testGetConnectionForms() throws Exception {
        // The in-memory database is opened with an empty user and an empty password.
        Properties env = DbConnectionUtil.createConnectionProperties(TestDb.DRIVER, TestDb.URL, "", "");
        assertEquals(TestDb.URL, env.get(DbConnectionUtil.SERVER_URL_KEY));
        assertEquals(TestDb.DRIVER, env.get(DbConnectionUtil.DRIVER_CLASS_NAME_KEY));
        assertPerson(DbConnectionUtil.getConnection(env));
        assertPerson(DbConnectionUtil.getConnection(TestDb.DRIVER, TestDb.URL, "", ""));
        assertPerson(DbConnectionUtil.getConnection(TestDb.DRIVER, TestDb.URL));
        Properties info = new Properties();
        info.put("user", "");
        info.put("password", "");
        assertPerson(DbConnectionUtil.getConnection(TestDb.DRIVER, TestDb.URL, info));
        try {
            // An unknown driver class has to come out as the checked ClassNotFoundException, not
            // wrapped in another exception.
            DbConnectionUtil.getConnection("no.such.Driver", TestDb.URL, "", "");
            fail();
        } catch (ClassNotFoundException ex) {
        }
    }

    public void testGetConnectionByDataSource() throws Exception {
        // Binding has to come first, because the lookup uses TestDb.JNDI_NAME.
        TestDb.bindDataSource();
        assertPerson(DbConnectionUtil.getConnectionByDataSource(TestDb.JNDI_NAME));
    }

    private static void assertPerson(Connection conn) throws Exception {
        try {
            // Row 3 (HANAKO) exists after reset. The finally block closes each connection even
            // when the assertion fails.
            assertTrue(conn.createStatement().executeQuery("SELECT * FROM PERSON WHERE ID = 3").next());
        } finally {
            conn.close();
        }
    }
}
