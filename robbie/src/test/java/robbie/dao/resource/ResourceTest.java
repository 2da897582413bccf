/*
 * Exercises the database resource types against TestDb. It covers JdbcResource (one connection per
 * thread, a commit on close, release), DataSourceResource over JNDI, the "jndi" and "odbc" DAOs
 * built by XDaoFactory, and the simple DataSource and XADataSource resources, whose close must
 * return the connection.
 */
package robbie.dao.resource;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.NamingException;

import junit.framework.TestCase;

import robbie.dao.DaoSysException;
import robbie.dao.TestDb;
import robbie.dao.x.XDaoFactory;
import robbie.dao.x.XDbResourceFactory;
import robbie.util.XmlResource;

public class ResourceTest extends TestCase {

    private XDaoFactory factory;

    protected void setUp() throws Exception {
        TestDb.reset();
        // A new factory is built for each test from robbie-test.xml. That file has to define the
        // DAOs "jndi" and "odbc" and the resource "h2auto".
        factory = new XDaoFactory("robbie-test.xml");
    }

    public void testJdbcResource() throws Exception {
        final JdbcResource resource = new JdbcResource(TestDb.DRIVER, TestDb.URL, "", "");
        Connection conn = resource.getConnection();
        // Within one thread, repeated calls return the same connection, which has auto-commit off.
        assertSame(conn, resource.getConnection());
        assertFalse(conn.getAutoCommit());

        // close commits and keeps the connection open.
        conn.createStatement().executeUpdate("DELETE FROM PERSON WHERE ID = 1");
        conn.close();
        // close leaves the connection open. The count of 2 on another connection shows that the
        // delete was committed.
        assertFalse(conn.isClosed());
        assertEquals(2, TestDb.count());

        // Another thread gets a connection of its own.
        final Connection[] other = new Connection[1];
        Thread thread = new Thread() {
            public void run() {
                other[0] = resource.getConnection();
            }
        };
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(conn, other[0]);

        // release closes the connection, and the next getConnection opens a new one.
        resource.release();
        assertTrue(conn.isClosed());
        Connection next = resource.getConnection();
        assertNotSame(conn, next);
        assertFalse(next.isClosed());

        // auto-commit in the resource XML reaches the connection.
        XDbResourceFactory resources = new XDbResourceFactory();
        resources.configure(new XmlResource("robbie-test.xml").getRootElement().getChild("resource-list"));
        // The auto-commit setting of "h2auto" in the XML must reach the connection it returns.
        assertTrue(resources.getDbResource("h2auto").getConnection().getAutoCommit());
    }

    public void testDataSourceResource() throws Exception {
        TestDb.bindDataSource();
        // All 3 PERSON rows come back through a DataSource found by JNDI, so bindDataSource has to
        // run first.
        assertEquals(3, factory.createDaoInstance("jndi").query("all", null).size());
        try {
            // A name with no binding fails as DaoSysException, with the NamingException as its
            // cause.
            new DataSourceResource("notBound").getConnection();
            fail();
        } catch (DaoSysException ex) {
            assertTrue(ex.getCause() instanceof NamingException);
        }
    }

    public void testJdbcOdbcResource() throws Exception {
        assertEquals(3, factory.createDaoInstance("odbc").query("all", null).size());
    }

    public void testSimpleResources() throws Exception {
        SimpleDataSourceResource simple = new SimpleDataSourceResource();
        simple.setDataSource(TestDb.dataSource());
        SimpleXADataSourceResource xa = new SimpleXADataSourceResource();
        xa.setXaDataSource(TestDb.dataSource());
        DbResource[] resources = { simple, xa };
        Connection admin = TestDb.open();
        // The baseline includes the admin session itself. admin stays open, so the count is
        // compared like for like.
        int sessions = sessions(admin);
        for (int i = 0; i < resources.length; i++) {
            Connection conn = resources[i].getConnection();
            assertTrue(conn.createStatement().executeQuery("SELECT * FROM PERSON WHERE ID = 2").next());
            // close gives the connection back: no session of the database stays open.
            conn.close();
            assertTrue(conn.isClosed());
            // Returning to the baseline shows that close ended the database session and did not
            // leave it open.
            assertEquals(sessions, sessions(admin));
        }
        admin.close();
    }

    private static int sessions(Connection admin) throws Exception {
        // INFORMATION_SCHEMA.SESSIONS lists the open sessions of the H2 database.
        ResultSet rs = admin.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        return rs.getInt(1);
    }
}
