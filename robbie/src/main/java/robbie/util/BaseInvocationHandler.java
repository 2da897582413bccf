package robbie.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * robbie.util.BaseInvocationHandler
 */
public class BaseInvocationHandler implements InvocationHandler {

  private static Log        LOG = LogFactory.getLog(BaseInvocationHandler.class);

  /** 格納する対象 */
  protected Object beanObject   = null;

  /**
   * 隠ぺいする。<br>
   */
  private BaseInvocationHandler() {
    // 隠ぺいする。
  }

  /**
   * コンストラクト。
   * @param objClass クラス
   */
  public BaseInvocationHandler(Class objClass) {
    // Only the class name is passed on, so objClass must not be null. The created object becomes
    // the delegate.
    this.beanObject = InstanceFactory.createInstance(objClass.getName());
  }

  /**
   * コンストラクト。
   * @param objClass クラス
   * @param args 引数
   */
  public BaseInvocationHandler(Class objClass, Object[] args) {
    // The class and args go to InstanceFactory together, and the result becomes the delegate.
    this.beanObject = InstanceFactory.createInstance(objClass, args);
  }

  /**
   * コンストラクト。
   * @param obj Objecct
   */
  public BaseInvocationHandler(Object obj) {
    // The given object is used as is, not copied, so changes made to it through other references
    // show through the proxy.
    this.beanObject = obj;
  }

  /**
   * リフレクションを利用して beanObjectの各メソッド処理を代わりに行う。
   * @param proxy the proxy instance that the method was invoked on
   * @param method the <code>Method</code> instance corresponding to
   *        the interface method invoked on the proxy instance.  The declaring
   *        class of the <code>Method</code> object will be the interface that
   *        the method was declared in, which may be a superinterface of the
   *        proxy interface that the proxy class inherits the method through.
   * @param args an array of objects containing the values of the
   *        arguments passed in the method invocation on the proxy instance,
   *        or <code>null</code> if interface method takes no arguments.
   *        Arguments of primitive types are wrapped in instances of the
   *        appropriate primitive wrapper class, such as
   *        <code>java.lang.Integer</code> or <code>java.lang.Boolean</code>.
   *
   * @return the value to return from the method invocation on the
   *         proxy instance.  If the declared return type of the interface
   *         method is a primitive type, then the value returned by
   *         this method must be an instance of the corresponding primitive
   *         wrapper class; otherwise, it must be a type assignable to the
   *         declared return type.  If the value returned by this method is
   *         <code>null</code> and the interface method's return type is
   *         primitive, then a <code>NullPointerException</code> will be
   *         thrown by the method invocation on the proxy instance.  If the
   *         value returned by this method is otherwise not compatible with
   *         the interface method's declared return type as described above,
   *         a <code>ClassCastException</code> will be thrown by the method
   *         invocation on the proxy instance.
   */
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      // Every proxied call is forwarded to getBean(). The bean must be an instance of the method's
      // declaring type. A null args is accepted by Method.invoke for methods with no parameters.
      return method.invoke(this.getBean(), args);
    } catch (InvocationTargetException ex) {
      // An exception thrown by the bean itself reaches the caller as it is.
      throw ex.getTargetException();
    }
  }

  /**
   * 管理オブジェクトの取得。{@link #invoke(Object, Method, Object[])}
   * @return 管理対象クラス
   */
  protected Object getBean() {
    // invoke reads the target only through this method, so subclasses can redirect calls by
    // overriding it.
    return beanObject;
  }

}
