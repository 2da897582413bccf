/*
 * Builds one query from a query element of the XML definitions and a parameter map, in the order
 * setElement, setParameters, configure. configure resolves the result attribute to resultClass and
 * reads the query id. It then passes the element, the parameters and a fresh parametersList to
 * XQueryParseUtil.handleQueryElement and stores the returned SQL text in sqlString. Failures while
 * resolving the class or building the SQL surface as XDaoException.
 */
package robbie.dao.x;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

import robbie.dao.QuerySupport;
import robbie.util.ClassFactory;

/**
 * XMLのquery要素から生成するクエリインスタンスのクラスです。<br>
 * <br>コンフィグレーションの手順<br>
 * <br>1. QueryのXMLから SQL定義情報（query要素）を受け取ります。<br>
 * <br>2. 戻り値要素のクラスを設定します。<br>
 * <br>3. XQueryParseUtilにquery要素とパラメータを渡して、SQLを生成します。<br>
 * <br>4. 実際のSQLで使用する情報を設定します。
 * では、順次処理を行うconfigure()を呼び出しましょう。<br>
 * 
 *<br>・XQuery#setParameters()
 *<br>・XQuery#setElement()
 *<br>・XQuery#configure()
 *<br>
 *<br>という手順になります。
 * 
 *
 */
public class XQuery extends QuerySupport {
    
    private static final Log LOG = LogFactory.getLog(XQuery.class);
    
    private static final long serialVersionUID = -3624781312816832754L;
    
    /**
     * クエリのId
     */
    protected String queryId = null;
    /**
     * Query情報Element
     */
    protected Element element = null;

    /**
     * パラメータ文字列のMap
     */
    protected Map parameters = null;


    /**
     * Query Elementをセットする
     * @param element
     */
    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * パラメータ文字列のMapをセットする
     * 値bean変換されたObjectがMapに変わったイメージ。
     * @param parameters
     */
    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    /**
     * 内部パラメータの初期化と文字列の生成を実行します。
     */
    public void configure() {
        // 変数の再チェック
        if (element == null) {
            // Thrown before any state changes, so setElement must come before configure.
            throw new IllegalArgumentException("query要素がNULLです");
        }
        // デバッグモード
        long startdate = 0;
        if (LOG.isDebugEnabled()) {
            // startdate is set only with debug on, and the elapsed time is computed only under the
            // same check.
            startdate = (new Date()).getTime();
            LOG.debug("Query情報の構築を開始します.");
        }
        // パラメータリストを初期化する。
        parametersList = new ArrayList();
        
        // result="から"戻り値要素のクラス名を調べます。
        String className = element.getAttributeValue("result");

        // 戻り値要素が空文字列では無い場合はクラスを生成して変数にセット
        try {
            // A missing or empty result attribute leaves resultClass unchanged.
            if (className != null && className.length() > 0) {
                resultClass = ClassFactory.getClass(className);
            }
        } catch (Exception ex) {
            throw new XDaoException(
                "変換先BeanのClassの生成に失敗しました。"
                + "ここで処理を中断します。Class name=["
                + className
                + "]", ex);
        }
        // クエリ要素から、クエリの一位子(ID属性）を取得する
        queryId = element.getAttributeValue("id");

        StringBuffer sqlStrBuf = null;
        // query要素の処理を行い、 StringBuffer を取得
        try {
            sqlStrBuf = XQueryParseUtil.handleQueryElement(element, parameters, parametersList);
         }catch(XDaoException ex) {
             // Only XDaoException from the parse is rewrapped with the query id; other runtime
             // exceptions pass through unchanged.
             throw new XDaoException(
                     "Query情報の構築で例外をキャッチしました。"
                     + "queryId=["  + queryId + "]", ex);

        }
         // 生成されたのが正常な値なら
        if (sqlStrBuf != null) {
            sqlString = sqlStrBuf.toString();
            // デバッグモード
            if (LOG.isDebugEnabled()) {
                long configuretime = (new Date()).getTime() - startdate;
                LOG.debug(
                    "Query情報の構築が終了しました. 所要時間は " 
                    + configuretime
                    + "(ms)です.");
                LOG.debug(this);
            }
            // This return is the only success path; falling through means handleQueryElement
            // returned null, and the exception below embeds toString, which shows the query id.
            return;
        } 
        // 万一、sqlStrBuf == null の場合は例外スロー
        throw new XDaoException(
            "SQL文字列が生成できませんでした。"
                + "ここで処理を中断します。"
                + " Query =["
                + this
                + "]");
    }
    /**
     * 内部のコンフィグレーションが正常か、SQL文字列の生成結果を見ることができる
     */
    public String toString() {
        // Starts with a line separator so the debug output of configure begins on its own line.
        String ls = System.getProperty("line.separator");
        return
        ls
         + "Query-ID=["
         + queryId
         + "]"
         + super.toString();
    }
}
