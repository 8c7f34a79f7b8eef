package team.starlight.tipperbridge

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bridge to Termux via RUN_COMMAND intent.
 * Allows Tipper Bridge to run shell commands and build Gradle projects
 * inside Termux.
 */
class TermuxBridge(private val context: Context) {

    companion object {
        private const val TAG = "TermuxBridge"

        // Termux constants
        const val TERMUX_PACKAGE = "com.termux"
        const val TERMUX_API_PACKAGE = "com.termux.api"
        const val RUN_COMMAND_ACTION = "com.termux.RUN_COMMAND"
        const val RUN_COMMAND_SERVICE = "com.termux.app.RunCommandService"

        // Extra keys for RUN_COMMAND intent
        const val EXTRA_COMMAND = "com.termux.RUN_COMMAND_PATH"
        const val EXTRA_ARGUMENTS = "com.termux.RUN_COMMAND_ARGUMENTS"
        const val EXTRA_WORKDIR = "com.termux.RUN_COMMAND_WORKDIR"
        const val EXTRA_BACKGROUND = "com.termux.RUN_COMMAND_BACKGROUND"
        const val EXTRA_SESSION_ACTION = "com.termux.RUN_COMMAND_SESSION_ACTION"
        const val EXTRA_RESULT_DIRECTORY = "com.termux.RUN_COMMAND_RESULT_DIRECTORY"
        const val EXTRA_RESULT_SINGLE_FILE = "com.termux.RUN_COMMAND_RESULT_SINGLE_FILE"
        const val EXTRA_RESULT_FILE_BASENAME = "com.termux.RUN_COMMAND_RESULT_FILE_BASENAME"
        const val EXTRA_RESULT_FILE_OUTPUT_FORMAT = "com.termux.RUN_COMMAND_RESULT_FILE_OUTPUT_FORMAT"
        const val EXTRA_RESULT_FILE_ERROR_FORMAT = "com.termux.RUN_COMMAND_RESULT_FILE_ERROR_FORMAT"

        // Termux session actions
        private const val SESSION_ACTION_BACKGROUND = 0 // Don't switch to the session

        // Default paths
        const val TERMUX_HOME = "/data/data/com.termux/files/home"
        const val DEFAULT_PROJECT_DIR = "$TERMUX_HOME/tipper-bridge"
        const val RESULT_DIR = "$TERMUX_HOME/.tipper-results"
        const val BUILD_LOG = "$TERMUX_HOME/.tipper-build.log"

        // Timeouts
        const val COMMAND_TIMEOUT_MS = 300_000L  // 5 minutes per command
        const val BUILD_TIMEOUT_MS = 600_000L    // 10 minutes for full build
        private const val LOG_POLL_INTERVAL_MS = 500L
    }

