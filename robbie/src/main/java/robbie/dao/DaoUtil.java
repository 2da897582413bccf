package robbie.dao;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.commons.beanutils.MutableDynaClass;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import robbie.util.CollectionsUtil;
import robbie.util.InstanceFactory;

/**
 * DAOで利用する各種ユーティリティクラスです.
 * 
 *
 */
public class DaoUtil {

    /**
     * ロガーです.
     */
    private static final Log LOG = LogFactory.getLog(DaoUtil.class);

    /**
     * DAOユーティリティのコンストラクタです.
     * 
     */
    private DaoUtil() { }

    /**
     * 参照する結果セットを列名をキー,列値をバリューとするマップのリストに変換します.
     * 
     * 例 結果セット SELECT A_COLUMN, B_COLUMN FROM TEST
     * 
     *     A_COLUMN      B_COLUMN
     * ------------------------------
     * オオタロウ太郎      A1
     * 次郎              B1
     * 
     * 戻り値(Java表現)
     * 
     * List[ (key):(value) ]
     * { [(A_COLUMN):(オオタロウ太郎)] [(B_COLUMN):(A1)] }
     * { [(A_COLUMN):(次郎)] [(B_COLUMN):(B1)] }
     * 
     * @param  rs ResultSetのデータ
     * @return Listオブジェクト
     * @throws SQLException JDBCでのエラー
     */
    public static List resultSetToMapList(ResultSet rs) throws SQLException {
        List list = CollectionsUtil.createList();
        if (rs != null) {
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            String[] columnNames = new String[columnCount];
            // 列名取得
            for (int i = 0; i < columnCount; i++) {
                int columnIndex = i + 1;
                columnNames[i] = rsMetaData.getColumnName(columnIndex);
            }
            // 行単位(行=Map)でループ
            while (rs.next()) {
                Map columnMap = CollectionsUtil.createMap();
                // 列(カラム)単位でループ
                for (int i = 0; i < columnNames.length; i++) {
                    int columnIndex = i + 1;
                    columnMap.put(columnNames[i], rs.getObject(columnIndex));
                }
                list.add(columnMap);
            }
        }
        return list;
    }

    /**
     * 参照する結果セットをObjectの二次元配列に変換します.
     * 
     * 例 結果セット SELECT A_COLUMN, B_COLUMN FROM TEST
     * 
     *     A_COLUMN      B_COLUMN
     * ------------------------------
     * オオタロウ太郎      A1
     * 次郎              B1
     * 
     * atble[ [0][0] ] < A_COLUMN
     *      [0][1] ] < B_COLUMN
     *      [1][0] ] < オオタロウ太郎
     *      [1][1] ] < A1
     *      [2][0] ] < 次郎
     *      [2][1] ] < B1
     * 
     * @param  rs ResultSetのデータ
     * @return Objectの二次元配列
     * @throws SQLException JDBCでのエラー
     */
    public static Object[][] resultSetToArray(ResultSet rs) throws SQLException {
        List list = CollectionsUtil.createList();
        if (rs != null) {
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            Object[] columnNames = new Object[columnCount];
            // 列名取得
            for (int i = 0; i < columnCount; i++) {
                int columnIndex = i + 1;
                columnNames[i] = rsMetaData.getColumnName(columnIndex);
            }
            list.add(columnNames);
            // 行ループ
            while (rs.next()) {
                Object[] columnValue = new Object[columnCount];
                // 列(カラム)ループ
                for (int i = 0; i < columnCount; i++) {
                    int columnIndex = i + 1;
                    columnValue[i] = rs.getObject(columnIndex);
                }
                list.add(columnValue);
            }
        }
        Object[] before = list.toArray();
        Object[][] after = new Object[before.length][];
        for (int i = 0; i < before.length; i++) {
            after[i] = (Object[]) before[i];
        }
        return after;
    }

