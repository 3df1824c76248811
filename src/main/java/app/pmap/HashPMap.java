/*
 * Persistent hash map whose buckets live in an IntTreePMap keyed by hash code. Each bucket is a
 * ConsStack of MapEntry objects whose keys share that hash. put returns a new map that shares
 * every other bucket with this one, and size counts entries across all buckets.
 */
package app.pmap;

public final class HashPMap {

   public static final HashPMap EMPTY = new HashPMap(IntTreePMap.empty(), 0);

   // buckets[hash]: ConsStack of the MapEntry objects whose key has that hash code
   public final IntTreePMap buckets;
   public final int size;

   public HashPMap(final IntTreePMap buckets, final int size) {
      this.buckets = buckets;
      this.size = size;
   }

   /**
    * Reports that a @NotNull method returned null.
    */
   public static void throwNullReturn(int methodIndex) {
      // Builds the message from the class path string and a method name: index 1 names minus, and
      // any other index names empty.
      Object[] anticks = new Object[2];
      anticks[0] = "kotlin/reflect/jvm/internal/pcollections/HashPMap";

       String method;
       switch (methodIndex) {
           default:
               method = "empty";
               break;
           case 1:
               method = "minus";
               break;
       }

       anticks[1] = method;

      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", anticks));
   }

   public static HashPMap empty() {
      final HashPMap ret = EMPTY;
      if (ret == null) {
         throwNullReturn(0);
      }

      return ret;
   }

   public static int indexOf(final ConsStack stack, final Object key) {
      for (ConsStack h = stack; h != null && h.size() > 0; h = h.rest) {
         final MapEntry match = (MapEntry) h.first;
         if (match.key.equals(key)) {
            // Position of the key's entry: in a stack of 3 entries matched at its second node
            // (size 2), 3 - 2 gives 1; -1 means absent.
            return stack.size() - h.size();
         }
      }

      return -1;
   }

   public Object get(final Object key) {
      // key must not be null; an absent key and a key mapped to null both give null.
      for (ConsStack h = bucketAt(key.hashCode()); h != null && h.size() > 0; h = h.rest) {
         final MapEntry match = (MapEntry) h.first;
         if (match.key.equals(key)) {
            return match.value;
         }
      }

      return null;
   }

   public final ConsStack bucketAt(final int hash) {
      final ConsStack match = (ConsStack) this.buckets.get(hash);
      return (match == null) ? ConsStack.empty() : match;
   }

   public HashPMap put(final Object key, final Object value) {
      final ConsStack origBucket = bucketAt(key.hashCode());
      ConsStack rest = origBucket;
      final int origPreSize = origBucket.size();
      // Any existing entry for the key is removed so that the new entry replaces it at the front
      // of the bucket.
      final int removedIndex = indexOf(rest, key);
      if (removedIndex != -1) {
         rest = rest.removeAt(removedIndex);
      }
      final ConsStack newBucket = rest.prepend(new MapEntry(key, value));

      // size changes by however much the bucket grew. A bucket of 2 that holds the key goes 2 to 1
      // to 2, leaving size unchanged; a new key makes it 3 and adds one.
      return new HashPMap(
         this.buckets.put(key.hashCode(), newBucket),
         this.size
           - origPreSize
           + newBucket.size()
      );
   }
}
