package team.starlight.tipperbridge

import android.content.Intent
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import team.starlight.tipperbridge.stubs.DesktopStandIn

@RunWith(RobolectricTestRunner::class)
class BuildEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val desktop = DesktopStandIn("secret")

    @Before fun layToolchain() {
        // No network here: kotlinc/lib comes from Maven's Kotlin compiler jars, and the app's
        // sourceDir points at an Android API jar, as a device's framework would be.
        val tools = BuildEngine.getToolsDir(app).apply { mkdirs() }
        Files.createSymbolicLink(File(tools, "kotlinc").toPath(), File("target/kotlinc").absoluteFile.toPath())
        app.applicationInfo.sourceDir = System.getProperty("java.class.path").split(File.pathSeparator).first { "android-all" in it }
        connectTo(desktop)
    }

    @After fun close() {
        stopServices()
        desktop.close()
    }

    private fun project(name: String, packageName: String) =
        desktop.result("create_project", JSONObject().put("name", name).put("packageName", packageName)) as JSONObject

    @Test
    fun setsUpCreatesListsAndDeletesProjects() {
        assertEquals(false, desktop.result("engine_ready"))
        val (progress, response) = desktop.call("engine_setup")
        val setup = response.getJSONObject("result")
        assertTrue(setup.getBoolean("success"))
        assertEquals("[\"kotlinc-2.0.21\",\"d8\",\"android-framework\"]", setup.getJSONArray("installed").toString())
        assertTrue(progress.contains("Kotlin compiler already installed"))
        assertEquals(true, desktop.result("engine_ready"))

        val hello = project("Hello", "com.example.hello")
        assertEquals(File(BuildEngine.getProjectsDir(app), "Hello").path, hello.getString("projectDir"))
        val activity = File(hello.getString("projectDir"), "src/main/java/com/example/hello/MainActivity.kt").readText()
        assertTrue(activity.startsWith("package com.example.hello\n"))
        assertTrue(activity.contains("text.text = \"Hello\""))
        Thread.sleep(5)
        project("World", "com.example.world")
        val again = desktop.call("create_project", JSONObject().put("name", "Hello").put("packageName", "x.y")).second
        assertFalse(again.getBoolean("ok"))
        assertTrue(again.getString("error").startsWith("Project 'Hello' already exists"))

        val listed = desktop.result("list_projects") as org.json.JSONArray
        assertEquals(listOf("World", "Hello"), (0 until listed.length()).map { listed.getJSONObject(it).getString("name") })
        assertEquals("com.example.hello", listed.getJSONObject(1).getString("packageName"))

        assertEquals(true, desktop.result("delete_project", JSONObject().put("name", "World")))
        assertEquals(false, desktop.result("delete_project", JSONObject().put("name", "World")))
        assertEquals(1, (desktop.result("list_projects") as org.json.JSONArray).length())
    }

    @Test
    fun buildsASignedApkAndInstallsIt() {
        desktop.result("engine_setup")
        project("Hello", "com.example.hello")
        val (progress, response) = desktop.call("build_project", JSONObject().put("name", "Hello"))
        val build = response.getJSONObject("result")
        assertTrue(build.toString(), build.getBoolean("success"))
        assertEquals("Compiling Kotlin sources...", progress.first())
        assertTrue(progress.last().startsWith("Build complete! ("))

        val apk = File(build.getString("apkPath"))
        assertEquals(apk.length(), build.getLong("apkSize"))
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, build.getString("sha256"))
        ZipFile(apk).use { zip ->
            assertTrue(zip.getEntry("classes.dex").size > 0)
            assertTrue(zip.getEntry("AndroidManifest.xml") != null)
        }
        val verify = ProcessBuilder("jarsigner", "-verify", apk.path).redirectErrorStream(true).start()
        val output = verify.inputStream.bufferedReader().readText()
        assertEquals(output, 0, verify.waitFor())
        assertTrue(output, output.contains("jar verified."))

        desktop.result("install_apk", JSONObject().put("apkPath", apk.path))
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://team.starlight.tipperbridge.fileprovider/build_output/app-debug.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aKotlinErrorFailsTheBuild() {
        desktop.result("engine_setup")
        val dir = project("Broken", "com.example.broken").getString("projectDir")
        val source = File(dir, "src/main/java/com/example/broken/MainActivity.kt")
        source.writeText(source.readText().replace("setContentView(text)", "setContentView(missingView)"))
        val build = desktop.result("build_project", JSONObject().put("name", "Broken")) as JSONObject
        assertFalse(build.getBoolean("success"))
        val errors = build.getJSONArray("errorMessages").toString()
        assertTrue(errors, errors.contains("MainActivity.kt") && errors.contains("missingView"))

        val missing = desktop.call("install_apk", JSONObject().put("apkPath", "/no/such.apk")).second
        assertEquals("APK not found: /no/such.apk", missing.getString("error"))
    }

    @Test
    fun aStepThatOutlivesItsTimeoutIsStopped() {
        BuildEngine.getBuildDir(app).mkdirs()
        val step = runProcessStep(app, "sleep", listOf("sleep", "5"), 500)
        assertEquals(EngineStepResult(false, listOf("sleep timed out after 0s")), step)
    }
}
