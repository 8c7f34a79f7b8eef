/*
 * Reports a build's success, optional APK path, elapsed time, output and errors.
 */
package team.starlight.tipperbridge

data class BuildResult(
    val success: Boolean,
    val apkPath: String?,
    val buildTimeMs: Long,
    val output: String,
    val errors: String?
)
