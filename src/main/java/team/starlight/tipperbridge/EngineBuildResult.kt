package team.starlight.tipperbridge

/** Result of a BuildEngine build; a failed build has no APK and lists its errors. */
data class EngineBuildResult(
    val success: Boolean,
    val apkPath: String? = null,
    val apkSize: Long = 0,
    val sha256: String? = null,
    val buildTimeMs: Long,
    val errorMessages: List<String> = emptyList()
)
