/*
 * Pairs a name with raw bytes; equality checks the array's identity.
 */
package team.starlight.tipperbridge

internal data class ApkEntry(val name: String, val data: ByteArray)
