/*
 * An observer callback for MergedLiveData's two-source form. It pairs an incoming value with the
 * other source's current value.
 */
package app.permission;

import androidx.lifecycle.LiveData;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PairMerger implements Function1 {

    /**
     * Mode 0 puts the incoming value first in the pair. Any other mode puts it second, so the pair
     * order stays fixed whichever source changed.
     */
    public final int mode;

    public final LiveData source;

    public final MergedLiveData target;

    public PairMerger(LiveData source, MergedLiveData mergedLiveData, int mode) {
        this.mode = mode;
        this.source = source;
        this.target = mergedLiveData;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                LiveData other = this.source;
                Object otherValue = other.getValue();
                // While the other source is still null, nothing is emitted, so target's first
                // value appears only after both sources have delivered.
                if (otherValue != null) {
                    Pair pair = new Pair(value, otherValue);
                    this.target.setValue(pair);
                }
                return Unit.INSTANCE;
            default:
                LiveData other2 = this.source;
                Object otherValue2 = other2.getValue();
                if (otherValue2 != null) {
                    Pair pair2 = new Pair(otherValue2, value);
                    this.target.setValue(pair2);
                }
                return Unit.INSTANCE;
        }
    }
}
