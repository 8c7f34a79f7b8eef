package team.starlight.tipperbridge

/** Result of one build step; errors is empty on success. */
data class EngineStepResult(
    val success: Boolean,
    val errors: List<String> = emptyList()
)
