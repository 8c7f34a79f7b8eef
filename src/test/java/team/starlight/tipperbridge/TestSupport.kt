package team.starlight.tipperbridge

import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Runs the main looper until the condition holds, as the app's main thread would. */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in ${timeoutMs}ms")
        Thread.sleep(10)
    }
}

private val started = mutableListOf<ServiceController<DevBridgeService>>()

/** Starts DevBridgeService the way Android does with this intent. */
fun startService(intent: Intent = Intent()): ServiceController<DevBridgeService> =
    Robolectric.buildService(DevBridgeService::class.java, intent).create().startCommand(0, 0).also { started.add(it) }

/** Stops the services a test started, so the next test begins disconnected with an empty log. */
fun stopServices() {
    started.forEach { it.destroy() }
    started.clear()
    DevBridgeService.log.clear()
}

/** The service intent the app last asked Android to start, run as Android would. */
fun startRequestedService(): ServiceController<DevBridgeService> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        ?: throw AssertionError("no service was started")
    return startService(intent)
}
