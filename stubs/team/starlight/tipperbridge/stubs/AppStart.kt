// STAND-IN for the device's launcher: Robolectric hosts the app. It launches MainActivity, saves
// the desktop stand-in's URL and key through the settings dialog, starts the service as Android
// would, sends one chat message, prints what the screen shows and writes target/screen.png.
// Run with `mvn -q test -Dtest=AppStart`; it is not part of the test run.
package team.starlight.tipperbridge.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import team.starlight.tipperbridge.DevBridgeService
import team.starlight.tipperbridge.MainActivity
import team.starlight.tipperbridge.R
import team.starlight.tipperbridge.databinding.ActivityMainBinding
import team.starlight.tipperbridge.startRequestedService
import team.starlight.tipperbridge.stopServices
import team.starlight.tipperbridge.waitFor

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() = DesktopStandIn("dev-key").use { desktop ->
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = ActivityMainBinding.bind(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))

        main.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = ShadowDialog.getLatestDialog()
        settings.requireViewById<TextView>(R.id.settings_url_input).text = desktop.url
        settings.requireViewById<TextView>(R.id.settings_key_input).text = "dev-key"
        settings.requireViewById<View>(R.id.btn_settings_save).performClick()
        startRequestedService()
        waitFor { DevBridgeService.workspace != null }

        main.chatTab.chatInput.setText("hello from the phone")
        main.chatTab.chatSendFab.performClick()
        waitFor { main.chatTab.chatRecycler.adapter!!.itemCount == 2 }
        waitFor { main.chatTab.chatRecycler.childCount == 2 }

        println("Toolbar: ${main.toolbar.title} [${main.toolbar.menu.getItem(0).title}]")
        println("Status: " + if (DevBridgeService.connected) "connected to ${DevBridgeService.workspace}" else "disconnected")
        println("Tabs: " + (0 until main.tabLayout.tabCount).joinToString { main.tabLayout.getTabAt(it)!!.text!! })
        println("Open tab: ${main.tabLayout.getTabAt(main.tabLayout.selectedTabPosition)!!.text}")
        visibleTexts(main.frameContainer).forEach { println("  $it") }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
        stopServices()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
