package team.starlight.tipperbridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import team.starlight.tipperbridge.databinding.ActivityMainBinding
import team.starlight.tipperbridge.stubs.DesktopStandIn

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val desktop = DesktopStandIn("secret")
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val main = ActivityMainBinding.bind(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    @After fun close() {
        stopServices()
        desktop.close()
    }

    private fun openSettings(): AlertDialog {
        main.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun connect() {
        val settings = openSettings()
        settings.requireViewById<TextView>(R.id.settings_url_input).text = desktop.url
        settings.requireViewById<TextView>(R.id.settings_key_input).text = "secret"
        settings.requireViewById<View>(R.id.btn_settings_save).performClick()
        startRequestedService()
        waitFor { DevBridgeService.workspace != null }
    }

    private fun selectTab(position: Int) {
        main.tabLayout.getTabAt(position)!!.select()
        waitFor { true }
    }

    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun tabsShowTheirPaneAndTheStatusDotPulsesWhileConnected() {
        val panes = listOf(main.chatTab.root, main.commandsTab.root, main.logTab.root, main.sessionsTab.root)
        assertEquals(listOf("Chat", "Commands", "Log", "Sessions"), (0..3).map { main.tabLayout.getTabAt(it)!!.text })
        for (position in 0..3) {
            selectTab(position)
            assertEquals(listOf(position), panes.indices.filter { panes[it].visibility == View.VISIBLE })
        }
        assertEquals(View.GONE, main.statusDotPulse.visibility)
        connect()
        assertEquals(View.VISIBLE, main.statusDotPulse.visibility)

        // The widget's Chat button brings the running app back on the chat tab.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_CHAT))
        assertEquals(0, main.tabLayout.selectedTabPosition)
        assertEquals(View.VISIBLE, main.chatTab.root.visibility)
    }

    @Test
    fun settingsRefuseAnEmptyUrlAndSaveAndConnect() {
        val settings = openSettings()
        settings.requireViewById<View>(R.id.btn_settings_save).performClick()
        assertEquals("Enter the WebSocket URL", settings.requireViewById<TextInputLayout>(R.id.settings_url_layout).error)
        assertTrue(settings.isShowing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        settings.requireViewById<View>(R.id.btn_settings_cancel).performClick()
        assertFalse(settings.isShowing)

        connect()
        val prefs = activity.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
        assertEquals(desktop.url, prefs.getString("ws_url", null))
        assertEquals("secret", prefs.getString("api_key", null))
        assertTrue(prefs.getBoolean("auto_connect", false))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val card = openSettings()
        assertEquals("Connected", card.requireViewById<TextView>(R.id.settings_connection_label).text)
        assertEquals("demo-workspace", card.requireViewById<TextView>(R.id.settings_workspace_name).text)
        assertEquals(desktop.url, card.requireViewById<TextView>(R.id.settings_url_input).text.toString())
    }

    @Test
    fun chatSendsAndShowsTheReply() {
        connect()
        val chat = main.chatTab
        chat.chatSendFab.performClick()
        assertEquals(0, chat.chatRecycler.adapter!!.itemCount)

        chat.chatInput.setText("  build it  ")
        chat.chatSendFab.performClick()
        assertEquals(1, chat.chatRecycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, chat.typingIndicator.visibility)
        assertEquals("build it", desktop.await("chat").getString("text"))
        waitFor { chat.chatRecycler.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, chat.typingIndicator.visibility)
        waitFor { chat.chatRecycler.childCount == 2 }
        assertEquals("demo-workspace got 2 words: build it",
            chat.chatRecycler.getChildAt(1).requireViewById<TextView>(R.id.messageText).text)

        chat.micButton.performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("run the tests")))
        assertEquals("run the tests", chat.chatInput.text.toString())
    }

    @Test
    fun aCommandRunsShowsItsResultAndBecomesARecentChip() {
        connect()
        selectTab(1)
        val commands = main.commandsTab
        assertEquals(4, commands.commandGrid.adapter!!.itemCount)
        assertEquals(View.GONE, commands.recentScroll.visibility)
        commands.commandGrid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("Running Git status…", commands.resultArea.text.toString())
        assertEquals("git_status", desktop.await("command").getString("command"))
        waitFor { commands.resultArea.text.toString() == "git_status finished in demo-workspace" }
        assertEquals(View.VISIBLE, commands.recentLabel.visibility)
        assertEquals(View.VISIBLE, commands.recentScroll.visibility)

        commands.recentChipGroup.getChildAt(0).performClick()
        assertEquals("git_status", desktop.await("command").getString("command"))
        assertEquals(1, commands.recentChipGroup.childCount)

        commands.commandGrid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("save_all", desktop.await("command").getString("command"))
        pullToRefresh(commands.swipeRefresh)
        assertEquals("save_all", desktop.await("command").getString("command"))
        assertEquals(2, commands.recentChipGroup.childCount)
    }

    @Test
    fun theLogFillsWithBridgeEventsAndClears() {
        connect()
        selectTab(2)
        val log = main.logTab
        waitFor { log.logRecycler.childCount > 0 }
        val first = log.logRecycler.getChildAt(0)
        assertEquals("Connecting to ${desktop.url}", first.requireViewById<TextView>(R.id.logMessage).text)
        assertTrue(first.requireViewById<TextView>(R.id.logTimestamp).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))

        log.logClearBtn.performClick()
        assertEquals(0, log.logRecycler.adapter!!.itemCount)
        main.chatTab.chatInput.setText("hi")
        main.chatTab.chatSendFab.performClick()
        assertTrue(DevBridgeService.log.single().second.startsWith("→ {\"type\":\"chat\""))
        waitFor { log.logRecycler.adapter!!.itemCount == 2 }
    }

    @Test
    fun sessionsListOpenStreamAndCreate() {
        connect()
        selectTab(3)
        val tab = main.sessionsTab
        waitFor { tab.sessionCount.text.toString() == "0 sessions" }

        tab.sessionNewFab.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.requireViewById<TextView>(R.id.input_edit_1).text = "Refactor"
        dialog.requireViewById<TextView>(R.id.input_edit_2).text = "split the parser"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !dialog.isShowing }
        val created = desktop.await("new_session")
        assertEquals("Refactor", created.getString("title"))
        assertEquals("split the parser", created.getString("prompt"))
        waitFor { tab.sessionCount.text.toString() == "1 sessions" }

        pullToRefresh(tab.sessionsSwipeRefresh)
        desktop.await("list_sessions")
        waitFor { tab.sessionsRecycler.childCount == 1 }
        val row = tab.sessionsRecycler.getChildAt(0)
        assertEquals("Refactor", row.requireViewById<TextView>(R.id.sessionTitle).text)
        assertEquals("2 messages", row.requireViewById<TextView>(R.id.sessionMessageCount).text)
        row.performClick()
        assertEquals("s1", desktop.await("open_session").getString("sessionId"))
        assertEquals(View.VISIBLE, tab.sessionDetailContainer.visibility)
        assertEquals(View.GONE, tab.sessionListContainer.visibility)
        assertEquals("Refactor", tab.sessionDetailTitle.text)
        val messages = tab.sessionMessagesRecycler.adapter!!
        waitFor { messages.itemCount == 2 }

        tab.sessionInput.setText("and test it")
        tab.sessionSendFab.performClick()
        assertEquals("and test it", desktop.await("session_input").getString("text"))
        // user, the streamed assistant text in one bubble, tool_use, tool_result
        waitFor { messages.itemCount == 6 }
        val texts = (0 until 6).map { i ->
            val adapter = messages as SessionMessageAdapter
            val holder = adapter.createViewHolder(tab.sessionMessagesRecycler, 0).also { adapter.bindViewHolder(it, i) }
            listOf(R.id.userMessageText, R.id.assistantMessageText, R.id.toolUseText, R.id.toolResultText)
                .map { holder.itemView.requireViewById<TextView>(it) }
                .single { (it.parent as View).visibility == View.VISIBLE }.text.toString()
        }
        assertEquals(listOf("split the parser", "Started: split the parser", "and test it",
            "You asked: and test it", "\u26a1 [word_count] count words", "\u2705 3 words"), texts)

        tab.sessionBackBtn.performClick()
        assertEquals(View.VISIBLE, tab.sessionListContainer.visibility)
        assertEquals(View.GONE, tab.sessionDetailContainer.visibility)
    }
}
