/*
 * Package-private LinkedHashMap whose toString prints the size, then one indented line per entry
 * with the index, key, value and their runtime class names. Its constructors pass straight to
 * LinkedHashMap, and its simple name hides java.util.Map inside this package.
 */
package robbie.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 *<P>
 * Map(ProxyFactoryのサンプル)。インターフェースMapを隠ぺいする。<br>
 *<br>
 *
*/
class Map extends LinkedHashMap  {

  private static final long serialVersionUID = 6755493723579001595L;

  Map(){
    super();
  }

  Map(int pCapacity){
    super(pCapacity);
  }

  Map(int pCapacity , float pFactor){
    super(pCapacity, pFactor);
  }

  /**
   * With pOrder true, iteration and therefore toString follow access order, least recently
   * accessed first, instead of insertion order.
   */
  Map(int pCapacity , float pFactor ,boolean pOrder){
    super(pCapacity, pFactor, pOrder);
  }

  Map(java.util.Map pMap){
    super(pMap);
  }

  /**
   * Implementation of java.lang.Object#toString()<br>
   * @see java.lang.Object#toString()
   */
  public String toString() {

    String ls    = System.getProperty("line.separator");
    StringBuffer buffer = new StringBuffer();
    buffer.append("Map.size()=");
    buffer.append(this.size());
    buffer.append(ls);

    int i = 0 ;
    for(Iterator it = this.entrySet().iterator(); it.hasNext();){
      java.util.Map.Entry elem  = (java.util.Map.Entry)it.next();
      buffer.append("  ");
      buffer.append(i);
      buffer.append(") ");
      buffer.append("key:");
      buffer.append(elem.getKey());
      buffer.append("(");
      // For the single entry "a" -> 1 the line reads "  0) key:a(java.lang.String)
      // value:1(java.lang.Integer)". A null key or value prints null inside the brackets instead
      // of a class name.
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
