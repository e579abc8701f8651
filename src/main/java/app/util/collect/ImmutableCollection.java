/*
 * Base of read-only collections: every mutator throws UnsupportedOperationException, and toArray
 * fills arrays through subclass hooks. A subclass supplies copyIntoArray and may expose a backing
 * array with start and end bounds, which toArray copies from in one step.
 */
package app.util.collect;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public abstract int copyIntoArray(Object[] dst);

    /**
     * May return null when there is no backing array, and toArray then uses copyIntoArray.
     */
    public abstract Object[] internalArray();

    public abstract int internalArrayEnd();

    public abstract int internalArrayStart();

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean addAll(Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection oldElements) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection elementsToKeep) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final Spliterator spliterator() {
        return Spliterators.spliterator(this, 1296);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray() {
        // Passes the shared zero-length array, so an empty collection gets EMPTY_ARRAY itself
        // back.
        return toArray(EMPTY_ARRAY);
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] destination) {
        // Throws NullPointerException for a null destination before anything else runs.
        destination.getClass();
        int size = size();
        // When the destination is too short, the backing range is copied directly if there is one,
        // keeping the destination's runtime type. Otherwise a new array of that type with exactly
        // size slots is made.
        if (destination.length < size) {
            Object[] internalArray = internalArray();
            if (internalArray != null) {
                return Arrays.copyOfRange(internalArray, internalArrayStart(), internalArrayEnd(), destination.getClass());
            }
            if (destination.length != 0) {
                destination = Arrays.copyOf(destination, 0);
            }
            destination = Arrays.copyOf(destination, size);
        } else if (destination.length > size) {
            // Example: size 3 and destination length 5 set index 3 to null, copyIntoArray fills 0
            // to 2, and index 4 keeps its old value.
            destination[size] = null;
        }
        copyIntoArray(destination);
        return destination;
    }
}
