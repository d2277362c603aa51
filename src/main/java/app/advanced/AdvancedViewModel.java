package app.advanced;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AdvancedViewModel extends ViewModel {

    /**
     * Held by the view model, so it survives configuration changes of its owner.
     */
    public final Lazy<MutableLiveData<Object>> lazyValue = LazyKt.lazy(MutableLiveData::new);

    /** Device status (StatusAndroidId) for the Advanced screen, made on first use. */
    public MutableLiveData<Object> getGenerateLiveData() {
        return lazyValue.getValue();
    }
}
