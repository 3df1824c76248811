/*
 * Immutable, persistent binary search tree from long keys to objects. Each node stores its key
 * relative to its parent's absolute key, and the root stores its key relative to zero. put copies
 * only the path down to the changed node and returns the same node when nothing changes, so older
 * trees stay valid and share unchanged subtrees. Rebuilt nodes go through balance, which rotates
 * when one subtree holds at least five times as many nodes as the other. The shared EMPTY node,
 * with a count of zero, ends every branch.
 */
package app.pmap;

public final class AvlNode {
   public static final AvlNode EMPTY = new AvlNode();

   public final int height;
   public final long key;
   public final Object value;
   public final AvlNode left;
   public final AvlNode right;

   public AvlNode() {
      this.height = 0;
      this.key = 0;
      this.value = null;
      this.left = null;
      this.right = null;
   }

   public AvlNode(long key, Object value, AvlNode left, AvlNode right) {
      this.key = key;
      this.value = value;
      this.left = left;
      this.right = right;
      // left and right must not be null (use EMPTY for no child); the result is a node count, not
      // a depth, so a leaf has 0 + 1 + 0 = 1.
      this.height = left.height + 1 + right.height;
   }

   /**
    * Builds a node from the given parts, rotating when one side is much larger than the other.
    * Child keys are stored relative to their parent's key.
    */
   public static AvlNode balance(long key, Object value, AvlNode left, AvlNode right) {
      int lh = left.height;
      int rh = right.height;

      if (lh + rh > 1) {
         if (lh >= rh*5) { // LEFT
            AvlNode ll = left.left;
            AvlNode lr = left.right;

            // Single rotation when the inner grandchild holds fewer than twice the nodes of the
            // outer one. Example: a node with key 10 and a left child with key -4 (absolute 6)
            // gives a new root of 6, and the old node gets 4 relative to it, absolute 10. An lr
            // with key 2 (absolute 8) becomes 2 + -4 = -2 relative to the old node, still absolute
            // 8.
            if (lr.height < 2*ll.height) {
                 return new AvlNode(left.key + key,
                                    left.value,
                                    ll,

                                    new AvlNode(-left.key,
                                                value,
                                                lr.withKey(lr.key + left.key),
                                                right));
            } else {
               AvlNode lrl = lr.left;
               AvlNode lrr = lr.right;
               // Double rotation: lr becomes the root, and each moved subtree has the relative
               // keys between its old and new parent added, so its absolute key does not change.
               return new AvlNode(left.key + lr.key + key,

                        lr.value,

                           new AvlNode(-lr.key,
                                       left.value,
                                       ll,
                                       lrl.withKey(lrl.key + lr.key)),

                           new AvlNode(-left.key-lr.key,
                                       value,
                                       lrr.withKey(lrr.key + lr.key + left.key),
                                       right)
                     );
            }
         } else
         if (rh >= lh*5) { // RIGHT
            AvlNode rl = right.left;
            AvlNode rr = right.right;

            // Mirror of the left case: the right child, or for a double rotation its left child,
            // becomes the root, and keys are rebased the same way.
            if (rl.height < 2*rr.height) {
               return new AvlNode(right.key + key,
                                  right.value,

                                  new AvlNode(-right.key,
                                              value,
                                              left,
                                              rl.withKey(rl.key + right.key)),
                                  rr);
            } else {
               AvlNode rlr = rl.right;
               AvlNode rll = rl.left;
               return new AvlNode(rl.key + right.key + key,
                                  rl.value,
                                  new AvlNode(-right.key - rl.key,
                                              value,
                                              left,
                                              rll.withKey(rll.key + rl.key + right.key)),
                                  new AvlNode(-rl.key,
                                              right.value,
                                              rlr.withKey(rlr.key + rl.key),
                                              rr)
                     );
            }
         }
      }
      // Sides small or even enough: the node is built without rotation.
      return new AvlNode(key, value, left, right);
    }

   public Object lookup(final long k) {
      // Reaching an empty node means the key is absent.
      if (this.height == 0) return null;
      else if (k < key) {
         // Child keys are relative, so the search key is rebased before descending: with a root
         // key of 10, a lookup of 7 continues as -3.
         return left.lookup(k - key);
      } else if (k > key) {
         return right.lookup(k - key);
      } else {
         return value;
      }
   }

   public AvlNode put(final long k, final Object v) {
      if (this.height == 0) {
         // A new leaf keeps the already-rebased key k and uses this empty node for both children.
         return new AvlNode(k, v, this, this);
      } else if (k < key) {
         return withChildren(left.put(k - key, v), right);
      } else if (k > key) {
         return withChildren(left, right.put(k - key, v));
      } else if (v == value) {
         // Same key and the same value reference return the tree unchanged, so callers can detect
         // a put with no effect by identity.
         return this;
      } else {
         // Only the value changes and the node count stays the same, so no rebalancing is needed.
         return new AvlNode(k, v, left, right);
      }
   }

   public final AvlNode withChildren(AvlNode l, AvlNode r) {
      // Children that did not change keep this node as it is, shared rather than rebuilt.
      if (l == left && r == right) {
         return this;
      } else {
         return balance(key, value, l, r);
      }
   }

   public final AvlNode withKey(long newKey) {
      // Empty nodes carry no meaningful key, so they are shared as they are.
      if (height == 0 || newKey == key) {
         return this;
      } else {
         return new AvlNode(newKey, value, left, right);
      }
   }
}
