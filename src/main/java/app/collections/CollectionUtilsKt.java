/*
 * Merges collections into an insertion-ordered set without duplicates, and filters scope lists.
 * mergeCollections reuses an existing LinkedHashSet in place but copies any other collection
 * first, so a plain list passed as existing is never changed.
 */
package app.collections;

import checks.NullChecks;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import lists.SmallList;

import scopes.Scope;

public abstract class CollectionUtilsKt {
    public static final Collection mergeCollections(Collection existing, Collection collection) {
        NullChecks.checkParameterNotNull(collection, "collection");
        // An empty addition returns existing as is, which may be null.
        if (collection.isEmpty()) {
            return existing;
        }
        if (existing == null) {
            return collection;
        }
        // Example: existing [a, b] as a list and collection [b, c] give a new set [a, b, c].
        if (!(existing instanceof LinkedHashSet)) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(existing);
            linkedHashSet.addAll(collection);
            return linkedHashSet;
        }
        ((LinkedHashSet) existing).addAll(collection);
        return existing;
    }

    // Keeps every scope that is neither null nor the shared empty scope.
    public static final SmallList filterScopes(Iterable scopes) {
        NullChecks.checkParameterNotNull(scopes, "scopes");
        SmallList result = new SmallList();
        Iterator it = scopes.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Scope scope = (Scope) next;
            if (scope != null && scope != Scope.Empty.INSTANCE) {
                result.add(next);
            }
        }
        return result;
    }
}
