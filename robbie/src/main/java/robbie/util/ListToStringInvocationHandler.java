/*
 * Proxy handler that answers toString itself, with the same size-and-element dump as the package's
 * List class. Every other method goes to the wrapped object through BaseInvocationHandler.
 */
package robbie.util;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * robbie.util.ListToStringInvocationHandler<br>
 * toString()の呼び出し時にListの内容を整形して返す。
 */
public class ListToStringInvocationHandler extends BaseInvocationHandler {

  /**
   * コンストラクタ。
   * @param pObj 管理対象のオブジェクト。
   */
  public ListToStringInvocationHandler(Object pObj) {
    super(pObj);
  }


  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Only the method name is checked, so equals, hashCode and all List methods reach the bean
    // unchanged.
    if(!method.getName().equals("toString")){
      return super.invoke(proxy, method, args);
    }else{

      // A bean that is not a java.util.List falls back to its own toString, so the handler can
      // wrap any non-null object.
      if (!(this.beanObject instanceof java.util.List)) {
        return this.beanObject.toString();
      }

      java.util.List list = (java.util.List)this.beanObject ;
      String ls    = System.getProperty("line.separator");
      StringBuffer buffer = new StringBuffer();
      buffer.append("List.size()=");
      buffer.append(list.size());
      buffer.append(ls);

      int i = 0 ;
      for(Iterator it = list.iterator(); it.hasNext();){
        Object obj  = it.next();
        buffer.append(i);
        buffer.append(") type:");
        buffer.append(obj == null ? "null" : obj.getClass().getName());
        buffer.append(" value:");
        buffer.append(obj);
        buffer.append(ls);
        i ++;
      }

      return buffer.toString();
    }
  }

}
