/*
 * Proxy handler that answers toString itself, with the same per-entry dump as the package's Map
 * class. It passes every other call to the wrapped object through BaseInvocationHandler.
 */
package robbie.util;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * robbie.util.MapToStringInvocationHandler<br>
 * toString()の呼び出し時にMapの内容を整形して返す。
 */
public class MapToStringInvocationHandler extends BaseInvocationHandler {

  /**
   * コンストラクタ。
   * @param pObj 管理対象のオブジェクト。
   */
  public MapToStringInvocationHandler(Object pObj) {
    super(pObj);
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

    // Dispatch is by method name alone, so get, put, equals and hashCode all run on the bean.
    if(!method.getName().equals("toString")){
      return super.invoke(proxy, method, args);
    }else{

      // Anything other than a java.util.Map is printed with its own toString rather than failing
      // the cast below.
      if (!(this.beanObject instanceof java.util.Map)) {
        return this.beanObject.toString();
      }

      java.util.Map map = (java.util.Map)this.beanObject ;
      String ls    = System.getProperty("line.separator");
      StringBuffer buffer = new StringBuffer();
      buffer.append("Map.size()=");
      buffer.append(map.size());
      buffer.append(ls);

      int i = 0 ;
      // Entries are read from the bean directly, not through the proxy, so printing does not route
      // calls back through invoke. Line order is the backing map's iteration order, which for an
      // access-ordered LinkedHashMap puts the least recently accessed entry first.
      for(Iterator it = map.entrySet().iterator(); it.hasNext();){
        java.util.Map.Entry elem  = (java.util.Map.Entry)it.next();
        buffer.append("  ");
        buffer.append(i);
        buffer.append(") ");
        buffer.append("key:");
        buffer.append(elem.getKey());
        buffer.append("(");
        if(elem.getKey() != null){
          buffer.append(elem.getKey().getClass().getName());
        }else{
          buffer.append("null");
        }
        buffer.append(")");
        buffer.append(" value:");
        buffer.append(elem.getValue());
        buffer.append("(");
        if(elem.getValue() != null){
          buffer.append(elem.getValue().getClass().getName());
        }else{
          buffer.append("null");
        }
        buffer.append(")");
        buffer.append(ls);
        i ++;
      }

      return buffer.toString();
    }
  }

}
