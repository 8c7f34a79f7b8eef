package team.starlight.tipperbridge

import java.util.Comparator

internal class ProjectsByCreatedAtDescending : Comparator<ProjectInfo> {
    /**
     * Arguments are swapped to sort newest first.
     */
    override fun compare(a: ProjectInfo, b: ProjectInfo): Int = compareValues(
        b.createdAt,
        a.createdAt
    )
}
