// Out of the build (pom build.excluded): ThreeViewBinding with library-internal roles beside the app's part
// (nothing in the app calls them; they need library classes that exist nowhere here). ThreeViewBinding.kt holds the app's part.
package app.network

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableRow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import balancing.BalancerHelper
import balancing.CollectionFactory
import balancing.DefaultState
import balancing.PolicySelection
import cache.CacheKey
import calls.QueuedCall
import converters.ConverterFactory
import http.HttpClient
import http.HttpClientBuilder
import http.ParsedUrl
import httputil.HttpUtil
import httputil.NamedThreadFactory
import java.io.InterruptedIOException
import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import rest.DefaultConverter
import rest.RestClient
import rest.RestPlatform
import rpc.CloseReason
import tasks.IndexedTask
import urls.UrlBuilder

/**
 * Multi-purpose holder; the meaning of its slots depends on [mode].
 */
class ThreeViewBinding : ViewBinding {
    val mode: Int
    var primary: Any? = null
    var secondary: Any? = null
    var container: Any? = null
    var tertiary: Any? = null

    constructor(group: ViewGroup, view: View, view1: View, view2: View, mode: Int) {
        this.mode = mode
        container = group
        primary = view
        secondary = view1
        tertiary = view2
    }

    @Synchronized
    fun putEntry(key: CacheKey, resource: HeldResource) {
        val ref = ResourceRef(key, resource, secondary as ReferenceQueue<HeldResource>)
        val previous = (primary as HashMap<CacheKey, ResourceRef>).put(key, ref)
        if (previous != null) {
            previous.resource = null
            previous.clear()
        }
    }

    fun addInterceptor(factory: ConverterFactory) {
        (secondary as ArrayList<Any?>).add(factory)
    }

