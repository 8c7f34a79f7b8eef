package team.starlight.tipperbridge

import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import team.starlight.tipperbridge.stubs.DesktopStandIn
import team.starlight.tipperbridge.stubs.TermuxStandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TermuxStandIn::class])
class TermuxBridgeTest {
    private val desktop = DesktopStandIn("secret")
    private val project = File(TermuxBridge.TERMUX_HOME, "test-project-${System.nanoTime()}")
    private val bin = "/data/data/com.termux/files/usr/bin"

    @After fun close() {
        stopServices()
        desktop.close()
        project.deleteRecursively()
        File(TermuxBridge.DEFAULT_PROJECT_DIR).deleteRecursively()
        File(TermuxBridge.TERMUX_HOME, ".profile").delete()
        File(TermuxBridge.TERMUX_HOME, "android-sdk").delete()
    }

    /** A gradlew that writes an APK with this content, or fails. */
    private fun gradlew(dir: File, apk: String?) {
        val body = if (apk == null) "echo 'e: Unresolved reference: foo'; exit 1"
        else "mkdir -p app/build/outputs/apk/debug && printf '$apk' > app/build/outputs/apk/debug/app-debug.apk; echo 'BUILD SUCCESSFUL'"
        dir.mkdirs()
        File(dir, "gradlew").apply { writeText("#!/bin/sh\necho \"> Task :app:assembleDebug ($1)\"\n$body\n"); setExecutable(true) }
    }

    private fun sha256(file: File) = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    @Test
    fun statusTellsWhetherTermuxIsInstalled() {
        connectTo(desktop)
        val missing = desktop.result("termux_status") as JSONObject
        assertFalse(missing.getBoolean("termuxInstalled"))
        assertTrue(missing.getString("message").startsWith("Termux not installed"))
        val notInstalled = desktop.result("run_command", JSONObject().put("command", "$bin/true")) as JSONObject
        assertEquals("Termux is not installed", notInstalled.getString("stderr"))

        TermuxStandIn.install(api = false)
        val status = desktop.result("termux_status") as JSONObject
        assertTrue(status.getBoolean("termuxInstalled"))
        assertFalse(status.getBoolean("termuxApiInstalled"))
        assertEquals("Termux installed (API not installed)", status.getString("message"))
        waitFor { DevBridgeService.log.any { it.second.startsWith("Request ") && it.second.endsWith("done: termux_status") } }
    }

    @Test
    fun runsACommandAndAScript() {
        TermuxStandIn.install()
        connectTo(desktop)
        val echo = desktop.result("run_command", JSONObject().put("command", "$bin/echo").put("args", JSONArray(listOf("hi", "there")))) as JSONObject
        assertEquals("hi there\n", echo.getString("stdout"))
        assertEquals(0, echo.getInt("exitCode"))
        val failing = desktop.result("run_command", JSONObject().put("command", "$bin/ls").put("args", JSONArray(listOf("/no/such/dir")))) as JSONObject
        assertEquals(2, failing.getInt("exitCode"))
        assertTrue(failing.getString("stderr").contains("/no/such/dir"))

        val script = desktop.result("run_script", JSONObject().put("script", "x='it''s'\necho \"\$x \$((6 * 7))\" \nexit 3")) as JSONObject
        assertEquals("its 42\n", script.getString("stdout"))
        assertEquals(3, script.getInt("exitCode"))
        assertTrue(File(TermuxBridge.TERMUX_HOME).list()!!.none { it.startsWith(".tipper-script-") })
    }

    @Test
    fun syncsSourceInsideTheProjectOnly() {
        TermuxStandIn.install()
        connectTo(desktop)
        val files = JSONObject().put("build.gradle", "plugins {}\n").put("app/src/Main.kt", "fun main() = println(\"it's\")\n")
            .put("../outside.txt", "no")
        val (progress, response) = desktop.call("sync_source", JSONObject().put("files", files).put("projectDir", project.path))
        val result = response.getJSONObject("result")
        assertEquals(1, result.getInt("exitCode"))
        assertEquals("2 files written", result.getString("stdout"))
        assertEquals("1 files failed", result.getString("stderr"))
        assertEquals("plugins {}\n", File(project, "build.gradle").readText())
        assertEquals("fun main() = println(\"it's\")\n", File(project, "app/src/Main.kt").readText())
        assertFalse(File(project.parentFile, "outside.txt").exists())
        assertTrue(progress.contains("[sync] FAILED: ../outside.txt -- path is outside the project directory"))
    }

