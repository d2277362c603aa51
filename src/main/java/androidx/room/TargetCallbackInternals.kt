// Out of the build (pom build.excluded): TargetCallback with library-internal roles beside the app's part
// (nothing in the app calls them; they need library classes that exist nowhere here). TargetCallback.kt holds the app's part.
package androidx.room

import android.graphics.RectF
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteDatabase
import app.billing.BillingFlowLauncher
import app.collections.AbstractCollectionBase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.caltabex.aiartgenerator.R
import com.caltabex.aiartgenerator.model.FirebaseData
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_ai.LayoutCompareAI
import com.caltabex.aiartgenerator.ui.custom.ai_editor.compare_scale.LayoutCompare
import com.caltabex.aiartgenerator.ui.dialog.upscale.UpscaleDialog
import com.caltabex.aiartgenerator.ui.home.HomeViewModel
import com.caltabex.aiartgenerator.ui.main.MainViewModel
import com.caltabex.aiartgenerator.utils.StatusAndroidId
import descriptors.Descriptor
import descriptors.DescriptorBuilder
import descriptors.DescriptorImpl
import descriptors.SerialKinds
import descriptors.StructureKinds
import app.generate.GenerateViewModel
import invitecode.EnterInviteCodeViewModel
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import app.listeners.RemoteConfigUpdateListener
import serialization.PolymorphicTypeSerializer
import serializers.GeneratedDescriptor
import serializers.SingletonSerializer
import serializers.TypeNameSerializer
import status.StatusViewModel
import text.IndexedLookup

