/*
 * Declares accessors for a link to a next pooled object and a pooled flag.
 */
package com.jakewharton.snooker;

public interface Poolable<T> {
  T getNextPoolable();

  void setNextPoolable(T t);

  boolean isPooled();

  void setPooled(boolean isPooled);
}
