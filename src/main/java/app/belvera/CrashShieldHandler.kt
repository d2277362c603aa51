/*
 * Keeps a weak record of objects whose code crashed and, when a separate feature gate allows, logs
 * and reports the error. isEnabled must be turned on first; onCrash is the only place objects are
 * added, and isTracked reads the same set.
 */
package app.belvera

import app.config.FeatureGate
import app.errorlog.ErrorLogger
import app.report.CrashReportBuilder
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashShieldHandler {

    @JvmStatic
    var isEnabled = false

    /**
     * Entries are weakly held, so a recorded object drops out of the set once nothing else
     * references it.
     */
    private val trackedClasses: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Records an object that crashed and, when the feature gate allows it, logs and reports the throwable
     */
    @JvmStatic
    fun onCrash(o: Any, e: Throwable?) {
        // While disabled nothing is recorded or reported, so isTracked stays false for crashes
        // seen then.
        if (!isEnabled) return

        // Recorded even when the feature gate is off, so isTracked still reports the object when
        // nothing is logged.
        trackedClasses.add(o)

        if (FeatureGate.isEnabled()) {
            ErrorLogger.log(e)
            CrashReportBuilder.create(e, InstrumentData.Type.CrashShield).send()
        }
    }

    /**
     * Check if an object was recorded as crashed
     */
    @JvmStatic
    fun isTracked(o: Any): Boolean {
        return trackedClasses.contains(o)
    }
}
