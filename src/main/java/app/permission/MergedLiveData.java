/*
 * A MediatorLiveData that joins several sources. Each source gets an observer that reads the
 * others' current values and emits only once none is null. The observer wiring must keep argument
 * order, so the result is always the same pair order or the same source's list.
 */
package app.permission;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import app.details.FunctionObserver;

public final class MergedLiveData extends MediatorLiveData {

    // Emits a pair once both sources hold a value.
    public MergedLiveData(LiveData firstSource, LiveData secondSource) {
        // Attached to firstSource, it reads secondSource and uses mode 0 to put the incoming value
        // first.
        PairMerger secondMerger = new PairMerger(secondSource, this, 0);
        addSource(firstSource, new FunctionObserver(secondMerger, 13));
        // Mode 1 puts firstSource's value first, so either update yields a pair ordered (first,
        // second).
        PairMerger firstMerger = new PairMerger(firstSource, this, 1);
        addSource(secondSource, new FunctionObserver(firstMerger, 13));
    }

    // Emits the list of the first source once all four sources hold a value.
    public MergedLiveData(
            MediatorLiveData liveData,
            MutableLiveData liveData2,
            MutableLiveData liveData3,
            MediatorLiveData liveData4
    ) {
        // This constructor yields mode 0, with first set to liveData4. An update from liveData is
        // itself the list, so it is emitted directly.
        SourceMerger firstMerger = new SourceMerger(
                liveData2,
                liveData3,
                liveData4,
                this
        );
        addSource(liveData, new FunctionObserver(firstMerger, 13));
        // ListMerger instances for liveData2 and liveData3 read liveData's current list instead of
        // the incoming value.
        ListMerger secondMerger = new ListMerger(liveData, liveData3, liveData4, this, 0);
        addSource(liveData2, new FunctionObserver(secondMerger, 13));
        ListMerger thirdMerger = new ListMerger(liveData, liveData2, liveData4, this, 1);
        addSource(liveData3, new FunctionObserver(thirdMerger, 13));
        // This constructor yields mode 1, with first set to liveData, so liveData4 changes also
        // emit liveData's list.
        SourceMerger fourthMerger = new SourceMerger(
                liveData,
                liveData2,
                liveData3,
                this
        );
        addSource(liveData4, new FunctionObserver(fourthMerger, 13));
    }
}
