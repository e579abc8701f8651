/*
 * A LiveData observer callback for MergedLiveData's four-source form. It republishes the first
 * source's list to target only once all three watched sources hold a value.
 */
package app.permission;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListMerger implements Function1 {

    /**
     * Records which source this instance was attached for. Both branches of invoke run the same
     * check.
     */
    public final int mode;

    public final MediatorLiveData first;

    public final MutableLiveData second;

    public final MediatorLiveData third;

    public final MergedLiveData target;

    public ListMerger(MediatorLiveData first, MutableLiveData second, MediatorLiveData third, MergedLiveData mergedLiveData, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.target = mergedLiveData;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                List list = (List) first.getValue();
                if (list != null && second.getValue() != null && third.getValue() != null) {
                    target.setValue(list);
                }
                return Unit.INSTANCE;
            default:
                List list2 = (List) first.getValue();
                if (list2 != null && second.getValue() != null && third.getValue() != null) {
                    target.setValue(list2);
                }
                return Unit.INSTANCE;
        }
    }
}
