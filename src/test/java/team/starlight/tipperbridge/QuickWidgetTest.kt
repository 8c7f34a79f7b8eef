package team.starlight.tipperbridge

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import team.starlight.tipperbridge.stubs.DesktopStandIn

@RunWith(RobolectricTestRunner::class)
class QuickWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val desktop = DesktopStandIn("secret")
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val widgetId = widgets.createWidget(QuickWidget::class.java, R.layout.widget_layout)

    @After fun close() {
        stopServices()
        desktop.close()
    }

    private fun statusText() = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.widget_status_text)!!.text.toString()

    @Test
    fun showsTheConnectionAndSendsItsCommands() {
        assertEquals("Disconnected", statusText())
        val service = startService(Intent(app, DevBridgeService::class.java)
            .putExtra("ws_url", desktop.url).putExtra("api_key", "secret"))
        waitFor { statusText() == "Connected: demo-workspace" }
        val prefs = app.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("widget_connected", false))
        assertEquals("demo-workspace", prefs.getString("widget_workspace", null))

        widgets.getViewFor(widgetId).findViewById<android.view.View>(R.id.widget_btn_run_tests)!!.performClick()
        val commandIntent = shadowOf(app).nextStartedService
        assertEquals("run_tests", commandIntent.getStringExtra(DevBridgeService.EXTRA_COMMAND))
        service.withIntent(commandIntent).startCommand(0, 0)
        assertEquals("run_tests", desktop.await("command").getString("command"))

        widgets.getViewFor(widgetId).findViewById<android.view.View>(R.id.widget_btn_chat)!!.performClick()
        assertEquals(MainActivity.TAB_CHAT, shadowOf(app).nextStartedActivity.getStringExtra(MainActivity.EXTRA_TAB))

        service.destroy()
        waitFor { statusText() == "Disconnected" }
        assertFalse(prefs.getBoolean("widget_connected", true))
    }
}