    /**
     * 参照する結果セットを行(ROW)単位でJavaBeansオブジェクトに変換して返却します.
     * 
     * 列名からアンダーバーを除いたものと、該当JavaBeansのプロパティ名を
     * 大文字小文字を区別せずに比較し、一致したプロパティにSetterで値を設定します。
     * (例)
     * FIRST_COLUMN → firstColumn<br>
     * 
     * @param  clz 返却するクラス
     * @param  rs ResultSetのデータ
     * @return JavaBeansオブジェクトのデータ
     * @throws Exception リフレクションに関するエラーやJDBCでのエラー。
     */
    public static List resultSetToBeansList(Class clz, ResultSet rs)
                    throws Exception {

        List beanList = CollectionsUtil.createList();
        if (rs != null) {
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            String[] columnNames = new String[columnCount];
            // 列名取得
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = rsMetaData.getColumnName(i + 1);
            }
            BeanInfo info = Introspector.getBeanInfo(clz);
            PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
            if (descriptors == null) {
                return beanList;
            }
            Map descriptorMap = CollectionsUtil.createMap();
            for (int i = 0; i < descriptors.length; i++) {
                // 読み取り専用のプロパティには設定しない
                if (descriptors[i].getWriteMethod() != null) {
                    descriptorMap.put(
                        descriptors[i].getName().toLowerCase(), descriptors[i]);
                }
            }
            while (rs.next()) {
                Object bean = InstanceFactory.createInstance(clz);
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNameToPropertyName(
                                            columnNames[i]).toLowerCase();
                    if (descriptorMap.containsKey(columnName)) {
                        PropertyDescriptor descriptor
                                = (PropertyDescriptor) descriptorMap.get(columnName);
                        Object arg = getObjectFromResultSet(
                                descriptor.getPropertyType(), rs, i + 1);
                        arg = convertObjectIfNeeded(descriptor.getPropertyType(),
                                descriptor.getName(), columnNames[i], arg);
                        Object[] args = new Object[] { arg };
                        descriptor.getWriteMethod().invoke(bean, args);
                    }
                }
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * 参照する結果セットを行(ROW)単位でBeansUtil {@link LazyDynaBean}の
     * Listとして返却します.
     * 
     * 列値はResultSet#getObject()で取得します。
     * 
     * @param  rs ResultSetのデータ
     * @return LazyDynaBeansオブジェクトのリスト
     * @throws Exception ResultSetMetaDataやcommons-beanutilsでのエラー
     */
    public static List resultSetToDynaBeanList(ResultSet rs)
                    throws Exception {
        List list = CollectionsUtil.createList();
        if (rs != null) {
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            String[] columnNames = new String[columnCount];
            // 列名取得
            for (int i = 0; i < columnCount; i++) {
                int columnIndex = i + 1;
                columnNames[i] = rsMetaData.getColumnName(columnIndex);
            }
            // 行ループ
            while (rs.next()) {
                // LazyDynaBean は org.apache.commons.beanutils のクラス
                DynaBean bean = new LazyDynaBean();
                MutableDynaClass beanClass
                        = (MutableDynaClass) bean.getDynaClass();
                // 列(カラム)ループ
                for (int i = 0; i < columnNames.length; i++) {
                    int columnIndex = i + 1;
                    String propertyName = columnNameToPropertyName(
                            columnNames[i]);
                    Object value = rs.getObject(columnIndex);
                    // NULL値の列はObject型のプロパティとして追加する
                    beanClass.add(propertyName,
                            value == null ? Object.class : value.getClass());
                    bean.set(propertyName, value);
                }
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * JavaBeansオブジェクトをMapに変換して返却します.
     * 
     * 
     * @param  beans JavaBeansオブジェクト(MapIFの場合そのまま,DynaBeanの場合Mapに変換)
     * @return Mapデータ
     * @throws IntrospectionException beansのメソッド解析時のエラー
     * @throws IllegalAccessException リフレクション時のアクセスエラー
     * @throws InvocationTargetException リフレクション時の起動エラー
     */
    public static Map beansToMap(Object beans)
                    throws IntrospectionException,
                            IllegalAccessException, InvocationTargetException {

        if (beans instanceof Map) {
            Map map = CollectionsUtil.createMap();
            map.putAll((Map) beans);
            return map;
        } else if (beans instanceof DynaBean) {
            return dynaBeanToMap((DynaBean) beans);
        } else {
            return javaBeansToMap(beans);
        }
    }

    /**
     * @param bean DynaBeanのオブジェクト
     * @return MapオブジェクトのJavaBeaのオブジェクト
     */
    protected static Map dynaBeanToMap(DynaBean bean) {
        Map map = CollectionsUtil.createMap();
        if (bean == null) {
            return map;
        }
        DynaProperty[] props = bean.getDynaClass().getDynaProperties();
        for (int i = 0; i < props.length; i++) {
            DynaProperty prop = props[i];
            String propertyName = prop.getName();
            map.put(propertyName, bean.get(propertyName));
        }
        return map;
    }

    /**
     * @param beans JavaBeansのオブジェクト
     * @return MapオブジェクトのJavaBeaのオブジェクト
     * @throws IntrospectionException beansのメソッド解析時のエラー
     * @throws IllegalAccessException リフレクション時のアクセスエラー
     * @throws InvocationTargetException リフレクション時の起動エラー
     */
    protected static Map javaBeansToMap(Object beans)
            throws IntrospectionException,
                    IllegalAccessException, InvocationTargetException {
        Map map = CollectionsUtil.createMap();
        if (beans == null) {
            return map;
        }
        Class beansClass = beans.getClass();
        BeanInfo info
                = Introspector.getBeanInfo(beansClass);
        PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
        if (descriptors == null) {
            return null;
        }
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            // 書き込み専用のプロパティは読めないので除く
            if (descriptor.getReadMethod() == null) {
                continue;
            }
            Object[] args = new Object[] { };
            map.put(descriptors[i].getName(),
                descriptor.getReadMethod().invoke(beans, args));
        }
        return map;
    }

    /**
     * @param columnName 列名
     * @return プロパティ名
     */
    protected static String columnNameToPropertyName(String columnName) {
       return columnName.replaceAll("[_]", "");
    }

    /**
     * clzパラメータのクラスタイプに応じたResultSetのgetXXX()メソッドで値を取得して<br>
     * Object型で返却します.
     * <pre>
     * 該当する型がない場合はgetObject()で取得します。
     * 
     * clzがplimitive typeの場合，ResultSet#getXXX(...)の結果がNULLの場合は
     * getXXX(...)の返す0相当の値になります。
     * </pre>
     * 
     * @param clz ClassオブジェクトROW単位のオブジェクトのタイプ
     * @param rs ResultSet
     * @param i カラム論理番号
     * @return clzに対するResultSetから取得した値のObject
     * @throws SQLException JDBCでのエラー
     * @throws IOException 文字ストリームの読み込みに失敗した場合
     */
    protected static Object getObjectFromResultSet(Class clz,
            ResultSet rs, int i) throws SQLException, IOException {

        if (String.class.equals(clz)) {
            return rs.getString(i);
        } else if (int.class.equals(clz)) {
            return new Integer(rs.getInt(i));
        } else if (long.class.equals(clz)) {
            return new Long(rs.getLong(i));
        } else if (short.class.equals(clz)) {
            return new Short(rs.getShort(i));
        } else if (float.class.equals(clz)) {
            return new Float(rs.getFloat(i));
        } else if (double.class.equals(clz)) {
            return new Double(rs.getDouble(i));
        } else if (boolean.class.equals(clz)) {
            return new Boolean(rs.getBoolean(i));
        } else if (byte.class.equals(clz)) {
            return new Byte(rs.getByte(i));
        } else if (char.class.equals(clz)) {
            Reader reader = null;
            try {
                reader = rs.getCharacterStream(i);
                // NULLや空文字列の場合は0相当の値とする
                int ch = reader == null ? -1 : reader.read();
                return new Character(ch == -1 ? '\u0000' : (char) ch);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } else if (Array.class.equals(clz)) {
            return rs.getArray(i);
        } else if (Blob.class.equals(clz)) {
            return rs.getBlob(i);
        } else if (Clob.class.equals(clz)) {
            return rs.getClob(i);
        } else if (Date.class.equals(clz)) {
            return rs.getDate(i);
        } else if (Ref.class.equals(clz)) {
            return rs.getRef(i);
        } else if (Time.class.equals(clz)) {
            return rs.getTime(i);
        } else if (Timestamp.class.equals(clz)) {
            return rs.getTimestamp(i);
        } else if (BigDecimal.class.equals(clz)) {
            return rs.getBigDecimal(i);
        } else if (URL.class.equals(clz)) {
            return rs.getURL(i);
        } else {
            return rs.getObject(i);
        }
    }

    /**
     * 非常に大雑把な変換処理を行います.<br>
     * たとえばプロパティ型がIntegerの場合、int型にするなど実装する
     * 
     * @param objClass プロパティ型
     * @param propName プロパティ名
     * @param columnName DBカラム名
     * @param obj 変換するオブジェクト
     * @return 変換後のオブジェクト
     */
    protected static Object convertObjectIfNeeded(
            Class objClass, String propName, String columnName, Object obj) {
        if (LOG.isDebugEnabled()) {
            String className = null;
            if (obj != null) {
                className = obj.getClass().getName();
            } else {
                className = "null";
            }
            LOG.debug(new StringBuffer()
                        .append("型変換情報 カラム:")
                        .append(columnName)
                        .append("(型=").append(className).append(":値=")
                        .append(obj).append(") => ")
                        .append("プロパティ:")
                        .append(propName)
                        .append("(型=")
                        .append(objClass.getName())
                        .append(")")
                      .toString());
        }
        if (isPrimitiveType(objClass)) {
            if (int.class.equals(objClass)) {
                if (obj instanceof Integer) {
                    return obj;
                } else if (obj instanceof Number) {
                    return new Integer(((Number) obj).intValue());
                } else {
                    if (obj == null) {
                        return new Integer(0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がIntegerまたはNumberではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (long.class.equals(objClass)) {
                if (obj instanceof Long) {
                    return obj;
                } else if (obj instanceof Number) {
                    return new Long(((Number) obj).longValue());
                } else {
                    if (obj == null) {
                        return new Long(0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がLongまたはNumberではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (short.class.equals(objClass)) {
                if (obj instanceof Short) {
                    return obj;
                } else if (obj instanceof Number) {
                    return new Short(((Number) obj).shortValue());
                } else {
                    if (obj == null) {
                        return new Short((short) 0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がShortまたはNumberではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (float.class.equals(objClass)) {
                if (obj instanceof Float) {
                    return obj;
                } else if (obj instanceof Number) {
                    return new Float(((Number) obj).floatValue());
                } else {
                    if (obj == null) {
                        return new Float(0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がFloatまたはNumberではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (double.class.equals(objClass)) {
                if (obj instanceof Double) {
                    return obj;
                } else if (obj instanceof Number) {
                    return new Double(((Number) obj).doubleValue());
                } else {
                    if (obj == null) {
                        return new Double(0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がDoubleまたはNumberではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (boolean.class.equals(objClass)) {
                if (obj instanceof Boolean) {
                    return obj;
                } else {
                    if (obj == null) {
                        return new Boolean(false);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がBooleanではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (byte.class.equals(objClass)) {
                if (obj instanceof Byte) {
                    return obj;
                } else {
                    if (obj == null) {
                        return new Byte((byte) 0);
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がByteではありません. obj=")
                        .append(obj)
                        .toString());
                }
            } else if (char.class.equals(objClass)) {
                if (obj instanceof Character) {
                    return obj;
                } else {
                    if (obj == null) {
                        return new Character('\u0000');
                    }
                    throw new DaoSysException(new StringBuffer()
                        .append("変換前の型がCharacterではありません. obj=")
                        .append(obj)
                        .toString());
                }
            }
        } else {
            if (obj instanceof Number) {
                // 数値型を宣言型に変換する
                if (Integer.class.equals(objClass)) {
                    if (obj instanceof Integer) {
                        return obj;
                    } else {
                        return new Integer(((Number) obj).intValue());
                    }
                } else if (Long.class.equals(objClass)) {
                    if (obj instanceof Long) {
                        return obj;
                    } else {
                        return new Long(((Number) obj).longValue());
                    }
                } else if (Short.class.equals(objClass)) {
                    if (obj instanceof Short) {
                        return obj;
                    } else {
                        return new Short(((Number) obj).shortValue());
                    }
                } else if (Float.class.equals(objClass)) {
                    if (obj instanceof Float) {
                        return obj;
                    } else {
                        return new Float(((Number) obj).floatValue());
                    }
                } else if (Double.class.equals(objClass)) {
                    if (obj instanceof Double) {
                        return obj;
                    } else {
                        return new Double(((Number) obj).doubleValue());
                    }
                }
            }
            // 以後ほかの分岐を書いても良いが、おそらく違いはないのでobjで返す
        }
        return obj;
    }

    private static boolean isPrimitiveType(Class objClass) {
        return objClass.isPrimitive();
    }
}
