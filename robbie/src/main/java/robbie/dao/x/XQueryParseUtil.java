/*
 * Builds SQL text from a query definition element while collecting bind values in the order the
 * text is produced. Every handler takes the element, a read-only parameter map and a list to which
 * it appends maps holding "value" and "type". The order of that list must follow the order of the
 * SQL fragments. handleQueryElement and handleListElement walk mixed content and dispatch on
 * element names, recursing through switch, list, where and subquery. A null return means the
 * fragment adds nothing. The req attribute decides whether a missing parameter drops the fragment
 * or raises XQueryParseFailureException.
 */
package robbie.dao.x;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

import robbie.dao.DaoTypes;

/**
 * XMLを解析してSQL文章を生成するコンポーネント。<br/>
 * 各handle~~Elementメソッドはメソッドインターフェースを合わせている。
 *
 */
public class XQueryParseUtil {

    /**
     * コンストラクタは何もしない
     */
    private XQueryParseUtil() {
    }

    /**
     * query要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象パラメータList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleQueryElement(Element ele, Map params, List paramsMapList) {
        // query要素は子要素の内容をトラバースするだけ
        StringBuffer sqlStrBuff = new StringBuffer();

        // 要素の内容をループして適切に処理を呼び出す
        // XMLのリテラルがあったらStringとして処理をする
        // 要素があったら種別に応じた処理を行う
        List children = ele.getContent();
        // Content is visited in document order, so literal text and generated fragments keep their
        // written positions and bind values are appended in the same order.
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            // String/Textはそのまま追加する
            if (obj instanceof String) {
                sqlStrBuff.append((String) obj);
            } else if (obj instanceof Text) {
                sqlStrBuff.append(((Text) obj).getText());
            } else if (obj instanceof Element) {
                // 要素に応じた処理を呼び出して結果をStringBufferに追加
                StringBuffer tmpBuff = null;
                Element child = (Element) obj;
                // Only var, repeat, between, switch, list and where are accepted at this level.
                // const and subquery reach the exception here; they are handled only inside
                // list-type elements.
                if (child.getName().equals("var")) {
                    tmpBuff = handleVarElement(child, params, paramsMapList);
                } else if (child.getName().equals("repeat")) {
                    tmpBuff = handleRepeatElement(child, params, paramsMapList);
                } else if (child.getName().equals("between")) {
                    tmpBuff = handleBetweenElement(child, params, paramsMapList);
                } else if (child.getName().equals("switch")) {
                    tmpBuff = handleSwitchElement(child, params, paramsMapList);
                } else if (child.getName().equals("list")) {
                    tmpBuff = handleListElement(child, params, paramsMapList);
                } else if (child.getName().equals("where")) {
                    tmpBuff = handleWhereElement(child, params, paramsMapList);
                } else {
                    throw new XQueryParseFailureException(new StringBuffer().append("要素名が正しくありません. element=").append(child.getName()).toString());
                }
                // A child that produced nothing, such as an optional var with no parameter, is
                // skipped without leaving a gap.
                if (tmpBuff != null) {
                    sqlStrBuff.append(tmpBuff);
                }
            }
        }
        // Whitespace-only output becomes null, so a switch case or subquery holding only blanks
        // counts as absent to its caller.
        if (isSpaceOnly(sqlStrBuff.toString())) {
            // スペース文字だけの場合は何もないのと同義
            return null;
        }
        return sqlStrBuff;
    }

    /**
     * const要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象パラメータMapList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleConstElement(Element ele, Map params, List paramsMapList) {
        // Without req the text is always emitted. const never appends a bind value, so its text
        // should hold no placeholder.
        String reqStr = ele.getAttributeValue("req");
        // req要素は指定されたkey属性の値がparamsMapの中にある場合のみSQLを生成できる。つまりtrueの場合はkeyが絶対に必要
        if (reqStr != null) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other req value,
            // such as "yes", makes the element optional.
            Boolean isRequired = Boolean.valueOf(reqStr);
            String keyStr = ele.getAttributeValue("key");
            if (isRequired.booleanValue()) {
                // A required const needs a non-empty key that exists in params. The value under
                // that key is never read, so a key mapped to null still passes.
                if (keyStr == null || keyStr.length() == 0 || params == null || (params.containsKey(keyStr) == false)) {
                    // const要素で必須にもかかわらずkey属性が不正か、paramsMapにキーが存在しなかった場合は例外
                    throw new XQueryParseFailureException(new StringBuffer().append("req要素が存在するのにパラメータMapに値が存在しません. element=").append(ele.getName()).append(" req=").append(reqStr).append(" key=").append(keyStr).toString());
                }
            } else {
                // const要素でオプショナルの場合はkeyの値が必要
                // keyが不正か値が存在しない場合はSQL文からは無視される
                if (keyStr == null || keyStr.length() == 0 || params == null || (params.containsKey(keyStr) == false)) {
                    // An optional const whose key is missing or unusable contributes nothing
                    // rather than failing.
                    return null;
                }
            }
        }
        // getText returns the element's own text only, so child elements inside a const are not
        // rendered.
        String sqlStr = ele.getText();
        if (isSpaceOnly(sqlStr)) {
            return null;
        }
        return new StringBuffer(sqlStr);
    }

    /**
     * var要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象パラメータMapList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleVarElement(Element ele, Map params, List paramsMapList) {
        // key属性がないのは不正な値なので例外とする
        String keyStr = ele.getAttributeValue("key");
        // The key check comes before the params lookup, so a var with no key fails even when
        // params is null.
        if (keyStr == null) {
            throw new XQueryParseFailureException(new StringBuffer().append("key属性が存在しません. element=").append(ele.getName()).toString());
        }

        // containsKey is used, not a null test, so a key present with a null value still binds
        // null.
        if (params != null && params.containsKey(keyStr)) {
            String typeStr = ele.getAttributeValue("type");

            Object valueObj = params.get(keyStr);
            // For an array value only element 0 is bound. For example, {"x","y"} binds "x".
            if (valueObj != null && valueObj.getClass().isArray()) {
                // 今回は単一値のみを扱う
                valueObj = ((Object[]) valueObj)[0];
            }
            // like属性がついていたら値を変換
            if (ele.getAttribute("like") != null) {
                // The like pattern is applied after the array is reduced, so it wraps the single
                // bound value.
                valueObj = handleLikeAttribute(ele.getAttributeValue("like"), valueObj);
            }
            Map parameterMap = new HashMap();
            parameterMap.put("value", valueObj);
            parameterMap.put("type", DaoTypes.getSQLType(typeStr));
            // One value/type map is appended for the var, and the element text is returned
            // unchanged as the SQL fragment.
            paramsMapList.add(parameterMap);
            // 元テキストそのものをSQLの一部にするのがルール
            return new StringBuffer(ele.getText());
        } else {
            // var要素はreq属性が必須なので、req要素の状態が不正な場合に例外を投げる
            if (ele.getAttributeValue("req") == null) {
                // req属性の指定なし
                throw new XQueryParseFailureException(new StringBuffer().append("var要素にreq属性が存在しません. element=").append(ele.getName()).toString());
            }
            // Reached only when the key is absent. req must be present here, and true turns the
            // absence into an error.
            Boolean isRequired = Boolean.valueOf(ele.getAttributeValue("req"));
            if (isRequired.booleanValue()) {
                throw new XQueryParseFailureException(new StringBuffer().append(" var要素のreq属性がtrueなのにパラメータがMapに存在しません. key=").append(keyStr).toString());
            }
            // req is false, so the var drops out of the SQL and appends no bind value.
            return null;
        }
    }

    /**
     * repeat要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象パラメータMapList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleRepeatElement(Element ele, Map params, List paramsMapList) {
        // key属性がないのは不正な値なので例外とする
        String keyStr = ele.getAttributeValue("key");
        if (keyStr == null) {
            throw new XQueryParseFailureException(new StringBuffer().append("repeat要素にkey属性が存在しません. element=").append(ele.getName()).toString());
        }

        // Unlike var, repeat expands array values into as many placeholders as there are elements.
        if (params != null && params.containsKey(keyStr)) {
            StringBuffer sqlStrBuf = null;
            // type属性は持たなくてもよい
            String typeStr = ele.getAttributeValue("type");

            Object valueObj = params.get(keyStr);
            if (valueObj != null && valueObj.getClass().isArray()) {
                Object[] valueArray = (Object[]) valueObj;
                // An empty array returns null and appends nothing, so the surrounding list omits
                // this fragment entirely.
                if (valueArray.length == 0) {
                    // 配列の要素数が0の場合SQL的にも意味がないのでnullを応答
                    return null;
                }
                // 配列の場合は要素数分のバインド変数を生成
                StringBuffer bindStr = new StringBuffer();
                // Builds the placeholder run and one bind map per element. For example,
                // {"a","b","c"} with text "id IN (?)" gives "?, ?, ?", then "id IN (?, ?, ?)" once
                // replaceFirst swaps the first literal "?", with three maps appended in array
                // order.
                for (int i = 0; i < valueArray.length; i++) {
                    // 1回めは「,」付きにはならないように
                    if (i > 0) {
                        bindStr.append(", ?");
                    } else {
                        bindStr.append("?");
                    }
                    Object setValue = valueArray[i];
                    // like属性がついていたら値を変換
                    if (ele.getAttribute("like") != null) {
                        // like is applied to each array element separately. For example, "%?%" on
                        // {"a","b"} binds "%a%" and "%b%".
                        setValue = handleLikeAttribute(ele.getAttributeValue("like"), setValue);
                    }
                    // valueとtypeを個々に詰める
                    Map parameterMap = new HashMap();
                    parameterMap.put("value", setValue);
                    parameterMap.put("type", DaoTypes.getSQLType(typeStr));
                    paramsMapList.add(parameterMap);
                }
                // 最初に見つかった「?」をバインド変数の並びで置き換える
                sqlStrBuf = new StringBuffer(ele.getText().replaceFirst("[?]", bindStr.toString()));
            } else {
                // 配列じゃない場合はvar要素と同じと判断してその結果を返すようにする
                sqlStrBuf = handleVarElement(ele, params, paramsMapList);
            }
            // A non-array value went through handleVarElement, which repeats the key lookup and
            // binds a single value.
            return sqlStrBuf;
        } else {
            // repeat要素はreq属性が必須なので、req要素の状態が不正な場合に例外を投げる
            if (ele.getAttributeValue("req") == null) {
                throw new XQueryParseFailureException(new StringBuffer().append("repeat要素にreq属性が存在しません. element=").append(ele.getName()).toString());
            }
            Boolean isRequired = Boolean.valueOf(ele.getAttributeValue("req"));
            if (isRequired.booleanValue()) {
                throw new XQueryParseFailureException(new StringBuffer().append(" repeat要素のreq属性がtrueなのにパラメータがMapに存在しません. key=").append(keyStr).toString());
            }
            return null;
        }
    }

    /**
     * between要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象定数・パラメータList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleBetweenElement(Element ele, Map params, List paramsMapList) {
        // from, toのどちらかがないのは不正な値なので例外とする
        String fromKey = ele.getAttributeValue("from");
        if (fromKey == null) {
            throw new XQueryParseFailureException(new StringBuffer().append("between要素にfrom属性が存在しません. element=").append(ele.getName()).toString());
        }
        String toKey = ele.getAttributeValue("to");
        if (toKey == null) {
            throw new XQueryParseFailureException(new StringBuffer().append("between要素にto属性が存在しません. element=").append(ele.getName()).toString());
        }

        // Both from and to must be present in params. If either is missing, the whole between is
        // treated as absent.
        if (params != null && params.containsKey(fromKey) && params.containsKey(toKey)) {
            Object valueFrom = params.get(fromKey);
            if (valueFrom != null && valueFrom.getClass().isArray()) {
                // 今回は単一値のみを扱う
                valueFrom = ((Object[]) valueFrom)[0];
            }
            Object valueTo = params.get(toKey);
            if (valueTo != null && valueTo.getClass().isArray()) {
                // 今回は単一値のみを扱う
                valueTo = ((Object[]) valueTo)[0];
            }
            // from, toの順にパラメータを追加
            Map parameterMap = new HashMap();
            // The from value is appended before the to value, so the element text must place its
            // two placeholders in that order.
            parameterMap.put("value", valueFrom);
            // Type is left null for both between values, unlike var and repeat, which take it from
            // the type attribute.
            parameterMap.put("type", null);
            paramsMapList.add(parameterMap);

            parameterMap = new HashMap();
            parameterMap.put("value", valueTo);
            parameterMap.put("type", null);
            paramsMapList.add(parameterMap);

            // The text is returned unchanged with exactly two bind values appended.
            return new StringBuffer(ele.getText());
        } else {
            // between要素はreq属性が必須なので、req要素の状態が不正な場合に例外を投げる
            if (ele.getAttributeValue("req") == null) {
                throw new XQueryParseFailureException(new StringBuffer().append("between要素にreq属性が存在しません. element=").append(ele.getName()).toString());
            }
            Boolean isRequired = Boolean.valueOf(ele.getAttributeValue("req"));
            // req true with either key missing raises an exception. Otherwise the between is
            // omitted.
            if (isRequired.booleanValue()) {
                throw new XQueryParseFailureException(new StringBuffer().append(" repeat要素のreq属性がtrueなのにパラメータがMapに存在しません. from key=").append(fromKey).append(" to key=").append(toKey).toString());
            }
            return null;
        }
    }

    /**
     * switch要素の解析 switchのキーの値に一致するvalue属性のcaseを選択し、一致しなければdefaultの中身を採用する
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象定数・パラメータList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleSwitchElement(Element ele, Map params, List paramsMapList) {
        // key属性がないのは後処理を実行しないだけ
        String keyStr = ele.getAttributeValue("key");
        // A switch without a key yields nothing at all and does not fall back to default.
        if (keyStr == null) {
            return null;
        }

        if (params != null && params.containsKey(keyStr)) {
            // 値がnullの場合は何もしない
            Object valueObj = params.get(keyStr);
            // A key mapped to null also yields nothing and skips default. Only a non-null value
            // that matches no case reaches default.
            if (valueObj == null) {
                return null;
            }
            // Only direct case children are checked, in document order, so the first case whose
            // value equals the string form wins. For example, Integer 2 matches value="2".
            List children = ele.getChildren("case");
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Element child = (Element) it.next();
                // The parameter value is turned into a String and compared with each case's value
                // attribute. The first matching case wins.
                if (String.valueOf(valueObj).equals(child.getAttributeValue("value"))) {
                    // 該当するやつがいたらぬける ちなみに複数ある場合は一番始めに定義されたやつが使われる
                    return handleQueryElement(child, params, paramsMapList);
                }
            }
        }

        // どれにも当てはまらなかった事を意味する
        Element defaultCase = ele.getChild("default");
        // Reached when the key is absent from params or no case matched. Without a default element
        // the switch contributes nothing.
        if (defaultCase == null) {
            // 選択する対象がない
            return null;
        }
        // default実行
        return handleQueryElement(defaultCase, params, paramsMapList);
    }

    /**
     * list要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象定数・パラメータList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleListElement(Element ele, Map params, List paramsMapList) {
        StringBuffer sqlStrBuff = new StringBuffer();
        // With no join attribute, fragments are separated by a single space.
        String joinStr = " ";
     
        // join属性があれば連結文字列とする
        if (ele.getAttribute("join") != null) {
            // The join word is padded on both sides. For example, join="OR" gives " OR ".
            joinStr = new StringBuffer().append(" ").append(ele.getAttributeValue("join")).append(" ").toString();
        }
        // This flag is cleared only by a non-null fragment, so leading optional elements that drop
        // out never produce a dangling join word.
        boolean isFirstContent = true; // 最初の要素以外はすべてjoinStrを間にはさみ込むが最初だけ無視する
        List contents = ele.getContent();
        Iterator it = contents.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            // スペースのみの文字列はそのまま追加し、それ以外の文字列は無視する
            if (obj instanceof String && isSpaceOnly((String) obj)) {
                // Whitespace text is kept to preserve layout, while non-blank literal text inside
                // a list is silently dropped.
                sqlStrBuff.append((String) obj);
            } else if (obj instanceof Text && isSpaceOnly(((Text) obj).getText())) {
                sqlStrBuff.append(((Text) obj).getText());
            } else if (obj instanceof Element) {
                StringBuffer eleStrBuf = null;
                // 扱う要素はlist, var, repeat, between, switch, const, subqueryのみ
                String eleType = ((Element) obj).getName();
                if (eleType.equals("list")) {
                    // list要素
                    eleStrBuf = handleListElement((Element) obj, params, paramsMapList);
                    // Nested lists, switches and subqueries are parenthesized. For example, an
                    // inner list yielding "a = ? OR b = ?" becomes " (  a = ? OR b = ? ) " before
                    // joining.
                    if (eleStrBuf != null) {
                        // 括弧" ( xxx ) "で囲む
                        StringBuffer buf = new StringBuffer();
                        buf.append(" ( ");
                        buf.append(eleStrBuf);
                        buf.append(" ) ");
                        eleStrBuf = buf;
                    }
                } else if (eleType.equals("switch")) {
                    eleStrBuf = handleSwitchElement((Element) obj, params, paramsMapList);
                    if (eleStrBuf != null) {
                        // 括弧" ( xxx ) "で囲む
                        StringBuffer buf = new StringBuffer();
                        buf.append(" ( ");
                        buf.append(eleStrBuf);
                        buf.append(" ) ");
                        eleStrBuf = buf;
                    }
                } else if (eleType.equals("subquery")) {
                    // subquery要素
                    eleStrBuf = handleQueryElement((Element) obj, params, paramsMapList);
                    if (eleStrBuf != null) {
                        // 括弧" ( xxx ) "で囲む
                        StringBuffer buf = new StringBuffer();
                        buf.append(" ( ");
                        buf.append(eleStrBuf);
                        buf.append(" ) ");
                        eleStrBuf = buf;
                    }
                } else if (eleType.equals("const")) {
                    // const要素
                    eleStrBuf = handleConstElement((Element) obj, params, paramsMapList);
                } else if (eleType.equals("var")) {
                    // var要素
                    eleStrBuf = handleVarElement((Element) obj, params, paramsMapList);
                } else if (eleType.equals("repeat")) {
                    // repeat要素
                    eleStrBuf = handleRepeatElement((Element) obj, params, paramsMapList);
                } else if (eleType.equals("between")) {
                    // between要素
                    eleStrBuf = handleBetweenElement((Element) obj, params, paramsMapList);
                } else {
                    throw new XQueryParseFailureException(new StringBuffer().append("要素名が正しくありません. element=").append(((Element) obj).getName()).toString());
                }
                // Example: with join " AND " and two present vars "a = ?" and "b = ?", the result
                // is " a = ? AND b = ?" plus any whitespace text between them.
                if (eleStrBuf != null) {
                    // 最初の要素以外はjoin文字列で連結する
                    if (isFirstContent) {
                        sqlStrBuff.append(" ").append(eleStrBuf);
                        isFirstContent = false;
                    } else {
                        sqlStrBuff.append(joinStr).append(eleStrBuf);
                    }
                }
            }
        }
        // If every child dropped out, null tells the caller to omit the list, and for where also
        // the WHERE keyword.
        if (isSpaceOnly(sqlStrBuff.toString())) {
            return null;
        }
        return sqlStrBuff;
    }

    /**
     * where要素の解析
     *
     * @param ele 対象要素
     * @param params パラメータMap 参照のみ
     * @param paramsMapList 変更対象定数・パラメータList
     * @return 生成されたSQLの一部
     */
    public static StringBuffer handleWhereElement(Element ele, Map params, List paramsMapList) {
        // where要素はjoin属性のデフォルトが「AND」
        if (ele.getAttribute("join") == null) {
            // join属性が指定されていない場合、追加する 通常のLIST要素のjoin属性はデフォルトがnullでよい
            Attribute attr = new Attribute("join", "AND");
            // The attribute is added to the element itself, so the default AND stays on it for
            // later calls that reuse the same element.
            ele.setAttribute(attr);
        }
        // ListElementで処理する
        StringBuffer sqlStrBuff = handleListElement(ele, params, paramsMapList);
        // The WHERE keyword is prefixed only when at least one condition survived. For example, "
        // a = ? AND b = ?" becomes "WHERE  a = ? AND b = ?".
        if (sqlStrBuff != null) {
            StringBuffer buf = new StringBuffer("WHERE ");
            buf.append(sqlStrBuff);
            sqlStrBuff = buf;
        }
        return sqlStrBuff;
    }

