/*
 * Companion-only holder of constants for coroutine stack-trace handling, all computed once when
 * the companion initializes. Two class names fall back to fixed strings if reading them fails.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.internal

import app.ext.StackFrameMarker

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

abstract class StackTraceRecovery {
    companion object {
        // Class names fall back to fixed values when they can't be read
        private val baseContinuationImplClass: String = runCatching {
            BaseContinuationImpl::class.java.canonicalName
        }.getOrElse {
            "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
        }

        private val stackTraceRecoveryClass: String = runCatching {
            StackTraceRecovery::class.java.canonicalName
        }.getOrElse {
            "kotlinx.coroutines.internal.StackTraceRecoveryKt"
        }

        @JvmField
        val debugLevel = 0

        /**
         * Frame 0 of a fresh Exception is this initializer, so the synthetic element takes this
         * file and line, with method "_" and a class prefixed by "_COROUTINE.".
         */
        private val bottomStackTraceElement = Exception().stackTrace[0].let {
            val frame = StackFrameMarker::class.java.simpleName
            java.lang.StackTraceElement("_COROUTINE.$frame", "_", it.fileName, it.lineNumber)
        }
    }
}
