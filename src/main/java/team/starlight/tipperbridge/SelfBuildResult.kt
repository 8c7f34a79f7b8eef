package team.starlight.tipperbridge

/** Result of a self-build operation. */
data class SelfBuildResult(
    val success: Boolean,
    val apkPath: String?,
    val sha256: String?,
    val buildTimeMs: Long,
    val output: String
)