    /**
     * like属性の解析。対象の値に対して like属性で指定された内容でコンバートする。
     *
     * @param likeStr like属性の指定値
     * @param valueObj SQL埋め込み対象オブジェクト
     * @return 変更後の値
     */
    public static Object handleLikeAttribute(String likeStr, Object valueObj) {
        // like属性で%?%などがあれば、適切にコンバートする
        // 値がStringでない場合や該当する指定がない場合はそのまま応答
        if (valueObj instanceof String) {
            // Only three exact patterns are recognized. For example, "abc" with "%?%" gives
            // "%abc%", with "?%" gives "abc%", and with "%?" gives "%abc".
            if ("%?%".equals(likeStr)) {
                StringBuffer buf = new StringBuffer();
                buf.append("%");
                buf.append((String) valueObj);
                buf.append("%");
                return buf.toString();
            } else if ("?%".equals(likeStr)) {
                StringBuffer buf = new StringBuffer();
                buf.append((String) valueObj);
                buf.append("%");
                return buf.toString();
            } else if ("%?".equals(likeStr)) {
                StringBuffer buf = new StringBuffer();
                buf.append("%");
                buf.append((String) valueObj);
                return buf.toString();
            }
        }
        // Non-String values and unrecognized patterns are returned as they came, so a numeric
        // value is never wrapped.
        return valueObj;
    }

    /**
     * 与えられた文字列がスペースあるいは空文字列のみで構築されているか判定
     *
     * @param str 判定文字列
     * @return true スペースのみで構成されている場合、false それ以外の文字を含む
     */
    public static boolean isSpaceOnly(String str) {
        // An empty string has no characters to test and so counts as blank.
        for (int i = 0; i < str.length(); i++) {
            char checkChar = str.charAt(i);
            // The blank set is ASCII space, full-width space, newline, carriage return and tab.
            // Other whitespace, such as form feed, counts as content.
            if (checkChar != ' '
                    && checkChar != 12288  // U+3000 : 全角スペース
                    && checkChar != '\n'
                    && checkChar != '\r'
                    && checkChar != '\t') {
                return false;
            }
        }
        return true;
    }
}
