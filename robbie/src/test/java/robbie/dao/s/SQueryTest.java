/*
 * Checks SQuery end to end against the test database on one connection. First it runs an INSERT
 * with three numbered bind parameters, one of them a null with an explicit JDBC type. Then it runs
 * a SELECT whose rows become Person beans. Both go through a small BaseDao subclass. configure()
 * is called after the binds are added and before each statement runs, and the test expects
 * getBindParametersMapList to hold one map per accepted bind, in bind-number order.
 */
package robbie.dao.s;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import robbie.dao.BaseDao;
import robbie.dao.Person;
import robbie.dao.Query;
import robbie.dao.ResultSetHandlerBeanListImpl;
import robbie.dao.TestDb;

public class SQueryTest extends TestCase {

    /** SQueryを実行する小さなDAOです. */
    static class PersonDao extends BaseDao {

        /**
         * Hands executeQuery a fresh ResultSetHandlerBeanListImpl on each call and casts the
         * result to a List, which here holds beans of the class named by setResultClassName.
         */
        List find(Connection conn, Query query) throws SQLException {
            return (List) executeQuery(conn, query, new ResultSetHandlerBeanListImpl());
        }

        int update(Connection conn, Query query) throws SQLException {
            return executeUpdate(conn, query);
        }
    }

    public void testQueryAndUpdateWithBinds() throws Exception {
        TestDb.reset();
        Connection conn = TestDb.open();
        try {
            PersonDao dao = new PersonDao();
            SQuery insert = new SQuery("INSERT INTO PERSON (ID, FIRST_NAME, AGE) VALUES (?, ?, ?)");
            insert.addBindParameter(1, new Integer(4));
            insert.addBindParameter(2, "SABURO");
            // The null value comes with Types.INTEGER, and the test reads that type back under the
            // key "type" of the third map.
            insert.addBindParameter(3, null, new Integer(Types.INTEGER));
            // A number outside 1..3 is ignored.
            insert.addBindParameter(4, "ignored");
            insert.configure();
            assertEquals(3, insert.getBindParametersMapList().size());
            assertEquals(new Integer(Types.INTEGER), ((Map) insert.getBindParametersMapList().get(2)).get("type"));
            assertEquals(1, dao.update(conn, insert));

            // Matches ID 1 from the seeded rows and the new ID 4 through its name, and ORDER BY ID
            // puts SABURO at index 1.
            SQuery select = new SQuery("SELECT ID, FIRST_NAME, AGE FROM PERSON WHERE ID = ? OR FIRST_NAME = ? ORDER BY ID");
            select.setResultClassName("robbie.dao.Person");
            select.addBindParameter(1, new Integer(1));
            select.addBindParameter(2, "SABURO");
            select.configure();
            List persons = dao.find(conn, select);
            assertEquals(2, persons.size());
            Person saburo = (Person) persons.get(1);
            assertEquals(4, saburo.getId());
            // AGE was bound as a null INTEGER, so the bean's age comes back null rather than zero.
            assertNull(saburo.getAge());
        } finally {
            conn.close();
        }
    }
}
