/*
 * Shows one video item of a browse page: first a thumbnail inside a background frame, then a
 * YouTube player that replaces it once the thumbnail is tapped. initView creates the player view
 * if needed, sizes it and the thumbnail to BannerSizing.height, and resets to the thumbnail state.
 * bindVideo wires the clicks, loads the thumbnail, and registers the player and full-screen
 * listeners lazily on the first tap. Later, visibility and pause callbacks pause or resume the
 * player. handleBackPressed lets the host use a back press to leave full screen, and onDestroyView
 * tears the player down.
 */
package com.brilatia.arya.ui.activity.misc

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brilatia.arya.R
import com.brilatia.arya.app.BannerSizing
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.model.net.glide.GlideDiskCache.GlideImageLoader
import com.brilatia.arya.ui.activity.PictureBrowseActivity
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.base.fragment.BaseLazyFragment
import com.brilatia.arya.ui.widget.layout.FingerFrameLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class VideoFragment : BaseLazyFragment() {
    private lateinit var videoBean: ImageVideoItem.VideoBean
    private lateinit var videoFingerFfl: FingerFrameLayout
    private lateinit var bgFl: FrameLayout
    private lateinit var bgIv: ImageView
    private lateinit var playerIv: ImageView
    private lateinit var videoTimeTv: TextView
    private var onTapViewClickListener: PictureBrowseActivity.BrowseItemClickListener? = null
    private var onAlphaChangedListener: FingerFrameLayout.FingerSwipeListener? = null
    private var youTubePlayerView: YouTubePlayerView? = null
    /**
     * This is assigned only in onReady, so until the player is ready the play and pause calls
     * below do nothing.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * This is built in bindVideo from the current activity and bgFl, and it is used only when
     * entering full screen.
     */
    private var fullScreenHelper: FullscreenHelper? = null
    /**
     * A null value means no listener is registered on the current player view. The null checks in
     * the click handler keep repeated taps from adding duplicate listeners.
     */
    private var playerListener: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener? = null
    private var fullscreenListener: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener? = null

    companion object {
        fun newInstance(videoBean: ImageVideoItem.VideoBean): VideoFragment {
            val fragment = VideoFragment()
            fragment.videoBean = videoBean
            return fragment
        }
    }

    fun setOnAlphaChangedListener(onAlphaChangedListener: FingerFrameLayout.FingerSwipeListener) {
        this.onAlphaChangedListener = onAlphaChangedListener
    }

    fun setOnTapViewClickListener(onTapViewClickListener: PictureBrowseActivity.BrowseItemClickListener) {
        this.onTapViewClickListener = onTapViewClickListener
    }

    override fun getLayoutId(): Int =
        R.layout.item_browse_normal_video

    override fun initView(rootView: View) {
        super.initView(rootView)
        videoFingerFfl = rootView.findViewById(R.id.video_finger_ffl)
        bgFl = rootView.findViewById(R.id.bg_fl)
        bgIv = rootView.findViewById(R.id.bg_iv)
        playerIv = rootView.findViewById(R.id.player_iv)
        videoTimeTv = rootView.findViewById(R.id.video_time_tv)

        // The player and the thumbnail share this height, so switching between them keeps the page
        // layout the same.
        val videoHeight = BannerSizing.height
        // The player view is created once per view; onDestroyView releases it and drops it.
        if (youTubePlayerView == null) {
            youTubePlayerView = YouTubePlayerView(hostContext).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                    height = videoHeight
                }
                setBackgroundColor(ContextCompat.getColor(hostContext, R.color.black_alpha_38))
                // The view starts invisible and is then set to GONE below; it only becomes visible
                // when the thumbnail is tapped.
                visibility = View.INVISIBLE
                videoFingerFfl.addView(this)
            }
        }
        bgIv.layoutParams.height = videoHeight
        // Every initView resets to the thumbnail state, whatever state the previous view was in.
        youTubePlayerView!!.visibility = View.GONE
        bgFl.visibility = View.VISIBLE
        // Without a bean, no click listener is set on bgIv, so the later performClick in
        // onFirstLazyLoad does nothing.
        if (!::videoBean.isInitialized) {
            return
        }
        bindVideo()
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        // starts the player as soon as the page is first shown
        bgIv.performClick()
    }

    private fun bindVideo() {
        videoFingerFfl.setUpdateAlpha(false)
        videoFingerFfl.setOnClickListener { v -> onTapViewClickListener?.onVideoItemClick(v, videoBean) }
        onAlphaChangedListener?.let(videoFingerFfl::setOnAlphaChangeListener)
        // The duration label is always hidden for this page.
        videoTimeTv.visibility = View.GONE
        GlideImageLoader(hostContext, videoBean.thumbnailImage).options(GlideDiskCache.defaultRequestOptions()).into(bgIv)
        fullScreenHelper = FullscreenHelper(currentActivity() as Activity, bgFl)
        // Tapping the thumbnail hides the background frame, shows the player, and attaches the
        // listeners the first time only.
        bgIv.setOnClickListener {
            bgFl.visibility = View.GONE
            youTubePlayerView!!.let { view ->
                view.visibility = View.VISIBLE
                if (playerListener == null) {
                    playerListener = object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                        override fun onReady(ytp: YouTubePlayer) {
                            super.onReady(ytp)
                            youTubePlayer = ytp
                            // Loading starts at 0 seconds, so each new player starts the video
                            // from the beginning.
                            youTubePlayer!!.loadVideo(videoBean.id, 0f)
                        }

                        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                            super.onStateChange(youTubePlayer, state)
                            // If the player starts playing while the page is not visible to the
                            // user, it is paused at once, so off-screen pages stay silent.
                            if (state == PlayerConstants.PlayerState.PLAYING && !hostFragment.userVisibleHint) {
                                youTubePlayer.pause()
                            }
                        }
                    }
                    view.addYouTubePlayerListener(playerListener!!)
                }
                if (fullscreenListener == null) {
                    fullscreenListener = object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener {
                        override fun onYouTubePlayerEnterFullScreen() {
                            // If any step throws, the exception is printed and the remaining steps
                            // in this block are skipped.
                            try {
                                // Swiping is turned off first, so full-screen gestures cannot
                                // dismiss the page. The exit handler turns it back on.
                                videoFingerFfl.setFinger(false)
                                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                hostActivity.window.setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                                )
                                fullScreenHelper!!.enterFullscreen()
                                youTubePlayerView!!.enterFullScreen()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onYouTubePlayerExitFullScreen() {
                            try {
                                videoFingerFfl.setFinger(true)
                                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                // The exit handler restores portrait orientation and clears the
                                // full-screen flag. It makes no call to fullScreenHelper.
                                hostActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    view.addFullScreenListener(fullscreenListener!!)
                }
            }
        }
    }

    /**
     * Returns false only when the player view is full screen, after leaving full screen. Otherwise
     * it returns true.
     */
    fun handleBackPressed(): Boolean {
        // A local copy lets the null check and the isFullScreen call act on the same value.
        val playerView = youTubePlayerView
        if (playerView != null && playerView.isFullScreen()) {
            youTubePlayerView!!.exitFullScreen()
            return false
        }
        return true
    }

    override fun onRevisible(rootView: View) {
        super.onRevisible(rootView)
        // This resumes playback when the page is shown again, but only after the player has
        // reached onReady.
        youTubePlayer?.play()
    }

    override fun onHidden() {
        super.onHidden()
        // Both hiding the page and pausing the fragment pause the player, so playback never
        // continues off-screen.
        youTubePlayer?.pause()
    }

    override fun onPause() {
        super.onPause()
        youTubePlayer?.pause()
    }

    /**
     * The player view is released with the fragment's view, and the next view gets a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        youTubePlayerView?.let {
            // The player is released before it is removed from the layout. Clearing the fields
            // afterwards makes the next view's first tap register listeners on its new player
            // view.
            it.release()
            videoFingerFfl.removeView(it)
        }
        youTubePlayerView = null
        youTubePlayer = null
        playerListener = null
        fullscreenListener = null
    }
}
