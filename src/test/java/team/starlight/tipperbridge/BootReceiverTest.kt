package team.starlight.tipperbridge

import android.app.Application
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)

    private fun boot(): Intent? {
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        return shadowOf(app).nextStartedService
    }

    @Test
    fun startsTheServiceOnlyWithASavedUrlAndAutoConnect() {
        prefs.edit().putString("ws_url", "ws://127.0.0.1:1/").putString("api_key", "k").commit()
        val started = boot()!!
        assertEquals(DevBridgeService::class.java.name, started.component!!.className)
        assertEquals("ws://127.0.0.1:1/", started.getStringExtra("ws_url"))
        assertEquals("k", started.getStringExtra("api_key"))

        prefs.edit().putBoolean("auto_connect", false).commit()
        assertNull(boot())

        prefs.edit().putBoolean("auto_connect", true).putString("ws_url", " ").commit()
        assertNull(boot())
    }
}
