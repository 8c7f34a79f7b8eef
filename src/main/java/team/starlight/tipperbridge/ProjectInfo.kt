package team.starlight.tipperbridge

import java.io.File

/** A BuildEngine project: its folder under the projects directory and its build-config.json. */
data class ProjectInfo(
    val name: String,
    val packageName: String,
    val projectDir: File,
    val createdAt: Long
)
