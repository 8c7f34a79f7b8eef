/*
 * Builds small Android apps on the device: it installs a toolchain, creates projects from asset
 * templates, and turns a project's Kotlin sources and resources into a signed debug APK that it
 * can open in the package installer. setup() must succeed before build(), because compiling and
 * DEX conversion start child JVMs from the downloaded compiler and the asset-provided d8 jar under
 * the tools directory. build() runs compile, DEX, resource processing, packaging and v1 signing in
 * that order. Each step writes into one shared scratch directory that build() wipes first, and the
 * pipeline stops at the first failed step. Signing uses a PKCS12 keystore kept in app storage,
 * plus hand-built DER for the fallback certificate and the PKCS#7 signature block.
 */
package team.starlight.tipperbridge

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.cert.X509Certificate
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.security.auth.x500.X500Principal
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds only the Context. Every path is derived from filesDir or cacheDir on each call, so
 * instances keep no build state of their own, and every instance works in the same directories.
 */
class BuildEngine(private val context: Context) {

    companion object {
        private const val TAG = "BuildEngine"
        /**
         * Feeds both the download URL and the "kotlinc-<version>" label that setup records in its
         * installed list.
         */
        const val KOTLINC_VERSION = "2.0.21"
        /**
         * Built by string templates at compile time. The archive is unpacked relative to the tools
         * directory, so its entry layout decides whether the jar ends up at the kotlinc/lib path
         * that getKotlincJar checks.
         */
        const val KOTLINC_URL =
            "https://github.com/JetBrains/kotlin/releases/download/v$KOTLINC_VERSION/kotlin-compiler-$KOTLINC_VERSION.zip"
        /**
         * Because the name ends in ".jar", extractAsset does not mark the copied file executable;
         * it is run through "java -cp" instead.
         */
        const val D8_JAR_ASSET = "d8.jar"
        /**
         * Both placeholders are replaced literally in template text by createProject, with the raw
         * package name and project name.
         */
        const val PLACEHOLDER_PACKAGE = "{{PACKAGE_NAME}}"
        const val PLACEHOLDER_APP_NAME = "{{APP_NAME}}"
        /**
         * Passed to the child java process, so it limits the compiler's heap, not this app's.
         */
        private const val KOTLINC_HEAP = "-Xmx512m"
        private const val D8_HEAP = "-Xmx512m"
        /**
         * Each limit applies to a single process run. The aapt2 limit covers each per-file compile
         * and the link separately, so a resource step with many files can take far longer than 30
         * seconds in total.
         */
        private const val COMPILE_TIMEOUT_MS = 120_000L
        private const val DEX_TIMEOUT_MS = 60_000L
        private const val AAPT2_TIMEOUT_MS = 30_000L
        /**
         * Also used as the chunk size when computeSha256 streams the finished APK.
         */
        private const val DOWNLOAD_BUFFER = 8192

        // DER object identifiers: sha256WithRSAEncryption, rsaEncryption, SHA-256, PKCS#7 data and signedData
        private val SHA256_WITH_RSA_OID = byteArrayOf(0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 0x01, 0x01, 0x0B)
        private val RSA_OID = byteArrayOf(0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 0x01, 0x01, 0x01)
        private val SHA256_OID = byteArrayOf(0x60, 0x86.toByte(), 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01)
        private val PKCS7_DATA_OID = byteArrayOf(0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 0x01, 0x07, 0x01)
        private val PKCS7_SIGNED_DATA_OID = byteArrayOf(0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 0x01, 0x07, 0x02)

        /** Root directory for all build tools */
        fun getToolsDir(ctx: Context): File = File(ctx.filesDir, "build-tools")

        /** Root directory for all user projects */
        fun getProjectsDir(ctx: Context): File = File(ctx.filesDir, "projects")

        /** Build output scratch space */
        fun getBuildDir(ctx: Context): File = File(ctx.cacheDir, "build-output")
    }

    // =====================================================================
    // Public API — Lifecycle
    // =====================================================================

    /**
     * Check if the build toolchain is ready (kotlinc + d8 present).
     */
    suspend fun isReady(): Boolean = withContext(Dispatchers.IO) {
        // Only the presence of the files is checked. aapt2 and the framework jar are optional, and
        // a truncated jar still counts as ready.
        getKotlincJar().exists() && getD8Jar().exists()
    }

    /**
     * Download the Kotlin compiler and copy the d8 DEX compiler from assets.
     * Idempotent — skips tools that already exist.
     */
    suspend fun setup(onProgress: (String) -> Unit = {}): EngineSetupResult =
        withContext(Dispatchers.IO) {
            // Labels are added in the order the tools are verified. The catch branch also returns
            // this list, so a caller can see what finished before a failure.
            val installed = mutableListOf<String>()
            try {
                // 1. Ensure directory structure exists
                getToolsDir(context).mkdirs()
                // mkdirs results are ignored; if creation really fails, later file writes throw
                // and the catch below reports it.
                getProjectsDir(context).mkdirs()
                getBuildDir(context).mkdirs()
                onProgress("Created build directories")

                // 2. Download Kotlin compiler if missing
                val kotlincJar = getKotlincJar()
                if (!kotlincJar.exists()) {
                    onProgress("Downloading Kotlin compiler v$KOTLINC_VERSION (~50MB)...")
                    downloadAndExtractKotlinc(onProgress)
                    // Re-checked because the download can finish without the jar appearing at the
                    // expected path, for example if the archive layout differs; thrown errors go
                    // to the catch instead.
                    if (!kotlincJar.exists()) {
                        return@withContext EngineSetupResult(
                            false,
                            "Failed to download Kotlin compiler"
                        )
                    }
                    // The same label is recorded whether the compiler was just installed or was
                    // already present.
                    installed.add("kotlinc-$KOTLINC_VERSION")
                    onProgress("Kotlin compiler ready")
                } else {
                    onProgress("Kotlin compiler already installed")
                    installed.add("kotlinc-$KOTLINC_VERSION")
                }

                // 3. Extract d8 from assets if missing
                val d8Jar = getD8Jar()
                if (!d8Jar.exists()) {
                    onProgress("Extracting d8 (DEX compiler)...")
                    extractAsset(D8_JAR_ASSET, d8Jar)
                    // A missing asset makes extractAsset throw, which the outer catch turns into a
                    // failed result; this check covers a copy that left no file.
                    if (!d8Jar.exists()) {
                        return@withContext EngineSetupResult(
                            false,
                            "Failed to extract d8.jar from assets"
                        )
                    }
                    installed.add("d8")
                    onProgress("d8 ready")
                } else {
                    onProgress("d8 already installed")
                    installed.add("d8")
                }

                // 4. Check aapt2 availability
                val aapt2 = findAapt2()
                // Absence is not an error: processResources later falls back to plain ZIP
                // packaging when findAapt2 returns null.
                if (aapt2 != null) {
                    installed.add("aapt2")
                    onProgress("aapt2 found at ${aapt2.absolutePath}")
                } else {
                    onProgress("aapt2 not found — will use manual resource packaging")
                }

                // 5. Verify the Android framework classpath is reachable
                val cp = getAndroidClasspath()
                // Only warns, since getAndroidClasspath falls back to this app's own APK path,
                // which normally exists, so this branch is rarely taken.
                if (File(cp).exists()) {
                    installed.add("android-framework")
                    onProgress("Android framework classpath: $cp")
                } else {
                    onProgress("WARNING: Android framework JAR not found at $cp — compilation may fail")
                }

                onProgress("Setup complete: ${installed.joinToString(", ")}")
                EngineSetupResult(true, "Build engine ready", installed)
            } catch (e: Exception) {
                // Catches every Exception, including the one rethrown by
                // downloadAndExtractKotlinc, so setup reports failures through its result instead
                // of throwing.
                Log.e(TAG, "Setup failed", e)
                EngineSetupResult(false, "Setup failed: ${e.message}", installed)
            }
        }