    fun setBaseUrl(baseUrl: String?) {
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val builder = UrlBuilder()
        builder.parse(null, baseUrl)
        val url = builder.build()
        val segments = url.pathSegments
        if ("" != segments[segments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $url")
        }
        primary = url
    }

    fun build(): RestClient {
        val converterFactories = secondary as ArrayList<Any?>
        if (primary as ParsedUrl? == null) {
            throw IllegalStateException("Base URL required.")
        }
        val configured = container as HttpClient?
        val client = configured ?: HttpClient(HttpClientBuilder())
        val callbackExecutor = RestPlatform.callbackExecutor
        val defaults = RestPlatform.defaults
        val callAdapterFactories = ArrayList<Any?>(tertiary as ArrayList<Any?>)
        val defaultCallAdapterFactories = defaults.callAdapterFactories(callbackExecutor)
        callAdapterFactories.addAll(defaultCallAdapterFactories)
        val defaultConverterFactories = defaults.converterFactories()
        val converters = ArrayList<Any?>(converterFactories.size + 1 + defaultConverterFactories.size)
        converters.add(DefaultConverter(0))
        converters.addAll(converterFactories)
        converters.addAll(defaultConverterFactories)
        val baseUrl = primary as ParsedUrl
        val unmodifiableConverters = Collections.unmodifiableList(converters)
        val unmodifiableCallAdapters = Collections.unmodifiableList(callAdapterFactories)
        defaultCallAdapterFactories.size
        return RestClient(client, baseUrl, unmodifiableConverters, unmodifiableCallAdapters, callbackExecutor)
    }

    fun onResourceReleased(ref: ResourceRef) {
        val resource = synchronized(this) {
            (primary as HashMap<CacheKey, ResourceRef>).remove(ref.key)
            if (!ref.cacheable) {
                return
            }
            ref.resource ?: return
        }
        val held = HeldResource(resource, true, false, ref.key, tertiary as com.bumptech.glide.load.engine.b_2)
        (tertiary as com.bumptech.glide.load.engine.b_2).f(ref.key, held)
    }

    @get:Synchronized
    val executorService: ExecutorService
        get() {
            if (container as ThreadPoolExecutor? == null) {
                val name = HttpUtil.clientName + " Dispatcher"
                container = ThreadPoolExecutor(
                    0,
                    Int.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>(),
                    NamedThreadFactory(name, false)
                )
            }
            return container as ThreadPoolExecutor
        }

    fun findCall(host: String): QueuedCall? {
        for (queued in secondary as ArrayDeque<QueuedCall>) {
            if ((queued.call.request.url as ParsedUrl).host == host)
                return queued
        }
        for (queued in primary as ArrayDeque<QueuedCall>) {
            if ((queued.call.request.url as ParsedUrl).host == host)
                return queued
        }
        return null
    }

    override fun getRoot(): View = when (mode) {
        2, 3, 4, 5, 7, 8, 9 -> container as ConstraintLayout
        6 -> container as LinearLayout
        else -> container as TableRow
    }

    fun finished(queued: QueuedCall) {
        queued.hostCallCount.decrementAndGet()
        val running = secondary as ArrayDeque<QueuedCall>
        synchronized(this) {
            if (!running.remove(queued)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        promoteAndExecuteCalls()
    }

    fun setWatcher(reason: CloseReason) {
        val empty = synchronized(container!!) {
            if (secondary as CloseReason? != null) {
                return
            }
            secondary = reason
            (primary as HashSet<*>).isEmpty()
        }
        if (empty) {
            (tertiary as io.grpc.internal.g_2).E.e(reason)
        }
    }

    fun promoteAndExecuteCalls() {
        val utc = HttpUtil.utc
        val executableCalls = ArrayList<QueuedCall>()
        synchronized(this) {
            val iterator = (primary as ArrayDeque<QueuedCall>).iterator()
            while (iterator.hasNext()) {
                val queued = iterator.next()
                if ((secondary as ArrayDeque<QueuedCall>).size >= 64) {
                    break
                }
                if (queued.hostCallCount.get() < 5) {
                    iterator.remove()
                    queued.hostCallCount.incrementAndGet()
                    executableCalls.add(queued)
                    (secondary as ArrayDeque<QueuedCall>).add(queued)
                }
            }
            runningCallsCount()
        }
        if (executorService.isShutdown) {
            for (queued in executableCalls) {
                queued.hostCallCount.decrementAndGet()
                synchronized(this) {
                    (secondary as ArrayDeque<QueuedCall>).remove(queued)
                }
                val failure = InterruptedIOException("executor rejected")
                failure.initCause(null)
                queued.call.release(failure)
                queued.callback.onFailure(failure)
            }
        } else {
            for (queued in executableCalls) {
                val service = executorService
                val activeCall = queued.call
                var success = false
                try {
                    service.execute(queued)
                    success = true
                } catch (e: RejectedExecutionException) {
                    val failure = InterruptedIOException("executor rejected")
                    failure.initCause(e)
                    queued.call.release(failure)
                    queued.callback.onFailure(failure)
                } finally {
                    // a call that was not handed to the executor is released here
                    if (!success) {
                        activeCall.client.dispatcher.finished(queued)
                    }
                }
            }
        }
    }

    /** Number of calls currently running. */
    @Synchronized
    fun runningCallsCount(): Int = (secondary as ArrayDeque<*>).size + (tertiary as ArrayDeque<*>).size

    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            1 -> {
                secondary = ArrayList<Any?>()
                tertiary = ArrayList<Any?>()
            }
            12 -> {
                primary = CollectionFactory.create()
                secondary = CollectionFactory.create()
                tertiary = CollectionFactory.create()
                container = DefaultState.INSTANCE
            }
            14 -> {
                primary = ArrayDeque<QueuedCall>()
                secondary = ArrayDeque<QueuedCall>()
                tertiary = ArrayDeque<Any?>()
            }
            else -> {
                val executor = Executors.newSingleThreadExecutor(ReferenceThreadFactory())
                primary = HashMap<CacheKey, ResourceRef>()
                secondary = ReferenceQueue<HeldResource>()
                container = executor
                executor.execute(IndexedTask(this, 4))
            }
        }
    }

    constructor(selection: PolicySelection, helper: BalancerHelper) {
        mode = 11
        tertiary = selection
        container = helper
        val registry = selection.registry
        val policyName = selection.policyName
        val provider = registry.getProvider(policyName)
        secondary = provider
        if (provider == null) {
            throw IllegalStateException(
                androidx.activity.a_2.h(
                    "Could not find policy '", policyName,
                    "'. Make sure its implementation is either registered to LoadBalancerRegistry or included in META-INF/services/io.grpc.LoadBalancerProvider from your jar files."
                )
            )
        }
        primary = provider.newBalancer(helper)
    }

    constructor(channel: io.grpc.internal.g_2) {
        mode = 13
        tertiary = channel
        container = Any()
        primary = HashSet<Any?>()
    }
}
