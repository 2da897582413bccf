/*
 * Resolves a class by name and initializes it. It first uses the class loader that loaded
 * ClassFactory, and if that fails it tries the current thread's context class loader through the
 * two-argument method. Each failure is logged and rethrown unchanged, so callers still receive
 * ClassNotFoundException or the original Error.
 */
package robbie.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クラス取得を行うFactory。
 */
public class ClassFactory {

  /** このクラスのログ領域 */
  private static Log         LOG = LogFactory.getLog(ClassFactory.class);

  /**
   *  クラス名からType(Class)を取得する。
   *  Class.forName()のみで取得できなければ、ContextClassLoaderを使用して取得する。
   * @param pClassName クラス名
   * @return Class
   * @throws ClassNotFoundException
   */
  public static Class getClass(String pClassName) throws ClassNotFoundException {
    try{
      return Class.forName(pClassName);
    }catch(ClassNotFoundException ex){
      LOG.warn(
          new StringBuffer()
          .append("Class name=")
          .append(pClassName)
          .append("が見つかりませんでした。")
          .append("Thread.currentThread().getContextClassLoader()からClassを探します。")
          .toString());

      // If neither loader finds the name, one lookup writes three log entries: the warning above,
      // a warning inside the two-argument method and the error below.
      try{
        return getClass(pClassName , Thread.currentThread().getContextClassLoader());
      }catch(ClassNotFoundException ex2){
        LOG.error(
            new StringBuffer()
            .append("Class name=")
            .append(pClassName)
            .append("がContextClassLoaderでも見つかりませんでした。")
            .toString());
        throw ex2;
      }

    }catch(Error ex){
      // Errors such as a failing static initializer are caught apart from ClassNotFoundException;
      // they are logged and rethrown, not retried with the context loader.
      LOG.error(
          new StringBuffer()
          .append("Class name")
          .append(pClassName)
          .append("の初期化中にエラーが発生しました。")
          .toString(),
          ex);
      throw ex;
    }
  }

  /**
   *  クラス名からType(Class)を取得する。
   * @param pClassName クラス名
   * @param pCl クラスローダー
   * @return Class
   * @throws ClassNotFoundException
   */
  public static Class getClass(String pClassName, ClassLoader pCl) throws ClassNotFoundException {
    try{
      // A null context class loader makes Class.forName search only the bootstrap loader, so only
      // core platform classes are found.
      return Class.forName(pClassName, true, pCl);
    }catch(ClassNotFoundException ex){
      LOG.warn(
          new StringBuffer()
          .append("Class name=")
          .append(pClassName)
          .append("が見つかりませんでした。")
          .toString());
      throw ex;
    }catch(Error ex){
      LOG.error(
          new StringBuffer()
          .append("Class name")
          .append(pClassName)
          .append("の初期化中にエラーが発生しました。")
          .toString(),
          ex);
      throw ex;
    }
  }

}
