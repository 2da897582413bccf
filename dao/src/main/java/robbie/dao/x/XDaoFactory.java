/*
 * Loads DAO settings from an XML document held by XmlResource and turns them into a DB resource
 * factory (from resource-list), two maps keyed by DAO id giving the implementing class name and
 * the resource-ref name (from dao-list), and a query factory (from query-list). createDaoInstance
 * reloads these when the document reports an update, instantiates the class mapped to the id,
 * injects the shared query factory and the DB resource named by its resource-ref, then calls the
 * DAO's configure hook. Each reload builds fresh objects and swaps them into the fields, so DAOs
 * created earlier keep the factories they were given.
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
 * XDaoのファクトリクラス.
 *
 */
public class XDaoFactory implements Serializable {

    /** Serial Version UID. */
    private static final long serialVersionUID = -7266751084337417590L;
    /** ロガー. */
    private static final Log LOG = LogFactory.getLog(XDaoFactory.class);
    /** XMLのリソース情報. */
    protected XmlResource xmlResource = null;
    /** XQueryFactoryの実装クラス名. */
    protected String xQueryFactoryClassName;
    /** XDBResourceFactoryの実装クラス名. */
    protected String xDBResourceFactoryClassName;
    /** クエリーファクトリ. */
    protected XQueryFactory queryFactory;
    /** DBリソースファクトリ. */
    protected XDbResourceFactory resourceFactory;
    /** Daoの名前Map. */
    protected Map daoNameMap;
    /** DaoのResource-ref値Map. */
    protected Map daoResRefMap;

    /** コンストラクタは、非公開です. */
    private XDaoFactory() {
        // Class名の初期化
        xQueryFactoryClassName = XQueryFactory.class.getName();
        // configure() reads these names to pick which factory classes InstanceFactory creates, so
        // they must be set before it runs.
        xDBResourceFactoryClassName = XDbResourceFactory.class.getName();
        // 変数の初期化
        queryFactory = null;
        resourceFactory = null;
        daoNameMap = null;
        daoResRefMap = null;
    }

    /**
     * コンストラクタ.
     * @param xmlFileName XMLファイル名（クラスパス内を利用）
     * @param isValidate XMLを検証する場合true
     */
    public XDaoFactory(String xmlFileName, boolean isValidate) {
        // Class名の初期化
        xQueryFactoryClassName = XQueryFactory.class.getName();
        xDBResourceFactoryClassName = XDbResourceFactory.class.getName();
        // 変数の初期化
        queryFactory = null;
        resourceFactory = null;
        daoNameMap = null;
        daoResRefMap = null;
        // XMLリソースクラスのオブジェクト生成
        xmlResource = new XmlResource(xmlFileName, isValidate);
        // Loading happens inside the constructor, so a malformed XML or a missing dao-list
        // surfaces as an exception from the constructor itself.
        configure();
    }

    /**
     * コンストラクタ.
     * @param xmlFileName XMLファイル名（クラスパス内を利用）
     */
    public XDaoFactory(String xmlFileName) {
        // Class名の初期化
        xQueryFactoryClassName = XQueryFactory.class.getName();
        xDBResourceFactoryClassName = XDbResourceFactory.class.getName();
        // 変数の初期化
        queryFactory = null;
        resourceFactory = null;
        daoNameMap = null;
        daoResRefMap = null;
        // XMLリソースクラスのオブジェクト生成
        xmlResource = new XmlResource(xmlFileName, false);
        // Same as the two-argument constructor with validation turned off.
        configure();
    }

    /**
     * XDaoのインスタンスを生成します.
     * @param daoId XDaoのID
     * @param classLoader クラスローダ
     * @exception XDaoException 実行例外
     * @return Daoのインスタンス
     */
    public synchronized XDao createDaoInstance(String daoId, ClassLoader classLoader) {
        // XMLの設定を更新
        configureIfNeeded();
        // daoIdが存在するかチェック
        if (daoNameMap == null || !daoNameMap.containsKey(daoId)) {
            // Also reached when no dao element has been loaded yet, because daoNameMap then stays
            // null.
            throw new XDaoException("id=[" + daoId + "]のQuery情報がXMLに定義されていません.");
        }
        // ids上のインスタンス生成クラス名に沿って、XDaoインスタンスを生成
        // The class named in the XML must extend XDao, or this cast throws ClassCastException.
        XDao dao = (XDao) InstanceFactory.createInstance((String) daoNameMap.get(daoId), classLoader);
        // XDaoインスタンスに各種情報を設定
        dao.setQueryFactory(queryFactory);
        // The resource-ref map is filled in the same loop as the name map, so an id found in
        // daoNameMap always has an entry here.
        dao.setResource(resourceFactory.getDbResource((String) daoResRefMap.get(daoId)));
        // Runs after both setters, so an overriding configure() already sees the query factory and
        // resource.
        dao.configure();
        return dao;
    }

    /**
     * XDaoをインスタンス化します.
     * @param daoId ids上のDaoID
     * @return XDaoのインスタンス
     */
    public XDao createDaoInstance(String daoId) {
        return createDaoInstance(daoId, null);
    }

