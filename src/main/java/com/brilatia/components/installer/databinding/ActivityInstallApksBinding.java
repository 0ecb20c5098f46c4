/*
 * Holds direct references to the views of the install screen's layout, so callers need no repeated
 * lookups. Both inflate overloads build the view tree and hand it to bind. bind finds each view by
 * id, casts the root and builds the holder, whose fields never change. Nothing is cached: each
 * call to bind searches the tree again.
 */
package com.brilatia.components.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brilatia.components.installer.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Typed handles to the views of R.layout.activity_install_apks, whose root must be a
 * CoordinatorLayout. Instances come only from bind, so every field is non-null.
 */
public final class ActivityInstallApksBinding {
    /**
     * Returned by getRootView; it is the view passed to bind, not a child found by id.
     */
    private final CoordinatorLayout rootView;

    public final AppBarLayout appBarLayout;

    public final ConstraintLayout constraintLayout;

    public final ProgressBar installProgress;

    /**
     * InstallApksActivity.showStatus hides it, together with installingStatusView, when the
     * session status arrives.
     */
    public final RelativeLayout installProgressView;

    public final LinearLayout installStatusActionView;

    /**
     * showStatus sets it to finish the screen.
     */
    public final AppCompatButton installStatusDone;

    /**
     * showStatus sets a checkbox drawable on success and an alert drawable on failure.
     */
    public final AppCompatImageView installStatusImg;

    /**
     * Shows the package name after a success and the installer's status message after a failure.
     */
    public final TextView installStatusMsg;

    /**
     * Visible only when the installed package has a launch intent; a tap opens the app and
     * finishes the screen.
     */
    public final AppCompatButton installStatusOpen;

    /**
     * Set by showStatus to the succeeded or failed string.
     */
    public final TextView installStatusTitle;

    /**
     * The result panel, made visible by showStatus.
     */
    public final LinearLayout installedStatusView;

    public final LinearLayout installingStatusAd;

    public final LinearLayout installingStatusView;

    /**
     * onCreate titles it with the file name of the install.
     */
    public final Toolbar toolbar;

    /**
     * Only bind calls this, and only after every lookup found its view, so no argument is null.
     */
    private ActivityInstallApksBinding(  CoordinatorLayout rootView,   AppBarLayout appBarLayout,
                                     ConstraintLayout constraintLayout,   ProgressBar installProgress,
                                     RelativeLayout installProgressView,   LinearLayout installStatusActionView,
                                     AppCompatButton installStatusDone,   AppCompatImageView installStatusImg,
                                     TextView installStatusMsg,   AppCompatButton installStatusOpen,
                                     TextView installStatusTitle,   LinearLayout installedStatusView,
                                     LinearLayout installingStatusAd,   LinearLayout installingStatusView,
                                     Toolbar toolbar) {
      this.rootView = rootView;
      this.appBarLayout = appBarLayout;
      this.constraintLayout = constraintLayout;
      this.installProgress = installProgress;
      this.installProgressView = installProgressView;
      this.installStatusActionView = installStatusActionView;
      this.installStatusDone = installStatusDone;
      this.installStatusImg = installStatusImg;
      this.installStatusMsg = installStatusMsg;
      this.installStatusOpen = installStatusOpen;
      this.installStatusTitle = installStatusTitle;
      this.installedStatusView = installedStatusView;
      this.installingStatusAd = installingStatusAd;
      this.installingStatusView = installingStatusView;
      this.toolbar = toolbar;
    }

