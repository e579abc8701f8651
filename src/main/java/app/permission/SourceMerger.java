/*
 * An observer callback for MergedLiveData's four-source form. It emits a list to target only when
 * first, second and third all hold values. Mode 0 emits the incoming value, and mode 1 emits
 * first's current list.
 */
package app.permission;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SourceMerger implements Function1 {

    public final int mode;

    public final MediatorLiveData first;

    public final MutableLiveData second;

    public final MutableLiveData third;

    public final MergedLiveData target;

    /**
     * This overload is chosen when the MediatorLiveData comes first. It sets mode 1.
     */
    public SourceMerger(MediatorLiveData first, MutableLiveData second, MutableLiveData third, MergedLiveData mergedLiveData) {
        this.mode = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.target = mergedLiveData;
    }

    /**
     * This overload is chosen when the MediatorLiveData comes third. It sets mode 0. The overloads
     * differ only by parameter order.
     */
    public SourceMerger(MutableLiveData second, MutableLiveData third, MediatorLiveData first, MergedLiveData mergedLiveData) {
        this.mode = 0;
        this.second = second;
        this.third = third;
        this.first = first;
        this.target = mergedLiveData;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                // In mode 0 the incoming value is taken as the list to emit; first serves only as
                // a readiness check.
                List list = (List) value;
                if (second.getValue() != null && third.getValue() != null && first.getValue() != null) {
                    target.setValue(list);
                }
                return Unit.INSTANCE;
            default:
                // Mode 1 ignores the incoming value and publishes first's current list.
                List list2 = (List) first.getValue();
                if (list2 != null && second.getValue() != null && third.getValue() != null) {
                    target.setValue(list2);
                }
                return Unit.INSTANCE;
        }
    }
}
