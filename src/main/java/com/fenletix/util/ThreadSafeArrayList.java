/*
 * Only single-element add is synchronized on the list itself; every other inherited method runs
 * unsynchronized.
 */
package com.fenletix.util;

import java.util.ArrayList;

public class ThreadSafeArrayList<E> extends ArrayList<E> {
  @Override
  public boolean add(E e) {
    synchronized (this) {
      return super.add(e);
    }
  }
}
