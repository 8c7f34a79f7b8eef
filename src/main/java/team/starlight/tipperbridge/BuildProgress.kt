package team.starlight.tipperbridge

// ─── DATA CLASSES ────────────────────────────────────────────────────────────
data class BuildProgress(
    val stage: String,
    val message: String,
    val progress: Float
)
