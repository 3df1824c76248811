/*
 * Immutable key and value pair with value-based equality.
 */
package app.pmap;

import java.io.Serializable;

public final class MapEntry implements Serializable {
   public final Object key;
   public final Object value;

   public MapEntry(Object k, Object v) {
      key = k;
      value = v;
   }

   @Override
   public boolean equals(Object obj) {
      if(!(obj instanceof MapEntry))
         return false;

      MapEntry e = (MapEntry) obj;
      // Entries are equal when both keys and both values are equal, with two nulls counting as
      // equal.
      return
         (key == null ? e.key == null : key.equals(e.key))
      && (value == null ? e.value == null : value.equals(e.value));
   }

   @Override
   public int hashCode() {
      // XOR of both hash codes, with nulls counting as 0, so equal entries always share a hash.
      return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
   }

   @Override
   public String toString() {
      return key + "=" + value;
   }
}
