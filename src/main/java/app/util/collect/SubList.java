/*
 * View of length elements starting at offset in a parent ImmutableList. Reads go to the parent
 * with the offset added, and no elements are copied.
 */
package app.util.collect;

import java.util.Iterator;
import java.util.ListIterator;

public final class SubList extends ImmutableList {
    public final transient int length;
    public final ImmutableList list;
    public final transient int offset;

    public SubList(ImmutableList list, int from, int length) {
        this.list = list;
        this.offset = from;
        this.length = length;
    }

    @Override // java.util.List
    public final Object get(int index) {
        com.google.common.base.Preconditions.checkElementIndex(index, this.length);
        return this.list.get(this.offset + index);
    }

    @Override // java.lang.Iterable, java.util.Collection
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override // app.util.collect.ImmutableCollection
    public final Object[] internalArray() {
        return this.list.internalArray();
    }

    /**
     * Offsets add through the parent's start, so nested views map onto one backing array. Example:
     * parent start 0, offset 2 and length 3 give start 2 and end 5. If the parent has no backing
     * array, internalArray is null and toArray uses copyIntoArray.
     */
    @Override // app.util.collect.ImmutableCollection
    public final int internalArrayEnd() {
        return this.list.internalArrayStart() + this.offset + this.length;
    }

    @Override // app.util.collect.ImmutableCollection
    public final int internalArrayStart() {
        return this.list.internalArrayStart() + this.offset;
    }

    @Override // app.util.collect.ImmutableList, java.util.List
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override // java.util.Collection
    public final int size() {
        return this.length;
    }

    @Override // app.util.collect.ImmutableList, java.util.List
    public final ImmutableList subList(int fromIndex, int toIndex) {
        com.google.common.base.Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        ImmutableList list = this.list;
        int i = this.offset;
        // Delegates to the parent with shifted bounds, so views never nest. Example: a view at
        // offset 2 asked for subList(1, 3) becomes parent.subList(3, 5).
        return list.subList(fromIndex + i, toIndex + i);
    }
}
