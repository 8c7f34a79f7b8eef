// STAND-IN for the desktop dev workspace that the app bridges to (see README, "Stand-ins").
// A small WebSocket server on 127.0.0.1, served by OkHttp's MockWebServer: it refuses a wrong API
// key, greets with `welcome`, answers `chat` and `command` from what they carry, keeps AI sessions
// in memory, and sends `request` frames. Its main reads JSON lines on stdin and sends each as a
// request, printing every frame it gets.
package team.starlight.tipperbridge.stubs

import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class DesktopStandIn(
    private val apiKey: String,
    port: Int = 0,
    val workspaceName: String = "demo-workspace",
    private val onFrame: (JSONObject) -> Unit = {}
) : Closeable {

    private class StandInSession(val id: String, val title: String) {
        val messages = mutableListOf<JSONObject>()
        var lastActiveAt = System.currentTimeMillis()
        var cost = 0.0
    }

    private val server = MockWebServer()
    private val sessions = linkedMapOf<String, StandInSession>()
    private var nextRequest = 1
    @Volatile private var socket: WebSocket? = null

    /** Every frame the app has sent, in order. */
    val received = LinkedBlockingQueue<JSONObject>()

    val url: String get() = "ws://127.0.0.1:${server.port}/bridge"

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
            send(JSONObject().put("type", "welcome").put("workspace", workspaceName))
            send(sessionList())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JSONObject(text)
            onFrame(frame)
            received.add(frame)
            answer(frame)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }
    }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.getHeader("Authorization") != "Bearer $apiKey") {
                    MockResponse().setResponseCode(401).setBody("wrong API key")
                } else {
                    MockResponse().withWebSocketUpgrade(listener)
                }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
    }

    fun send(frame: JSONObject) {
        socket?.send(frame.toString())
    }

    /** Sends a `request` frame and returns its id. */
    @Synchronized
    fun request(action: String, args: JSONObject = JSONObject()): String {
        val id = "r${nextRequest++}"
        send(JSONObject(args.toString()).put("type", "request").put("id", id).put("action", action))
        return id
    }

    /** The next frame the app sends; whileWaiting runs between short polls (the app's main loop). */
    fun next(timeoutMs: Long = 30_000, whileWaiting: () -> Unit = {}): JSONObject {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            whileWaiting()
            received.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no frame within ${timeoutMs}ms")
    }

    /** Waits for the next frame of the given type, dropping those before it. */
    fun await(type: String): JSONObject {
        while (true) {
            val frame = next()
            if (frame.optString("type") == type) return frame
        }
    }

    @Synchronized
    private fun answer(frame: JSONObject) {
        when (frame.optString("type")) {
            "chat" -> {
                val text = frame.optString("text")
                send(JSONObject().put("type", "chat")
                    .put("text", "$workspaceName got ${text.split(Regex("\\s+")).size} words: $text"))
            }
            "command" -> {
                val command = frame.optString("command")
                send(JSONObject().put("type", "command_result").put("command", command)
                    .put("output", "$command finished in $workspaceName"))
            }
            "list_sessions" -> send(sessionList())
            "new_session" -> {
                val session = StandInSession("s${sessions.size + 1}", frame.optString("title"))
                sessions[session.id] = session
                session.messages.add(message("user", frame.optString("prompt")))
                session.messages.add(message("assistant", "Started: ${frame.optString("prompt")}"))
                send(sessionList())
            }
            "open_session" -> sessions[frame.optString("sessionId")]?.let { session ->
                session.messages.forEach { send(sessionMessage(session, it)) }
            }
            "session_input" -> sessions[frame.optString("sessionId")]?.let { reply(it, frame.optString("text")) }
        }
    }

    /** Answers a session's input: the reply streamed word by word, then a tool call and its result. */
    private fun reply(session: StandInSession, text: String) {
        session.messages.add(message("user", text))
        val answer = "You asked: $text"
        answer.split(" ").forEachIndexed { i, word ->
            send(JSONObject().put("type", "session_stream").put("sessionId", session.id)
                .put("text", if (i == 0) word else " $word"))
        }
        session.messages.add(message("assistant", answer))
        val toolUse = message("tool_use", "count words").put("toolName", "word_count")
        val toolResult = message("tool_result", "${text.split(Regex("\\s+")).size} words")
        session.messages.add(toolUse)
        session.messages.add(toolResult)
        send(sessionMessage(session, toolUse))
        send(sessionMessage(session, toolResult))
        session.lastActiveAt = System.currentTimeMillis()
        session.cost += 0.01
        send(JSONObject().put("type", "session_done").put("sessionId", session.id))
    }

    private fun message(type: String, content: String) = JSONObject().put("type", type).put("content", content)

    private fun sessionMessage(session: StandInSession, message: JSONObject) =
        JSONObject().put("type", "session_message").put("sessionId", session.id).put("message", message)

    private fun sessionList() = JSONObject().put("type", "sessions").put("sessions", JSONArray(sessions.values.map {
        JSONObject().put("id", it.id).put("title", it.title).put("status", "idle")
            .put("messageCount", it.messages.size).put("lastActiveAt", it.lastActiveAt)
            .put("clients", JSONArray(listOf("desktop"))).put("cost", it.cost)
    }))

    override fun close() {
        socket?.close(1000, "bye")
        server.shutdown()
    }
}

/** Runs the stand-in: `[port] [apiKey]`; each JSON line on stdin is sent as a request. */
fun main(args: Array<String>) {
    val standIn = DesktopStandIn(args.getOrElse(1) { "dev-key" }, args.getOrElse(0) { "8765" }.toInt()) { println("<- $it") }
    println("Desktop stand-in on ${standIn.url}")
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        val frame = JSONObject(line)
        println("-> request " + standIn.request(frame.getString("action"), frame))
    }
}
