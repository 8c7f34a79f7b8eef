// STAND-IN for the Termux app, under Robolectric. install() marks com.termux (and com.termux.api)
// installed; as a shadow of ContextImpl it takes each RUN_COMMAND intent that TermuxBridge starts
// and runs the command on this machine, as Termux would in its own process: the Termux prefix
// /data/data/com.termux/files/usr/bin/ maps to the machine's own programs, HOME is Termux's home,
// and the _stdout, _stderr and _exit_code files are written into the result folder, the exit code
// last. The commands find the stand-in `pkg` beside this file on their PATH: `update` succeeds, and
// `install` succeeds only for a package whose program this machine has (openjdk-17: java). Tests
// use it with @Config(shadows = [TermuxStandIn::class]).
package team.starlight.tipperbridge.stubs

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import team.starlight.tipperbridge.TermuxBridge

@Implements(className = ShadowContextImpl.CLASS_NAME)
class TermuxStandIn : ShadowContextImpl() {

    companion object {
        private const val PREFIX = "/data/data/com.termux/files/usr/bin/"
        private val PKG_DIR = File("stubs/team/starlight/tipperbridge/stubs").absolutePath

        /** Marks Termux (and, with api, Termux:API) installed and makes its home folder. */
        fun install(api: Boolean = true) {
            val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            packages.installPackage(PackageInfo().apply { packageName = TermuxBridge.TERMUX_PACKAGE })
            if (api) packages.installPackage(PackageInfo().apply { packageName = TermuxBridge.TERMUX_API_PACKAGE })
            File(TermuxBridge.TERMUX_HOME).mkdirs()
        }

        private fun run(intent: Intent) {
            val program = intent.getStringExtra(TermuxBridge.EXTRA_COMMAND)!!.removePrefix(PREFIX)
            val args = intent.getStringArrayExtra(TermuxBridge.EXTRA_ARGUMENTS) ?: emptyArray()
            val resultDir = intent.getStringExtra(TermuxBridge.EXTRA_RESULT_DIRECTORY)?.let(::File)
            val basename = intent.getStringExtra(TermuxBridge.EXTRA_RESULT_FILE_BASENAME)
            val result = { suffix: String -> File(resultDir, "${basename}_$suffix") }

            val builder = ProcessBuilder(listOf(program) + args)
                .directory(File(intent.getStringExtra(TermuxBridge.EXTRA_WORKDIR) ?: TermuxBridge.TERMUX_HOME))
            builder.environment()["HOME"] = TermuxBridge.TERMUX_HOME
            builder.environment()["PATH"] = "$PKG_DIR:" + System.getenv("PATH")
            if (resultDir != null) {
                builder.redirectOutput(result("stdout")).redirectError(result("stderr"))
            } else {
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
            }
            val exitCode = try {
                builder.start().waitFor()
            } catch (e: IOException) {
                if (resultDir != null) result("stderr").writeText("$program: ${e.message}\n")
                127
            }
            if (resultDir != null) {
                val partial = result("exit_code.part")
                partial.writeText("$exitCode\n")
                partial.renameTo(result("exit_code"))
            }
        }
    }

    @Implementation
    override fun startService(service: Intent): ComponentName? {
        if (service.component?.packageName != TermuxBridge.TERMUX_PACKAGE) return super.startService(service)
        thread(isDaemon = true) { run(service) }
        return service.component
    }
}
