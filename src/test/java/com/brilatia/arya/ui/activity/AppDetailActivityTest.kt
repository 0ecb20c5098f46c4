/*
 * Drives AppDetailActivity against the market server's data. Each test opens the detail by intent
 * and waits for the version text, then works by clicks, checking texts and the intents that were
 * started. The package names pick what the server returns: notes has full rows, weather can be
 * downloaded and files asks for an update. The download test reads the START_TASK intent the
 * button sent, changes the task's status and broadcasts it to move the button through its states.
 * Only at the end does it run DownloadService with that intent.
 */
package com.brilatia.arya.ui.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brilatia.arya.R
import com.brilatia.arya.model.prefs.MiscPrefs
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.bean.WebLinkBean
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.misc.adapter.GridAppSummaryAdapter
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.components.installer.ui.InstallApksActivity
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster
import com.synetix.components.ultradownloader.services.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDetailActivityTest {

    /**
     * Runs before Robolectric creates the App, so the market URL property is already set when the
     * App reads it.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    @After
    fun tearDown() {
        // A finished download can start an install by itself, which leaves a path in this set.
        InstallApksActivity.getInstallingPaths().clear()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The prefix of the download service's intent actions; each step below appends its own suffix.
     */
    private val ACTION = "com.synetix.components.ultradownloader.action"

    /**
     * Switches to Wi-Fi first, so the detail does not treat the connection as mobile data.
     */
    private fun open(packageName: String, versionCode: Long, developerName: String = "", developerId: String = ""): AppDetailActivity {
        useWifi()
        val info = SimpleAppInfo(packageName = packageName, versionCode = versionCode,
            developerName = developerName, developerId = developerId)
        val detail = Robolectric.buildActivity(AppDetailActivity::class.java,
            AppDetailActivity.createIntent(app, info)).setup().get()
        // The version text is filled only when the detail's data has arrived, so it marks the end
        // of loading.
        waitFor("the detail") { detail.findViewById<TextView>(R.id.version_tv).text.isNotEmpty() }
        return detail
    }

    private fun text(activity: AppDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Labels are read from the adapter's data rather than from the grid's views, so items not yet
     * bound still count.
     */
    private fun recommendedLabels(row: View) =
        (row.findViewById<RecyclerView>(R.id.recycler_view).adapter as GridAppSummaryAdapter).data.map { it.label }

    /** The detail by digest: header, info rows, description expanding on the first tap, gallery, rows of the developer's and similar apps with their "more" lists, history, share and report. */
    @Test
    fun showsTheAppOfTheDigestWithItsRows() {
        val detail = open("com.example.notes", 3, "Blue Forge Labs", "dev-blueforge")

        assertEquals("Quick Notes", text(detail, R.id.app_name_tv))
        assertEquals("1.2", text(detail, R.id.version_tv))
        assertEquals("Write down notes and lists in a second.", text(detail, R.id.description_rtv))
        assertEquals("4.5", text(detail, R.id.score_number_tv))
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.gallery_rv).adapter!!.itemCount)

        val expanded = detail.findViewById<View>(R.id.expand_desc_ll)
        // The first tap expands the description and the second collapses it again.
        detail.findViewById<View>(R.id.desc_right_arrow_fl).performClick()
        assertEquals(View.VISIBLE, expanded.visibility)
        detail.findViewById<View>(R.id.desc_right_arrow_fl).performClick()
        assertEquals(View.GONE, expanded.visibility)

        val rows = detail.findViewById<android.view.ViewGroup>(R.id.more_similar_app_ll)
        // Both rows are added after their own loads finish. Row 0 holds the similar apps and row 1
        // the developer's apps.
        waitFor("both recommendation rows") { rows.childCount == 2 }
        assertEquals(listOf("Sky Weather", "File Keeper"), recommendedLabels(rows.getChildAt(0)))
        assertEquals(listOf("Quick Notes", "Sky Weather"), recommendedLabels(rows.getChildAt(1)))
        rows.getChildAt(1).findViewById<View>(R.id.title_ll).performClick()
        // nextStartedActivity removes the intent it returns, so each later call sees only the
        // activities started after it.
        val more = shadowOf(detail).nextStartedActivity
        assertEquals(CommonSingleActivity::class.java.name, more.component!!.className)
        assertEquals("More from the developer",
            more.getParcelableExtra<FragmentSingleConfigBean>("key_single_fragment_param")!!.title)

        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.history_ll).visibility)

        detail.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_share, 0)
        // The share goes out wrapped in a chooser, and the real share intent is carried in
        // EXTRA_INTENT.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${Market.server.baseUrl}/pure-api/page/app?package_name=com.example.notes",
            share.getStringExtra(Intent.EXTRA_TEXT))

        detail.findViewById<View>(R.id.report_ll).performClick()
        val report = shadowOf(detail).nextStartedActivity
        assertEquals("${Market.server.baseUrl}/pure-api/page/report?package_name=com.example.notes",
            report.getParcelableExtra<WebLinkBean>("web_params_key")!!.url)
    }

    /** The download button starts the download, pauses a running one, resumes a stopped one and installs the finished file. */
    @Test
    fun downloadButtonStartsPausesResumesAndInstalls() {
        // Downloading needs mounted external storage and the storage permissions, so both are set
        // before the detail opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val detail = open("com.example.weather", 5)
        val button = detail.findViewById<DownloadButton>(R.id.install_db)
        assertEquals("Install", button.text)

        button.performClick()
        lateinit var start: Intent
        // Each nextStartedService call consumes one started service. Services with other actions
        // are dropped until START_TASK appears.
        waitFor("the download to be handed to the service") {
            shadowOf(app).nextStartedService?.takeIf { it.action == "$ACTION.START_TASK" }
                ?.also { start = it } != null
        }
        // The task the button created is reused below to announce its state changes.
        val task = start.getParcelableExtra<DownloadTask>("com.synetix.components.ultradownloader.extra.TASK")!!

        task.status = DownloadTaskStatus.Downloading
        // The broadcast reaches the button's receiver, which changes the label from the task's
        // status and progress.
        TaskStateBroadcaster.broadcast(app, task)
        waitFor("the progress") { button.text == "0%" }
        // A tap on a running download sends PAUSE.
        button.performClick()
        assertEquals("$ACTION.PAUSE", shadowOf(app).nextStartedService.action)

        task.status = DownloadTaskStatus.Stop
        TaskStateBroadcaster.broadcast(app, task)
        waitFor("the stopped task") { button.text == "Continue" }
        // A tap on a stopped download sends RESUME.
        button.performClick()
        assertEquals("$ACTION.RESUME", shadowOf(app).nextStartedService.action)

        val service = Robolectric.buildService(DownloadService::class.java).create()
        // The real service now runs the START_TASK intent and downloads the file from the server.
        // The arguments are the flags (0) and the start id (1).
        service.withIntent(start).startCommand(0, 1)
        waitFor("the finished download") { button.text == "Install" }
        // the install the finished download started by itself (the default install option) has ended
        InstallApksActivity.getInstallingPaths().clear()
        // With the finished file in place, the tap opens the installer.
        button.performClick()
        waitFor("the installer") {
            shadowOf(app).nextStartedActivity?.component?.className == InstallApksActivity::class.java.name
        }
        // Destroying the service ends what it still runs before the next test.
        service.destroy()
    }

    /** Recreated (a rotation), the detail's old instance follows no more downloads: its receivers went with it. */
    @Test
    fun recreatedDetailLeavesNoReceivers() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        useWifi()
        // The controller is kept so the same activity can be recreated.
        val controller = Robolectric.buildActivity(AppDetailActivity::class.java,
            AppDetailActivity.createIntent(app, SimpleAppInfo(packageName = "com.example.weather", versionCode = 5))).setup()
        val old = controller.get().findViewById<DownloadButton>(R.id.install_db)
        waitFor("the detail") { old.text == "Install" }
        // recreate returns the controller of the new instance, and the button is taken from that
        // one.
        val button = controller.recreate().get().findViewById<DownloadButton>(R.id.install_db)
        waitFor("the recreated detail") { button.text == "Install" }
        button.performClick()
        lateinit var start: Intent
        waitFor("the download") { shadowOf(app).nextStartedService?.takeIf { it.action == "$ACTION.START_TASK" }?.also { start = it } != null }
        val task = start.getParcelableExtra<DownloadTask>("com.synetix.components.ultradownloader.extra.TASK")!!
        task.status = DownloadTaskStatus.Downloading
        TaskStateBroadcaster.broadcast(app, task)
        waitFor("the progress") { button.text == "0%" }
        // If the old instance still had its receivers, the broadcast would have changed this label
        // as well.
        assertEquals("Install", old.text)
    }

    /** An app whose state is reqUpdate asks the market for an update and says so. */
    @Test
    fun requestUpdateAsksTheMarket() {
        // The server reports this package in the reqUpdate state.
        val detail = open("com.example.files", 9)
        val button = detail.findViewById<DownloadButton>(R.id.install_db)
        assertEquals("Request update", button.text)

        button.performClick()
        // The hint comes up as a dialog.
        waitFor("the hint") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The request is stored in MiscPrefs under the package name.
        assertNotNull(MiscPrefs.getInstance().getReqUpdateBean("com.example.files"))
        // No activity is started: nothing is downloaded or installed.
        assertTrue(shadowOf(detail).nextStartedActivity == null)
    }
}
