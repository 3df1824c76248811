/*
 * Holds four final lookup maps used during a transition; the references never change, but nothing
 * here limits what the maps contain.
 */
package transition;

import android.util.SparseArray;

import collection.CompactMap;
import collection.LongSparseMap;

public class TransitionMaps {
    public final CompactMap nameValues = new CompactMap();
    public final SparseArray idValues = new SparseArray<>();
    public final LongSparseMap itemIdValues = new LongSparseMap();
    public final CompactMap viewValues = new CompactMap();
}
