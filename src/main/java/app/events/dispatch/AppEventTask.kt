/*
 * Sends one app event for an application as a Runnable, with mode choosing the path: 0 wraps the
 * event with wrapSingle and sends it through RemoteEventService as custom app events, while any
 * other mode hands the application id and event to a_2.a.c. Each step is guarded by
 * CrashShieldHandler, and a throwable from a step is caught and passed to onCrash.
 */
package app.events.dispatch

import app.belvera.CrashShieldHandler
import app.util.wrapSingle
import com.facebook.appevents.AppEvent
import com.facebook.appevents.gps.ara.a_2
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper.EventType

class AppEventTask(
    val applicationId: String,
    val event: AppEvent,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Each class CrashShieldHandler reports as tracked has its step skipped. A crash in
                // wrapSingle is charged to CustomEventSender; a crash inside sendEvent is charged
                // to RemoteEventService.
                if (!CrashShieldHandler.isTracked(CustomEventSender::class.java)) {
                    try {
                        val appEvents = wrapSingle(event)
                        // This check runs after wrapping, so a tracked RemoteEventService still
                        // lets wrapSingle run but skips the send.
                        if (!CrashShieldHandler.isTracked(RemoteEventService::class.java)) {
                            try {
                                RemoteEventService.sendEvent(
                                    EventType.CUSTOM_APP_EVENTS,
                                    applicationId,
                                    appEvents
                                )
                            } catch (crash: Throwable) {
                                CrashShieldHandler.onCrash(RemoteEventService::class.java, crash)
                            }
                        }
                    } catch (crash: Throwable) {
                        CrashShieldHandler.onCrash(CustomEventSender::class.java, crash)
                    }
                }
            }

            else -> {
                // Other modes skip the call entirely while a_2 is tracked.
                if (!CrashShieldHandler.isTracked(a_2::class.java)) {
                    try {
                        a_2.a.c(applicationId, event)
                    } catch (crash: Throwable) {
                        CrashShieldHandler.onCrash(a_2::class.java, crash)
                    }
                }
            }
        }
    }
}
