/*
 * Holds one status LiveData, created on first access through the lazy delegate and kept for the
 * ViewModel's whole life.
 */
package app.preview;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.caltabex.aiartgenerator.utils.StatusAndroidId;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class StateViewModel extends ViewModel {
    public final Lazy<MutableLiveData<StatusAndroidId>> lazyState = LazyKt.lazy(MutableLiveData::new);
}
