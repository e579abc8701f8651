/*
 * Fragment base that ties a ReaderViewModel's reader task to the lifecycle. startReaderTask and
 * stopReaderTask carry the ON_START and ON_STOP annotations, so a lifecycle this observer is added
 * to starts and stops the task. setViewModel must run before the first start, or getViewModel
 * throws.
 */
package obvirel.TVGuide;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import common.BaseFragment;

import kotlin.UninitializedPropertyAccessException;

import viewmodel.ReaderViewModel;

public abstract class BookmarkItemTaskFragment extends BaseFragment implements LifecycleObserver {

    public ReaderViewModel viewModel;

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        b().a(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void startReaderTask() {
        getViewModel().startReaderTask();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void stopReaderTask() {
        getViewModel().stopReaderTask();
    }

    @Override
    public ReaderViewModel getViewModel() {
        if (viewModel != null)
            return viewModel;
        // Callers that may run before setViewModel can check hasViewModel instead of catching
        // this.
        throw new UninitializedPropertyAccessException("viewModel");
    }

    public final boolean hasViewModel() {
        return viewModel != null;
    }

    public void setViewModel(@NonNull ReaderViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
