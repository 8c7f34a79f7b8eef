package team.starlight.tipperbridge

import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

internal fun runProcessStep(
    context: Context,
    label: String,
    cmd: List<String>,
    timeout: Long
): EngineStepResult {
    Log.d("BuildEngine", "[$label] Running: ${cmd.joinToString(" ")}")

    return try {
        // stderr is merged into stdout so one reader collects both streams in order.
        val process = ProcessBuilder(cmd)
            .redirectErrorStream(true)
            .directory(BuildEngine.getBuildDir(context))
            .start()

        // The output is drained on its own thread while waiting, so a full pipe buffer cannot
        // stall the child and a child that outlives the timeout is still stopped.
        var output = ""
        val reader = thread(isDaemon = true) { output = process.inputStream.bufferedReader().readText() }
        val exited = process.waitFor(timeout, TimeUnit.MILLISECONDS)

        if (!exited) {
            process.destroyForcibly()
            // The timeout is in milliseconds and is shown in whole seconds, e.g. 90000 gives 90s
            // and 1500 gives 1s.
            Log.w("BuildEngine", "[$label] Timed out after ${timeout / 1000}s")
            return EngineStepResult(false, listOf("$label timed out after ${timeout / 1000}s"))
        }
        reader.join()

        if (process.exitValue() != 0) {
            Log.w("BuildEngine", "[$label] Exit code ${process.exitValue()}: $output")
            // Report only lines that look like errors; fall back to the raw output if none match
            val errors = output.lines()
                .filter { it.contains("error", ignoreCase = true) ||
                          it.contains("exception", ignoreCase = true) ||
                          it.contains("failed", ignoreCase = true) }
            // The fallback keeps only the first 2000 characters of the raw output.
            return EngineStepResult(false, errors.ifEmpty { listOf("$label failed with exit code ${process.exitValue()}", output.take(2000)) })
        }

        Log.d("BuildEngine", "[$label] Success")
        EngineStepResult(true)

    } catch (e: Exception) {
        // Any exception, such as a missing executable, becomes a failed result instead of
        // propagating.
        Log.e("BuildEngine", "[$label] Process execution failed", e)
        EngineStepResult(false, listOf("$label execution failed: ${e.message}"))
    }
}
