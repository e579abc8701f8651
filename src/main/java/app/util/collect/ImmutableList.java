/*
 * Read-only random-access list built on get and size, which subclasses supply: lookups, equality,
 * hashing, iteration and sublists all come from those two. Positional mutators throw
 * UnsupportedOperationException. Iterators and views come back as ImmutableListIterator and
 * SubList, or as shared empty instances.
 */
package app.util.collect;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Every empty list returns this one shared iterator, so no iterator is allocated for them.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(new RegularImmutableList(0, new Object[0]), 0);

    @Override
    public int copyIntoArray(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    @Override
    public final void add(int index, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        // indexOf gives -1 for null, so contains(null) is false.
        return indexOf(object) >= 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof List) {
            List list = (List) obj;
            int size = size();
            if (size == list.size()) {
                // RandomAccess lists are compared index by index, and other lists by walking two
                // iterators in step.
                if (list instanceof RandomAccess) {
                    for (int i = 0; i < size; i++) {
                        if (!java.util.Objects.equals(get(i), list.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                Iterator itr1 = iterator();
                Iterator itr2 = list.iterator();
                while (itr1.hasNext()) {
                    if (!itr2.hasNext() || !java.util.Objects.equals(itr1.next(), itr2.next())) {
                        return false;
                    }
                }
                return !itr2.hasNext();
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            // Follows the List.hashCode rule h = 31*h + element hash, starting from 1. The double
            // complement leaves the value unchanged. Example: one element with hash 5 gives 31 + 5
            // = 36. A null element throws NullPointerException.
            i = ~(~(get(i2).hashCode() + (i * 31)));
        }
        return i;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        // Scans from the last index down, so the highest matching index is returned.
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final ImmutableListIterator listIterator(int index) {
        // index may equal size, which puts the cursor after the last element.
        com.google.common.base.Preconditions.checkPositionIndex(index, size());
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ImmutableListIterator(this, index);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        com.google.common.base.Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int i = toIndex - fromIndex;
        // Example: on size 5, subList(1, 3) gives SubList(this, 1, 2), subList(0, 5) returns this,
        // and subList(2, 2) gives the shared empty list.
        return i == size() ? this : i == 0 ? RegularImmutableList.EMPTY : new SubList(this, fromIndex, i);
    }
}
