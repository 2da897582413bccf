/*
 * Wraps a literal SQL string as a query. The constructor counts its ? placeholders and sizes
 * parallel value and type arrays to that count. addBindParameter fills the arrays by 1-based
 * position, and configure copies them into the inherited parametersList as one map per
 * placeholder. Values bound after configure are not seen until configure runs again.
 */
package robbie.dao.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import robbie.dao.QuerySupport;
import robbie.util.ClassFactory;

/**
 * SQL文字列から直接生成するQueryクラスです。<br>
 * <br>SQL内の「?」の数だけバインド変数を保持します。<br>
 */
public class SQuery extends QuerySupport {
    
    private static final long serialVersionUID = -8728093809571144384L;
    
    private Object[] params = null;
    private Integer[] types = null;
    private int count = 0;
    
    /**
     * Query文字列からSQuery を生成する
     * @param sql
     */
    public SQuery(String sql) {
        super();
        init (sql);
    }
    /**
     * SQLを引数に、各要素を初期化する。
     * @param sql
     */
    protected void init(String sql) {
        sqlString = sql;
        count = getBindVariableCount(sql);
        params = new Object[count];
        types = new Integer[count];
    }
    
    /**
     * 変数をセットする。
     * @param num 1,2,3...の連番(prepareStatement対応)
     * @param value Object型の変数値
     * @param type java.sql.Type定数
     */
    public void addBindParameter(int num, Object  value, Integer type) {
        // Positions outside 1..count are dropped without error; with two placeholders, num 0 or 3
        // changes nothing.
        if (num < 1 || num > count) {
            return;
        }
        if (type == null) {
            type = new Integer(java.sql.Types.VARCHAR);
        }
        params[num - 1] = value;
        types[num - 1] = type;
    }
    /**
     * 変数をセットする。
     * java.sql.Typesは、java.sql.Types.VARCHAR が設定される。
     * @param num 1,2,3...の連番(prepareStatement対応)
     * @param value Object型の変数値
     */
    public void addBindParameter(int num, Object value) {
        addBindParameter(num, value, null);
    }
    
    /**
     * 戻り値bean Class を セットする
     * @param resultClass
     */
    public void setResultClass(Class resultClass) {
        this.resultClass = resultClass;
    }
    /**
     * 戻り値bean Class を セットする
     * @param resultClassName
     * @throws ClassNotFoundException
     */
    public void setResultClassName(String resultClassName) throws ClassNotFoundException {
        resultClass = ClassFactory.getClass(resultClassName);
    }
    /**
     * 内部変数を確定(設定)する
     */
    public void configure() {
        List list = new ArrayList();
        for (int i = 0; i < count; i++) {
            Map map = new HashMap();
            // Slots never bound keep null under both keys, and list index 0 holds the first ? in
            // the SQL.
            map.put("value", params[i]);
            map.put("type", types[i]);
            list.add(map);
        }
        parametersList = list;
    }
    /**
     * Queryに含まれる変数の数を取得する 
     */
    private int getBindVariableCount(String sql) {
        // With delimiters returned, each ? becomes its own token, so the difference is the ?
        // count: "a=? and b=?" gives 4 tokens against 2, so 2.
        StringTokenizer fulltoken = new StringTokenizer(sql, "?", true);
        StringTokenizer token = new StringTokenizer(sql, "?", false);
        return fulltoken.countTokens() - token.countTokens();
    }
}
