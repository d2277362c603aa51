/*
 * Builds Retrofit clients that all talk to one local server, whatever base URL they are asked for.
 * getClient rewrites the URL with resolve and uses the result as the cache key. Every client
 * shares the lazily built OkHttpClient and the main-thread executor.
 */
package apiclient

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * The one place Retrofit clients are made: one client per base URL (cached), all sharing one
 * OkHttpClient that logs at BODY level, with the Gson converter. Callbacks run on the main thread.
 *
 * Every API host, the placeholders in the code (`*.example`) as well as the worker hosts the server
 * hands out, is pointed at the API server on this machine: scheme, host and port of any base URL
 * are replaced by `http://127.0.0.1:<port>/`, keeping the path. The port comes from the system
 * property [PORT_PROPERTY] ("api.port"), default [DEFAULT_PORT].
 */
object ApiClientProvider {
    const val PORT_PROPERTY = "api.port"
    const val DEFAULT_PORT = 18765
    const val HOST = "127.0.0.1"

    /** Base URL of the calls that name no host of their own. */
    const val DEFAULT_BASE_URL = "https://studio.example/"

    private val clients = ConcurrentHashMap<String, Retrofit>()

    private val httpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        OkHttpClient.Builder().addInterceptor(logging).build()
    }

    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    val port: Int
        get() = System.getProperty(PORT_PROPERTY)?.trim()?.toIntOrNull() ?: DEFAULT_PORT

    /** [baseUrl] with scheme, host and port set to that server; the path is kept and ends in "/". */
    fun resolve(baseUrl: String?): String {
        val parsed = baseUrl?.toHttpUrlOrNull()
        val builder = parsed?.newBuilder() ?: HttpUrl.Builder()
        builder.scheme("http").host(HOST).port(port).query(null).fragment(null)
        val url = builder.build().toString()
        // Retrofit refuses a base URL whose path does not end in a slash.
        return if (url.endsWith("/")) url else "$url/"
    }

    /** The Retrofit client for [baseUrl] (null: [DEFAULT_BASE_URL]). */
    fun getClient(baseUrl: String?): Retrofit {
        val url = resolve(baseUrl ?: DEFAULT_BASE_URL)
        return clients.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    fun getDefaultClient(): Retrofit = getClient(DEFAULT_BASE_URL)
}
