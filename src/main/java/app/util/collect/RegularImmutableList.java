/*
 * Immutable list backed by the first length slots of an array. The array is held as given and is
 * also offered to toArray as the backing range.
 */
package app.util.collect;

import java.util.Objects;

public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    /**
     * length may be less than elements.length, and slots beyond it are ignored.
     */
    public RegularImmutableList(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override // java.util.List
    public final Object get(int index) {
        com.google.common.base.Preconditions.checkElementIndex(index, this.length);
        Object obj = this.elements[index];
        // A null slot within range throws NullPointerException instead of being returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override // app.util.collect.ImmutableCollection
    public final int copyIntoArray(Object[] dst) {
        Object[] objArr = this.elements;
        int length2 = this.length;
        // Copies the whole range in one call, without the null check that get makes.
        System.arraycopy(objArr, 0, dst, 0, length2);
        return length2;
    }

    @Override // app.util.collect.ImmutableCollection
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override // app.util.collect.ImmutableCollection
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override // app.util.collect.ImmutableCollection
    public final int internalArrayStart() {
        return 0;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.length;
    }
}
