/*
 * Runs Test01.main with System.out redirected to a buffer, then checks the printed output for two
 * XDao runs, each listing three rows including Taro and Hanako, plus printed dao, resource and
 * xaDao descriptions.
 */
package exampleS2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class Test01Test extends TestCase {

    public void testMainPrintsRowsThroughBothDaos() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Test01.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString("UTF-8");
        // Splitting on the marker gives the text before the first run plus one part per run, so
        // exactly two runs yield three parts.
        String[] parts = printed.split("XDao execute=");
        assertEquals(3, parts.length);
        for (int i = 1; i < parts.length; i++) {
            assertTrue(parts[i].startsWith("List.size()=3"));
            assertTrue(parts[i].indexOf("key:NAME(java.lang.String) value:Taro") >= 0);
            assertTrue(parts[i].indexOf("value:Hanako") >= 0);
        }
        assertTrue(printed.indexOf("dao=robbie.dao.x.XDao") >= 0);
        assertTrue(printed.indexOf("resource=[DataSource=") >= 0);
        assertTrue(printed.indexOf("xaDao=robbie.dao.x.XDao") >= 0);
    }
}
