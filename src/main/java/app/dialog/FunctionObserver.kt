/*
 * Wraps a one-argument function as a lifecycle Observer, with kind choosing the type the function
 * is cast to: 0 for TargetCallback, 1 for HistoryHandler, and any other value for
 * InviteCodeCallback.
 */
package app.dialog

import androidx.lifecycle.Observer
import androidx.room.TargetCallback
import app.history.HistoryHandler
import invitecode.InviteCodeCallback
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val kind: Int, private val function: Function1<*, *>) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = when(kind) {
        0 -> function as TargetCallback
        1 -> function as HistoryHandler
        else -> function as InviteCodeCallback
    }

    /**
     * Equal to any Observer that is also a FunctionAdapter with an equal delegate, so two wrappers
     * around the same function match; hashCode uses the same function so it stays consistent with
     * this.
     */
    override fun equals(other: Any?): Boolean = when(kind) {
        0 -> {
            other is Observer<*> && other is FunctionAdapter && (function as TargetCallback) == other.getFunctionDelegate()
        }
        1 -> {
            other is Observer<*> && other is FunctionAdapter && (function as HistoryHandler) == other.getFunctionDelegate()
        }
        else -> {
            other is Observer<*> && other is FunctionAdapter && (function as InviteCodeCallback) == other.getFunctionDelegate()
        }
    }

    override fun hashCode(): Int = when(kind) {
        0 -> (function as TargetCallback).hashCode()
        1 -> (function as HistoryHandler).hashCode()
        else -> (function as InviteCodeCallback).hashCode()
    }

    /**
     * Each new value is passed straight to the wrapped function.
     */
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> (function as TargetCallback).invoke(value)
            1 -> (function as HistoryHandler).invoke(value)
            else -> (function as InviteCodeCallback).invoke(value)
        }
    }
}
