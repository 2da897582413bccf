/*
 * Checks the List and Map that CollectionsUtil creates, whose toString prints one numbered line
 * per element with its type. It also checks DaoUtil.beansToMap, which the test expects to copy a
 * Map into a new, equal one and to turn a DynaBean or a Person bean into a map keyed by property
 * name. Expected strings are built with the platform line separator, so they match on any OS.
 */
package robbie.util;

import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.beanutils.LazyDynaBean;

import robbie.dao.DaoUtil;
import robbie.dao.Person;

public class CollectionsUtilTest extends TestCase {

    private static final String LS = System.getProperty("line.separator");

    public void testFormattedToString() {
        List list = CollectionsUtil.createList();
        list.add("a");
        list.add(new Integer(1));
        list.add(null);
        assertEquals(3, list.size());
        // Each element prints its index, class name and value, and a null element shows type:null.
        assertEquals("List.size()=3" + LS + "0) type:java.lang.String value:a" + LS
                + "1) type:java.lang.Integer value:1" + LS + "2) type:null value:null" + LS, list.toString());
        // An exception from the list itself reaches the caller.
        try {
            list.get(3);
            fail();
        } catch (IndexOutOfBoundsException ex) {
        }

        // Map entries print indented by two spaces, with the class in parentheses after both the
        // key and the value, and a null key is accepted.
        Map map = CollectionsUtil.createMap();
        map.put("b", new Integer(2));
        map.put(null, null);
        assertEquals(new Integer(2), map.get("b"));
        assertEquals("Map.size()=2" + LS + "  0) key:b(java.lang.String) value:2(java.lang.Integer)" + LS
                + "  1) key:null(null) value:null(null)" + LS, map.toString());
    }

    public void testBeansToMap() throws Exception {
        Map source = CollectionsUtil.createMap();
        source.put("id", new Integer(1));
        Map copy = DaoUtil.beansToMap(source);
        assertNotSame(source, copy);
        assertEquals(source, copy);

        LazyDynaBean dyna = new LazyDynaBean();
        dyna.set("firstName", "TARO");
        assertEquals("TARO", DaoUtil.beansToMap(dyna).get("firstName"));

        Person person = new Person();
        person.setId(2);
        person.setFirstName("JIRO");
        Map map = DaoUtil.beansToMap(person);
        assertEquals(new Integer(2), map.get("id"));
        assertEquals("JIRO", map.get("firstName"));
        // The age key is present even though the property was never set.
        assertTrue(map.containsKey("age"));
    }
}
