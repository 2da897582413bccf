/*
 * Loads query definitions from an XML file through XmlResource and hands the root element to the
 * inherited configure(Element). Each createQueryInstance call first checks whether the file has
 * changed and, if so, configures again before delegating to the parent. Both constructors load
 * immediately; the single-argument one skips validation.
 */
package robbie.dao.x;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

import robbie.dao.Query;
import robbie.util.XmlResource;

/**
 * XML定義情報を読み込んで使うことができるXQueryFactory<br>
 * <br>
 * {@link XDaoFactory} の配下の queryFactoryとしてではなく、
 * スタンドアローンでしようしたい時にお使いください。
 * <br>
 * XmlResourceを通して XMLファイルを読み込みますので、
 * createQueryInstance(String, Object)のタイミングで、
 * XMLファイルをチェックして、自動再読み込みを実行します。
 * <br>スレッドは生成しません。<br>
 */
public class StandaloneXQueryFactory extends XQueryFactory {

    private static final long serialVersionUID = -6926308336952127532L;
    
    private static final Log LOG = LogFactory.getLog(StandaloneXQueryFactory.class);
    
    /**
     * コンフィグレーションで使用するXMLResourceのインスタンス
     */
    protected XmlResource xmlResource = null;
    
    /**
     * JDOMを利用してXML定義情報の読み込みを実行する
     * @param filename ファイル名
     * @param isValidate XMLの検証を行うかどうか
     */
    public StandaloneXQueryFactory(String filename, boolean isValidate) {
        super();
        xmlResource = new XmlResource(filename, isValidate);
        // Definitions are loaded at construction, so callers need no separate configure call
        // before the first query.
        configure();
    }
    
    public StandaloneXQueryFactory(String filename) {
        super();
        // XmlResourceを使ってXMLデータをリソースから読み込む
        xmlResource = new XmlResource(filename, false);
            configure();
    }
    /**
     * クエリ用のXMLから定義情報をConfigureして、Query情報を読み込むメソッド
     */
    public void configure() {
        // DOMドキュメントからroot要素を取得
        Element root = xmlResource.getRootElement();
        // 親クラスのconfigure()メソッドを呼び出す
        configure(root);
    }
    /**
     * 外部から呼び出し可能なコンフィグレーションメソッド<br>
     * <br>更新が有る場合は、再Configureを実行します。
     */
    public void configureIfNeeded() {
            // 更新が有る場合は、再Configureを実行する
            if (xmlResource.isUpdated()) {
                // Rereads the root element and passes it to the parent's configure again.
                configure();
            }
    }
    
    /**
     * @param id クエリの定義ID
     * @param params SQL内のプレースフォルダに当てはめる値
     * のMap、またはBeanインスタンス
     * @return QueryInstance
     */
    public Query createQueryInstance(String id, Object params) {
        // The update check runs before every lookup, so an edited file takes effect on the next
        // query built.
        configureIfNeeded();
        return super.createQueryInstance(id, params);
    }
}
