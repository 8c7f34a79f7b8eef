/*
 * A chat line, sender flag and epoch-millisecond timestamp defaulting to creation time.
 */
package team.starlight.tipperbridge

data class ChatMessage(
    val text: String,
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
