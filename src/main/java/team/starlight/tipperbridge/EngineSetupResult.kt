package team.starlight.tipperbridge

/** Result of BuildEngine.setup; installed names the tools that are in place. */
data class EngineSetupResult(
    val success: Boolean,
    val message: String,
    val installed: List<String> = emptyList()
)