    // =====================================================================
    // Public API — Projects
    // =====================================================================

    /**
     * Create a new project from the "basic" template.
     *
     * @throws IllegalStateException if a project with the same name already exists
     */
    fun createProject(name: String, packageName: String): ProjectInfo {
        // The name is used directly as a path segment, so a name containing '/' creates nested
        // directories below the projects root.
        val projectDir = File(getProjectsDir(context), name)
        if (projectDir.exists()) {
            throw IllegalStateException("Project '$name' already exists at ${projectDir.absolutePath}")
        }

        // Build directory structure
        val packagePath = packageName.replace('.', '/')
        val srcDir = File(projectDir, "src/main/java/$packagePath")
        val resValuesDir = File(projectDir, "src/main/res/values")
        srcDir.mkdirs()
        resValuesDir.mkdirs()

        // Template files
        val templates = mapOf(
            "templates/basic/AndroidManifest.xml" to File(projectDir, "src/main/AndroidManifest.xml"),
            "templates/basic/MainActivity.kt" to File(srcDir, "MainActivity.kt")
        )

        // A failure here throws, but the directories and any files already written stay behind. A
        // retry with the same name then hits the exists check until deleteProject removes them.
        for ((assetPath, destFile) in templates) {
            try {
                // Substitution is literal and unescaped. The strings.xml app_name written below is
                // escaped instead, with & replaced before < and >, so "A&B<1>" becomes
                // "A&amp;B&lt;1&gt;" without double-escaping.
                val content = context.assets.open(assetPath).bufferedReader().readText()
                    .replace(PLACEHOLDER_PACKAGE, packageName)
                    .replace(PLACEHOLDER_APP_NAME, name)
                destFile.writeText(content)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to copy template $assetPath", e)
                throw RuntimeException("Failed to create project template: ${e.message}")
            }
        }

        // Strings resource
        File(resValuesDir, "strings.xml").writeText("""
            <?xml version="1.0" encoding="utf-8"?>
            <resources>
                <string name="app_name">${name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")}</string>
            </resources>
        """.trimIndent())

        // Theme resource
        File(resValuesDir, "themes.xml").writeText("""
            <?xml version="1.0" encoding="utf-8"?>
            <resources>
                <style name="Theme.App" parent="@android:style/Theme.Material.Light.NoActionBar" />
            </resources>
        """.trimIndent())

        // Config
        val config = JSONObject().apply {
            put("name", name)
            put("packageName", packageName)
            // minSdk 26 matches the "--min-api 26" hard-coded in dexify. build() does not read
            // these values back; only listProjects reads name, packageName and createdAt from this
            // file.
            put("minSdk", 26)
            put("targetSdk", 34)
            put("versionCode", 1)
            put("versionName", "1.0.0")
            // This timestamp and the createdAt in the returned ProjectInfo come from separate
            // clock reads and can differ by a few milliseconds; listProjects reports the stored
            // one.
            put("createdAt", System.currentTimeMillis())
        }
        // The presence of this file is what marks a directory as a project for listProjects. It is
        // written last, so a project whose template copy failed is not listed.
        File(projectDir, "build-config.json").writeText(config.toString(2))

        Log.i(TAG, "Created project '$name' at ${projectDir.absolutePath}")
        return ProjectInfo(
            name = name,
            packageName = packageName,
            projectDir = projectDir,
            createdAt = System.currentTimeMillis()
        )
    }

    /**
     * List all projects in the projects directory.
     */
    fun listProjects(): List<ProjectInfo> {
        val projectsDir = getProjectsDir(context)
        if (!projectsDir.exists()) return emptyList()

        return projectsDir.listFiles()
            ?.filter { it.isDirectory && File(it, "build-config.json").exists() }
            ?.map { dir ->
                val config = JSONObject(File(dir, "build-config.json").readText())
                ProjectInfo(
                    name = config.optString("name", dir.name),
                    packageName = config.optString("packageName", "com.example.${dir.name}"),
                    projectDir = dir,
                    createdAt = config.optLong("createdAt", dir.lastModified())
                )
            }
            ?.sortedByDescending { it.createdAt }
            ?: emptyList()
    }

    fun deleteProject(name: String): Boolean {
        // deleteRecursively returns false if any file could not be removed, which can leave part
        // of the tree in place.
        val projectDir = File(getProjectsDir(context), name)
        if (!projectDir.exists()) return false
        return projectDir.deleteRecursively()
    }

    // =====================================================================
    // Public API — Build Pipeline
    // =====================================================================

    /**
     * Full build pipeline: compile Kotlin → DEX → package resources → sign APK.
     */
    suspend fun build(
        projectDir: File,
        onProgress: (BuildProgress) -> Unit = {}
    ): EngineBuildResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val buildDir = getBuildDir(context)

        // Clean previous build
        buildDir.deleteRecursively()
        // The scratch directory is wiped and recreated on every build so stale classes, .flat
        // files or DEX output cannot leak into the APK. Since every build shares this one
        // directory, two builds must not run at the same time.
        buildDir.mkdirs()

