/*
 * Package-private ArrayList whose toString prints the size and then one line per element with its
 * index, runtime class name and value. Inside this package its simple name hides java.util.List,
 * which is why neighbouring code writes java.util.List in full.
 */
package robbie.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *<P>
 * List(ProxyFactoryのサンプル)。インターフェースListを隠ぺいする。<br>
 *<br>
 *
*/
class List extends ArrayList {

  private static final long serialVersionUID = 6235149702566480794L;

  /**
   * デフォルトコンストラクタ。
   */
  List(){
    super();
  }

  /**
   *
   * @param c 初期値コレクション
   * @see ArrayList#ArrayList(Collection)
   */
  List(Collection c){
    super(c);
  }

  /**
   * @param initialCapacity 初期容量
   * @see ArrayList#ArrayList(int)
   */
  List(int initialCapacity){
    super(initialCapacity);
  }

  /**
   * Implementation of java.lang.Object#toString()<br>
   * @see java.lang.Object#toString()
   */
  public String toString() {

    String ls    = System.getProperty("line.separator");
    StringBuffer buffer = new StringBuffer();
    buffer.append("List.size()=");
    buffer.append(this.size());
    buffer.append(ls);

    int i = 0 ;
    for(Iterator it = this.iterator(); it.hasNext();){
      Object obj  = it.next();
      buffer.append(i);
      buffer.append(") type:");
      // For ["a", null] the lines are "List.size()=2", "0) type:java.lang.String value:a" and "1)
      // type:null value:null". The null check is needed because getClass cannot be called on null.
      buffer.append(obj == null ? "null" : obj.getClass().getName());
      buffer.append(" value:");
      buffer.append(obj);
      buffer.append(ls);
      i ++;
    }

    return buffer.toString();

  }

}
