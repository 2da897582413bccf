/*
 * Checks the SQL text and bind lists that the queries of robbie-test.xml yield for given
 * parameters, building them through the factory's queryFactory without running them. For the
 * "search" query the test also runs it through a "person" XDao to see which IDs match. sql()
 * collapses whitespace so the expected strings need not follow the XML's layout, and binds()
 * compares the parameter maps by their toString. Parse failures and failing bean getters are
 * expected to arrive wrapped in XDaoException.
 */
package robbie.dao.x;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import robbie.dao.Query;
import robbie.dao.TestDb;

public class XQueryTest extends TestCase {

    private static final String SELECT = "SELECT ID, FIRST_NAME, AGE FROM PERSON WHERE ";

    private XDaoFactory factory;

    protected void setUp() throws Exception {
        TestDb.reset();
        factory = new XDaoFactory("robbie-test.xml");
    }

    public void testRepeatConstSwitchCase() {
        Map params = new HashMap();
        // Three IDs expand to three placeholders, each bound with type 4, which is
        // java.sql.Types.INTEGER.
        params.put("ids", new Integer[] { new Integer(1), new Integer(2), new Integer(3) });
        // An empty string is enough to switch on the AGE >= 20 condition, and the value itself is
        // not bound.
        params.put("adult", "");
        params.put("order", "name");
        Query query = create("search", params);
        assertEquals(SELECT + "ID IN (?, ?, ?) AND AGE >= 20 AND ( AGE IS NOT NULL ) ORDER BY FIRST_NAME", sql(query));
        assertEquals("[{type=4, value=1}, {type=4, value=2}, {type=4, value=3}]", binds(query));
        // Of IDs 1 to 3 only those aged 20 or more pass, and ordering by name puts JIRO (2) before
        // TARO (1).
        assertEquals("[2, 1]", ids(params));
    }

    public void testLikeBetweenSwitchDefault() {
        Map params = new HashMap();
        params.put("firstName", "IR");
        params.put("minAge", new Integer(15));
        params.put("maxAge", new Integer(25));
        params.put("order", "other");
        Query query = create("search", params);
        // The LIKE value is wrapped in % on both sides, while "order" = "other" falls to the
        // default ORDER BY ID.
        assertEquals(SELECT + "FIRST_NAME LIKE ? AND AGE BETWEEN ? AND ? AND ( AGE IS NOT NULL ) ORDER BY ID", sql(query));
        assertEquals("[{type=null, value=%IR%}, {type=null, value=15}, {type=null, value=25}]", binds(query));
        // Only JIRO contains IR and has an age between 15 and 25.
        assertEquals("[2]", ids(params));

        params = new HashMap();
        params.put("a", "x");
        params.put("b", "y");
        // The "like" query shows the prefix and suffix forms: a becomes x% and b becomes %y.
        assertEquals("[{type=null, value=x%}, {type=null, value=%y}]", binds(create("like", params)));
    }

    public void testNestedListAndSubquery() {
        Map params = new HashMap();
        params.put("age", new Integer(10));
        params.put("id", new Integer(1));
        params.put("name", "TARO");
        params.put("notAge", new Integer(30));
        Query query = create("search", params);
        // Nested groups come out parenthesised and joined by OR and AND, and the binds follow the
        // order of their placeholders in the text.
        assertEquals(SELECT + "( AGE = ? OR ( ID = ? AND FIRST_NAME = ? ) ) AND ( AGE IS NOT NULL AND AGE <> ? ) ORDER BY ID", sql(query));
        assertEquals("[{type=null, value=10}, {type=null, value=1}, {type=null, value=TARO}, {type=null, value=30}]", binds(query));
        // AGE = 10 matches HANAKO (3); ID 1 with TARO also matches the first group, but its age of
        // 30 fails AGE <> 30.
        assertEquals("[3]", ids(params));
    }

    public void testWhereOnlyWithItems() {
        // With no parameters no condition applies, and the WHERE keyword is left out altogether.
        assertEquals("SELECT ID FROM PERSON", sql(create("where", null)));
        Map params = new HashMap();
        params.put("age", new Integer(20));
        assertEquals("SELECT ID FROM PERSON WHERE AGE = ?", sql(create("where", params)));
        params.put("id", new Integer(2));
        // The conditions follow the order in the XML, ID before AGE, not the order in which the
        // map was filled.
        assertEquals("SELECT ID FROM PERSON WHERE ID = ? AND AGE = ?", sql(create("where", params)));
        // Running the query confirms that exactly one seeded row has ID 2 and AGE 20.
        assertEquals(1, factory.createDaoInstance("person").query("where", params).size());
    }

    public void testNullRepeatNumberSwitchAndComment() {
        Map params = new HashMap();
        // A null array still yields one placeholder, bound as a null INTEGER.
        params.put("ids", null);
        // An Integer 1 as the switch value selects the ORDER BY ID branch.
        params.put("order", new Integer(1));
        Query query = create("search", params);
        assertEquals(SELECT + "ID IN (?) AND ( AGE IS NOT NULL ) ORDER BY ID", sql(query));
        assertEquals("[{type=4, value=null}]", binds(query));
        params = new HashMap();
        params.put("id", new Integer(1));
        // The test expects nothing but the ID condition in the SQL of the "comment" query.
        assertEquals("SELECT ID FROM PERSON WHERE ID = ?", sql(create("comment", params)));
    }

    public void testConstKey() {
        Map params = new HashMap();
        params.put("key", null);
        // A key present with a null value satisfies needsKey, whereas testParseFailures expects it
        // to fail when "key" is absent.
        assertEquals("SELECT * FROM PERSON WHERE ID = 1", sql(create("needsKey", params)));
    }

    public void testParseFailures() {
        Map params = new HashMap();
        params.put("id", new Integer(9));
        // For each of these ids, with only "id" given, the test expects an XDaoException caused by
        // XQueryParseFailureException.
        String[] ids = { "insert", "needsKey", "unknownElement" };
        for (int i = 0; i < ids.length; i++) {
            try {
                create(ids[i], params);
                fail(ids[i]);
            } catch (XDaoException ex) {
                assertTrue(ids[i], ex.getCause() instanceof XQueryParseFailureException);
            }
        }
    }

    /** 読み出しに失敗するBeanです. */
    public static class Broken {

        public String getName() {
            throw new IllegalStateException("broken");
        }
    }

    public void testUnconvertibleParameters() {
        try {
            // Reading Broken's name property throws, and the test expects the reflective
            // InvocationTargetException as the cause.
            create("where", new Broken());
            fail();
        } catch (XDaoException ex) {
            assertTrue(ex.getCause() instanceof InvocationTargetException);
        }
    }

    private Query create(String id, Object params) {
        // Builds the Query straight from the factory's queryFactory field, so the SQL can be
        // inspected without executing it.
        return factory.queryFactory.createQueryInstance(id, params);
    }

    private static String sql(Query query) {
        // Turns each run of whitespace into one space and trims, so line breaks and indentation in
        // the XML do not affect comparisons.
        return query.getSQLString().replaceAll("\\s+", " ").trim();
    }

    private static String binds(Query query) {
        return query.getBindParametersMapList().toString();
    }

    private String ids(Map params) {
        Object[][] array = factory.createDaoInstance("person").queryForArray("search", params);
        StringBuffer buf = new StringBuffer("[");
        // Starts at 1 because row 0 of queryForArray holds the column names, and column 0 is ID.
        for (int i = 1; i < array.length; i++) {
            buf.append(i > 1 ? ", " : "").append(array[i][0]);
        }
        return buf.append("]").toString();
    }
}
