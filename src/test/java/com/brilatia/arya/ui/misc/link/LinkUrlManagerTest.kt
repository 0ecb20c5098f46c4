package com.brilatia.arya.ui.misc.link

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.SplashSwiftActivity
import com.brilatia.arya.ui.activity.WebViewActivity
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.bean.WebLinkBean
import com.brilatia.components.installer.ui.InstallApksActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LinkUrlManagerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    @Test
    fun eachLinkOpensItsScreen() {
        // An outside link enters through SplashSwiftActivity, which hands its intent on to the main screen.
        val market = Uri.parse("market://details?id=com.example.notes")
        val swift = Robolectric.buildActivity(SplashSwiftActivity::class.java, Intent(Intent.ACTION_VIEW, market)).setup().get()
        // The first activity the splash starts; its component and data show that the link was
        // handed on unchanged.
        val toMain = shadowOf(swift).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertEquals(market, toMain.data)

        val controller = Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        val main = controller.get()
        // Delivers the link as a new intent to the running main screen and pops the activity it
        // started.
        fun open(link: String): Intent {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            return shadowOf(main).nextStartedActivity
        }
        // Asserts the target screen, then returns its app-info extra; `!!` fails if the extra is
        // missing.
        fun detailOf(intent: Intent): SimpleAppInfo {
            assertEquals(AppDetailActivity::class.java.name, intent.component!!.className)
            return intent.getParcelableExtra("key_app_info_param")!!
        }
        fun webOf(intent: Intent): WebLinkBean {
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            return intent.getParcelableExtra("web_params_key")!!
        }

        // The market link from the splash was handled when the main screen was created.
        assertEquals("com.example.notes", detailOf(shadowOf(main).nextStartedActivity).packageName)
        // %20 decodes to a space, and version_code "3" arrives as the Long 3.
        detailOf(open("arya://app-detail?app_name=Sky%20Weather&package_name=com.example.weather&version_code=3")).let {
            assertEquals("com.example.weather", it.packageName)
            assertEquals("Sky Weather", it.appName)
            assertEquals(3L, it.versionCode)
        }
        // The inner URL is encoded so that its own ":" and "/" stay inside the url parameter; the
        // screen gets it back decoded.
        assertEquals("${Market.server.baseUrl}/pure-api/page/home", webOf(open("arya://web?url=${Uri.encode("${Market.server.baseUrl}/pure-api/page/home")}")).url)
        // A plain page URL of the server opens in the web view, flagged with isCopy.
        webOf(open("${Market.server.baseUrl}/pure-api/page/category")).let {
            assertEquals("${Market.server.baseUrl}/pure-api/page/category", it.url)
            assertTrue(it.isCopy)
        }

        // An .xapk file asks first, then goes to the installer.
        val xapk = File(Environment.getExternalStorageDirectory(), "Download/puzzle.xapk").apply { parentFile!!.mkdirs() }
        // use closes the response once its body has been copied to the file.
        OkHttpClient().newCall(Request.Builder().url(Market.server.fileUrl("com.example.puzzle_12.xapk")).build()).execute()
            .use { xapk.writeBytes(it.body()!!.bytes()) }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(xapk)))
        // Sleeps and idles the main looper until a dialog is shown.
        while (ShadowDialog.getLatestDialog() == null) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Accepting the dialog is what starts the installer.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val install = shadowOf(main).nextStartedActivity
        assertEquals(InstallApksActivity::class.java.name, install.component!!.className)
        assertEquals(xapk.path, install.getStringExtra("install_file_path"))
    }
}
