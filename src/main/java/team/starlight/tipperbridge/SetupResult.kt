package team.starlight.tipperbridge

/** Result of a Termux environment setup check */
data class SetupResult(
    val success: Boolean,
    val message: String,
    val componentsInstalled: List<String>
)
