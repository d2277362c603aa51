/*
 * Builds the Bundle for a remote app event request, adding a JSON array from
 * buildCustomEventsArray when the type is CUSTOM_APP_EVENTS. Both methods return null when
 * CrashShieldHandler tracks them or when they catch a throwable.
 */
package app.events.dispatch

import android.os.Bundle
import app.belvera.CrashShieldHandler
import app.events.filter.EventListProcessor
import app.settings.AppSettingsFetcher
import com.facebook.appevents.AppEvent
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper.EventType
import org.json.JSONArray

object RemoteEventBuilder {
    @JvmStatic
    fun buildBundle(type: EventType, applicationId: String?, appEvents: MutableList<AppEvent>): Bundle? {
        if (CrashShieldHandler.isTracked(RemoteEventBuilder::class.java)) return null
        try {
            val bundle = Bundle()
            bundle.putString("event", type.a)
            bundle.putString("app_id", applicationId)
            if (EventType.CUSTOM_APP_EVENTS == type) {
                val arr = buildCustomEventsArray(applicationId, appEvents)
                // An empty array yields no bundle at all; a null array makes the !! throw, which
                // the catch turns into a null result.
                if (arr!!.length() == 0) return null
                bundle.putString("custom_events", arr.toString())
            }
            return bundle
        } catch (crash: Throwable) { CrashShieldHandler.onCrash(RemoteEventBuilder::class.java, crash); return null }
    }

    fun buildCustomEventsArray(applicationId: String?, appEvents: MutableList<AppEvent>): JSONArray? {
        if (CrashShieldHandler.isTracked(this)) return null
        try {
            val array = JSONArray()
            // processEvents gets a copy, so changes it makes to the list itself do not reach the
            // caller's appEvents.
            val bufferedEvents: MutableList<AppEvent?> = appEvents.toMutableList()
            EventListProcessor.processEvents(bufferedEvents)
            var restrictToImplicit = false
            if (!CrashShieldHandler.isTracked(this)) {
                // If the settings fetch fails or returns null settings, the flag stays false.
                try { val settings = AppSettingsFetcher.fetchAppSettings(applicationId, false); restrictToImplicit = settings?.implicitEnabled ?: false } catch (crash: Throwable) { CrashShieldHandler.onCrash(this, crash) }
            }
            for (event in bufferedEvents) {
                // The condition reduces to c_2 && !restrictToImplicit: events with c_2 set are
                // dropped unless the settings flag is true, and a null element throws so the whole
                // call returns null.
                if (event!!.c_2 && (!event.c_2 || !restrictToImplicit)) continue
                array.put(event.a)
            }
            return array
        } catch (crash: Throwable) { CrashShieldHandler.onCrash(this as Any, crash); return null }
    }
}
