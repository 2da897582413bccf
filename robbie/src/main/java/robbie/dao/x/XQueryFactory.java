/*
 * Keeps the query definitions read from an XML queries element and builds configured query objects
 * from them. configure indexes each query child by its id attribute. createQueryInstance turns the
 * caller's parameter object into a Map, creates the query class by name, gives it the stored
 * element and the parameters, then calls its configure. configure must run first, since the map
 * starts out null.
 */
package robbie.dao.x;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

import robbie.dao.DaoUtil;
import robbie.dao.Query;
import robbie.util.CollectionsUtil;
import robbie.util.InstanceFactory;

public class XQueryFactory implements Serializable {

    private static final long serialVersionUID = -6764060726649666359L;

    private static final Log LOG = LogFactory.getLog(XQueryFactory.class);

    /**
     * XQuery実装クラス名
     */
    protected String xQueryClassName = XQuery.class.getName();

    /**
     * クエリ-マップ
     */
    protected Map sqlMap = null;

    /**
     * コンストラクタ
     */
    public XQueryFactory() {
        // デフォルトコンストラクタのみ
    }

    /**
     * 設定の更新
     *
     * @param queryElement XMLのqueries要素
     */
    public void configure(Element queryElement) {
        // queryの定義を保持したMapの再生成
        Map map = CollectionsUtil.createMap();

        // query要素だけの一覧を取得する
        List eleList = queryElement.getChildren("query");
        Iterator it = eleList.iterator();
        while (it.hasNext()) {
            Element child = (Element) it.next();
            // 同じ定義が存在したらwarningをだす
            String id = child.getAttributeValue("id");
            // A repeated id keeps the later element, because put replaces the earlier entry.
            if (map.containsKey(id)) {
                if (LOG.isDebugEnabled()) {
                    LOG.warn(new StringBuffer().append("警告! queryのid=[").append(id).append("]は既に定義が存在します. 新しい情報で上書きされます.").toString());
                }
            }
            map.put(id, child);
        }

        // The map is built locally and assigned only when the loop completes, so a configure that
        // throws partway leaves the previous definitions in place.
        sqlMap = map;
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("XQueryの定義Map:").append(sqlMap).toString());
        }
    }
    
    /**
     * クエリー解析エンジンの作成
     *
     * @param id クエリーID
     * @param params クエリーパラメータ(null可)
     * @return クエリー解析エンジン
     */
    public Query createQueryInstance(String id, Object params) {
        Map paramsMap = null;
        try {
            // A parameter object that cannot be converted fails here, before any SQL is built.
            if (params != null) {
                // Null params leave paramsMap null, and the query object receives that null.
                paramsMap = DaoUtil.beansToMap(params);
            }
        } catch (Exception ex) {
            // 変換できない場合は例外とする
            throw new XDaoException(new StringBuffer().append("パラメータをMapに変換できません. params=").append(params).toString(), ex);
        }

        // クエリー解析エンジンの取得
        XQuery query = (XQuery) InstanceFactory.createInstance(xQueryClassName);
        // The element comes from the map filled by configure, so a call before configure fails
        // here on the null map.
        query.setElement((Element) sqlMap.get(id));
        query.setParameters(paramsMap);
        // configure runs last, after the element and parameters are set, so it sees both.
        query.configure();
        return query;
    }
}
