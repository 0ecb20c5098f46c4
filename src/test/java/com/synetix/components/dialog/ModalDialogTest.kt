/*
 * Checks that showModal blocks until the dialog is answered and then returns a code for the
 * answer: 0 for the positive button, 1 for neutral, 2 for negative and 3 for a cancel. It also
 * checks that showModal returns 3 at once over a finishing activity. pressAndShow builds each
 * dialog on a fresh thread that has its own looper. The press is posted before showModal starts,
 * so it runs inside showModal's loop, and the test thread then reads the same dialog back through
 * ShadowDialog.
 */
package com.synetix.components.dialog

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brilatia.arya.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModalDialogTest {

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.Theme_AppCompat_Light) }

    /**
     * Builds the dialog on a looper thread of its own (Robolectric's main looper cannot nest a loop),
     * presses [which] once the nested loop runs, and returns showModal()'s answer.
     */
    private fun pressAndShow(build: () -> ModalDialogBuilder, which: Int): Int {
        // This stays -1 if showModal has not returned within the 10-second join, so a stuck dialog
        // fails the caller's assertEquals instead of hanging the run.
        var result = -1
        val thread = Thread {
            Looper.prepare()
            val builder = build()
            // The post is queued before showModal runs, so the press can only run once showModal's
            // loop drains this thread's queue, after the dialog exists.
            Handler(Looper.myLooper()!!).post {
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                // CANCEL matches no button, so it dismisses the dialog without a button, which the
                // test expects to answer 3.
                if (which == CANCEL) dialog.cancel() else dialog.getButton(which).performClick()
            }
            result = builder.showModal()
        }
        thread.start()
        thread.join(10_000)
        return result
    }

    @Test
    fun showModalReturnsThePressedButton() {
        val a = activity()
        assertEquals(0, pressAndShow({
            HtmlDialogBuilder(a).setTitle("Download over cellular?").setMessage("<b>Large</b> file")
                .setPositiveButton("Continue", null).setNeutralButton("Cancel", null)
        }, DialogInterface.BUTTON_POSITIVE))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is rendered as HTML, so "<b>Large</b> file" reads "Large file" with the tags
        // gone.
        assertEquals("Large file", dialog.findViewById<TextView>(R.id.message_text_view)!!.text.toString())
        assertFalse(dialog.isShowing)

        assertEquals(1, pressAndShow({
            HtmlDialogBuilder(a).setMessage("x").setPositiveButton("Yes", null).setNeutralButton("No", null)
        }, DialogInterface.BUTTON_NEUTRAL))
        var heard = false
        // A listener passed with the button still runs, besides the code being returned.
        assertEquals(2, pressAndShow({ ModalDialogBuilder(a).setNegativeButton("Never") { _, _ -> heard = true } },
            DialogInterface.BUTTON_NEGATIVE))
        assertEquals(true, heard)
        assertEquals(3, pressAndShow({ HtmlDialogBuilder(a).setMessage("x").setPositiveButton("Yes", null) }, CANCEL))
    }

    @Test
    fun showModalOverAFinishingActivityReturnsAtOnce() {
        // Nothing in this test presses a button, so the thread ends before the join times out only
        // if showModal answers 3 without waiting.
        val a = activity().apply { finish() }
        var result = -1
        val thread = Thread {
            Looper.prepare()
            result = ModalDialogBuilder(a).setPositiveButton("Yes", null).showModal()
        }.apply { isDaemon = true }
        thread.start()
        thread.join(10_000)
        assertEquals(3, result)
    }

    private companion object {
        /**
         * 99 equals none of DialogInterface's button constants (-1, -2, -3), so pressAndShow can
         * tell a cancel apart from a press.
         */
        const val CANCEL = 99
    }
}
