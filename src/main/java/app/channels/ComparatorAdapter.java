/*
 * Adapts a stored function object to java.util.Comparator, and the kind fixed at construction
 * decides how each compare applies it.
 */
package app.channels;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * kind selects how function is cast: Function2 for 0 to 2 and any other value, Function2
 * for 4 to 7, and a Function1 array for 3. The result must be a Number.
 */
public final class ComparatorAdapter implements Comparator<Object> {
    public final int kind;
    public final Object function;

    public ComparatorAdapter(int kind, Object function) {
        this.kind = kind;
        this.function = function;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Each Function2 branch casts the returned value to Number and takes intValue. A
        // non-Number result, or a function of the wrong type, throws ClassCastException when
        // compare runs.
        switch (this.kind) {
            case 0:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 1:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 2:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 3:
                // Compares selector by selector and returns the first nonzero result. With
                // selectors [a, b], if a gives 0 and b gives -1, the answer is -1. compareValues
                // orders null before any non-null value, and an empty array gives 0.
                Function1[] selectors = (Function1[]) this.function;
                int i = 0;
                for (Function1 selector : selectors) {
                    int result = ComparisonsKt.compareValues((Comparable) selector.invoke(first), (Comparable) selector.invoke(second));
                    if (result != 0) {
                        return result;
                    }
                    i = result;
                }
                return i;
            case 4:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 5:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 6:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            case 7:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
            default:
                return ((Number) ((Function2) this.function).invoke(first, second)).intValue();
        }
    }
}
