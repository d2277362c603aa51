package app.advanced;

import androidx.lifecycle.ViewModel;

import app.lazy.LazyValue;

public final class AdvancedViewModel extends ViewModel {

    /**
     * Held by the view model, so it survives configuration changes of its owner.
     */
    public final LazyValue lazyValue = kotlin.a_2.b(new androidx.lifecycle.n_2(10));
}
