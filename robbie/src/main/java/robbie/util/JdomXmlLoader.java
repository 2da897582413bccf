package robbie.util;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * JDOMを使用してXMLを読み込むクラスです。
 */
public class JdomXmlLoader {

  /**
   * 隠ぺいする。<br>
   */
  private JdomXmlLoader() {
    // 隠ぺいする。
  }

  /**
   * 入力ストリームからXMLを読み込み、ルート要素を返します。<br>
   * 入力ストリームは読み込み後に閉じます。
   * @param pInputStream 入力ストリーム
   * @param isValidate ドキュメントのバリデーションを行うかのフラグ
   * @return ルート要素
   * @throws JDOMException XMLの解析に失敗した場合
   * @throws IOException 読み込みに失敗した場合
   */
  public static Element load(InputStream pInputStream, boolean isValidate) throws JDOMException, IOException {
    try {
      return new SAXBuilder(isValidate).build(pInputStream).getRootElement();
    } finally {
      pInputStream.close();
    }
  }

}