    @Test
    fun buildsWithTheProjectsGradlewAndReportsAFailedBuild() {
        TermuxStandIn.install()
        connectTo(desktop)
        gradlew(project, "APK")
        val (progress, response) = desktop.call("build_apk", JSONObject().put("projectDir", project.path))
        val built = response.getJSONObject("result")
        assertTrue(built.getBoolean("success"))
        assertEquals("${project.path}/app/build/outputs/apk/debug/app-debug.apk", built.getString("apkPath"))
        assertTrue(built.getString("output").contains("> Task :app:assembleDebug (assembleDebug)"))
        assertTrue(progress.contains("[build] BUILD SUCCESSFUL -- APK: ${built.getString("apkPath")}"))

        gradlew(project, null)
        val failed = desktop.result("build_apk", JSONObject().put("projectDir", project.path)) as JSONObject
        assertFalse(failed.getBoolean("success"))
        assertTrue(failed.isNull("apkPath"))
        assertEquals("Build failed with exit code 1", failed.getString("errors"))
        assertTrue(failed.getString("output").contains("e: Unresolved reference: foo"))
    }

    @Test
    fun selfBuildFindsTheApkAndItsHash() {
        TermuxStandIn.install()
        connectTo(desktop)
        gradlew(File(TermuxBridge.DEFAULT_PROJECT_DIR), "SELF")
        assertEquals(true, desktop.result("build_env_ready"))
        val (progress, response) = desktop.call("self_build")
        val result = response.getJSONObject("result")
        assertTrue(result.getBoolean("success"))
        val apk = File(result.getString("apkPath"))
        assertEquals(sha256(apk), result.getString("sha256"))
        assertEquals("Build successful (signature check skipped)", result.getString("output"))
        assertTrue(progress.contains("[self-build] Starting build..."))

        assertEquals(sha256(apk), desktop.result("sha256", JSONObject().put("path", apk.path)))
        val missing = desktop.call("sha256", JSONObject().put("path", "/no/such.apk")).second
        assertFalse(missing.getBoolean("ok"))
        assertTrue(missing.getString("error").contains("/no/such.apk"))
    }

    @Test
    fun setupInstallsThroughPkgAndWritesTheProfileOnce() {
        TermuxStandIn.install()
        connectTo(desktop)
        val gradle = ProcessBuilder("sh", "-c", "command -v gradle").start().waitFor() == 0
        assertEquals(gradle, desktop.result("build_env_ready"))
        val components = JSONArray(listOfNotNull("openjdk-17", "gradle".takeIf { gradle }, "android-sdk-env")).toString()
        repeat(2) {
            val (progress, response) = desktop.call("setup_build_env")
            val result = response.getJSONObject("result")
            assertTrue(result.getBoolean("success"))
            assertEquals(components, result.getJSONArray("componentsInstalled").toString())
            assertEquals(listOf("Updating package list...", "Package list updated", "Installing OpenJDK 17...", "OpenJDK 17 installed",
                "Installing Gradle...", if (gradle) "Gradle installed" else "Gradle pkg not available, will use project gradlew",
                "Setting up Android SDK environment...", "Android SDK environment configured"), progress)
        }
        val profile = File(TermuxBridge.TERMUX_HOME, ".profile").readLines()
        assertEquals(listOf("export ANDROID_HOME=\"${TermuxBridge.TERMUX_HOME}/android-sdk\"",
            "export PATH=\"\$PATH:\$ANDROID_HOME/cmdline-tools/latest/bin:\$ANDROID_HOME/platform-tools\""), profile)

        val selfBuild = desktop.result("self_build") as JSONObject
        assertFalse(selfBuild.getBoolean("success"))
        assertTrue(selfBuild.isNull("apkPath"))
        assertTrue(selfBuild.getString("output").startsWith("Build failed: "))
    }
}