    /**
     * Check if Termux is installed on the device.
     */
    fun isTermuxInstalled(): Boolean {
        return try {
            context.packageManager.getPackageInfo(TERMUX_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Check if Termux:API is installed.
     */
    fun isTermuxApiInstalled(): Boolean {
        return try {
            context.packageManager.getPackageInfo(TERMUX_API_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Get detailed status of Termux availability.
     */
    fun getStatus(): TermuxStatus {
        val termuxInstalled = isTermuxInstalled()
        val apiInstalled = isTermuxApiInstalled()

        return TermuxStatus(
            termuxInstalled = termuxInstalled,
            termuxApiInstalled = apiInstalled,
            message = if (!termuxInstalled) {
                "Termux not installed. Install from F-Droid: https://f-droid.org/packages/com.termux/"
            } else {
                "Termux installed" + if (apiInstalled) " + API" else " (API not installed)"
            }
        )
    }

    /**
     * Run a shell command in Termux and capture output.
     *
     * @param command Absolute path of the executable to run
     * @param args Arguments to pass
     * @param workDir Working directory
     * @param background Run in background (don't switch to Termux)
     * @param timeout Maximum execution time in milliseconds
     * @return CommandResult with stdout, stderr, and exit code
     */
    suspend fun runCommand(
        command: String,
        args: Array<String> = emptyArray(),
        workDir: String = TERMUX_HOME,
        background: Boolean = true,
        timeout: Long = COMMAND_TIMEOUT_MS
    ): CommandResult = withContext(Dispatchers.IO) {
        if (!isTermuxInstalled()) {
            // Duration is reported as 0 because nothing was attempted.
            return@withContext CommandResult(-1, "", "Termux is not installed", 0)
        }

        // Eight characters of a random UUID give each call its own result basename, such as
        // "tipper-cmd-1a2b3c4d", so concurrent commands poll different files.
        val resultId = java.util.UUID.randomUUID().toString().take(8)
        val resultBasename = "tipper-cmd-$resultId"

        val startTime = System.currentTimeMillis()

        try {
            // Ensure result directory exists
            sendTermuxIntent(
                command = "/data/data/com.termux/files/usr/bin/mkdir",
                args = arrayOf("-p", RESULT_DIR),
                workDir = TERMUX_HOME,
                background = true
            )

            // startService returns before Termux has run mkdir, and nothing confirms that it
            // finished. The 200 ms pause is the only thing ordering directory creation before the
            // next command, which writes its result files into RESULT_DIR.
            delay(200) // Give it a moment to create the directory

            // Send the actual command with result file capture
            sendTermuxIntent(
                command = command,
                args = args,
                workDir = workDir,
                background = background,
                resultDir = RESULT_DIR,
                resultBasename = resultBasename
            )

            // Poll for result files
            val stdoutFile = File("$RESULT_DIR/${resultBasename}_stdout")
            val stderrFile = File("$RESULT_DIR/${resultBasename}_stderr")
            val exitCodeFile = File("$RESULT_DIR/${resultBasename}_exit_code")

            // The deadline starts after both intents are sent. Because of that, the reported
            // duration includes the 200 ms mkdir pause and can exceed timeout by about that much.
            val deadline = System.currentTimeMillis() + timeout
            while (System.currentTimeMillis() < deadline) {
                // The exit-code file is the completion signal. stdout and stderr are read only
                // after it appears, and each defaults to "" if its file is absent.
                if (exitCodeFile.exists()) {
                    val exitCode = try {
                        // trim drops the trailing newline before parsing. Empty or non-numeric
                        // content gives -1.
                        exitCodeFile.readText().trim().toInt()
                    } catch (e: Exception) {
                        -1
                    }
                    val stdout = if (stdoutFile.exists()) stdoutFile.readText() else ""
                    val stderr = if (stderrFile.exists()) stderrFile.readText() else ""

                    // Clean up result files
                    cleanupResultFiles(resultBasename)

                    return@withContext CommandResult(
                        exitCode = exitCode,
                        stdout = stdout,
                        stderr = stderr,
                        durationMs = System.currentTimeMillis() - startTime
                    )
                }
                delay(250)
            }

            // Timeout
            cleanupResultFiles(resultBasename)
            CommandResult(-1, "", "Command timed out after ${timeout}ms", System.currentTimeMillis() - startTime)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to run Termux command: $command", e)
            CommandResult(-1, "", "Exception: ${e.message}", System.currentTimeMillis() - startTime)
        }
    }

    /**
     * Run a multi-line script in Termux.
     * Writes the script to a temp file and executes it.
     */
    suspend fun runScript(
        script: String,
        workDir: String? = null,
        timeout: Long = COMMAND_TIMEOUT_MS
    ): CommandResult = withContext(Dispatchers.IO) {
        val scriptId = java.util.UUID.randomUUID().toString().take(8)
        // NO_WRAP base64 is a single line of A-Z, a-z, 0-9, '+', '/' and '='. It cannot contain a
        // single quote, so the quoted echo argument below needs no escaping.
        val scriptPath = "$TERMUX_HOME/.tipper-script-$scriptId.sh"

        // Write script to file (encode as base64 to avoid shell escaping issues)
        val encodedScript = android.util.Base64.encodeToString(
            script.toByteArray(Charsets.UTF_8),
            android.util.Base64.NO_WRAP
        )

        // Write the script file using a command
        val writeResult = runCommand(
            command = "/data/data/com.termux/files/usr/bin/bash",
            args = arrayOf("-c", "echo '$encodedScript' | base64 -d > '$scriptPath' && chmod +x '$scriptPath'"),
            workDir = workDir ?: TERMUX_HOME,
            timeout = 10_000
        )

        // If the write fails, the script is never run, and durationMs covers only the write step.
        if (writeResult.exitCode != 0) {
            return@withContext CommandResult(-1, "", "Failed to write script: ${writeResult.stderr}", writeResult.durationMs)
        }

        // Run it
        val result = runCommand(
            command = "/data/data/com.termux/files/usr/bin/bash",
            args = arrayOf(scriptPath),
            workDir = workDir ?: TERMUX_HOME,
            timeout = timeout
        )

        // Clean up script file
        runCommand(
            command = "/data/data/com.termux/files/usr/bin/rm",
            args = arrayOf("-f", scriptPath),
            timeout = 5_000
        )

        // Only the run's result is returned. It ignores the outcome of the rm and excludes the
        // time spent on writing and cleanup.
        result
    }

    // ========================================================================
    // BUILD ENVIRONMENT
    // ========================================================================

    /**
     * Check if the Android build environment is ready in Termux.
     * Verifies that Java and Gradle (or the project's wrapper) are available.
     */
    suspend fun isBuildEnvironmentReady(): Boolean {
        if (!isTermuxInstalled()) return false

        // listOf evaluates both calls eagerly and in order, so the Gradle check runs even when the
        // Java check fails.
        val checks = listOf(
            // Check Java
            runCommand("/data/data/com.termux/files/usr/bin/bash", arrayOf("-c", "which java && java -version 2>&1 | head -1"), timeout = 15_000),
            // Check Gradle (or at least the wrapper)
            runCommand("/data/data/com.termux/files/usr/bin/bash", arrayOf("-c", "which gradle || test -x $DEFAULT_PROJECT_DIR/gradlew"), timeout = 15_000),
        )

        // The Gradle check passes if either gradle is on PATH or the default project's gradlew is
        // executable.
        return checks.all { it.exitCode == 0 }
    }

    /**
     * Set up the Android build environment in Termux.
     * Installs JDK and Gradle and configures the Android SDK environment variables.
     *
     * @param onProgress Callback with progress messages
     * @return SetupResult with success status and what was installed
     */
    suspend fun setupBuildEnvironment(
        onProgress: (String) -> Unit = {}
    ): SetupResult = withContext(Dispatchers.IO) {
        val installed = mutableListOf<String>()
        val startTime = System.currentTimeMillis()

        // Step 1: Update package lists
        onProgress("Updating package list...")
        val updateResult = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "pkg update -y 2>&1"),
            timeout = 600_000 // 10 minutes for update
        )
        if (updateResult.exitCode != 0) {
            return@withContext SetupResult(false, "Failed to update packages: ${updateResult.stderr}", installed)
        }
        onProgress("Package list updated")

        // Step 2: Install OpenJDK 17
        onProgress("Installing OpenJDK 17...")
        val javaResult = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "pkg install -y openjdk-17 2>&1"),
            timeout = 600_000 // 10 minutes for install
        )
        if (javaResult.exitCode != 0) {
            return@withContext SetupResult(false, "Failed to install OpenJDK 17: ${javaResult.stderr}", installed)
        }
        installed.add("openjdk-17")
        onProgress("OpenJDK 17 installed")

        // Step 3: Install Gradle
        onProgress("Installing Gradle...")
        val gradleResult = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "pkg install -y gradle 2>&1"),
            timeout = 600_000
        )
        // Gradle is optional, so its failure only changes the progress message and leaves it out
        // of installed.
        if (gradleResult.exitCode == 0) {
            installed.add("gradle")
            onProgress("Gradle installed")
        } else {
            onProgress("Gradle pkg not available, will use project gradlew")
        }

        // Step 4: Set up Android SDK environment
        onProgress("Setting up Android SDK environment...")

        // Kotlin interpolates $TERMUX_HOME, while ${'$'} emits a literal $ for the shell.
        // trimIndent puts the PROFILE terminator at column 0, which the heredoc requires. The
        // quoted 'PROFILE' appends the lines unexpanded, and the grep guard appends them only
        // once.
        val sdkSetupScript = """
            export ANDROID_HOME="$TERMUX_HOME/android-sdk"
            mkdir -p "${'$'}ANDROID_HOME"

            # Add to profile so it persists
            grep -q 'ANDROID_HOME' ~/.profile 2>/dev/null || cat >> ~/.profile << 'PROFILE'
            export ANDROID_HOME="$TERMUX_HOME/android-sdk"
            export PATH="${'$'}PATH:${'$'}ANDROID_HOME/cmdline-tools/latest/bin:${'$'}ANDROID_HOME/platform-tools"
            PROFILE

            echo "Android SDK home: ${'$'}ANDROID_HOME"
        """.trimIndent()
        val sdkResult = runScript(sdkSetupScript, timeout = 60_000)
        // A failed SDK step is not reported as an error. It is only missing from components.
        if (sdkResult.exitCode == 0) {
            installed.add("android-sdk-env")
            onProgress("Android SDK environment configured")
        }

        // Verify gradlew is executable in the project
        runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "test -f $DEFAULT_PROJECT_DIR/gradlew && chmod +x $DEFAULT_PROJECT_DIR/gradlew"),
            timeout = 5_000
        )

        val elapsed = System.currentTimeMillis() - startTime
        // Both earlier failure paths return early, so openjdk-17 is always in installed here and
        // success is always true at this point.
        SetupResult(
            success = installed.contains("openjdk-17"),
            message = "Build environment setup complete in ${elapsed / 1000}s. Components: ${installed.joinToString(", ")}",
            componentsInstalled = installed
        )
    }

    /**
     * Build the tipper-bridge APK using Gradle in Termux.
     * Runs Gradle in the background and streams build output via log file polling.
     *
     * @param projectDir Path to the Android project in Termux
     * @param onProgress Real-time progress callback (lines of build output)
     * @return BuildResult with APK path, build log, and timing
     */
    suspend fun buildApk(
        projectDir: String = DEFAULT_PROJECT_DIR,
        onProgress: (String) -> Unit = {}
    ): BuildResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()

        if (!isTermuxInstalled()) {
            return@withContext BuildResult(false, null, 0, "", "Termux is not installed")
        }

        onProgress("[build] Starting Gradle assembleDebug...")

        // Clear old build log
        runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "rm -f $BUILD_LOG"),
            timeout = 5_000
        )

        // Run Gradle build in background, writing output to a log file
        val buildScript = """
            #!/data/data/com.termux/files/usr/bin/bash
            source ~/.profile 2>/dev/null
            cd "${projectDir}" || exit 1

            # Ensure gradlew is executable
            chmod +x ./gradlew 2>/dev/null

            # Run the build, teeing output to log file
            if [ -x ./gradlew ]; then
                ./gradlew assembleDebug --no-daemon 2>&1 | tee "${BUILD_LOG}"
                echo "EXIT_CODE=${'$'}{PIPESTATUS[0]}" >> "${BUILD_LOG}"
            elif command -v gradle &>/dev/null; then
                gradle assembleDebug --no-daemon 2>&1 | tee "${BUILD_LOG}"
                echo "EXIT_CODE=${'$'}{PIPESTATUS[0]}" >> "${BUILD_LOG}"
            else
                echo "ERROR: Neither gradlew nor gradle found" | tee "${BUILD_LOG}"
                echo "EXIT_CODE=1" >> "${BUILD_LOG}"
            fi
        """.trimIndent()

        // Execute the script in Termux background
        val buildJob = async {
            // The script tees Gradle's output into BUILD_LOG and appends "EXIT_CODE=<n>", where
            // PIPESTATUS[0] is Gradle's status rather than tee's. The script itself ends on that
            // echo, so its own exit status does not reflect the build, and the real code is read
            // back from the log further down.
            runScript(buildScript, workDir = projectDir, timeout = BUILD_TIMEOUT_MS)
        }

        // Poll the build log for progress updates
        val fullOutput = StringBuilder()
        // This is a byte offset into BUILD_LOG, advanced by the number of bytes read, not by
        // characters decoded.
        var lastReadPos = 0L
        val logFile = File(BUILD_LOG)

        // The poller runs alongside buildJob in this withContext scope. After an initial 1 s wait
        // it reads any bytes past lastReadPos every 500 ms until the build finishes.
        val pollJob = launch {
            delay(1_000) // Wait for build to start
            while (isActive && buildJob.isActive) {
                try {
                    if (logFile.exists() && logFile.length() > lastReadPos) {
                        java.io.FileInputStream(logFile).use { fis ->
                            fis.skip(lastReadPos)
                            val newBytes = fis.readBytes()
                            if (newBytes.isNotEmpty()) {
                                val newText = String(newBytes, Charsets.UTF_8)
                                fullOutput.append(newText)

                                // Send line-by-line progress
                                newText.lines().filter { it.isNotBlank() }.forEach { line ->
                                    onProgress("[build] $line")
                                }

                                lastReadPos += newBytes.size
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error polling build log", e)
                }
                delay(LOG_POLL_INTERVAL_MS) // Poll every 500ms
            }
        }

        // Wait for build to complete
        val buildResult = buildJob.await()
        // A pass the poller is in finishes first; bytes written after it are picked up by the final read below.
        pollJob.cancelAndJoin()

        // Read any remaining log content
        try {
            if (logFile.exists() && logFile.length() > lastReadPos) {
                java.io.FileInputStream(logFile).use { fis ->
                    fis.skip(lastReadPos)
                    val remaining = String(fis.readBytes(), Charsets.UTF_8)
                    fullOutput.append(remaining)
                    remaining.lines().filter { it.isNotBlank() }.forEach { onProgress("[build] $it") }
                }
            }
        } catch (_: Exception) {}

        val output = fullOutput.toString()
        val buildTime = System.currentTimeMillis() - startTime

        // Parse exit code from build log
        val exitCodeMatch = Regex("EXIT_CODE=(\\d+)").find(output)
        // The first EXIT_CODE marker in the log wins. Without a marker, for example when runScript
        // timed out or the log was never written, the exit code of runScript is used, which is -1
        // on timeout.
        val exitCode = exitCodeMatch?.groupValues?.get(1)?.toIntOrNull() ?: buildResult.exitCode

        // Find built APK
        val apkPath = if (exitCode == 0) {
            findBuiltApk(projectDir)
        } else null

        // An exit code of 0 with no APK found sends no message, and the result has success true
        // with a null apkPath.
        if (exitCode == 0 && apkPath != null) {
            onProgress("[build] BUILD SUCCESSFUL -- APK: $apkPath")
        } else if (exitCode != 0) {
            onProgress("[build] BUILD FAILED (exit code $exitCode)")
        }

        BuildResult(
            success = exitCode == 0,
            apkPath = apkPath,
            buildTimeMs = buildTime,
            output = output,
            errors = if (exitCode != 0) buildResult.stderr.ifEmpty { "Build failed with exit code $exitCode" } else null
        )
    }

    /**
     * Find the built APK file in the Gradle output directory.
     */
    private suspend fun findBuiltApk(projectDir: String): String? {
        val findResult = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "find '$projectDir/app/build/outputs/apk/debug/' -name '*.apk' -type f 2>/dev/null | head -1"),
            timeout = 10_000
        )
        val path = findResult.stdout.trim()
        // No match gives empty stdout, which maps to null. When several APKs exist, head -1
        // returns whichever find lists first.
        return if (path.isNotEmpty() && findResult.exitCode == 0) path else null
    }

    /**
     * Self-build: installs prerequisites (if needed), compiles from source,
     * and returns the APK path ready for installation.
     *
     * This is the main entry point for "build from source" -- it handles
     * the full lifecycle from zero to installable APK.
     *
     * @param onProgress Callback with real-time progress messages
     * @return SelfBuildResult with APK path, SHA-256 hash, and timing
     */
    suspend fun selfBuild(
        onProgress: (String) -> Unit = {}
    ): SelfBuildResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()

        // Step 1: Check build environment
        onProgress("[self-build] Checking build environment...")
        // Setup runs only when the readiness check fails. If setup reports success, the build
        // proceeds without checking readiness again.
        if (!isBuildEnvironmentReady()) {
            onProgress("[self-build] Build environment not ready, setting up...")
            val setupResult = setupBuildEnvironment(onProgress)
            if (!setupResult.success) {
                return@withContext SelfBuildResult(
                    success = false, apkPath = null, sha256 = null,
                    buildTimeMs = System.currentTimeMillis() - startTime,
                    output = "Build environment setup failed: ${setupResult.message}"
                )
            }
        }

        // Step 2: Build
        onProgress("[self-build] Starting build...")
        val buildResult = buildApk(onProgress = onProgress)
        if (!buildResult.success || buildResult.apkPath == null) {
            return@withContext SelfBuildResult(
                success = false, apkPath = null, sha256 = null,
                buildTimeMs = System.currentTimeMillis() - startTime,
                output = "Build failed: ${buildResult.errors ?: "unknown error"}"
            )
        }

        // Step 3: Compute SHA-256 of the built APK
        onProgress("[self-build] Computing SHA-256...")
        val sha256Result = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "sha256sum '${buildResult.apkPath}' | cut -d' ' -f1"),
            timeout = 30_000
        )
        // sha256sum prints 64 hex characters for SHA-256. Anything else, such as empty output or
        // an error message, becomes null.
        val sha256 = sha256Result.stdout.trim().takeIf { it.length == 64 }

        // Step 4: Verify APK is signed correctly
        onProgress("[self-build] Verifying APK signature...")
        val verifyResult = runCommand(
            "/data/data/com.termux/files/usr/bin/bash",
            arrayOf("-c", "keytool -printcert -jarfile '${buildResult.apkPath}' 2>&1 | head -5"),
            timeout = 30_000
        )
        // The signature check only changes the output text and never affects success.
        val signatureValid = verifyResult.exitCode == 0 && verifyResult.stdout.contains("Certificate")

        val totalTime = System.currentTimeMillis() - startTime
        onProgress("[self-build] Done in ${totalTime / 1000}s -- SHA256: ${sha256 ?: "unknown"}")

        // success is true even when sha256 is null or the signature was not verified.
        SelfBuildResult(
            success = true,
            apkPath = buildResult.apkPath,
            sha256 = sha256,
            buildTimeMs = totalTime,
            output = "Build successful" + if (signatureValid) " (signature verified)" else " (signature check skipped)"
        )
    }

    /**
     * Sync source files to the Termux project.
     *
     * Files not present in files are left untouched.
     * Directories are created as needed.
     *
     * @param files Map of relative path -> file content to write
     * @param projectDir Target project directory
     * @param onProgress Progress callback
     * @return CommandResult with sync summary
     */
    suspend fun syncSource(
        files: Map<String, String>,
        projectDir: String = DEFAULT_PROJECT_DIR,
        onProgress: (String) -> Unit = {}
    ): CommandResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        var written = 0
        var failed = 0

        for ((relativePath, content) in files) {
            val normalizedRelative = File(relativePath).normalize()
            // normalize collapses "a/../../x" to "../x", so the prefix test rejects it. Both
            // "/etc/x" and ".." are rejected as well, while "a/../b" is accepted.
            if (normalizedRelative.isAbsolute ||
                normalizedRelative.path == ".." ||
                normalizedRelative.path.startsWith("../")
            ) {
                failed++
                onProgress("[sync] FAILED: $relativePath -- path is outside the project directory")
                continue
            }

            val fullPath = "$projectDir/$relativePath"
            // For a top-level name such as "build.gradle", the parent is projectDir itself.
            val parentDir = fullPath.substringBeforeLast("/")

            onProgress("[sync] Writing $relativePath...")

            // Encode content as base64 and write via shell
            val encoded = android.util.Base64.encodeToString(
                content.toByteArray(Charsets.UTF_8),
                android.util.Base64.NO_WRAP
            )

            // Paths are placed inside single quotes, so embedded quotes must be escaped
            val quotedDir = parentDir.replace("'", "'\\''")
            // Each ' becomes '\'' (close quote, escaped quote, reopen), so it's becomes it'\''s
            // inside the single-quoted argument.
            val quotedPath = fullPath.replace("'", "'\\''")
            val result = runCommand(
                command = "/data/data/com.termux/files/usr/bin/bash",
                args = arrayOf("-c", "mkdir -p '$quotedDir' && echo '$encoded' | base64 -d > '$quotedPath'"),
                timeout = 10_000
            )

            if (result.exitCode == 0) {
                written++
            } else {
                failed++
                onProgress("[sync] FAILED: $relativePath -- ${result.stderr}")
            }
        }

        val elapsed = System.currentTimeMillis() - startTime
        onProgress("[sync] Done: $written written, $failed failed in ${elapsed}ms")

        // Rejected paths count as failures, so any of them gives exit code 1. An empty map gives 0
        // written and exit code 0.
        CommandResult(
            exitCode = if (failed == 0) 0 else 1,
            stdout = "$written files written",
            stderr = if (failed > 0) "$failed files failed" else "",
            durationMs = elapsed
        )
    }

    /**
     * Send a RUN_COMMAND intent to Termux.
     */
    private fun sendTermuxIntent(
        command: String,
        args: Array<String> = emptyArray(),
        workDir: String = TERMUX_HOME,
        background: Boolean = true,
        resultDir: String? = null,
        resultBasename: String? = null
    ) {
        val intent = Intent(RUN_COMMAND_ACTION).apply {
            setClassName(TERMUX_PACKAGE, RUN_COMMAND_SERVICE)
            putExtra(EXTRA_COMMAND, command)
            // The arguments extra is set only when there are arguments.
            if (args.isNotEmpty()) putExtra(EXTRA_ARGUMENTS, args)
            putExtra(EXTRA_WORKDIR, workDir)
            putExtra(EXTRA_BACKGROUND, background)
            putExtra(EXTRA_SESSION_ACTION, SESSION_ACTION_BACKGROUND)

            if (resultDir != null) {
                putExtra(EXTRA_RESULT_DIRECTORY, resultDir)
                // Results go to separate files named from the basename. runCommand polls for
                // _stdout, _stderr and _exit_code.
                putExtra(EXTRA_RESULT_SINGLE_FILE, false)
                if (resultBasename != null) {
                    putExtra(EXTRA_RESULT_FILE_BASENAME, resultBasename)
                }
                putExtra(EXTRA_RESULT_FILE_OUTPUT_FORMAT, "stdout")
                putExtra(EXTRA_RESULT_FILE_ERROR_FORMAT, "stderr")
            }
        }

        // Exceptions are rethrown so that runCommand's catch turns them into a -1 result.
        try {
            context.startService(intent)
        } catch (e: SecurityException) {
            Log.e(TAG, "Permission denied for Termux RUN_COMMAND. " +
                "Ensure com.termux.permission.RUN_COMMAND is granted and allow-external-apps=true is set in ~/.termux/termux.properties", e)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start Termux command", e)
            throw e
        }
    }

    /**
     * File.delete returns false rather than throwing for a missing file, so cleanup after a
     * partial or absent result is harmless.
     */
    private fun cleanupResultFiles(resultBasename: String) {
        try {
            File("$RESULT_DIR/${resultBasename}_stdout").delete()
            File("$RESULT_DIR/${resultBasename}_stderr").delete()
            File("$RESULT_DIR/${resultBasename}_exit_code").delete()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to clean up result files for $resultBasename", e)
        }
    }

    /**
     * Compute SHA-256 hash of a file.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun sha256File(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { fis ->
            val buf = ByteArray(8192)
            var n: Int
            // read returns -1 at end of file, and only the first n bytes of buf are hashed.
            while (fis.read(buf).also { n = it } != -1) {
                digest.update(buf, 0, n)
            }
        }
        // Each byte becomes two lowercase hex digits, so the 32-byte digest yields 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
