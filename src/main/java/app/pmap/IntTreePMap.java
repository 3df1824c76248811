/*
 * Persistent map from int keys to objects, wrapping an AvlNode tree whose root key is relative to
 * zero.
 */
package app.pmap;

public final class IntTreePMap {
   public static final IntTreePMap EMPTY = new IntTreePMap(AvlNode.EMPTY);

   public final AvlNode root;

   public IntTreePMap(final AvlNode root) {
      this.root = root;
   }


   public static IntTreePMap empty() {
      return EMPTY;
   }

   /**
    * Returns null when the key is absent.
    */
   public Object get(final int key) {
      return root.lookup(key);
   }

   public IntTreePMap put(final int k, final Object v) {
      // A put that leaves the tree unchanged returns this same map.
      return this.withRoot(root.put(k, v));
   }

   public final IntTreePMap withRoot(final AvlNode other) {
      if (other == this.root) {
         return this;
      } else {
         return new IntTreePMap(other);
      }
   }

}
