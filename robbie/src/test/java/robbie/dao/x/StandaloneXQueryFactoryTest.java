/*
 * Checks that an XDao taking its queries from a StandaloneXQueryFactory over a temporary file
 * rereads that file once it changes. The query "name" first selects ID 1, the file is rewritten to
 * select ID 2, and the next call returns the new row.
 */
package robbie.dao.x;

import java.io.File;
import java.util.Map;

import junit.framework.TestCase;

import robbie.dao.TestDb;
import robbie.dao.resource.JdbcResource;

public class StandaloneXQueryFactoryTest extends TestCase {

    public void testQueriesFromFileReloadedWhenChanged() throws Exception {
        TestDb.reset();
        File file = File.createTempFile("queries", ".xml");
        file.deleteOnExit();
        TestDb.write(file, "<queries><query id=\"name\">SELECT FIRST_NAME FROM PERSON WHERE ID = 1</query></queries>");
        XDao dao = new XDao();
        dao.setQueryFactory(new StandaloneXQueryFactory(file.getPath()));
        dao.setResource(new JdbcResource(TestDb.DRIVER, TestDb.URL, "", ""));
        assertEquals("TARO", ((Map) dao.query("name", null).get(0)).get("FIRST_NAME"));

        TestDb.write(file, "<queries><query id=\"name\">SELECT FIRST_NAME FROM PERSON WHERE ID = 2</query></queries>");
        // Moving the modification time 5 seconds on makes it differ from the one seen at the first
        // read, even if both writes fall within the file system's timestamp resolution.
        file.setLastModified(file.lastModified() + 5000);
        assertEquals("JIRO", ((Map) dao.query("name", null).get(0)).get("FIRST_NAME"));
    }
}
