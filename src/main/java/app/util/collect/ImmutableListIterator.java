/*
 * Two-way cursor over an ImmutableList that reads elements through get. index sits between
 * elements, and next and previous each move it one step. add and set throw
 * UnsupportedOperationException.
 */
package app.util.collect;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator extends com.google.common.collect.UnmodifiableIterator implements ListIterator {
    public final int size;
    public int index;
    public final ImmutableList list;

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    public ImmutableListIterator(ImmutableList list, int index) {
        super();
        // Size is read once here, so hasNext keeps using the length at construction.
        this.size = list.size();
        com.google.common.base.Preconditions.checkPositionIndex(index, this.size);
        this.index = index;
        this.list = list;
    }

    public final Object getElement(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override // java.util.ListIterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Example: at index 2, next returns element 2 and leaves index 3, and previous then
        // returns element 2 again and restores index 2.
        int i = this.index;
        this.index = i + 1;
        return getElement(i);
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = this.index - 1;
        this.index = i;
        return getElement(i);
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Gives -1 at the start, while nextIndex gives size at the end.
        return this.index - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
