package robbie.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDIから値を取得するユーティリティクラス。
 */
public class JndiUtil {

  /**
   * 隠ぺいする。<br>
   */
  private JndiUtil() {
    // 隠ぺいする。
  }

  /**
   * InitialContextから名前で値を取得する。
   * @param pName JNDI名
   * @param pType 取得する値の型
   * @return 取得した値
   * @throws NamingException 取得できない場合、または値が型に一致しない場合
   */
  public static Object getJNDIValue(String pName, Class pType) throws NamingException {
    InitialContext context = new InitialContext();
    try {
      Object value = context.lookup(pName);
      if (!pType.isInstance(value)) {
        throw new NamingException("JNDI name=" + pName + "の値が" + pType.getName() + "ではありません。");
      }
      return value;
    } finally {
      context.close();
    }
  }

}
