/*
 * Lets a thread wait on latch for a bind result: binder is stored before countDown, and a null
 * binding releases the latch with binder left null.
 */
package app.events.dispatch

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch

class BinderConnection : ServiceConnection {
    val latch = CountDownLatch(1)
    var binder: IBinder? = null
    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) { binder = serviceBinder; latch.countDown() }
    override fun onServiceDisconnected(name: ComponentName) {}
    override fun onNullBinding(name: ComponentName) { latch.countDown() }
}
