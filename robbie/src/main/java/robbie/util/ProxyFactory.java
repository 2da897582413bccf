package robbie.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * インターフェースのProxyを生成するFactory。
 */
public class ProxyFactory {

  /**
   * 隠ぺいする。<br>
   */
  private ProxyFactory() {
    // 隠ぺいする。
  }

  /**
   * インターフェースを実装し、呼び出しをハンドラに委譲するProxyを生成する。
   * @param pInterface インターフェース
   * @param pHandler 呼び出しを処理するハンドラ
   * @return Proxyインスタンス
   */
  public static Object createProxy(Class pInterface, InvocationHandler pHandler) {
    return Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), new Class[] { pInterface }, pHandler);
  }

}