    /**
     * Returns the same view that was passed to bind, so setContentView with it shows the whole
     * layout.
     */
    public  CoordinatorLayout getRootView() {
      return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout params are not resolved against any
     * container.
     */
    public static  ActivityInstallApksBinding inflate( LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    public static  ActivityInstallApksBinding inflate( LayoutInflater inflater,  ViewGroup parent,
         boolean attachToParent) {
      // Inflates with attachToParent false so the root still receives layout params from parent,
      // then attaches it by hand below. With attachToParent true, parent must be non-null or
      // addView throws.
      View root = inflater.inflate(R.layout.activity_install_apks, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      // The binding's root is the inflated view, whether or not it was attached to parent.
      return bind(root);
    }

    /**
     * Looks up each required view in a fixed order, and the first one absent aborts binding.
     * rootView must be the CoordinatorLayout root, or the cast in the constructor call throws
     * ClassCastException.
     */
    public static  ActivityInstallApksBinding bind( View rootView) {
      // When a lookup fails, id holds the id of the missing view.
      int id;
      // A labelled block lets each failed lookup jump past the constructor call straight to the
      // exception below. Only a full set of fourteen views reaches the return.
      missingId: {
        // id is set before each lookup, so after a jump out it still names the view that was not
        // found.
        id = R.id.appBarLayout;
        // findViewById searches rootView and all its descendants, so each view may sit at any
        // depth of the layout.
        AppBarLayout appBarLayout = rootView.findViewById(id);
        if (appBarLayout == null) {
          break missingId;
        }

        id = R.id.constraintLayout;
        ConstraintLayout constraintLayout = rootView.findViewById(id);
        if (constraintLayout == null) {
          break missingId;
        }

        id = R.id.install_progress;
        ProgressBar installProgress = rootView.findViewById(id);
        if (installProgress == null) {
          break missingId;
        }

        id = R.id.install_progress_view;
        RelativeLayout installProgressView = rootView.findViewById(id);
        if (installProgressView == null) {
          break missingId;
        }

        id = R.id.install_status_action_view;
        LinearLayout installStatusActionView = rootView.findViewById(id);
        if (installStatusActionView == null) {
          break missingId;
        }

        id = R.id.install_status_done;
        AppCompatButton installStatusDone = rootView.findViewById(id);
        if (installStatusDone == null) {
          break missingId;
        }

        id = R.id.install_status_img;
        AppCompatImageView installStatusImg = rootView.findViewById(id);
        if (installStatusImg == null) {
          break missingId;
        }

        id = R.id.install_status_msg;
        TextView installStatusMsg = rootView.findViewById(id);
        if (installStatusMsg == null) {
          break missingId;
        }

        id = R.id.install_status_open;
        AppCompatButton installStatusOpen = rootView.findViewById(id);
        if (installStatusOpen == null) {
          break missingId;
        }

        id = R.id.install_status_title;
        TextView installStatusTitle = rootView.findViewById(id);
        if (installStatusTitle == null) {
          break missingId;
        }

        id = R.id.installed_status_view;
        LinearLayout installedStatusView = rootView.findViewById(id);
        if (installedStatusView == null) {
          break missingId;
        }

        id = R.id.installing_status_ad;
        LinearLayout installingStatusAd = rootView.findViewById(id);
        if (installingStatusAd == null) {
          break missingId;
        }

        id = R.id.installing_status_view;
        LinearLayout installingStatusView = rootView.findViewById(id);
        if (installingStatusView == null) {
          break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = rootView.findViewById(id);
        if (toolbar == null) {
          break missingId;
        }

        // The arguments follow the order of the lookups above. The cast runs only after every view
        // was found.
        return new ActivityInstallApksBinding((CoordinatorLayout) rootView, appBarLayout,
            constraintLayout, installProgress, installProgressView, installStatusActionView,
            installStatusDone, installStatusImg, installStatusMsg, installStatusOpen,
            installStatusTitle, installedStatusView, installingStatusAd, installingStatusView,
            toolbar);
      }
      // Turns the numeric id into its resource name in package:type/entry form, so the message
      // names the view that is absent.
      String missingId = rootView.getResources().getResourceName(id);
      // Throws rather than returning null, so callers never get a partly filled binding. Example:
      // a layout without the toolbar yields a message that ends with the toolbar id's resource
      // name.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
