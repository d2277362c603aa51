/*
 * Installed as a thread's uncaught-exception handler, it sends a crash report only when the
 * throwable or one of its causes has an app frame, and it always hands the crash on to the wrapped
 * default handler afterwards.
 */
package app.crash

import app.analysis.ErrorLogger
import app.analysis.StackTraceUtils
import app.purchase.PurchaseExtras
import app.report.CrashReportBuilder
import com.facebook.internal.instrument.InstrumentData

class CrashReportHandler(val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {

        var previous: Throwable? = null
        var current: Throwable? = e
        // The identity check stops a cause that points back to itself. A report is sent at most
        // once, and it always carries the outer throwable, not the cause that matched.
        while (current != null && current !== previous) {
            val frames = current.stackTrace
            if (frames.any { StackTraceUtils.isAppFrame(it) }) {
                ErrorLogger.log(e)
                CrashReportBuilder.forThrowable(e, InstrumentData.Type.CrashReport).send()
                break
            }
            previous = current
            current = current.cause
        }

        defaultHandler?.uncaughtException(t, e)
    }

    companion object {
        @JvmField
        var instance: CrashReportHandler? = null

        @JvmField
        val reportCache = PurchaseExtras(28)
    }
}
