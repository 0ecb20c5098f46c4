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

/**
 * Shows an HTML message and a checkbox from view_html_alert_dialog. The overrides return this type
 * so chained calls keep its methods.
 */
public class HtmlDialogBuilder extends ModalDialogBuilder {

    private Context context;
    private TextView messageView;
    private CheckBox checkBox;
    private View view;

    private View customView = null;

    public HtmlDialogBuilder(Context dialogContext) {
        this(dialogContext, true);
    }

    /**
     * With autoLink set, URLs, emails, phone numbers and map addresses in the message become links
     * through Linkify.ALL.
     */
    public HtmlDialogBuilder(Context dialogContext, boolean autoLink) {
        super(dialogContext);
        context = dialogContext;
        view = LayoutInflater.from(dialogContext).inflate(R.layout.view_html_alert_dialog, null);
        messageView = (TextView) view.findViewById(R.id.message_text_view);
        checkBox = (CheckBox) view.findViewById(R.id.check_box);
        if (autoLink)
            messageView.setAutoLinkMask(Linkify.ALL);
    }

    @Override
    public HtmlDialogBuilder c(int textId) {
        super.c(textId);
        return this;
    }

    @Override
    public HtmlDialogBuilder a(CharSequence text) {
        super.a(text);
        return this;
    }

    public HtmlDialogBuilder setMessageFromRes(int textId) {
        return b(context.getString(textId));
    }

    /**
     * The text is parsed as HTML. Null hides the message view, and j() then skips the inflated
     * view unless the checkbox is visible.
     */
    @Override
    public HtmlDialogBuilder b(CharSequence text) {
        if (text != null) {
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

    public HtmlDialogBuilder setMessageColor(int colorId) {
        messageView.setTextColor(ContextCompat.u(context, colorId));
        return this;
    }

    public HtmlDialogBuilder setMessageTextSize(float textSize) {
        messageView.setTextSize(textSize);
        return this;
    }

    @Override
    public HtmlDialogBuilder a(int textId, DialogInterface.OnClickListener listener) {
        super.a(textId, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder a(CharSequence text, DialogInterface.OnClickListener listener) {
        super.a(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder b(int textId, DialogInterface.OnClickListener listener) {
        super.b(textId, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder b(CharSequence text, DialogInterface.OnClickListener listener) {
        super.b(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder c(CharSequence text, DialogInterface.OnClickListener listener) {
        super.c(text, listener);
        return this;
    }

    @Override
    public HtmlDialogBuilder d(boolean cancelable) {
        super.d(cancelable);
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

    @Override
    public HtmlDialogBuilder c(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public AlertDialog j() {
        // A custom view wins. Otherwise the inflated view is used only when the message or
        // checkbox is visible, and null is passed if neither is.
        if (customView == null) {
            if (messageView.getVisibility() == View.VISIBLE || checkBox.getVisibility() == View.VISIBLE)
                super.c(view);
            else
                super.c(null);
        } else {
            super.c(customView);
        }
        return super.j();
    }
}
