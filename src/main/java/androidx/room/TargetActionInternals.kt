// Out of the build (pom build.excluded): TargetAction with library-internal roles beside the app's part
// (nothing in the app calls them; they need library classes that exist nowhere here). TargetAction.kt holds the app's part.
package androidx.room

import app.home.HomePagerAdapter
import android.view.View
import android.widget.PopupWindow
import androidx.room.coroutines.PassthroughConnectionPool
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import builders.DescriptorBuilders
import com.caltabex.aiartgenerator.ui.custom.CustomEditText
import com.caltabex.aiartgenerator.ui.dialog.nsfw.GenerateNSFWDialog
import com.caltabex.aiartgenerator.ui.history.HistoryFragment
import com.caltabex.aiartgenerator.ui.webview.WebViewFragment
import app.binding.FragmentAiEditorBinding
import app.binding.FragmentEnterInviteCodeBinding
import raldenor.ContextDescriptor
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.SerialKinds
import descriptors.StructureKinds
import ext.moveCursorToEnd
import app.util2.AppUtils
import http2.Http2Session
import java.io.IOException
import java.util.Random
import java.util.concurrent.Callable
import javax.net.ssl.SSLPeerUnverifiedException
import app.listeners.KeyboardLayoutHelper
import app.listeners.ScreenHolder
import app.network.ThreeViewBinding
import okhttp3.internal.http2.ErrorCode
import serialization.PolymorphicTypeSerializer
import serializers.DescriptorHashing
import serializers.SingletonSerializer

// Zero-argument function whose body is selected by [kind]; [target] is the captured value.
class TargetAction(val target: Any?, val kind: Int) : Function0<Any?> {
    /**
     * Each kind expects its own target type. Kinds above 21 fall through to the list cast at the
     * end.
     */
    override fun invoke(): Any? {
        // Every branch is an expression, so the value of the when is what invoke returns. The UI
        // kinds end in Unit.
        return when(kind) {
            // Kinds 0 to 5 cast the target to the parameter type of a static method and return
            // whatever that method returns.
            0 -> RoomDatabase.d(target as Runnable)
            1 -> RoomDatabase.b(target as Callable<*>)
            2 -> SharedSQLiteStatement.a(target as SharedSQLiteStatement)
            3 -> PassthroughConnectionPool.c(target as PassthroughConnectionPool)
            4 -> SavedStateRegistryController.a(target as SavedStateRegistryOwner)
            5 -> FrameworkSQLiteOpenHelper.c(target as FrameworkSQLiteOpenHelper)
            // For example, a draw of 48213 is written into the field as the text "48213". The Long
            // conversion leaves the digits unchanged.
            6 -> {
                // The cast comes first, so a wrong target fails before any seed is drawn.
                val holder = target as ThreeViewBinding
                // nextInt(Int.MAX_VALUE) yields 0 to 2147483646, so the seed is never negative.
                val seed = Random().nextInt(Int.MAX_VALUE).toLong()
                (holder.edtSeed as CustomEditText).setText(seed.toString())
                val edtSeed = holder.edtSeed as CustomEditText
                // The cursor is moved after setText so that further typing appends to the new
                // seed.
                moveCursorToEnd(edtSeed)
                Unit
            }
            7 -> {
                (target as PopupWindow).dismiss()
                Unit
            }
            // Returns the captured value unchanged.
            8 -> target
            9 -> {
                (target as FragmentAiEditorBinding).editorView.refresh()
                Unit
            }
            10 -> {
                // The target is cast before the try, so a wrong type throws ClassCastException
                // rather than closing a session.
                val session = target as Http2Session
                try {
                    // If the ping fails to write, the session closes with PROTOCOL_ERROR as both
                    // error codes and keeps the IOException as the cause.
                    session.writer.ping(2, 0, false)
                } catch (e: IOException) {
                    val code = ErrorCode.PROTOCOL_ERROR
                    // The session is closed inside the catch, so the IOException is not rethrown
                    // to the caller.
                    session.close(code, code, e)
                }
                // Returns Unit whether the ping was written or the session was closed.
                Unit
            }
            // The target must be an object array, and the call's result is returned as is.
            11 -> kotlin.jvm.internal.j_2.d(target as Array<Any?>)
            // Nothing happens when openGenerateTab is null.
            12 -> {
                (target as HistoryFragment).openGenerateTab?.invoke()
                Unit
            }
            // Nothing happens when onClick is null.
            13 -> {
                (target as HomePagerAdapter).onClick?.invoke()
                Unit
            }
            // Adds KeyboardLayoutHelper.preDrawListener to the tree observer of the holder's decor
            // view, so it runs before each draw of that tree.
            14 -> {
                (target as ScreenHolder).decorView.viewTreeObserver.addOnPreDrawListener(KeyboardLayoutHelper.preDrawListener)
                Unit
            }
            15 -> {
                // The same serializer is handed to the kind-15 TargetCallback and then read for
                // its baseClass.
                val serializer = target as PolymorphicTypeSerializer
                // The kind-15 TargetCallback adds the "type" and "value" elements, and the result is
                // tied to the base class through ContextDescriptor.
                val descriptor = DescriptorBuilders.buildSerialDescriptor("kotlinx.serialization.Polymorphic", SerialKinds.POLYMORPHIC_KIND, emptyArray<Descriptor>(), TargetCallback(serializer, 15))
                // baseClass comes from the same serializer whose elements the callback adds.
                val baseClass = serializer.baseClass
                // The result is the ContextDescriptor that wraps the built descriptor, not the
                // descriptor itself.
                ContextDescriptor(descriptor, baseClass)
            }
            16 -> {
                (target as WebViewFragment).dismiss()
                Unit
            }
            // 8 and 0 are View.GONE and View.VISIBLE: the hint is hidden and the input is shown.
            17 -> {
                (target as FragmentEnterInviteCodeBinding).layoutHint.setVisibility(8)
                (target as FragmentEnterInviteCodeBinding).layoutInput.setVisibility(0)
                val input: View = (target as FragmentEnterInviteCodeBinding).edtInviteCode
                // Focus is requested before the keyboard is shown so the keyboard targets the
                // invite-code field.
                input.requestFocus()
                AppUtils.showKeyboard(input)
                Unit
            }
            // The hash includes the type parameter descriptors along with the descriptor itself.
            18 -> DescriptorHashing.hashCodeImpl((target as DescriptorImpl), (target as DescriptorImpl).typeParameterDescriptors)
            // The kind-19 callback copies only annotations, so the "kotlin.Unit" object descriptor
            // has no elements.
            19 -> DescriptorBuilders.buildSerialDescriptor("kotlin.Unit", StructureKinds.OBJECT, emptyArray<Descriptor>(), TargetCallback(target as SingletonSerializer, 19))
            20 -> {
                (target as GenerateNSFWDialog).dismiss()
                Unit
            }
            21 -> {
                // Only SSLPeerUnverifiedException becomes an empty list. Any other exception
                // propagates to the caller.
                val list: List<*> = try {
                    (target as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
                // For kind 21 the returned value is this list. It is empty only after the SSL peer
                // failure.
                list
            }
            else -> target as List<*>
        }
    }
}
