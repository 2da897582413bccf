/*
 * Checks that XmlResource loads from the classpath and from a file, that it tracks changes to the
 * file, and that it fails on a missing path. isUpdated reports a file change only until
 * getRootElement rereads the file, after which it is false again.
 */
package robbie.util;

import java.io.File;

import junit.framework.TestCase;

import robbie.dao.TestDb;

public class XmlResourceTest extends TestCase {

    public void testClasspathResource() {
        assertEquals("robbie", new XmlResource("robbie-test.xml").getRootElement().getName());
    }

    public void testFileReloadedWhenUpdated() throws Exception {
        File file = File.createTempFile("resource", ".xml");
        file.deleteOnExit();
        TestDb.write(file, "<first/>");
        XmlResource resource = new XmlResource(file.getPath());
        assertFalse(resource.isUpdated());
        assertEquals("first", resource.getRootElement().getName());

        TestDb.write(file, "<second/>");
        // Moving the timestamp 5 seconds on makes the second write count as a change.
        file.setLastModified(file.lastModified() + 5000);
        assertTrue(resource.isUpdated());
        assertEquals("second", resource.getRootElement().getName());
        assertFalse(resource.isUpdated());
    }

    public void testMissingFile() {
        try {
            // The constructor itself is expected to throw XmlResourceException for a path that
            // does not exist.
            new XmlResource("no/such/file.xml");
            fail();
        } catch (XmlResourceException ex) {
        }
    }
}
