package robbie.dao.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.beanutils.DynaBean;

import robbie.dao.Person;
import robbie.dao.TestDb;
import robbie.util.XmlResource;

public class XDaoFactoryTest extends TestCase {

    private XDaoFactory factory;

    protected void setUp() throws Exception {
        TestDb.reset();
        factory = new XDaoFactory("robbie-test.xml");
    }

    public void testCreateDaoInstance() {
        XDao dao = factory.createDaoInstance("person");
        assertEquals(XDao.class, dao.getClass());
        assertTrue(factory.createDaoInstance("general") instanceof GeneralizedXDao);
        try {
            factory.createDaoInstance("nothing");
            fail();
        } catch (XDaoException ex) {
            assertTrue(ex.getMessage().indexOf("nothing") >= 0);
        }
    }

    public void testQueries() {
        XDao dao = factory.createDaoInstance("person");

        List maps = dao.query("all", null);
        assertEquals(3, maps.size());
        Map first = (Map) maps.get(0);
        assertEquals("TARO", first.get("FIRST_NAME"));
        assertEquals(new Integer(30), first.get("AGE"));

        Object[][] array = dao.queryForArray("all", null);
        assertEquals(4, array.length);
        assertEquals("FIRST_NAME", array[0][1]);
        assertEquals("JIRO", array[2][1]);

        // FIRST_NAME fills firstName, and the INTEGER column fills a Long property.
        List beans = dao.queryForBeans("all", null);
        Person hanako = (Person) beans.get(2);
        assertEquals(3, hanako.getId());
        assertEquals("HANAKO", hanako.getFirstName());
        assertEquals(new Long(10), hanako.getAge());

        DynaBean dyna = (DynaBean) dao.queryForDynaBean("all", null).get(1);
        assertEquals("JIRO", dyna.get("FIRSTNAME"));

        // A SQLException from a query comes back as XDaoException.
        try {
            dao.query("badColumn", null);
            fail();
        } catch (XDaoException ex) {
            assertTrue(ex.getCause() instanceof SQLException);
        }
    }

    /** char型のプロパティを持つBeanです. */
    public static class Initial {

        private char initial = 'x';

        public char getInitial() {
            return initial;
        }

        public void setInitial(char initial) {
            this.initial = initial;
        }
    }

    public void testCharPropertyFromNullAndEmpty() {
        List beans = factory.createDaoInstance("person").queryForBeans("initial", null);
        assertEquals('T', ((Initial) beans.get(0)).getInitial());
        assertEquals('\u0000', ((Initial) beans.get(1)).getInitial());
        assertEquals('\u0000', ((Initial) beans.get(2)).getInitial());
    }

    public void testUpdate() throws Exception {
        XDao dao = factory.createDaoInstance("person");
        Map params = new HashMap();
        params.put("id", new Integer(4));
        params.put("firstName", "SABURO");
        params.put("age", null);
        assertEquals(1, dao.update("insert", params));
        assertEquals(4, TestDb.count());
        assertNull(dao.getSQLException());

        // The same key again breaks the primary key: -1, and the SQLException is kept.
        assertEquals(XDao.CATCH_SQL_EXCEPTION_COUNT, dao.update("insert", params));
        assertNotNull(dao.getSQLException());
        assertEquals(4, TestDb.count());

        // release closes the connection of this thread; the next call opens a new one.
        Connection conn = dao.resource.getConnection();
        dao.release();
        assertTrue(conn.isClosed());
        assertEquals(4, dao.query("all", null).size());
    }

    public void testReloadsEditedXml() throws Exception {
        File file = File.createTempFile("robbie", ".xml");
        file.deleteOnExit();
        String xml = new String(readAll("robbie-test.xml"), "UTF-8");
        TestDb.write(file, xml);
        XDaoFactory fileFactory = new XDaoFactory(file.getPath());
        try {
            fileFactory.createDaoInstance("renamed");
            fail();
        } catch (XDaoException ex) {
        }
        TestDb.write(file, xml.replaceAll("<dao id=\"person\">", "<dao id=\"renamed\">"));
        file.setLastModified(file.lastModified() + 5000);
        assertEquals(3, fileFactory.createDaoInstance("renamed").query("all", null).size());
    }

    static byte[] readAll(String resource) throws Exception {
        InputStream in = XmlResource.class.getClassLoader().getResourceAsStream(resource);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
