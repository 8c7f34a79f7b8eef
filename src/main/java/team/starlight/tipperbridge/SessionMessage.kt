package team.starlight.tipperbridge

/** One message of an AI session: type is user, assistant, tool_use, tool_result or error. */
data class SessionMessage(
    val type: String,
    val content: String,
    val toolName: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
