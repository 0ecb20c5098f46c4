/*
 * Builds an AlertDialog whose message is HTML shown in an inflated layout that also holds a
 * checkbox. Setters narrow their return type so chaining stays on this class, and setView() is
 * deferred so show() can pick the custom view, the inflated layout or no body view before handing
 * off to ModalDialogBuilder.show().
 */
package com.synetix.components.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class HtmlDialogBuilder extends ModalDialogBuilder {

    private Context context;
    private TextView messageView;
    private CheckBox checkBox;
    /**
     * Inflated layout holding messageView and checkBox; show() attaches it only when one of them
     * is visible and no custom view was set.
     */
    private View view;

    private View customView = null;

    public HtmlDialogBuilder(Context dialogContext) {
        this(dialogContext, true);
    }

    public HtmlDialogBuilder(Context dialogContext, boolean autoLink) {
        super(dialogContext);
        context = dialogContext;
        // Inflated with no parent because the dialog itself attaches the view in show().
        view = LayoutInflater.from(dialogContext).inflate(R.layout.view_html_alert_dialog, null);
        messageView = view.findViewById(R.id.message_text_view);
        checkBox = view.findViewById(R.id.check_box);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // message into links; the one-argument constructor enables it.
        if (autoLink)
            messageView.setAutoLinkMask(Linkify.ALL);
    }

    /**
     * Each override calls the parent and returns this typed as HtmlDialogBuilder, so chained calls
     * can still reach the HTML-specific setters.
     */
    @Override
    public HtmlDialogBuilder setTitle(int textId) {
        super.setTitle(textId);
        return this;
    }

    @Override
    public HtmlDialogBuilder setTitle(CharSequence text) {
        super.setTitle(text);
        return this;
    }

    /**
     * The resource is resolved to a String and then parsed as HTML by setMessage.
     */
    public HtmlDialogBuilder setMessageFromRes(int textId) {
        return setMessage(context.getString(textId));
    }

    /**
     * The text is parsed as HTML. Null hides the message view, and show() then skips the inflated
     * view unless the checkbox is visible.
     */
    @Override
    public HtmlDialogBuilder setMessage(CharSequence text) {
        if (text != null) {
            // The text goes into this class's own TextView rather than super.setMessage, so
            // AlertDialog's built-in message area stays empty.
            messageView.setText(Html.fromHtml(text.toString()));
            messageView.setVisibility(View.VISIBLE);
        } else
            messageView.setVisibility(View.GONE);

        return this;
    }

    @Override
    public HtmlDialogBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    /**
     * colorId is a color resource id resolved against context, not an ARGB value.
     */
    public HtmlDialogBuilder setMessageColor(int colorId) {
        messageView.setTextColor(ContextCompat.getColor(context, colorId));
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels (sp).
     */
    public HtmlDialogBuilder setMessageTextSize(float textSize) {
        messageView.setTextSize(textSize);
        return this;
    }

    @Override
    public HtmlDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public HtmlDialogBuilder setCanceledOnTouchOutside(boolean outside) {
        super.setCanceledOnTouchOutside(outside);
        return this;
    }

    public HtmlDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    public HtmlDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(listener);
        return this;
    }

    /**
     * Only stores the view; show() decides what to hand to the parent, and a non-null customView
     * wins over the inflated layout.
     */
    @Override
    public HtmlDialogBuilder setView(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public AlertDialog show() {
        if (customView == null) {
            // No code here changes checkBox, so its visibility comes from the layout; for example,
            // setMessage(null) with a hidden checkbox leaves the dialog with no body view at all.
            if (messageView.getVisibility() == View.VISIBLE || checkBox.getVisibility() == View.VISIBLE)
                super.setView(view);
            else
                super.setView((View) null);
        } else {
            super.setView(customView);
        }
        // ModalDialogBuilder.show() then installs the button and listener wrappers and displays
        // the dialog.
        return super.show();
    }
}