    /**
     * @return オブジェクトの toString値
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Lists the derived factories and maps, not the XML resource they came from.
        StringBuffer sb = new StringBuffer();
        sb.append(" resourceFactory=[").append(resourceFactory).append("]");
        sb.append(" queryFactory=[").append(queryFactory).append("]");
        sb.append(" daoNameMap=[").append(daoNameMap).append("]");
        sb.append(" daoResRefMap=[").append(daoResRefMap).append("]");
        return sb.toString();
    }

    /**
     * XMLの値をConfigureします.
     */
    protected void configure() {
        // Order matters: the resource factory and DAO maps are built before the query factory, and
        // each step replaces its field only after its own work succeeds.
        Element element = xmlResource.getRootElement();
        // The first load takes no lock. A reload synchronizes on this factory, so two reloads
        // never overlap.
        if (resourceFactory != null) {
            // 2回目以降は、このファクトリで同期して再設定
            synchronized (this) {
                // This is the same monitor that createDaoInstance holds, so a reload blocks DAO
                // creation on other threads; the lock is reentrant, so the nested call from
                // createDaoInstance does not deadlock.
                configureResourceFactory(element);
                conifgureDAOMap(element);
                configureQueryFactory(element);
            }

        } else {
            // Taken on the load inside the constructor, while resourceFactory is still null.
            configureResourceFactory(element);
            conifgureDAOMap(element);
            configureQueryFactory(element);
        }
    }

    /**
     * ドキュメントの内容が更新されていたら、リソースの設定情報を更新します.
     */
    protected void configureIfNeeded() {
        // Reloads only when XmlResource reports the document has changed; otherwise the cached
        // factories and maps are reused.
        if (xmlResource.isUpdated()) {
            configure();
        }
    }

    /**
     * XDbResourceFactoryクラスをインスタンス化して、リソース情報を設定します.
     * @param element IDSのrootElement
     */
    protected void configureResourceFactory(Element element) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("configureResourceFactory(): XDbResourceFactoryのクラス名=" + xDBResourceFactoryClassName);
        }
        // Built in a local variable and stored in the field only after configure succeeds, so a
        // failure leaves the previous factory in place.
        XDbResourceFactory resourceFactory = (XDbResourceFactory) InstanceFactory.createInstance(
                xDBResourceFactoryClassName);
        resourceFactory.configure(element.getChild("resource-list"));
        this.resourceFactory = resourceFactory;
    }

    /**
     * DaoノードからDao情報を読みだし、変数を初期化します.
     * @param element IDSのrootElement
     */
    protected void conifgureDAOMap(Element element) {
        Element daoListElement = element.getChild("dao-list");
        if (daoListElement == null) {
            throw new XDaoException("dao-list要素がNULLです.");
        }
        // An empty dao list leaves both maps unchanged, keeping the previous mapping, or null on
        // the first load.
        List list = daoListElement.getChildren("dao");
        if ((list != null) && (list.size() > 0)) {
            // Fresh maps are filled and then swapped in whole, so lookups never see a half-built
            // mapping.
            Map daoNameMap = CollectionsUtil.createMap();
            Map daoResRefMap = CollectionsUtil.createMap();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Element e = (Element) it.next();
                String id = e.getAttributeValue("id");
                if (id == null) {
                    throw new XDaoException("dao要素のid属性がNULLです.");
                } else {
                    String className = null;
                    String refResource = null;
                    try {
                        // A missing class or resource-ref child makes getChild return null, and
                        // the resulting NullPointerException is rethrown below as XDaoException.
                        className = e.getChild("class").getText();
                        refResource = e.getChild("resource-ref").getText();
                    } catch (Exception ex) {
                        throw new XDaoException("class-name要素、またはresource-ref要素がnullです.", ex);
                    }
                    // A repeated id keeps the later entry; the warning is written only when debug
                    // logging is enabled.
                    if (daoNameMap.containsKey(id)) {
                        if (LOG.isDebugEnabled()) {
                            LOG.warn("警告! DAOのid=[" + id + "]は既に定義が存在します. 新しい情報で上書きされます.");
                        }
                    }
                    daoNameMap.put(id, className);
                    daoResRefMap.put(id, refResource);
                }
            }
            this.daoNameMap = daoNameMap;
            this.daoResRefMap = daoResRefMap;
            if (LOG.isDebugEnabled()) {
                LOG.debug("XDao Name " + this.daoNameMap);
                LOG.debug("XDao Reource-ref " + this.daoResRefMap);
            }
        }
    }

    /**
     * @param element IDSのrootElement
     * クエリーファクトリーを設定します.
     */
    protected void configureQueryFactory(Element element) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("configureQueryFactory(): XQueryFactoryのクラス名="
                    + xQueryFactoryClassName);
        }
        // As with the resource factory, the field is replaced only after the new query factory has
        // read query-list.
        XQueryFactory queryFactory = (XQueryFactory) InstanceFactory.createInstance(xQueryFactoryClassName);
        queryFactory.configure(element.getChild("query-list"));
        this.queryFactory = queryFactory;
    }
}
