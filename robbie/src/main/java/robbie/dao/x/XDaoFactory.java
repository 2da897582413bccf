/*
 * Builds DAO instances from an XML file. configure reads the root element and, in order, creates a
 * DB resource factory from resource-list, maps each dao id to a class name and a resource
 * reference from dao-list, and creates a query factory from query-list. createDaoInstance reloads
 * if the file changed, then instantiates the class for the id. It gives the new DAO the shared
 * query factory and a newly built DbResource, then calls its configure. Reloads after the first
 * hold this factory's lock, as createDaoInstance does.
 */
package robbie.dao.x;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

import robbie.util.CollectionsUtil;
import robbie.util.InstanceFactory;
import robbie.util.XmlResource;

/**
 * XMLを利用して外部から定義された情報に基づいて
 * DAOを生成するファクトリークラスです。<br>
 * <br>XMLResourceを通して XMLファイルを読み込みますので
 * createDaoInstance(String)のタイミングで
 * XMLファイルをチェックして、自動再読み込みを実行します。
 * <br>スレッドは生成しません。<br>
 * 
 *
 */
public class XDaoFactory implements Serializable {

    private static final long serialVersionUID = -7266751084337417590L;
    
    private static final Log LOG = LogFactory.getLog(XDaoFactory.class);

    /**
     * コンフィグレーションで使用するXMLResourceのインスタンス
     */
    protected XmlResource xmlResource = null;

    /**
     * These class names decide what configureResourceFactory and configureQueryFactory
     * instantiate; they default to this package's base factory types.
     */
    protected String xQueryFactoryClassName = (XQueryFactory.class).getName();
    protected String xDBResourceFactoryClassName = (XDbResourceFactory.class).getName();

    protected XQueryFactory queryFactory = null;
    protected XDbResourceFactory resourceFactory = null;

    /**
     * Both maps are keyed by dao id and filled in the same loop, so an id present in one is
     * present in the other.
     */
    protected Map daoNameMap = null;
    protected Map daoResRefMap = null;

    /**
     * デフォルトコンストラクタ<br>
     * <br>
      */
    private XDaoFactory() {
        super();
    }
    /**
     * @param filename ファイル名
     */
    public XDaoFactory(String filename, boolean isValidate) {
        super();
        xmlResource = new XmlResource(filename, isValidate);
        configure();
    }

    /**
     * @param filename
     */
    public XDaoFactory(String filename) {
        super();
        // XmlResourceを使ってXMLデータをリソースから読み込む
            xmlResource = new XmlResource(filename, false);
            configure();
    }

    /**
     * Instanceを取得する
     * @param id
     * @param loader クラスローダ
     * @return 生成されたインスタンス
     */
    public synchronized XDao createDaoInstance(String id, ClassLoader loader) {
        
        // Reloads first, so the id is looked up in the current file. Holding this factory's lock,
        // no reload runs while the maps and factories are read.
        configureIfNeeded();
        
        // daoNameMap stays null when the first load found no dao children, so every id fails here
        // in that case.
        if (daoNameMap == null || !daoNameMap.containsKey(id)) {
            throw new XDaoException("id=[" + id + "]のQuery情報がXMLに定義されていません.");
        }
        
        // XDaoにキャストする
        XDao dao =
            (XDao) InstanceFactory.createInstance(
                (String) daoNameMap.get(id),
                loader);
        // XDaoに各種必要なファイブツを設定する
        dao.setQueryFactory(queryFactory);
        // ...XDbRsourceは、作り直して設定
        dao.setResource(resourceFactory.getDbResource((String)daoResRefMap.get(id)));
        // ...DAOをコンフィグレーション(初期化処理)
        dao.configure();
        // The DAO holds its own DbResource, built from its resource-ref on this call; an unknown
        // reference throws from getDbResource before this point.
        return dao;
    }

    /**
     * Instanceを取得する
     * @param id 設定ID(XMLに定義した名称)
     * @return 生成されたインスタンス
     */
    public XDao createDaoInstance(String id) {
       return createDaoInstance(id, null);
    }

