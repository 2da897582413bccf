/*
 * Keeps the resource elements of resource-list keyed by id and turns one into a DbResource on
 * request. configure must run before getDbResource. getDbResource looks up the id and, on each
 * call, builds a new DataSourceResource, JdbcResource or JdbcOdbcResource from the element's type
 * attribute and child elements. An unknown id, an unknown type or a missing child ends in
 * XDaoException.
 */
package robbie.dao.x;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

import robbie.dao.DbConnectionUtil;
import robbie.dao.resource.DataSourceResource;
import robbie.dao.resource.DbResource;
import robbie.dao.resource.JdbcOdbcResource;
import robbie.dao.resource.JdbcResource;
import robbie.util.CollectionsUtil;

/**
 * XMLに定義された情報に基づいてDbResourceを生成するファクトリークラスです
 * <br>
 * 
 *
 */
public class XDbResourceFactory {

    private static final Log LOG = LogFactory.getLog(XDbResourceFactory.class);

    /**
     * XDbResource 定義のマップ
     */
    protected Map resourceMap = null;

    /**
     * デフォルトコンストラクタ
     */
    public XDbResourceFactory() {
    }

    /**
     * An id not in resource-list ends in XDaoException.
     */
    public DbResource getDbResource(String id) {
        // リソース要素を取り出す
        Element ele = (Element) resourceMap.get(id);
        if (ele == null) {
            throw new XDaoException("id=[" + id + "]のresource情報がXMLに定義されていません.");
        }
        // タイプを取り出す
        String type = ele.getAttributeValue("type");
        // XDBResourceを生成
        return createXDbResource(type, ele);
    }

    /**
     * 渡されたリソース関連の定義から、マップを作成する。<br>
     * <br>XDaoFactory を設定する時に呼び出されるメソッド
     * 
     * @param resourceListElement resource-list要素
     */
    public void configure(Element resourceListElement) {

        List list = resourceListElement.getChildren("resource");
        // Unlike an empty dao-list, an empty resource-list is an error rather than a no-op.
        if (list == null || list.size() <= 0) {

            throw new XDaoException("'resource'要素がNULLか空です.");
        }
        Map map = CollectionsUtil.createMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element ele = (Element) it.next();
            // id属性を取り出す（'id'属性はnullでも空文字列"ではいけない）
            String id = ele.getAttributeValue("id");
            if (id == null || id.length() == 0) {
                throw new XDaoException("resouce要素の属性'id'がNULLか文字数が0です.");
            }
            // A repeated id keeps the later element; the warning appears only with debug logging
            // on.
            if (map.containsKey(id)) {
                if (LOG.isDebugEnabled()) {
                    LOG.warn("警告! resourceのid=[" +id + "]は既に定義が存在します. 新しい情報で上書きされます.");
                }
            }
            map.put(id, ele);
        }
        // Assigned only after every element passes the id check, so a bad id leaves the previous
        // map in use.
        resourceMap = map;
        if (LOG.isDebugEnabled()) {
            LOG.debug("XDbReourceの定義Map：" + resourceMap);
        }
    }

    /**
     * @param type リソースのタイプ
     * @param ele resource要素
     * @return DbResource
     */
    protected DbResource createXDbResource(String type, Element ele) {
        DbResource resource = null;
        // DataSourceタイプの時の処理
        if ("DataSource".equals(type)) {
            String jndiName = null;
            // The empty-name exception thrown inside this try is caught below, so a missing
            // element and empty text both end in the element message.
            try {
                jndiName = ele.getChild("jndi-name").getText();
                if (jndiName == null || jndiName.length() == 0) {
                    throw new XDaoException("'jndi-name'がNULLか文字数が0です.");
                }
            } catch (Exception ex) {
                throw new XDaoException("'jndi-name'要素がNULLか空です.");
            }
            resource = new DataSourceResource(jndiName);
        } // JDBCタイプの時の処理
        else if ("JDBC".equals(type)) {
            Properties env = null;
            
            try {
                // A missing driver, url, username or password child makes getChild return null and
                // getText throw, reported as a single XDaoException.
                env = DbConnectionUtil.createConnectionProperties(
                        ele.getChild("driver").getText(),
                        ele.getChild("url").getText(),
                        ele.getChild("username").getText(),
                        ele.getChild("password").getText());
            } catch (Exception ex){
                throw new XDaoException("'driver','url','username','password'要素のいずれかがNULLです.");
            }
            
            // auto-commit defaults to false when the child is absent; Boolean.valueOf treats any
            // text other than true, ignoring case, as false, so "yes" gives false.
            boolean isAutoCommit = false;
                if (ele.getChild("auto-commit") != null) {
                    isAutoCommit = (Boolean.valueOf(ele.getChildText("auto-commit"))).booleanValue();
                }

            resource = new JdbcResource(env, isAutoCommit);
        } // JDBC-ODBCタイプの時の処理
        else if ("JDBC-ODBC".equals(type)) {
            String sourceName = null;
            try {
                sourceName = ele.getChild("odbc-data-source").getText();
                if (sourceName == null || sourceName.length() == 0) {
                    throw new XDaoException("'odbc-data-source'がNULLか文字数が0です.");
                }
            } catch (Exception ex) {
                throw new XDaoException("'odbc-data-source'要素がNULLです.");
            }
            resource = new JdbcOdbcResource(sourceName);

        } // それ以外の情報が来た場合
        else {
            // Type matching is case sensitive, so "jdbc" or a missing type attribute ends up here.
            throw new XDaoException("リソースのtypeが一致しません. type=" + type);
        }
        return resource;
    }

}
