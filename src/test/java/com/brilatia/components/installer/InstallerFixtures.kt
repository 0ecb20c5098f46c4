/*
 * Shared Robolectric fixtures for the installer tests: a package-installer session shadow that
 * keeps what is written to it, a listener that records its callbacks, builders for a real APK
 * (through the aapt tool) and for a zip, and polling helpers that turn the main looper until a
 * condition holds. RecordingSession's map and FileProvider's root cache are static and live for
 * the whole test process, so each test's setup clears both. waitForStarted builds on waitFor,
 * draining the shadow application's queue of started activities until one matches.
 */
package com.brilatia.components.installer

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.core.content.FileProvider
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.model.InstallTask
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Robolectric's session drops what is written to it: this one keeps each file's bytes by name. */
@Implements(PackageInstaller.Session::class)
class RecordingSession : ShadowPackageInstaller.ShadowSession() {
    @Implementation
    public override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream {
        // Each openWrite starts a fresh buffer, replacing any earlier one under the same file
        // name.
        val bytes = ByteArrayOutputStream().also { written[name] = it }
        // Both write overloads go only to the buffer; FilterOutputStream's write(ByteArray) calls
        // the three-argument overload, so it is covered too, while flush and close still reach the
        // stream from the super session.
        return object : FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
            override fun write(b: Int) = bytes.write(b)
            override fun write(b: ByteArray, off: Int, len: Int) = bytes.write(b, off, len)
        }
    }

    companion object {
        /**
         * Concurrent because the installer writes from its own thread while the test thread reads.
         */
        val written = ConcurrentHashMap<String, ByteArrayOutputStream>()
    }
}

/** Records the listener's calls; [cancel] is its answer to shouldInstall. */
class RecordingListener(private val cancel: Boolean = false) : InstallListener {
    /**
     * Synchronized so callbacks from a thread other than the test's can append while the test
     * reads the list.
     */
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    override fun onInstallStart(installTask: InstallTask) { events += "start" }
    override fun onInstallFailed(installTask: InstallTask, errorCode: Int, msg: String) { events += "failed $errorCode" }
    override fun onInstallSuccess(installTask: InstallTask) { events += "parsed ${installTask.packageName}" }
    override fun shouldInstall(installTask: InstallTask) = cancel
    override fun shouldPrompt(installTask: InstallTask) = false
    override fun onInstallFinish(installTask: InstallTask) { events += "finish ${installTask.packageName}" }
}

/** A minimal APK of [pkg], built by aapt. */
fun buildApk(dir: File, pkg: String, versionCode: Int, name: String = "$pkg.apk"): File {
    dir.mkdirs()
    val manifest = File(dir, "AndroidManifest.xml")
    // The manifest sits next to the APK in dir and is overwritten on each call; for pkg "a.b" and
    // versionCode 3 it declares versionName "1.3".
    manifest.writeText(
        """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
        android:versionCode="$versionCode" android:versionName="1.$versionCode"><application android:label="Test"/></manifest>"""
    )
    val apk = File(dir, name)
    // aapt needs the platform's framework-res.apk through -I to resolve android: attributes; the
    // FRAMEWORK_RES environment variable overrides the default path.
    val framework = System.getenv("FRAMEWORK_RES") ?: "/usr/share/android-framework-res/framework-res.apk"
    // -f overwrites an existing APK, -M names the manifest and -F the output file.
    val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-I", framework, "-F", apk.path)
        .redirectErrorStream(true).start()
    val output = aapt.inputStream.bufferedReader().readText()
    // A nonzero exit fails with aapt's combined stdout and stderr as the message.
    check(aapt.waitFor() == 0) { output }
    return apk
}

/** A zip of the given entries (name to bytes). */
fun zip(file: File, entries: Map<String, ByteArray>): File {
    file.parentFile?.mkdirs()
    // use closes the zip, which writes its central directory; entries are written in the map's
    // iteration order.
    ZipOutputStream(file.outputStream()).use { out ->
        entries.forEach { (name, bytes) ->
            out.putNextEntry(ZipEntry(name))
            out.write(bytes)
            out.closeEntry()
        }
    }
    return file
}

/** Runs the main looper until [done] holds; the installer works on a thread of its own. */
fun waitFor(done: () -> Boolean) {
    // Twenty seconds overall; the check throws once that has passed and the condition still fails.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads time to post their results before the next idle.
        Thread.sleep(10)
    }
    // One last idle runs anything posted together with the change that made the condition true.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The next activity started whose intent matches [match]. */
fun waitForStarted(match: (Intent) -> Boolean): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitFor {
        // nextStartedActivity removes each intent it returns and the sequence ends at the first
        // null, so non-matching intents ahead of the match are consumed and dropped, while later
        // ones stay queued.
        generateSequence { app.nextStartedActivity }.firstOrNull(match)?.let { found = it }
        found != null
    }
    return found!!
}

/** FileProvider keeps its roots for the process: each test has other temp folders. */
fun clearFileProviderCache() {
    // sCache is FileProvider's private static map of authority to path strategy; clearing it makes
    // the next lookup read the roots again.
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
}