    /**
     * 設定をダンプする
     * @return String 文字列化した内部情報
     */
    public String toString() {
        return new StringBuffer()
            .append(" resourceFactory=["
                + resourceFactory
                + "]")
            .append(" queryFactory=["
                + queryFactory
                + "]")
            .append(" daoNameMap=[" + daoNameMap + "]")
            .append(" daoResRefMap=[" + daoResRefMap + "]")
            .toString();
    }

    protected void configure() {
        Element root =  xmlResource.getRootElement();
        // On reload the three steps run holding the lock of this factory. The first load, from
        // the constructor, takes no lock.
        if (resourceFactory != null) {
            // resourceFactory is null only until the first load completes, which is how a reload
            // is told apart from the constructor's load.
            synchronized(this) {
                configureResourceFactory(root);
                conifgureDAOMap(root);
                configureQueryFactory(root);
            }
            return;
        }
        configureResourceFactory(root);
        conifgureDAOMap(root);
        configureQueryFactory(root);
    }
    
    protected void configureIfNeeded() {
        if (xmlResource.isUpdated()) {
            configure();
        }
    }
    protected void configureResourceFactory(Element root) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer()
                .append("configureResourceFactory(): XDbResourceFactoryのクラス名="
                + xDBResourceFactoryClassName)
                .toString());
        }
        XDbResourceFactory factory =
            (XDbResourceFactory) InstanceFactory.createInstance(
                    xDBResourceFactoryClassName);
        factory.configure(root.getChild("resource-list"));
        // Assigned only after configure succeeds, so a failing resource-list leaves the previous
        // factory in place.
        resourceFactory = factory;
    }
    protected void conifgureDAOMap(Element root)  {
        Element daoList = root.getChild("dao-list");
        if (daoList == null) {
            throw new XDaoException("dao-list要素がNULLです.");
        }
        List list = daoList.getChildren("dao");
        // An empty dao-list returns without touching the maps, so on reload the previous dao
        // definitions remain.
        if (list == null || list.size() <= 0) {
            // do nothing
            return;
        }
        Map nameMap = CollectionsUtil.createMap();
        Map refMap = CollectionsUtil.createMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element ele = (Element)it.next();
            String id = ele.getAttributeValue("id");
            if (id == null) {
                throw new XDaoException("dao要素のid属性がNULLです.");
            }
            String className = null;
            String refResource = null;
            try {
                // A missing class or resource-ref child makes getChild return null and getText
                // throw; the catch rewraps that as XDaoException with the cause kept.
                className = ele.getChild("class").getText();
                refResource = ele.getChild("resource-ref").getText();
            } catch(Exception ex) {
                throw new XDaoException("class-name要素、またはresource-ref要素がnullです.", ex);
            }
            // A repeated id keeps the later definition; the warning is written only when debug
            // logging is enabled.
            if (nameMap.containsKey(id)) {
                if (LOG.isDebugEnabled()) {
                    LOG.warn("警告! DAOのid=[" +id + "]は既に定義が存在します. 新しい情報で上書きされます.");
                }
            }
            nameMap.put(id, className);
            refMap.put(id, refResource);
        }
        // Both maps are swapped in only after every dao element has parsed, so one bad element
        // leaves the previous maps intact.
        daoNameMap = nameMap;
        daoResRefMap = refMap;
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("XDao Name ").append(daoNameMap).toString());
            LOG.debug(new StringBuffer().append("XDao Reource-ref ").append(daoResRefMap).toString());
        }
    }
    
    protected void configureQueryFactory(Element root) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer()
                .append("configureQueryFactory(): XQueryFactoryのクラス名="
                    + xQueryFactoryClassName)
                .toString());
        }
        // QueryFactoryを作る
        XQueryFactory factory =
            (XQueryFactory) InstanceFactory.createInstance(
                    xQueryFactoryClassName);
        // QueryFactoryをConfigureする
        factory.configure(
            root.getChild("query-list"));
        // Assigned only after configure on query-list returns, so a failure keeps the earlier
        // query factory.
        queryFactory = factory;
    }

}
