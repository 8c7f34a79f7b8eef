package team.starlight.tipperbridge

import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.json.JSONObject
import team.starlight.tipperbridge.stubs.DesktopStandIn

/** Runs the main looper until the condition holds, as the app's main thread would. */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling runs the tasks posted to the main looper; without it, main-thread callbacks never
        // run and the condition can never become true.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The deadline is checked after the condition, so a condition that holds at the last poll
        // still passes.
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
    // The log lives on the class, not an instance, so it outlasts destroy() and must be emptied
    // here.
    DevBridgeService.log.clear()
}

/** The service intent the app last asked Android to start, run as Android would. */
fun startRequestedService(): ServiceController<DevBridgeService> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        ?: throw AssertionError("no service was started")
    return startService(intent)
}

/** Connects DevBridgeService to the desktop stand-in, as the saved settings would. */
fun connectTo(desktop: DesktopStandIn, key: String = "secret") {
    startService(Intent().putExtra("ws_url", desktop.url).putExtra("api_key", key))
    waitFor { DevBridgeService.workspace != null }
}

/** The desktop sends a request; returns its progress messages and the app's response. */
fun DesktopStandIn.call(action: String, args: JSONObject = JSONObject()): Pair<List<String>, JSONObject> {
    val id = request(action, args)
    val progress = mutableListOf<String>()
    while (true) {
        // The 120 s limit applies to each frame, not to the whole call.
        val frame = next(120_000) { shadowOf(Looper.getMainLooper()).idle() }
        // Frames for other ids are dropped, not put back for a later call.
        if (frame.optString("id") != id) continue
        if (frame.getString("type") == "response") return progress to frame
        progress.add(frame.getString("message"))
    }
}

/** The result of a request that must succeed. */
fun DesktopStandIn.result(action: String, args: JSONObject = JSONObject()): Any {
    val response = call(action, args).second
    if (!response.getBoolean("ok")) throw AssertionError("$action failed: ${response.opt("error")}")
    return response.get("result")
}
