/*
 * Extends AlertDialog.Builder so a dialog can be shown normally or as a blocking call that returns
 * which button ended it. Setters only capture texts and listeners; show() installs wrappers that
 * call them and, in modal mode, record resultCode, while the dismiss wrapper posts a message whose
 * handler throws a marker exception. showModal() shows the dialog and, if it is showing,
 * runModalLoop() spins a nested Looper.loop() until that exception unwinds it and the recorded
 * code is returned.
 */
package com.synetix.components.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

public class ModalDialogBuilder extends AlertDialog.Builder {

    // Ends the nested Looper.loop() started by runModalLoop()
    private static class ExitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException("__MODAL_DIALOG_EXIT__");
        }
    }

    private Context context;
    private boolean modal = false;

    private CharSequence positiveText;
    private CharSequence neutralText;
    private CharSequence negativeText;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so the exit exception
     * is only caught when runModalLoop() runs on that same thread.
     */
    private Handler exitHandler = new ExitHandler();

    // 0, 1, 2: the clicked button; 3: cancelled or closed otherwise
    private int resultCode = 3;

    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener neutralListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private DialogInterface.OnDismissListener dismissListener = null;

    private boolean touchOutsideSet = false;
    private boolean canceledOnTouchOutside = false;

    public ModalDialogBuilder(Context dialogContext) {
        super(dialogContext);
        context = dialogContext;
    }

    /**
     * Button and listener setters only store their arguments; the real parent setters run in
     * show(), so changes after show() don't reach a dialog already shown.
     */
    @Override
    public ModalDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveText = context.getText(textId);
        positiveListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        neutralText = context.getText(textId);
        neutralListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public ModalDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public AlertDialog show() {
        // Listeners record results only after runModalLoop() sets modal. A plain show() leaves
        // resultCode unchanged and posts no exit message.
        modal = false;

        // Each wrapper runs the caller's listener first, then records the result. Example: tapping
        // positive calls positiveListener, sets resultCode to 0, AlertDialog dismisses itself, and
        // the dismiss wrapper posts the exit, so runModalLoop returns 0.
        super.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (positiveListener != null)
                    positiveListener.onClick(dialog, id);

                if (modal)
                    resultCode = 0;
            }
        });

        super.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (neutralListener != null)
                    neutralListener.onClick(dialog, id);

                if (modal)
                    resultCode = 1;
            }
        });

        super.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (negativeListener != null)
                    negativeListener.onClick(dialog, id);

                if (modal)
                    resultCode = 2;
            }
        });

        // Back-press or outside-touch cancellation sets 3; the dismissal that follows ends the
        // loop through the same exit message.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null)
                    cancelListener.onCancel(dialog);

                if (modal)
                    resultCode = 3;
            }
        });

        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null)
                    dismissListener.onDismiss(dialog);

                // Posting a message instead of throwing here lets the marker exception surface
                // from the looper's dispatch in runModalLoop rather than from inside the dialog's
                // listener call.
                if (modal)
                    exitHandler.sendMessage(exitHandler.obtainMessage());
            }
        });

        // create() runs after the wrappers are installed so the built dialog uses them.
        AlertDialog dialog = create();

        // The dialog keeps its default outside-touch behaviour unless setCanceledOnTouchOutside
        // was called.
        if(touchOutsideSet)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        showDialog(dialog);
        return dialog;
    }

    public AlertDialog showDialog(AlertDialog dialog) {
        // If the context is not alive the dialog is returned unshown; isShowing() is then false
        // and showModal returns 3 without looping.
        if (!ActivityUtils.INSTANCE.isActivityAlive(context))
            return dialog;

        try {
            // An exception from show() is printed and dropped, leaving the dialog unshown in the
            // same way.
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialog;
    }

    public int runModalLoop() {
        // Set after show() has reset it to false, so results are recorded only during this loop.
        modal = true;

        try {
            // Runs the current thread's message loop nested inside this call, so dialog events
            // keep being handled while the caller is blocked here.
            Looper.loop();
        } catch (RuntimeException e) {
            // Any other RuntimeException also ends the loop, with result 3.
            if ("__MODAL_DIALOG_EXIT__".equals(e.getMessage()))
                return resultCode;
        }
        return 3;
    }

    public int showModal() {
        // A dialog that is not showing never posts the exit, so its loop would never end.
        return show().isShowing() ? runModalLoop() : 3;
    }

    public ModalDialogBuilder setCanceledOnTouchOutside(boolean outside) {
        touchOutsideSet = true;
        canceledOnTouchOutside = outside;
        return this;
    }
}
