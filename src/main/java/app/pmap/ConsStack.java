/*
 * Immutable singly linked list that grows by prepending, with each node holding the length of the
 * list from itself onward. Updates build new nodes that share the unchanged tail, and remove2
 * returns the same list when nothing matches. ConsIterator walks the nodes until it reaches one
 * whose size is 0.
 */
package app.pmap;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConsStack implements Iterable {

   // הסוף היחיד של כל רשימות-הקישור
   public static final ConsStack EMPTY = new ConsStack();

   public final int              size;
   public final Object           first;
   public final ConsStack        rest;

   public ConsStack() {
      size  = 0;
      first = null;
      rest  = null;
   }

   /**
    * rest must not be null; every list ends in EMPTY.
    */
   public ConsStack(final Object first, final ConsStack rest) {
      this.first = first;
      this.rest  = rest;
      size  = rest.size + 1;
   }

   public static int sizeOf(final ConsStack p) {
      return p.size;
   }


   public static ConsStack empty() {
      return EMPTY;
   }

   public Object get(final int index) {
      if(index < 0 || index >= size)
         throw new IndexOutOfBoundsException();
      // Walks index nodes from the head, so the cost grows with the index.
      try  {
         return iteratorFrom(index).next();
      } catch(final NoSuchElementException e) {
         throw new IndexOutOfBoundsException("Index: " + index);
      }
   }

   public final Iterator iteratorFrom(final int index) {
      return new ConsIterator(nodeAt(index));
   }

   @Override
   public Iterator iterator() {
      return iteratorFrom(0);
   }

   /**
    * Looks up the element at index, then removes the first element equal to it through remove2.
    */
   public ConsStack removeAt(final int index) {
      return remove2(get(index));
   }

   public final ConsStack remove2(final Object removed) {
      if (size == 0)
         return this;
      else if (first.equals(removed))
         return rest;
      else {
         // Nodes before the match are copied; when nothing was removed the same tail comes back
         // and this node is reused.
         final ConsStack afterRest = rest.remove2(removed);
         return
            afterRest != rest
               ? new ConsStack(first, afterRest)
               : this;
      }
   }

   public ConsStack prepend(final Object value) { 
      return new ConsStack(value, this);
   }

   public final ConsStack nodeAt(final int index) {
      // index may equal size, which gives the empty tail, so an iterator can start at the end.
      if (index < 0 || index > size)
         throw new IndexOutOfBoundsException();
      else if (index == 0)
         return this;
      else
         return rest.nodeAt(index - 1);
   }

   public int size() {
      return size;
   }

   public static class ConsIterator implements Iterator {
      public ConsStack node;

      public ConsIterator(final ConsStack lst) {
          this.node = lst;
      }

      @Override
      public boolean hasNext() {
          // Iteration ends at the first node whose size is 0.
          return sizeOf(node) > 0;
      }

      @Override
      public Object next() {
          final Object value = node.first;
          node = node.rest;
          return value;
      }

      @Override
      public void remove() {
          throw new UnsupportedOperationException();
      }
   }
}
