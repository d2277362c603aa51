package app.preview;

import androidx.lifecycle.ViewModel;

import app.listeners.ValueProviders;

public final class StateViewModel extends ViewModel {
    /**
     * Built with the ViewModel, so it survives configuration changes with it.
     */
    public final h4.c lazyState = kotlin.a_2.b(new ValueProviders(19));
}
