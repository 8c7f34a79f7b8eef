package team.starlight.tipperbridge

import java.util.Comparator

internal class ProjectsByCreatedAtDescending<T> : Comparator<Any> {
    /**
     * Arguments are swapped to sort newest first. A non-ProjectInfo element throws
     * ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int = compareValues(
        (b as ProjectInfo).createdAt,
        (a as ProjectInfo).createdAt
    )
}
