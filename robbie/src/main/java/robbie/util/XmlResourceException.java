/*
 * Unchecked exception that XmlResource throws for files it cannot open or parse, carrying the
 * underlying exception as its cause when one is given.
 */
package robbie.util;

/**
 * XMLの読み込み・解析に発生する例外をラップした例外クラスです。
 *
 */
public class XmlResourceException extends RuntimeException {

  private static final long serialVersionUID = 3580781301062130805L;

  /**
   * デフォルトコンストラクタ。
   */
  public XmlResourceException() {
    // none.
  }

  /**
     * メッセージを指定したコンストラクタ。
     */
  public XmlResourceException(String pMessage) {
    super(pMessage);
  }

  /**
     * 原因を指定したコンストラクタ。
     */
  public XmlResourceException(Throwable pCause) {
    super(pCause);
  }

  /**
     * メッセージと原因を指定したコンストラクタ。
     */
  public XmlResourceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
