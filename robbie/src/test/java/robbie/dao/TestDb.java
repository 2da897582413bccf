/*
 * Test helpers built around one named in-memory H2 database. reset rebuilds PERSON with three
 * rows, count reads the row count on a fresh connection, dataSource and bindDataSource expose the
 * database as a DataSource over JNDI, and write puts text in a file.
 */
package robbie.dao;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

/**
 * テスト用のH2インメモリデータベースです.
 * PERSON表に(1, TARO, 30), (2, JIRO, 20), (3, HANAKO, 10)の3行を持ちます.
 */
public class TestDb {

    public static final String DRIVER = "org.h2.Driver";

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive for as long as the JVM runs. Without
     * it, the rows written by reset would vanish when reset closes its connection.
     */
    public static final String URL = "jdbc:h2:mem:robbie;DB_CLOSE_DELAY=-1";

    /** {@link #bindDataSource()}がJNDIに登録する名前 */
    public static final String JNDI_NAME = "robbieDataSource";

    public static Connection open() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    /**
     * PERSON表を作り直します.
     */
    public static void reset() throws SQLException {
        Connection conn = open();
        try {
            Statement sts = conn.createStatement();
            // DROP IF EXISTS lets reset run again and again, including on the first run when the
            // table does not yet exist.
            sts.execute("DROP TABLE IF EXISTS PERSON");
            sts.execute("CREATE TABLE PERSON (ID INT PRIMARY KEY, FIRST_NAME VARCHAR(20), AGE INT)");
            sts.close();
            PreparedStatement ps = conn.prepareStatement("INSERT INTO PERSON VALUES (?, ?, ?)");
            String[] names = { "TARO", "JIRO", "HANAKO" };
            for (int i = 0; i < names.length; i++) {
                ps.setInt(1, i + 1);
                ps.setString(2, names[i]);
                // With i = 0, 1 and 2, the ids are 1, 2 and 3 and the ages are 30, 20 and 10.
                ps.setInt(3, 30 - 10 * i);
                ps.executeUpdate();
            }
            ps.close();
        } finally {
            conn.close();
        }
    }

    /**
     * PERSON表の行数を別のコネクションで数えます.
     */
    public static int count() throws SQLException {
        // A separate connection shows only what other sessions can see, which lets tests check
        // whether another connection committed.
        Connection conn = open();
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM PERSON");
            rs.next();
            return rs.getInt(1);
        } finally {
            conn.close();
        }
    }

    /**
     * このデータベースのDataSource(XADataSourceでもある)を生成します.
     */
    public static JdbcDataSource dataSource() {
        // JdbcDataSource implements both DataSource and XADataSource, so one object serves both
        // test paths.
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(URL);
        return ds;
    }

    /**
     * DataSourceをメモリ上のJNDI(simple-jndi)に{@link #JNDI_NAME}で登録します.
     */
    public static void bindDataSource() throws Exception {
        InitialContext context = new InitialContext();
        // rebind replaces any earlier binding, so repeated calls do not fail.
        context.rebind(JNDI_NAME, dataSource());
        context.close();
    }

    /**
     * ファイルに文字列を書き込みます.
     */
    public static void write(File file, String text) throws IOException {
        // FileWriter writes in the platform default charset.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
