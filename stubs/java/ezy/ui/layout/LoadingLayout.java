/*
 * Stand-in for LoadingLayout (ezy.ui.layout.LoadingLayout, czy1121), a JitPack library that no registry serves.
 * A FrameLayout whose first child from XML is its content. It shows one of: the content, a loading spinner, an
 * empty page (empty text) or an error page (error text and a retry button that calls the retry listener).
 * Inflated with a content child, it starts on the content; without one it shows nothing until told.
 * Only the members the project calls.
 */
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    private View contentView;
    private View loadingPage;
    private View emptyPage;
    private View errorPage;
    private TextView emptyTextView;
    private TextView errorTextView;
    private Button retryButton;

    private String emptyText = "No data";
    private String errorText = "Failed to load";
    private String retryText = "Retry";
    private OnClickListener retryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            showContent();
        }
    }

    public LoadingLayout setEmptyText(String text) {
        emptyText = text;
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
        return this;
    }

    public LoadingLayout setErrorText(String text) {
        errorText = text;
        if (errorTextView != null) {
            errorTextView.setText(text);
        }
        return this;
    }

    public LoadingLayout setRetryText(String text) {
        retryText = text;
        if (retryButton != null) {
            retryButton.setText(text);
        }
        return this;
    }

    public LoadingLayout setRetryListener(OnClickListener listener) {
        retryListener = listener;
        return this;
    }

    public void showLoading() {
        if (loadingPage == null) {
            loadingPage = addPage(new ProgressBar(getContext()));
        }
        show(loadingPage);
    }

    public void showEmpty() {
        if (emptyPage == null) {
            emptyTextView = new TextView(getContext());
            emptyTextView.setGravity(Gravity.CENTER);
            emptyTextView.setText(emptyText);
            emptyPage = addPage(emptyTextView);
        }
        show(emptyPage);
    }

    public void showError() {
        if (errorPage == null) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            errorTextView = new TextView(getContext());
            errorTextView.setGravity(Gravity.CENTER);
            errorTextView.setText(errorText);
            page.addView(errorTextView);
            retryButton = new Button(getContext());
            retryButton.setText(retryText);
            retryButton.setOnClickListener(v -> {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            });
            page.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            errorPage = addPage(page);
        }
        show(errorPage);
    }

    public void showContent() {
        show(contentView);
    }

    private View addPage(View page) {
        addView(page, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }

    /** Shows this page (or the content) and hides the others; further children are left alone. */
    private void show(View shown) {
        View[] pages = {contentView, loadingPage, emptyPage, errorPage};
        for (View page : pages) {
            if (page != null) {
                page.setVisibility(page == shown ? VISIBLE : GONE);
            }
        }
    }
}
