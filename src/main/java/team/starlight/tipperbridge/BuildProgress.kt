/*
 * Holds one build progress update: stage label, message text and numeric progress.
 */
package team.starlight.tipperbridge

data class BuildProgress(
    val stage: String,
    val message: String,
    val progress: Float
)
