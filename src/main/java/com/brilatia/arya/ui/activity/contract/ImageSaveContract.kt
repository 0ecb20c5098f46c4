/*
 * Declares the callbacks a presenter uses to report back to its view after saving or sharing an
 * image.
 */
package com.brilatia.arya.ui.activity.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import java.io.File

interface ImageSaveContract {

    /**
     * Callbacks for one image: the saved or the shared file, or the failure of either.
     */
    interface ImageSaveView : MvpView {

        fun onShareImage(file: File)

        fun onImageSaved(file: File)

        fun onShareFailed()

        fun onSaveFailed()

    }
}
