/*
 * Immutable record of a session's id, title, status, activity, clients and cost.
 */
package team.starlight.tipperbridge

data class Session(
    val id: String,
    val title: String,
    val status: String,
    val messageCount: Int,
    val lastActiveAt: Long,
    val clients: List<String>,
    val cost: Double
)
