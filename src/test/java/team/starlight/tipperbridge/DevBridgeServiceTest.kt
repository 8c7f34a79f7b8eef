package team.starlight.tipperbridge

import android.app.Application
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import team.starlight.tipperbridge.stubs.DesktopStandIn

@RunWith(RobolectricTestRunner::class)
class DevBridgeServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val desktop = DesktopStandIn("secret")

    @After fun close() {
        stopServices()
        desktop.close()
    }

    private fun intent(key: String) = Intent(app, DevBridgeService::class.java)
        .putExtra("ws_url", desktop.url).putExtra("api_key", key)

    @Test
    fun connectsWithTheKeyAndTellsTheWidget() {
        val service = startService(intent("secret"))
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        waitFor { DevBridgeService.workspace == "demo-workspace" }
        assertTrue(DevBridgeService.connected)
        assertTrue(DevBridgeService.log.any { it.second == "Connected" })
        val broadcast = shadowOf(app).broadcastIntents.last { it.action == WidgetUpdateService.ACTION_WIDGET_UPDATE }
        assertTrue(broadcast.getBooleanExtra("connected", false))
        assertEquals("demo-workspace", broadcast.getStringExtra("workspace"))

        service.destroy()
        assertFalse(DevBridgeService.connected)
    }

    @Test
    fun aWrongKeyIsRefused() {
        startService(intent("wrong"))
        waitFor { DevBridgeService.log.any { it.second.contains("HTTP 401") } }
        assertFalse(DevBridgeService.connected)
    }

    @Test
    fun withoutAUrlNothingConnects() {
        startService(Intent(app, DevBridgeService::class.java))
        waitFor { DevBridgeService.log.isNotEmpty() }
        assertEquals("No WebSocket URL set", DevBridgeService.log.single().second)
    }

    @Test
    fun anUnknownActionIsRefused() {
        connectTo(desktop)
        val response = desktop.call("format_disk").second
        assertFalse(response.getBoolean("ok"))
        assertEquals("Unknown action: format_disk", response.getString("error"))
        waitFor { DevBridgeService.log.any { it.second == "Error: request ${response.getString("id")} (format_disk) failed: Unknown action: format_disk" } }
    }
}