// One-argument function whose body is selected by [kind]; [target] is the captured value.
class TargetCallback(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    /**
     * Each kind expects its own target and argument types, so a kind paired with the wrong values
     * throws ClassCastException at the cast.
     */
    override fun invoke(p1: Any?): Any? {
        // The value of the when is the callback's result. UI kinds give Unit, kinds 9, 18 and 20
        // give a String, and kinds 0 to 7 give the called method's result.
        return when(kind) {
            // Kinds 0 to 6 pass the cast target and argument to a static method and return its
            // result. The target is cast first, so a wrong target fails before the argument is
            // checked.
            0 -> AmbiguousColumnResolver.c(target as Ref.ObjectRef<*>, p1 as List<*>)
            1 -> CoroutinesRoom.a(target as Callable<*>, p1 as SQLiteConnection)
            2 -> RoomConnectionManager.a(target as RoomConnectionManager, p1 as SupportSQLiteDatabase)
            3 -> RoomDatabase.c(target as RoomDatabase, p1 as DatabaseConfiguration)
            4 -> RoomDatabase.a(target as () -> Any?, p1 as SQLiteConnection)
            5 -> RoomSQLiteQuery.c(target as RoomSQLiteQuery, p1 as SQLiteStatement)
            6 -> AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.g(target as Locale, p1 as SupportSQLiteDatabase)
            // Kind 7 expects an Int argument. A null or non-Int argument throws at the cast,
            // before lookup runs.
            7 -> (target as IndexedLookup).lookup(p1 as Int)
            8 -> {
                val dialog = target as UpscaleDialog
                // When first is true, second is never cast. Otherwise both components must be
                // non-null Booleans.
                val pair = p1 as Pair<*, *>
                // The dialog unlocks when either flag is true: (false, true) gives true, and only
                // (false, false) gives false. The title is refreshed afterwards so it shows the
                // new state.
                dialog.unlocked = pair.first as Boolean || pair.second as Boolean
                dialog.updateTitle()
                Unit
            }
            // A collection that contains itself prints a placeholder instead of calling its own
            // toString, which would otherwise recurse without end.
            9 -> if (p1 === target as AbstractCollectionBase<*>) "(this Collection)" else p1.toString()
            10 -> {
                (target as LayoutCompareAI).overlayView.setRectFrameCompare(p1 as RectF)
                Unit
            }
            // postValue delivers the status on the main thread, so this callback may run on a
            // background thread.
            11 -> {
                // A null snapshot and a snapshot with no data both post NO_ADD. Only a snapshot
                // with data posts ADDED.
                if ((p1 as DocumentSnapshot?)?.getData() != null) (target as HomeViewModel).lazyRepository.value.postValue(StatusAndroidId.ADDED) else (target as HomeViewModel).lazyRepository.value.postValue(StatusAndroidId.NO_ADD)
                Unit
            }
            12 -> {
                (target as LayoutCompare).overlayView.setRectFrameCompare(p1 as RectF)
                Unit
            }
            13 -> {
                val viewModel = target as MainViewModel
                // sizeLazy is read once and reused for both possible posts.
                val sizeLazy = viewModel.sizeLazy
                // The snapshot status is posted before any remote-config work starts.
                if ((p1 as DocumentSnapshot?)?.getData() != null) sizeLazy.value.postValue(StatusAndroidId.ADDED) else sizeLazy.value.postValue(StatusAndroidId.NO_ADD)
                val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
                // Defaults are requested before the fetch so keys missing from the fetched config
                // still have a value.
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults); val declarations = Gson()
                // The completion listener runs after fetchAndActivate completes, on success or
                // failure.
                remoteConfig.fetchAndActivate().addOnCompleteListener(androidx.media3.exoplayer.source.l_2(remoteConfig, 8, declarations, viewModel))
                // This listener handles config updates published after the initial
                // fetchAndActivate.
                remoteConfig.addOnConfigUpdateListener(RemoteConfigUpdateListener(remoteConfig, viewModel))
                val launcher: BillingFlowLauncher? = viewModel.repository
                // The repository may be null, and then no billing connection is started.
                if (launcher != null) {
                    launcher.billingManager.startConnection()
                }
                Unit
            }
            14 -> {
                // Kind 14 posts the same two statuses to the generate view model's cacheHolder.
                if ((p1 as DocumentSnapshot?)?.getData() != null) (target as GenerateViewModel).cacheHolder.value.postValue(StatusAndroidId.ADDED) else (target as GenerateViewModel).cacheHolder.value.postValue(StatusAndroidId.NO_ADD)
                Unit
            }
            // Kind 15 returns Unit. Its only effect is on the passed builder, which afterwards
            // holds two elements and the serializer's annotations.
            15 -> {
                val serializer = target as PolymorphicTypeSerializer
                // The argument is the builder of the enclosing polymorphic descriptor, and both
                // elements are added to it.
                val builder = p1 as DescriptorBuilder
                // Elements are declared in call order, so "type" comes before "value".
                DescriptorBuilder.element(builder, "type", TypeNameSerializer.descriptor)
                // The value element's serial name wraps the result of c() in
                // "kotlinx.serialization.Polymorphic<...>".
                val serialName = "kotlinx.serialization.Polymorphic<" + (serializer.baseClass as kotlin.jvm.internal.b_2).c() + ">"
                val kind = SerialKinds.VALUE_KIND
                // The empty type-parameter array becomes an empty list in the value descriptor.
                val typeParameters = emptyArray<Descriptor>()
                // These two checks reject a blank serial name and the CLASS kind before the value
                // descriptor is built.
                if (serialName.isBlank()) {
                    // serialName always begins with a fixed non-blank prefix, so this throw is
                    // never reached here.
                    throw IllegalArgumentException("Blank serial names are prohibited")
                }
                // The kind is compared with equals, so any kind equal to CLASS is rejected, not
                // only the same instance.
                if (kind.equals(StructureKinds.CLASS)) {
                    throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                }
                // The value descriptor gets its own new builder, separate from the outer builder
                // that receives the elements.
                val valueBuilder = DescriptorBuilder(serialName)
                // The value element's descriptor takes the same serial name, the value kind, no
                // type parameters and its builder's current element count.
                DescriptorBuilder.element(builder, "value", DescriptorImpl(serialName, kind, valueBuilder.elementNames.size, typeParameters.toList(), valueBuilder))
                // The built descriptor takes its annotations from the serializer.
                builder.annotations = serializer.annotations
                Unit
            }
            // Null FirebaseData is posted as is.
            16 -> {
                (target as EnterInviteCodeViewModel).firebaseData.postValue(p1 as FirebaseData?)
                Unit
            }
            // The kind of the forwarded TargetCallback decides the effect. For example, kind 16
            // would post the data to the invite-code view model.
            17 -> {
                (target as TargetCallback).invoke(p1 as FirebaseData?)
                Unit
            }
            // Renders one element as "name: serialName". An index outside the element lists
            // throws.
            18 -> ((target as DescriptorImpl).elementNames[(p1 as Int)] + ": " + (target as DescriptorImpl).elementDescriptors[(p1 as Int)].serialName)
            // The builder's annotations are replaced by the serializer's list, not merged with it.
            19 -> {
                (p1 as DescriptorBuilder).annotations = (target as SingletonSerializer).annotations
                Unit
            }
            // This renders the same "name: serialName" text as kind 18, but reads the element
            // descriptor through getElementDescriptor instead of a list.
            20 -> ((target as GeneratedDescriptor).elementNames[(p1 as Int)] + ": " + (target as GeneratedDescriptor).getElementDescriptor((p1 as Int)).serialName)
            else -> {
                // Every kind above 20 lands here and is handled as a StatusViewModel.
                if ((p1 as DocumentSnapshot?)?.getData() != null) (target as StatusViewModel).statusLazy.value.postValue(StatusAndroidId.ADDED) else (target as StatusViewModel).statusLazy.value.postValue(StatusAndroidId.NO_ADD)
                // Any kind outside 0 to 20, negative ones included, ends here. A wrong target
                // therefore surfaces as a ClassCastException rather than an unknown-kind error.
                Unit
            }
        }
    }
}
