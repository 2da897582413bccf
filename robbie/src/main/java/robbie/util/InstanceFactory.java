package robbie.util;

import java.lang.reflect.Constructor;

/**
 * インスタンスの生成を行うFactory。
 * クラスの取得は{@link ClassFactory}を使用する。
 * 生成に失敗した場合は{@link InstanceCreateFailureException}を発生させる。
 */
public class InstanceFactory {

  /**
   * 隠ぺいする。<br>
   */
  private InstanceFactory() {
    // 隠ぺいする。
  }

  /**
   * クラス名からインスタンスを生成する。
   * @param pClassName クラス名
   * @return 生成されたインスタンス
   */
  public static Object createInstance(String pClassName) {
    return createInstance(pClassName, null);
  }

  /**
   * クラス名からインスタンスを生成する。
   * @param pClassName クラス名
   * @param pCl クラスローダー(nullの場合はClassFactory#getClass(String)で取得する)
   * @return 生成されたインスタンス
   */
  public static Object createInstance(String pClassName, ClassLoader pCl) {
    Class clazz = null;
    try {
      if (pCl == null) {
        clazz = ClassFactory.getClass(pClassName);
      } else {
        clazz = ClassFactory.getClass(pClassName, pCl);
      }
    } catch (ClassNotFoundException ex) {
      throw new InstanceCreateFailureException("Class name=" + pClassName + "が見つかりませんでした。", ex);
    }
    return createInstance(clazz);
  }

  /**
   * クラスからデフォルトコンストラクタでインスタンスを生成する。
   * @param pClass クラス
   * @return 生成されたインスタンス
   */
  public static Object createInstance(Class pClass) {
    return createInstance(pClass, new Object[0]);
  }

  /**
   * クラスから引数の型に一致するコンストラクタでインスタンスを生成する。
   * @param pClass クラス
   * @param pArgs 引数
   * @return 生成されたインスタンス
   */
  public static Object createInstance(Class pClass, Object[] pArgs) {
    try {
      Class[] types = new Class[pArgs.length];
      for (int i = 0; i < pArgs.length; i++) {
        types[i] = pArgs[i].getClass();
      }
      Constructor constructor = pClass.getConstructor(types);
      return constructor.newInstance(pArgs);
    } catch (Exception ex) {
      throw new InstanceCreateFailureException("Class name=" + pClass + "のインスタンスの生成に失敗しました。", ex);
    }
  }

}
