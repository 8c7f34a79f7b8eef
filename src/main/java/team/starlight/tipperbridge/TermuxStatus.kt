package team.starlight.tipperbridge

/** Status of Termux environment */
data class TermuxStatus(
    val termuxInstalled: Boolean,
    val termuxApiInstalled: Boolean,
    val message: String
)
