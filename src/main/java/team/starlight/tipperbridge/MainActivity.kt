package team.starlight.tipperbridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import team.starlight.tipperbridge.databinding.ActivityMainBinding
import team.starlight.tipperbridge.databinding.DialogInputBinding
import team.starlight.tipperbridge.databinding.DialogSettingsBinding

/** The app's start: toolbar with status and settings, and the Chat, Commands, Log and Sessions tabs. */
class MainActivity : AppCompatActivity(), DevBridgeService.Listener {

    companion object {
        const val EXTRA_TAB = "tab"
        const val TAB_CHAT = "chat"
        private const val REQUEST_SPEECH = 1

        val COMMANDS = listOf(
            WorkspaceCommand("save_all", R.string.cmd_save_all, R.string.cmd_save_all_sub, android.R.drawable.ic_menu_save),
            WorkspaceCommand("run_tests", R.string.cmd_run_tests, R.string.cmd_run_tests_sub, android.R.drawable.ic_media_play),
            WorkspaceCommand("git_status", R.string.cmd_git_status, R.string.cmd_git_status_sub, android.R.drawable.ic_menu_agenda),
            WorkspaceCommand("diagnostics", R.string.cmd_diagnostics, R.string.cmd_diagnostics_sub, android.R.drawable.ic_menu_info_details)
        )
    }

