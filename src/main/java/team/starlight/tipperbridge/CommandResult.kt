package team.starlight.tipperbridge

/** Result of a command run in Termux: exit code -1 when it could not run or timed out. */
data class CommandResult(
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
    val durationMs: Long
)