        try {
            // --- Step 1: Compile Kotlin sources ---
            onProgress(BuildProgress("compile", "Compiling Kotlin sources...", 0.1f))
            val classesDir = File(buildDir, "classes")
            classesDir.mkdirs()

            // The classpath string may name a file that does not exist; compileKotlin then leaves
            // out the -classpath option.
            val compileResult = compileKotlin(
                sourceDir = File(projectDir, "src/main/java"),
                outputDir = classesDir,
                classpath = getAndroidClasspath()
            )
            // Each failed step returns its own error list with the elapsed time and no APK path;
            // later steps do not run.
            if (!compileResult.success) {
                return@withContext EngineBuildResult(
                    success = false,
                    buildTimeMs = System.currentTimeMillis() - startTime,
                    errorMessages = compileResult.errors
                )
            }
            // Fractions rise monotonically from 0.1 to 1.0 across the five steps, so a progress
            // bar never moves backwards within one build.
            onProgress(BuildProgress("compile", "Kotlin compilation complete", 0.3f))

            // --- Step 2: Convert to DEX ---
            onProgress(BuildProgress("dex", "Converting to DEX bytecode...", 0.35f))
            // d8 writes classes.dex into the root of the build directory, which is the file picked
            // up on the next lines.
            val dexResult = dexify(classesDir, buildDir)
            if (!dexResult.success) {
                return@withContext EngineBuildResult(
                    success = false,
                    buildTimeMs = System.currentTimeMillis() - startTime,
                    errorMessages = dexResult.errors
                )
            }
            // Its existence is not checked here; packageApk simply leaves out the DEX entry if the
            // file is absent.
            val dexFile = File(buildDir, "classes.dex")
            onProgress(BuildProgress("dex", "DEX conversion complete", 0.5f))

            // --- Step 3: Package resources ---
            onProgress(BuildProgress("resources", "Processing resources...", 0.55f))
            val resDir = File(projectDir, "src/main/res")
            val manifestFile = File(projectDir, "src/main/AndroidManifest.xml")
            val resourcesApk = File(buildDir, "resources.ap_")

            // Produces resources.ap_, either linked by aapt2 or a plain ZIP of the manifest and
            // res/ files.
            val resResult = processResources(resDir, manifestFile, resourcesApk)
            if (!resResult.success) {
                return@withContext EngineBuildResult(
                    success = false,
                    buildTimeMs = System.currentTimeMillis() - startTime,
                    errorMessages = resResult.errors
                )
            }
            onProgress(BuildProgress("resources", "Resources processed", 0.65f))

            // --- Step 4: Package APK ---
            onProgress(BuildProgress("package", "Packaging APK...", 0.7f))
            val unsignedApk = File(buildDir, "app-unsigned.apk")
            // Packaging and signing throw on I/O or key errors instead of returning a result; the
            // catch below converts that into a failed build.
            packageApk(resourcesApk, dexFile, manifestFile, unsignedApk)
            onProgress(BuildProgress("package", "APK packaged", 0.8f))

            // --- Step 5: Sign APK ---
            onProgress(BuildProgress("sign", "Signing APK...", 0.85f))
            val signedApk = File(buildDir, "app-debug.apk")
            // Writes a new file, leaving app-unsigned.apk in the build directory until the next
            // wipe.
            signApk(unsignedApk, signedApk)
            onProgress(BuildProgress("sign", "APK signed", 0.95f))

            // --- Done ---
            val sha256 = computeSha256(signedApk)
            val totalTime = System.currentTimeMillis() - startTime
            // Seconds use integer division, so 2,500 ms is shown as "2s".
            onProgress(BuildProgress("done", "Build complete! (${totalTime / 1000}s)", 1.0f))

            Log.i(TAG, "Build complete: ${signedApk.absolutePath} " +
                    "(${signedApk.length()} bytes, $totalTime ms)")

            // The APK stays in the cache build directory, so the next build() call deletes it.
            EngineBuildResult(
                success = true,
                apkPath = signedApk.absolutePath,
                apkSize = signedApk.length(),
                sha256 = sha256,
                buildTimeMs = totalTime
            )
        } catch (e: Exception) {
            // Any exception from packaging, signing or hashing ends up here with its message, or a
            // generic text if the message is null.
            Log.e(TAG, "Build failed", e)
            EngineBuildResult(
                success = false,
                buildTimeMs = System.currentTimeMillis() - startTime,
                errorMessages = listOf(e.message ?: "Unknown build error")
            )
        }
    }

    // =====================================================================
    // Public API — Installation
    // =====================================================================

    /**
     * Install an APK using a FileProvider intent.
     */
    fun installApk(apkPath: String) {
        val apkFile = File(apkPath)
        // require throws IllegalArgumentException before any intent is built if the file is
        // missing.
        require(apkFile.exists()) { "APK not found: $apkPath" }

        // The authority must belong to a FileProvider declared for this package whose configured
        // paths include the APK's directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK is needed because the context may not be an Activity, and the read grant
            // lets the installer open the content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        context.startActivity(intent)
    }

    // =====================================================================
    // Paths
    // =====================================================================

    private fun getKotlincJar(): File =
        File(getToolsDir(context), "kotlinc/lib/kotlin-compiler.jar")

    /**
     * d8 sits at the tools root, while the compiler lives under the extracted kotlinc tree.
     */
    private fun getD8Jar(): File =
        File(getToolsDir(context), "d8.jar")

    /**
     * Path to the Android framework JAR for use as a classpath.
     * Prefers framework.jar if accessible, falls back to app's own APK.
     */
    private fun getAndroidClasspath(): String {
        // Checked in list order; the first path that exists is used for both kotlinc's -classpath
        // and aapt2's -I.
        val candidates = listOf(
            "/system/framework/framework.jar",
            "/system/framework/android.jar",
            "/system/framework/boot-framework.jar"
        )
        for (path in candidates) {
            if (File(path).exists()) return path
        }
        // Fallback: use the app's own APK as a classpath entry
        return context.applicationInfo.sourceDir
    }

    /**
     * Locate aapt2 binary. Checks common locations; returns null if not found.
     */
    private fun findAapt2(): File? {
        // Check bundled in tools dir
        val bundled = File(getToolsDir(context), "aapt2")
        // Requires both existence and execute permission, so a bundled file without the execute
        // bit is skipped in favour of the system locations.
        if (bundled.exists() && bundled.canExecute()) return bundled

        // Check Android SDK location (if available on device)
        val sdkPaths = listOf(
            "/data/local/tmp/aapt2",
            "/system/bin/aapt2"
        )
        // Same rule for the fixed paths: the first existing, executable file wins, otherwise null.
        for (path in sdkPaths) {
            val f = File(path)
            if (f.exists() && f.canExecute()) return f
        }
        return null
    }

    // =====================================================================
    // Internal — Compilation Steps
    // =====================================================================

    /**
     * Run K2JVMCompiler on the source files in [sourceDir].
     */
    private suspend fun compileKotlin(
        sourceDir: File,
        outputDir: File,
        classpath: String
    ): EngineStepResult {
        // Walks the whole source tree recursively, so .kt files in any subpackage directory are
        // compiled together in one invocation.
        val ktFiles = sourceDir.walkTopDown()
            .filter { it.extension == "kt" }
            .map { it.absolutePath }
            .toList()
        if (ktFiles.isEmpty()) {
            return EngineStepResult(false, listOf("No .kt source files found in ${sourceDir.absolutePath}"))
        }

        Log.d(TAG, "Compiling ${ktFiles.size} Kotlin file(s)")

        val kotlincJar = getKotlincJar()
        // Checked again because build() can be called without setup() having succeeded.
        if (!kotlincJar.exists()) {
            return EngineStepResult(false, listOf("Kotlin compiler not found. Run setup() first."))
        }

        // Build the full classpath including all kotlinc lib JARs
        val kotlincLibDir = kotlincJar.parentFile
        // Every jar in the compiler's lib directory joins the classpath, e.g. a.jar and b.jar
        // become "/…/a.jar:/…/b.jar" with Android's ':' separator. Only if listFiles returns null
        // does the single compiler jar stand in.
        val kotlincClasspath = kotlincLibDir.listFiles()
            ?.filter { it.extension == "jar" }
            ?.joinToString(File.pathSeparator) { it.absolutePath }
            ?: kotlincJar.absolutePath

        // Runs the compiler main class in a child "java" process. -no-stdlib and -no-reflect stop
        // kotlinc from adding its own runtime jars, so sources see only the framework classpath
        // added below.
        val cmd = mutableListOf(
            "java",
            KOTLINC_HEAP,
            "-cp", kotlincClasspath,
            "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
            "-d", outputDir.absolutePath,
            "-jvm-target", "1.8",
            "-no-reflect",
            "-no-stdlib"
        )

        // Add Android framework classpath if available
        if (File(classpath).exists()) {
            cmd.add("-classpath")
            cmd.add(classpath)
        }

        // Source paths go last as free arguments, after all options.
        cmd.addAll(ktFiles)
        return runProcessStep(context, "kotlinc", cmd, COMPILE_TIMEOUT_MS)
    }

    /**
     * Run d8 to convert compiled .class files to classes.dex.
     */
    private suspend fun dexify(classesDir: File, outputDir: File): EngineStepResult {
        val d8Jar = getD8Jar()
        if (!d8Jar.exists()) {
            return EngineStepResult(false, listOf("d8.jar not found. Run setup() first."))
        }

        // Collect all .class files
        val classFiles = classesDir.walkTopDown()
            .filter { it.extension == "class" }
            .map { it.absolutePath }
            .toList()
        // Compilation can succeed yet leave this directory empty; failing here keeps d8 from being
        // started with no inputs.
        if (classFiles.isEmpty()) {
            return EngineStepResult(false, listOf("No .class files produced by compilation"))
        }

        Log.d(TAG, "DEXing ${classFiles.size} class file(s)")

        // --no-desugaring leaves Java 8 language constructs in the bytecode as they are, relying
        // on the min API of 26 given alongside it.
        val cmd = mutableListOf(
            "java",
            D8_HEAP,
            "-cp", d8Jar.absolutePath,
            "com.android.tools.r8.D8",
            "--output", outputDir.absolutePath,
            "--min-api", "26",
            "--no-desugaring"
        )
        cmd.addAll(classFiles)

        return runProcessStep(context, "d8", cmd, DEX_TIMEOUT_MS)
    }

    /**
     * Process Android resources: compile res/ → merge with manifest.
     */
    private suspend fun processResources(
        resDir: File,
        manifestFile: File,
        outputApk: File
    ): EngineStepResult {
        // aapt2 is looked up again on each build, so installing or removing it changes the path
        // taken without rerunning setup.
        val aapt2 = findAapt2()
        return if (aapt2 != null) {
            processResourcesWithAapt2(aapt2, resDir, manifestFile, outputApk)
        } else {
            // Fallback: manual ZIP packaging (no binary XML compilation)
            processResourcesManual(resDir, manifestFile, outputApk)
        }
    }

    /**
     * Use aapt2 compile + link to produce an APK with resources.
     */
    private suspend fun processResourcesWithAapt2(
        aapt2: File,
        resDir: File,
        manifestFile: File,
        outputApk: File
    ): EngineStepResult {
        val buildDir = getBuildDir(context)
        val compiledResDir = File(buildDir, "compiled-res")
        // Lives inside the build directory, which build() wipes first, so the link step only sees
        // .flat files from this run.
        compiledResDir.mkdirs()

        // Step A: aapt2 compile — compile each resource file
        val resFiles = resDir.walkTopDown().filter { it.isFile }.toList()
        // One aapt2 compile process per resource file; the first failure is returned at once and
        // the remaining files are not compiled.
        for (resFile in resFiles) {
            val compileCmd = listOf(
                aapt2.absolutePath,
                "compile",
                "-o", compiledResDir.absolutePath,
                resFile.absolutePath
            )
            val result = runProcessStep(context, "aapt2-compile", compileCmd, AAPT2_TIMEOUT_MS)
            if (!result.success) return result
        }

        // Step B: aapt2 link — link compiled resources into a single APK
        val flatFiles = compiledResDir.listFiles()?.map { it.absolutePath } ?: emptyList()
        // Every file now in compiled-res is passed to link, and -I points at the same framework
        // jar or APK fallback used for compiling.
        val linkCmd = mutableListOf(
            aapt2.absolutePath,
            "link",
            "-o", outputApk.absolutePath,
            "-I", getAndroidClasspath(),
            "--manifest", manifestFile.absolutePath,
            "--auto-add-overlay"
        )
        linkCmd.addAll(flatFiles)

        return runProcessStep(context, "aapt2-link", linkCmd, AAPT2_TIMEOUT_MS)
    }

    /**
     * Fallback: create APK by zipping AndroidManifest.xml and res/ directly.
     * The manifest is stored as-is (not binary XML).
     */
    private fun processResourcesManual(
        resDir: File,
        manifestFile: File,
        outputApk: File
    ): EngineStepResult {
        try {
            // Overwrites any existing output. The manifest and resource XML are stored as text,
            // since no binary XML compilation happens on this path.
            ZipOutputStream(FileOutputStream(outputApk)).use { zos ->
                // Manifest
                if (manifestFile.exists()) {
                    zos.putNextEntry(ZipEntry("AndroidManifest.xml"))
                    manifestFile.inputStream().use { it.copyTo(zos) }
                    zos.closeEntry()
                }
                // Resources
                if (resDir.exists()) {
                    // Entry names keep the path below res/ with '/' separators, e.g.
                    // values/strings.xml becomes "res/values/strings.xml".
                    resDir.walkTopDown()
                        .filter { it.isFile }
                        .forEach { file ->
                            val relPath = file.relativeTo(resDir).path.replace('\\', '/')
                            val entryName = "res/$relPath"
                            zos.putNextEntry(ZipEntry(entryName))
                            file.inputStream().use { it.copyTo(zos) }
                            zos.closeEntry()
                        }
                }
            }
            return EngineStepResult(true)
        } catch (e: Exception) {
            // A partly written output file may remain; only the message is reported.
            return EngineStepResult(false, listOf("Manual resource packaging failed: ${e.message}"))
        }
    }

    // =====================================================================
    // Internal — APK Packaging & Signing
    // =====================================================================

    /**
     * Combine resources + DEX into a single unsigned APK.
     */
    private fun packageApk(
        resourcesApk: File,
        dexFile: File,
        manifestFile: File,
        outputApk: File
    ) {
        // Copies entry bytes under fresh ZipEntry objects built from the name alone, so the source
        // entries' compression method and timestamps are not carried over.
        ZipOutputStream(FileOutputStream(outputApk)).use { zos ->
            // Start from resources APK (which includes manifest + res)
            if (resourcesApk.exists() && resourcesApk.length() > 0) {
                ZipFile(resourcesApk).use { zf ->
                    for (entry in zf.entries()) {
                        zos.putNextEntry(ZipEntry(entry.name))
                        zf.getInputStream(entry).use { it.copyTo(zos) }
                        zos.closeEntry()
                    }
                }
            } else {
                // No resources — include manifest directly
                if (manifestFile.exists()) {
                    // Reached when resource processing produced an empty or missing archive; the
                    // manifest is then added as plain text.
                    zos.putNextEntry(ZipEntry("AndroidManifest.xml"))
                    manifestFile.inputStream().use { it.copyTo(zos) }
                    zos.closeEntry()
                }
            }

            // DEX
            if (dexFile.exists()) {
                // Appended after the resource entries. A resources archive that already held
                // classes.dex would make ZipOutputStream throw a duplicate-entry ZipException.
                zos.putNextEntry(ZipEntry("classes.dex"))
                dexFile.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    /**
     * Sign an APK with the v1 JAR signing scheme.
     * Uses a debug keystore auto-generated on first use.
     */
    private fun signApk(unsignedApk: File, signedApk: File) {
        // The alias and password must match those that getOrCreateDebugKeystore stores the key
        // under, or getKey fails.
        val keyStore = getOrCreateDebugKeystore()
        val alias = "debug"
        val password = "android".toCharArray()
        val privateKey = keyStore.getKey(alias, password) as PrivateKey
        // Only the first certificate of the chain is used; it is the self-signed certificate
        // stored with the key.
        val cert = keyStore.getCertificateChain(alias)[0] as X509Certificate

        // Read all entries from unsigned APK; they are rewritten into a fresh APK
        val entriesToSign = mutableListOf<ApkEntry>()
        // Existing META-INF/ entries are dropped so only the signature files written below exist.
        // Every other entry body is held in memory at once for hashing and rewriting.
        ZipFile(unsignedApk).use { zf ->
            for (entry in zf.entries()) {
                if (!entry.name.startsWith("META-INF/")) {
                    entriesToSign.add(ApkEntry(entry.name, zf.getInputStream(entry).readBytes()))
                }
            }
        }

        // Build manifest
        val manifest = StringBuilder()
        // CRLF line endings and the blank line after the main attributes matter, because the
        // CERT.SF section digests below are computed over these exact bytes.
        manifest.append("Manifest-Version: 1.0\r\n")
        manifest.append("Created-By: BuildEngine (Tipper Bridge)\r\n")
        manifest.append("\r\n")

        val digests = mutableMapOf<String, String>()
        // Each entry gets a section with its name and the Base64 SHA-256 of its contents, followed
        // by a blank line.
        for (entry in entriesToSign) {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(entry.data)
            val b64 = Base64.encodeToString(digest, Base64.NO_WRAP)
            digests[entry.name] = b64
            manifest.append("Name: ${entry.name}\r\n")
            manifest.append("SHA-256-Digest: $b64\r\n")
            manifest.append("\r\n")
        }

        val manifestBytes = manifest.toString().toByteArray(Charsets.UTF_8)

        // CERT.SF — contains hash of MANIFEST.MF
        val sf = StringBuilder()
        sf.append("Signature-Version: 1.0\r\n")
        // Digest of the complete manifest bytes that are later written as META-INF/MANIFEST.MF.
        val sfManifestDigest = MessageDigest.getInstance("SHA-256")
            .digest(manifestBytes)
        sf.append("SHA-256-Digest-Manifest: ${Base64.encodeToString(sfManifestDigest, Base64.NO_WRAP)}\r\n")
        sf.append("Created-By: BuildEngine (Tipper Bridge)\r\n")
        sf.append("\r\n")

        // One CERT.SF section per manifest section, digesting the section including its blank line
        val sections = manifest.toString().split("\r\n\r\n").filter { it.contains("Name:") }
        // Splitting on the blank-line separator yields the main section, which the "Name:" filter
        // removes, then one chunk per entry. Appending CRLF CRLF restores each section's exact
        // bytes, e.g. "Name: classes.dex\r\nSHA-256-Digest: …\r\n\r\n".
        for (section in sections) {
            val sectionWithTerminator = section + "\r\n\r\n"
            val sectionDigest = MessageDigest.getInstance("SHA-256")
                .digest(sectionWithTerminator.toByteArray(Charsets.UTF_8))
            val sectionB64 = Base64.encodeToString(sectionDigest, Base64.NO_WRAP)
            // '.' does not match line terminators, so the captured name stops before the CR that
            // ends the line.
            val nameMatch = Regex("Name: (.+)").find(section)
            if (nameMatch != null) {
                sf.append("Name: ${nameMatch.groupValues[1]}\r\n")
                sf.append("SHA-256-Digest: $sectionB64\r\n")
                sf.append("\r\n")
            }
        }

        val sfBytes = sf.toString().toByteArray(Charsets.UTF_8)

        // Sign CERT.SF → CERT.RSA
        val sig = Signature.getInstance("SHA256withRSA")
        sig.initSign(privateKey)
        sig.update(sfBytes)
        // The signature covers sfBytes exactly as they are written to CERT.SF, so the two must not
        // diverge.
        val signatureBytes = sig.sign()

        // Write signed APK as standard JAR (APK)
        JarOutputStream(FileOutputStream(signedApk)).use { jos ->
            // META-INF/MANIFEST.MF
            jos.putNextEntry(JarEntry("META-INF/MANIFEST.MF"))
            // Signature files are written before the content entries; content entries keep their
            // order from the unsigned APK.
            jos.write(manifestBytes)
            jos.closeEntry()

            // META-INF/CERT.SF
            jos.putNextEntry(JarEntry("META-INF/CERT.SF"))
            jos.write(sfBytes)
            jos.closeEntry()

            // META-INF/CERT.RSA — PKCS#7 SignedData with the certificate and the signature
            jos.putNextEntry(JarEntry("META-INF/CERT.RSA"))
            // The block embeds the certificate so verifiers can check the signature without any
            // other key source.
            writePkcs7Block(jos, cert, signatureBytes)
            jos.closeEntry()

            // All other entries
            for (entry in entriesToSign) {
                jos.putNextEntry(JarEntry(entry.name))
                jos.write(entry.data)
                jos.closeEntry()
            }
        }
    }

    private fun writePkcs7Block(
        out: OutputStream,
        cert: X509Certificate,
        signature: ByteArray
    ) {
        // PKCS#7 SignedData (RFC 2315) over the detached CERT.SF: one SHA-256 digest algorithm,
        // the certificate, and one SignerInfo without authenticated attributes.
        val sha256 = derSequence(derOid(SHA256_OID) + derNull())
        // SignerInfo fields in order: version 1, issuer name and serial taken from the
        // certificate, the SHA-256 digest algorithm, rsaEncryption with NULL parameters, and the
        // raw signature as an OCTET STRING (tag 0x04).
        val signerInfo = derSequence(
            derInteger(java.math.BigInteger.ONE) +
                derSequence(cert.issuerX500Principal.encoded + derInteger(cert.serialNumber)) +
                sha256 +
                derSequence(derOid(RSA_OID) + derNull()) +
                derTag(0x04, signature)
        )
        // Tag 0x31 is a DER SET. The content info carries only the data OID, so the signed content
        // stays outside the block, and the [0] tag (0xA0) holds the certificate's DER directly.
        val signedData = derSequence(
            derInteger(java.math.BigInteger.ONE) +
                derTag(0x31, sha256) +
                derSequence(derOid(PKCS7_DATA_OID)) +
                derTag(0xA0.toByte(), cert.encoded) +
                derTag(0x31, signerInfo)
        )
        // Outer ContentInfo: the signedData OID followed by the SignedData inside an explicit [0]
        // wrapper.
        out.write(derSequence(derOid(PKCS7_SIGNED_DATA_OID) + derTag(0xA0.toByte(), signedData)))
    }

    // =====================================================================
    // Internal — Debug Keystore Management
    // =====================================================================

    /**
     * Return the debug signing keystore. Auto-generates a self-signed
     * X.509 certificate on first use and persists it to app storage.
     */
    private fun getOrCreateDebugKeystore(): KeyStore {
        // Kept in filesDir, so the same key signs every build across restarts and the cache wipe
        // in build() does not touch it.
        val ksFile = File(context.filesDir, "debug.keystore")
        val ksPassword = "android".toCharArray()
        val alias = "debug"

        // A keystore that fails to load is deleted and regenerated, which changes the signing key.
        // Android rejects updates signed with a different certificate, so apps built before must
        // be uninstalled first.
        if (ksFile.exists()) {
            try {
                val ks = KeyStore.getInstance("PKCS12")
                FileInputStream(ksFile).use { ks.load(it, ksPassword) }
                return ks
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load existing keystore, regenerating", e)
                ksFile.delete()
            }
        }

        Log.i(TAG, "Generating debug keystore")

        // Generate RSA key pair
        val keyGen = KeyPairGenerator.getInstance("RSA")
        keyGen.initialize(2048)
        val keyPair = keyGen.generateKeyPair()

        // Create self-signed X.509 certificate
        val certDN = X500Principal("CN=BuildEngine Debug, O=Tipper Bridge, C=US")
        val now = System.currentTimeMillis()
        val notBefore = Date(now)
        // 30L keeps the arithmetic in Long: 30*365*24*60*60*1000 = 946,080,000,000 ms, far above
        // Int's 2,147,483,647. Leap days are not counted.
        val notAfter = Date(now + 30L * 365 * 24 * 60 * 60 * 1000) // 30 years

        val cert = generateSelfSignedCert(keyPair, certDN, notBefore, notAfter)

        // Store in PKCS12 keystore
        val ks = KeyStore.getInstance("PKCS12")
        // Loading from null creates an empty keystore in memory before the entry is added.
        ks.load(null, ksPassword)
        // The key entry uses the store password as its own password, which signApk relies on when
        // it calls getKey.
        ks.setKeyEntry(alias, keyPair.private, ksPassword, arrayOf(cert))

        FileOutputStream(ksFile).use { ks.store(it, ksPassword) }
        return ks
    }

    /**
     * Generate a self-signed X.509 certificate via BouncyCastle's
     * X509V3CertificateGenerator, looked up by reflection. Falls back to
     * building a minimal DER certificate if it is unavailable.
     */
    private fun generateSelfSignedCert(
        keyPair: KeyPair,
        dn: X500Principal,
        notBefore: Date,
        notAfter: Date
    ): X509Certificate {
        val sigAlg = "SHA256withRSA"
        return try {
            // Every reflective step sits inside the try, so a missing class, a missing method or
            // an error inside a reflective call all lead to the DER fallback below.
            val x509V3Gen = Class.forName("org.bouncycastle.x509.X509V3CertificateGenerator")
            val gen = x509V3Gen.getDeclaredConstructor().newInstance()
            // Serial number is the current time in milliseconds, which is always a positive value.
            x509V3Gen.getMethod("setSerialNumber", java.math.BigInteger::class.java)
                .invoke(gen, java.math.BigInteger.valueOf(System.currentTimeMillis()))
            x509V3Gen.getMethod("setSubjectDN", X500Principal::class.java).invoke(gen, dn)
            x509V3Gen.getMethod("setIssuerDN", X500Principal::class.java).invoke(gen, dn)
            x509V3Gen.getMethod("setNotBefore", Date::class.java).invoke(gen, notBefore)
            x509V3Gen.getMethod("setNotAfter", Date::class.java).invoke(gen, notAfter)
            x509V3Gen.getMethod("setPublicKey", PublicKey::class.java).invoke(gen, keyPair.public)
            x509V3Gen.getMethod("setSignatureAlgorithm", String::class.java).invoke(gen, sigAlg)
            x509V3Gen.getMethod("generate", PrivateKey::class.java).invoke(gen, keyPair.private) as X509Certificate
        } catch (e: Exception) {
            Log.d(TAG, "BouncyCastle X509V3CertificateGenerator not available, using manual DER")
            buildMinimalSelfSignedCert(keyPair, dn, notBefore, notAfter, sigAlg)
        }
    }

    /**
     * Build a minimal self-signed X.509 certificate manually in DER format.
     * This is the ultimate fallback when no cert generation library is available.
     *
     * Structure:
     *   Certificate ::= SEQUENCE {
     *       tbsCertificate      TBSCertificate,
     *       signatureAlgorithm  AlgorithmIdentifier,
     *       signature           BIT STRING
     *   }
     */
    private fun buildMinimalSelfSignedCert(
        keyPair: KeyPair,
        dn: X500Principal,
        notBefore: Date,
        notAfter: Date,
        sigAlg: String
    ): X509Certificate {
        // Same time-based positive serial as the reflective path, so derInteger needs no sign
        // handling.
        val serialNumber = java.math.BigInteger.valueOf(System.currentTimeMillis())

        // Build TBSCertificate DER
        val tbsDer = buildTbsCertificate(serialNumber, dn, notBefore, notAfter, keyPair.public, sigAlg)

        // Sign TBSCertificate
        val sig = Signature.getInstance(sigAlg)
        // The certificate is self-signed: the new key pair's private key signs its own TBS
        // structure.
        sig.initSign(keyPair.private)
        sig.update(tbsDer)
        val sigBytes = sig.sign()

        // Build full Certificate DER
        val certDer = wrapCertificate(tbsDer, sigAlg, sigBytes)

        // Parse back into X509Certificate
        val cf = java.security.cert.CertificateFactory.getInstance("X.509")
        // Parsing through CertificateFactory checks the hand-built DER; a malformed encoding
        // throws and propagates out of getOrCreateDebugKeystore.
        return cf.generateCertificate(certDer.inputStream()) as X509Certificate
    }

    // --- DER encoding helpers ---

    private fun buildTbsCertificate(
        serialNumber: java.math.BigInteger,
        dn: X500Principal,
        notBefore: Date,
        notAfter: Date,
        publicKey: PublicKey,
        sigAlg: String
    ): ByteArray {
        // Fields are written in TBSCertificate order with no extensions, then wrapped in one outer
        // SEQUENCE.
        val out = ByteArrayOutputStream()
        // Version [0] EXPLICIT — INTEGER 2 (v3)
        out.write(derTag(0xA0.toByte(), derInteger(java.math.BigInteger.valueOf(2))))
        // Serial number
        out.write(derInteger(serialNumber))
        // Signature algorithm identifier
        out.write(derSequence(derOid(SHA256_WITH_RSA_OID) + derNull()))
        // Issuer (same as subject)
        out.write(dn.encoded)
        // Validity
        val validity = derSequence(derUtcTime(notBefore) + derUtcTime(notAfter))
        // Validity is a SEQUENCE of two UTCTime values, notBefore first.
        out.write(validity)
        // Subject
        out.write(dn.encoded)
        // Public key
        out.write(publicKey.encoded) // SubjectPublicKeyInfo is already DER
        return out.toByteArray().let { derSequence(it) }
    }

    /**
     * The algorithm identifier written here repeats the one inside the TBS data; certificate
     * parsers expect the two to agree.
     */
    private fun wrapCertificate(tbsCert: ByteArray, sigAlg: String, signature: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(tbsCert)
        out.write(derSequence(derOid(SHA256_WITH_RSA_OID) + derNull()))
        out.write(derBitString(signature))
        return out.toByteArray().let { derSequence(it) }
    }

    /**
     * Supports single-byte tags only; e.g. tag 0x04 with 3 content bytes encodes as 04 03 followed
     * by the bytes.
     */
    private fun derTag(tag: Byte, content: ByteArray): ByteArray =
        byteArrayOf(tag) + derLength(content.size) + content

    private fun derSequence(content: ByteArray): ByteArray =
        byteArrayOf(0x30) + derLength(content.size) + content

    /**
     * toByteArray gives minimal two's complement, which keeps positive values positive in DER: 200
     * becomes 00 C8, encoded 02 02 00 C8, and ONE becomes 02 01 01.
     */
    private fun derInteger(value: java.math.BigInteger): ByteArray {
        val bytes = value.toByteArray()
        return byteArrayOf(0x02) + derLength(bytes.size) + bytes
    }

    /**
     * Expects the already encoded OID content bytes, such as the constants in the companion, and
     * only adds tag 0x06 and the length.
     */
    private fun derOid(oidBytes: ByteArray): ByteArray =
        byteArrayOf(0x06) + derLength(oidBytes.size) + oidBytes

    private fun derNull(): ByteArray =
        byteArrayOf(0x05, 0x00)

    /**
     * DER BIT STRING: a leading count of unused bits (here zero) goes before the content, so a
     * 256-byte signature gives a 257-byte payload.
     */
    private fun derBitString(content: ByteArray): ByteArray {
        val payload = byteArrayOf(0x00) + content  // unused bits = 0
        return byteArrayOf(0x03) + derLength(payload.size) + payload
    }

    /**
     * A new formatter on each call, since SimpleDateFormat keeps mutable state; the result is 13
     * ASCII characters "YYMMDDHHMMSSZ" under tag 0x17.
     */
    private fun derUtcTime(date: Date): ByteArray {
        val fmt = java.text.SimpleDateFormat("yyMMddHHmmss'Z'")
        // Formatting in UTC makes the trailing 'Z' correct whatever the device's time zone.
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        val str = fmt.format(date)
        val bytes = str.toByteArray(Charsets.US_ASCII)
        return byteArrayOf(0x17) + derLength(bytes.size) + bytes
    }

    /**
     * Short and long DER lengths: 100 → 64; 200 → 81 C8; 300 → 82 01 2C; 70,000 → 83 01 11 70. The
     * last branch writes exactly three length bytes.
     */
    private fun derLength(length: Int): ByteArray = when {
        length < 128 -> byteArrayOf(length.toByte())
        length < 256 -> byteArrayOf(0x81.toByte(), length.toByte())
        length < 65536 -> byteArrayOf(0x82.toByte(), (length shr 8).toByte(), length.toByte())
        else -> byteArrayOf(0x83.toByte(), (length shr 16).toByte(), (length shr 8).toByte(), length.toByte())
    }

    // =====================================================================
    // Internal — Download & Extraction
    // =====================================================================

    /**
     * Download the Kotlin compiler ZIP and extract it into the tools directory.
     */
    private suspend fun downloadAndExtractKotlinc(onProgress: (String) -> Unit) {
        val toolsDir = getToolsDir(context)
        // The archive is downloaded into the tools directory and removed after extraction, whether
        // it succeeds or fails.
        val zipFile = File(toolsDir, "kotlin-compiler.zip")

        try {
            // Download
            val url = URL(KOTLINC_URL)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 30_000
            conn.readTimeout = 60_000
            conn.instanceFollowRedirects = true

            // contentLength is -1 when the server sends no length, in which case no percentage
            // messages are reported.
            val totalBytes = conn.contentLength.toLong()
            var downloaded = 0L

            BufferedInputStream(conn.inputStream).use { input ->
                FileOutputStream(zipFile).use { output ->
                    val buffer = ByteArray(DOWNLOAD_BUFFER)
                    var bytesRead: Int
                    // Reads until -1; each chunk of at most 8,192 bytes is written before counting
                    // it.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloaded += bytesRead
                        if (totalBytes > 0) {
                            // The integer percent is checked after every chunk, so halfway through
                            // a 52,428,800-byte file it reports 50%. Several consecutive chunks
                            // can round to the same multiple of ten, so one percentage may be
                            // reported more than once.
                            val percent = (downloaded * 100 / totalBytes).toInt()
                            if (percent % 10 == 0) {
                                // Megabytes use integer division, so 3,500,000 bytes show as 3 MB.
                                onProgress("Downloading kotlinc: $percent% (${downloaded / 1024 / 1024} MB)")
                            }
                        }
                    }
                }
            }
            conn.disconnect()

            // Extract the ZIP into the tools directory
            onProgress("Extracting kotlinc...")
            // The trailing separator ensures a sibling directory whose name merely begins with the
            // same text fails the prefix test below.
            val toolsRootPath = toolsDir.canonicalPath + File.separator
            ZipInputStream(FileInputStream(zipFile)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    // Entry names are resolved relative to the tools directory, so an entry named
                    // kotlinc/lib/kotlin-compiler.jar lands where getKotlincJar looks.
                    val destFile = File(toolsDir, entry.name)
                    // Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
                    // resolves outside the tools root and aborts extraction with an IOException.
                    if (!destFile.canonicalPath.startsWith(toolsRootPath)) {
                        throw IOException("Zip entry outside target directory: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        destFile.mkdirs()
                    } else {
                        // Parent directories are created on demand because a file entry can come
                        // before its directory entry, or have none at all.
                        destFile.parentFile?.mkdirs()
                        FileOutputStream(destFile).use { fos ->
                            zis.copyTo(fos)
                        }
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }

            zipFile.delete()
            onProgress("kotlinc extracted successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download/extract kotlinc", e)
            // The archive is removed on failure too, but files already extracted stay in place.
            zipFile.delete()
            // Rethrown so setup's catch reports the failure; the kotlinc jar check in setup then
            // never runs.
            throw e
        }
    }

    /**
     * Extract an asset file to a destination file.
     */
    private fun extractAsset(assetName: String, destFile: File) {
        // Creates the destination's parent first, so callers can pass paths in directories that do
        // not exist yet.
        destFile.parentFile?.mkdirs()
        context.assets.open(assetName).use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
        // Only non-jar assets get the execute bit; jars are loaded by a JVM rather than executed.
        if (!assetName.endsWith(".jar")) {
            destFile.setExecutable(true)
        }
    }

    // =====================================================================
    // Internal — Process Execution
    // =====================================================================

    /**
     * Run a command with timeout, capturing both stdout and stderr.
     * Returns an [EngineStepResult] with parsed error messages on failure.
     */
    private suspend fun runProcess(
        cmd: List<String>,
        timeoutMs: Long,
        tag: String
    ): EngineStepResult = withContext(Dispatchers.IO) {
        // Quoting is only for the log line; ProcessBuilder receives the arguments as separate list
        // items.
        val cmdStr = cmd.joinToString(" ") { if (it.contains(" ")) "\"$it\"" else it }
        Log.d(TAG, "[$tag] Running: $cmdStr")

        // stderr is merged into stdout, so a single stream carries compiler diagnostics and
        // ordinary output.
        val process = ProcessBuilder(cmd)
            .redirectErrorStream(true)
            .start()
        // Drained on its own thread while waiting, so a full pipe buffer cannot stall the child.
        var output = ""
        // The daemon thread reads the whole stream into output; being a daemon, it does not keep
        // the process alive if abandoned after a timeout.
        val reader = thread(isDaemon = true) { output = process.inputStream.bufferedReader().readText() }

        try {
            val exited = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)
            if (!exited) {
                // After a timeout the child is killed and the method returns without joining the
                // reader, which finishes once the pipe closes.
                process.destroyForcibly()
                return@withContext EngineStepResult(
                    success = false,
                    errors = listOf("[$tag] Process timed out after ${timeoutMs / 1000}s")
                )
            }

            // Joining waits for the full text and makes the reader thread's assignment to output
            // visible to this thread.
            reader.join()
            val exitValue = process.exitValue()

            if (exitValue != 0) {
                // Keeps up to 10 lines containing error, fatal, exception, failed or cannot, in
                // any case. Output with none of them, such as a lone "Unresolved reference" line,
                // falls back to its first five lines joined into one entry.
                val errors = output.lines()
                    .filter { line ->
                        val lower = line.lowercase()
                        lower.contains("error") ||
                        lower.contains("fatal") ||
                        lower.contains("exception") ||
                        lower.contains("failed") ||
                        lower.contains("cannot")
                    }
                    .take(10)
                    .ifEmpty { listOf(output.lines().take(5).joinToString("\n")) }

                // errors is never empty here, because the fallback always supplies one element.
                Log.e(TAG, "[$tag] Failed (exit $exitValue): ${errors.first()}")
                // The kept lines are folded into a single message, the tag followed by the list's
                // string form, e.g. "[d8] [Error: …, …]".
                return@withContext EngineStepResult(
                    success = false,
                    errors = listOf("[$tag] $errors")
                )
            }

            Log.d(TAG, "[$tag] Succeeded")
            EngineStepResult(true)
        } catch (e: Exception) {
            // Reached for failures such as an interrupted wait; the child is killed before
            // reporting the exception message.
            process.destroyForcibly()
            EngineStepResult(
                success = false,
                errors = listOf("[$tag] ${e.message}")
            )
        }
    }

    // =====================================================================
    // Internal — Utilities
    // =====================================================================

    private fun computeSha256(file: File): String {
        // Streams the file in 8,192-byte chunks, so large APKs are hashed without loading them
        // whole.
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DOWNLOAD_BUFFER)
            var bytesRead: Int
            while (input.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Java's formatter adds 256 to negative bytes under %x, so -1 prints as "ff"; the 32-byte
        // digest becomes 64 lowercase hex characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