    private lateinit var binding: ActivityMainBinding
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var logAdapter: LogAdapter
    private lateinit var sessionAdapter: SessionAdapter
    private val sessionMessageAdapter = SessionMessageAdapter()
    private val sessions = mutableListOf<Session>()
    private var lastCommand: WorkspaceCommand? = null
    private var currentSessionId: String? = null
    private var settingsBinding: DialogSettingsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.inflateMenu(R.menu.main)
        binding.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_settings) showSettings()
            true
        }

        val panes = listOf(binding.chatTab.root, binding.commandsTab.root, binding.logTab.root, binding.sessionsTab.root)
        listOf(R.string.tab_chat, R.string.tab_commands, R.string.tab_log, R.string.tab_sessions).forEach {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(it))
        }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                panes.forEachIndexed { i, pane -> pane.visibility = if (i == tab.position) View.VISIBLE else View.GONE }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        setupChat()
        setupCommands()
        setupLog()
        setupSessions()
        showTab(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showTab(intent)
    }

    private fun showTab(intent: Intent?) {
        if (intent?.getStringExtra(EXTRA_TAB) == TAB_CHAT) binding.tabLayout.getTabAt(0)?.select()
    }

    override fun onStart() {
        super.onStart()
        DevBridgeService.listener = this
        onStateChanged(DevBridgeService.connected, DevBridgeService.workspace)
        logAdapter.notifyDataSetChanged()
    }

    override fun onStop() {
        if (DevBridgeService.listener == this) DevBridgeService.listener = null
        super.onStop()
    }

    // ─── Bridge events ───────────────────────────────────────────────────────

    override fun onStateChanged(connected: Boolean, workspace: String?) {
        val color = ColorStateList.valueOf(getColor(if (connected) R.color.status_connected else R.color.status_disconnected))
        binding.statusDot.backgroundTintList = color
        if (connected) {
            binding.statusDotPulse.visibility = View.VISIBLE
            binding.statusDotPulse.startAnimation(AlphaAnimation(0.6f, 0f).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
            })
        } else {
            binding.statusDotPulse.clearAnimation()
            binding.statusDotPulse.visibility = View.GONE
        }
        settingsBinding?.let {
            it.settingsStatusDot.backgroundTintList = color
            it.settingsConnectionLabel.setText(if (connected) R.string.connected else R.string.disconnected)
            it.settingsWorkspaceName.text = workspace ?: ""
        }
    }

    override fun onLog(time: Long, line: String) {
        logAdapter.notifyItemInserted(DevBridgeService.log.size - 1)
        binding.logTab.logRecycler.scrollToPosition(DevBridgeService.log.size - 1)
    }

    override fun onFrame(frame: JSONObject) {
        when (frame.optString("type")) {
            "chat" -> {
                chatAdapter.addMessage(ChatMessage(frame.optString("text"), false))
                binding.chatTab.typingIndicator.visibility = View.GONE
                binding.chatTab.chatRecycler.scrollToPosition(chatAdapter.itemCount - 1)
            }
            "command_result" -> {
                binding.commandsTab.resultArea.text = frame.optString("output")
                binding.commandsTab.swipeRefresh.isRefreshing = false
            }
            "sessions" -> showSessions(frame)
            "session_message" -> if (frame.optString("sessionId") == currentSessionId) {
                val message = frame.getJSONObject("message")
                sessionMessageAdapter.addMessage(SessionMessage(
                    message.optString("type"),
                    message.optString("content"),
                    if (message.isNull("toolName")) null else message.optString("toolName")
                ))
                scrollSessionMessages()
            }
            "session_stream" -> if (frame.optString("sessionId") == currentSessionId) {
                sessionMessageAdapter.appendToLastAssistant(frame.optString("text"))
                scrollSessionMessages()
            }
            "session_done" -> if (frame.optString("sessionId") == currentSessionId) {
                sessionMessageAdapter.endCurrentTurn()
            }
        }
    }

    private fun send(type: String, vararg fields: Pair<String, String>) {
        val frame = JSONObject().put("type", type)
        fields.forEach { (key, value) -> frame.put(key, value) }
        if (!DevBridgeService.send(frame)) {
            Toast.makeText(this, R.string.disconnected, Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Chat ────────────────────────────────────────────────────────────────

    private fun setupChat() {
        val chat = binding.chatTab
        chatAdapter = ChatAdapter(mutableListOf())
        chat.chatRecycler.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        chat.chatRecycler.adapter = chatAdapter
        chat.chatSendFab.setOnClickListener {
            val text = chat.chatInput.text?.toString()?.trim().orEmpty()
            if (text.isEmpty()) return@setOnClickListener
            chatAdapter.addMessage(ChatMessage(text, true))
            chat.chatRecycler.scrollToPosition(chatAdapter.itemCount - 1)
            chat.chatInput.setText("")
            chat.typingIndicator.visibility = View.VISIBLE
            send("chat", "text" to text)
        }
        chat.micButton.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            try {
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_SPEECH)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val words = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && words != null) {
            binding.chatTab.chatInput.setText(words)
        }
    }

    // ─── Commands ────────────────────────────────────────────────────────────

    private fun setupCommands() {
        val commands = binding.commandsTab
        commands.commandGrid.layoutManager = GridLayoutManager(this, 2)
        commands.commandGrid.adapter = CommandAdapter(COMMANDS, ::runCommand)
        commands.swipeRefresh.setOnRefreshListener {
            lastCommand?.let(::runCommand) ?: run { commands.swipeRefresh.isRefreshing = false }
        }
    }

    private fun runCommand(command: WorkspaceCommand) {
        val commands = binding.commandsTab
        lastCommand = command
        commands.resultArea.text = getString(R.string.running, getString(command.title))
        send("command", "command" to command.command)
        val chips = commands.recentChipGroup
        if ((0 until chips.childCount).none { chips.getChildAt(it).tag == command.command }) {
            chips.addView(Chip(this).apply {
                tag = command.command
                setText(command.title)
                setOnClickListener { runCommand(command) }
            })
        }
        commands.recentLabel.visibility = View.VISIBLE
        commands.recentScroll.visibility = View.VISIBLE
    }

    // ─── Log ─────────────────────────────────────────────────────────────────

    private fun setupLog() {
        logAdapter = LogAdapter(DevBridgeService.log)
        binding.logTab.logRecycler.layoutManager = LinearLayoutManager(this)
        binding.logTab.logRecycler.adapter = logAdapter
        binding.logTab.logClearBtn.setOnClickListener {
            DevBridgeService.log.clear()
            logAdapter.notifyDataSetChanged()
        }
    }

    // ─── Sessions ────────────────────────────────────────────────────────────

    private fun setupSessions() {
        val tab = binding.sessionsTab
        sessionAdapter = SessionAdapter(sessions, ::openSession)
        tab.sessionsRecycler.layoutManager = LinearLayoutManager(this)
        tab.sessionsRecycler.adapter = sessionAdapter
        tab.sessionMessagesRecycler.layoutManager = LinearLayoutManager(this)
        tab.sessionMessagesRecycler.adapter = sessionMessageAdapter
        tab.sessionCount.text = getString(R.string.session_count, 0)
        tab.sessionsSwipeRefresh.setOnRefreshListener { send("list_sessions") }
        tab.sessionBackBtn.setOnClickListener { showSessionList(true) }
        tab.sessionSendFab.setOnClickListener {
            val id = currentSessionId ?: return@setOnClickListener
            val text = tab.sessionInput.text?.toString()?.trim().orEmpty()
            if (text.isEmpty()) return@setOnClickListener
            sessionMessageAdapter.addMessage(SessionMessage("user", text))
            scrollSessionMessages()
            tab.sessionInput.setText("")
            send("session_input", "sessionId" to id, "text" to text)
        }
        tab.sessionNewFab.setOnClickListener { showNewSessionDialog() }
    }

    private fun showSessions(frame: JSONObject) {
        val list = frame.optJSONArray("sessions")
        sessions.clear()
        for (i in 0 until (list?.length() ?: 0)) {
            val s = list!!.getJSONObject(i)
            val clients = s.optJSONArray("clients")
            sessions.add(Session(
                id = s.getString("id"),
                title = s.optString("title"),
                status = s.optString("status"),
                messageCount = s.optInt("messageCount"),
                lastActiveAt = s.optLong("lastActiveAt"),
                clients = List(clients?.length() ?: 0) { clients!!.getString(it) },
                cost = s.optDouble("cost", 0.0)
            ))
        }
        sessionAdapter.notifyDataSetChanged()
        binding.sessionsTab.sessionCount.text = getString(R.string.session_count, sessions.size)
        binding.sessionsTab.sessionsSwipeRefresh.isRefreshing = false
    }

    private fun openSession(session: Session) {
        val tab = binding.sessionsTab
        currentSessionId = session.id
        tab.sessionDetailTitle.text = session.title
        tab.sessionDetailStatus.text = session.status
        sessionMessageAdapter.clear()
        showSessionList(false)
        send("open_session", "sessionId" to session.id)
    }

    private fun showSessionList(show: Boolean) {
        val tab = binding.sessionsTab
        if (show) currentSessionId = null
        tab.sessionListContainer.visibility = if (show) View.VISIBLE else View.GONE
        tab.sessionNewFab.visibility = if (show) View.VISIBLE else View.GONE
        tab.sessionDetailContainer.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun scrollSessionMessages() {
        binding.sessionsTab.sessionMessagesRecycler.scrollToPosition(sessionMessageAdapter.itemCount - 1)
    }

    private fun showNewSessionDialog() {
        val input = DialogInputBinding.inflate(layoutInflater)
        input.inputLayout1.setHint(R.string.session_title)
        input.inputLayout2.setHint(R.string.session_prompt)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.new_session)
            .setView(input.root)
            .setPositiveButton(R.string.create) { _, _ ->
                send("new_session",
                    "title" to input.inputEdit1.text.toString().trim(),
                    "prompt" to input.inputEdit2.text.toString().trim())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // ─── Settings ────────────────────────────────────────────────────────────

    private fun showSettings() {
        val prefs = getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
        val b = DialogSettingsBinding.inflate(layoutInflater)
        b.settingsUrlInput.setText(prefs.getString("ws_url", ""))
        b.settingsKeyInput.setText(prefs.getString("api_key", ""))
        // BootReceiver counts a missing auto_connect as on; the switch shows the same.
        b.settingsAutoConnect.isChecked = prefs.getBoolean("auto_connect", true)
        val dialog: AlertDialog = MaterialAlertDialogBuilder(this).setView(b.root).create()
        settingsBinding = b
        onStateChanged(DevBridgeService.connected, DevBridgeService.workspace)
        dialog.setOnDismissListener { if (settingsBinding == b) settingsBinding = null }

        b.btnSettingsCancel.setOnClickListener { dialog.dismiss() }
        b.btnSettingsSave.setOnClickListener {
            val url = b.settingsUrlInput.text?.toString()?.trim().orEmpty()
            if (url.isEmpty()) {
                b.settingsUrlLayout.error = getString(R.string.url_required)
                return@setOnClickListener
            }
            val key = b.settingsKeyInput.text?.toString()?.trim().orEmpty()
            prefs.edit()
                .putString("ws_url", url)
                .putString("api_key", key)
                .putBoolean("auto_connect", b.settingsAutoConnect.isChecked)
                .apply()
            startForegroundService(Intent(this, DevBridgeService::class.java)
                .putExtra(DevBridgeService.EXTRA_WS_URL, url)
                .putExtra(DevBridgeService.EXTRA_API_KEY, key))
            dialog.dismiss()
        }
        dialog.show()
    }
}
