/*
 * Builds List and Map instances backed by a new ArrayList or LinkedHashMap and wrapped in a
 * dynamic proxy. The proxy's handler replaces toString with a line-per-element dump and forwards
 * every other call to the backing collection. For the public factories the collection is created
 * here, so callers reach it only through the proxy.
 */
package robbie.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * {@link java.util.List} や{@link java.util.Map}のユーティリティクラス。<br>
 */
public class CollectionsUtil {

  /**
   * 隠ぺいする。<br>
   */
  private CollectionsUtil() {
    // 隠ぺいする。
  }

  /**
   * Wraps the given list without copying it, so later changes to pList show through the proxy.
   * Inside the package, a List argument selects this overload rather than the copying Collection
   * one.
   */
  protected static java.util.List createList(java.util.List pList) {
    return (java.util.List) ProxyFactory.createProxy(java.util.List.class, new ListToStringInvocationHandler(pList));
  }

  protected static java.util.Map createMap(java.util.Map pMap) {
    return (java.util.Map) ProxyFactory.createProxy(java.util.Map.class, new MapToStringInvocationHandler(pMap));
  }



  public static java.util.List createList() {
    return createList(new ArrayList());
  }

  public static java.util.List createList(Collection c) {
    return createList(new ArrayList(c));
  }

  public static java.util.List createList(int initialCapacity) {
    return createList(new ArrayList(initialCapacity));
  }

  public static java.util.Map createMap() {
    return createMap(new LinkedHashMap());
  }

  public static java.util.Map createMap(int initialCapacity) {
    return createMap(new LinkedHashMap(initialCapacity));
  }

  public static java.util.Map createMap(int initialCapacity, float loadFactor) {
    return createMap(new LinkedHashMap(initialCapacity, loadFactor));
  }

  public static java.util.Map createMap(int initialCapacity, float loadFactor, boolean accessOrder) {
    return createMap(new LinkedHashMap(initialCapacity, loadFactor, accessOrder));
  }

}
