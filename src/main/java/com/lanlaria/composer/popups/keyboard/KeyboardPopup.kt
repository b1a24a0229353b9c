/*
 * Shows a tabbed drawer of stickers, GIFs and, optionally, wallpapers in a popup that sits where
 * the soft keyboard was, and tracks whether that keyboard is open. After startTracking, every
 * global layout pass runs updateKeyboardState. It measures the keyboard from the visible window
 * frame, resizes the popup to match, reports show and hide events to the Listener, and opens the
 * popup if showWhenReady asked for it earlier. Item clicks in each tab go through inner handlers
 * to the ComposerListener callback.
 */
package com.lanlaria.composer.popups.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.composer.R
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import com.lanlaria.composer.listeners.ComposerListener
import com.lanlaria.composer.popups.keyboard.emoji.EmojiPopup
import com.lanlaria.composer.popups.keyboard.giphy.GiphyPopup
import com.lanlaria.composer.popups.keyboard.views.TabImageView
import com.lanlaria.composer.popups.keyboard.wallpaper2.WallpaperTabView

@SuppressLint("RtlHardcoded")
class KeyboardPopup(
    private val rootView: View,
    private val context: Context,
    private val hasWallpapers: Boolean,
    private val keyboardTabListener: KeyboardTabListener,
    var callback: ComposerListener?
) : PopupWindow(context) {

    private var listener: Listener? = null

    var keyboardVisible = false
        private set
    /**
     * Set by showWhenReady while the keyboard is hidden; the next update that finds the keyboard
     * open shows the popup and clears it.
     */
    private var pendingShow = false
    private var keyboardHeight = 0

    init {
        contentView = View.inflate(context, R.layout.popup_keyboard, null)
        // The contentView must be inflated before setupTabs runs, because that method finds the
        // tabs and pager inside it.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        // This height holds only until updateKeyboardState measures the real keyboard and calls
        // setSize again.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(com.lanlaria.base.R.dimen.keyboard_height).toInt())
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, com.lanlaria.base.R.color.popup_bg)))
        animationStyle = R.style.KeyboardPopupAnimation

        setupTabs()
    }

    /**
     * On API 17 and up the height comes from the default display's metrics; below that the root
     * view's height is used instead.
     */
    private fun getScreenHeight(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        metrics.heightPixels
    } else rootView.rootView.height

    /**
     * Tabs and pages are added in the same order: stickers at 0, GIFs at 1 and wallpapers at 2.
     * This lets a tab's position index pagerAdapter.views directly.
     */
    private fun setupTabs() {
        val pagerAdapter = PopupPagerAdapter()
        val tabLayout: TabLayout = contentView.findViewById(R.id.keyboardTabs)

        val emojiTab = tabLayout.newTab()
        val emojiTabView = View.inflate(context, R.layout.tab_indicator, null)
        val emojiTabIcon: TabImageView = emojiTabView.findViewById(R.id.tabIcon)
        emojiTabIcon.setImageResource(R.drawable.ic_sticker_tab)
        // The first tab starts out selected, so its icon is marked selected by hand.
        emojiTabIcon.select = true
        emojiTab.setCustomView(emojiTabView)
        pagerAdapter.addView(EmojiPopup(context, StickerClickHandler()))
        tabLayout.addTab(emojiTab)

        val gifTab = tabLayout.newTab()
        val gifTabView = View.inflate(context, R.layout.tab_indicator, null)
        val gifTabIcon: TabImageView = gifTabView.findViewById(R.id.tabIcon)
        gifTabIcon.setImageResource(R.drawable.ic_gif_tab)
        gifTab.setCustomView(gifTabView)
        pagerAdapter.addView(GiphyPopup(context, GifClickHandler()))
        tabLayout.addTab(gifTab)

        if (hasWallpapers) {
            // Create tab view.
            val tab = tabLayout.newTab()
            tab.setText("Wallpapers")
            val wallpaperTabView = View.inflate(context, R.layout.tab_indicator, null)
            val wallpaperTabIcon: TabImageView = wallpaperTabView.findViewById(R.id.tabIcon)
            wallpaperTabIcon.setImageResource(R.drawable.ic_wallpaper)
            tab.setCustomView(wallpaperTabView)
            val adapter = WallpaperTabView(context, WallpaperClickHandler())
            pagerAdapter.addView(adapter)
            tabLayout.addTab(tab)
        }

        val pager: ViewPager = contentView.findViewById(R.id.keyboardViews)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TabImageView?>(R.id.tabIcon)?.select = false
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TabImageView?>(R.id.tabIcon)?.select = true
                pager.currentItem = tab.position
                // Passes the page at the same index to keyboardTabListener. This relies on tabs
                // and pages being added in matching order.
                keyboardTabListener.onTabSelected(pagerAdapter.views[tab.position])
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Keeps the selected tab in step when the user swipes the pager, not only when a tab is
        // tapped.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = pagerAdapter
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() = showAtLocation(rootView, Gravity.BOTTOM, 0, 0)

    /**
     * Shows the popup at once if the keyboard is already open; otherwise the show waits for the
     * next update that finds the keyboard.
     */
    fun showWhenReady() = if (keyboardVisible) show() else {
        pendingShow = true
    }

    private fun updateKeyboardState() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        // The keyboard height is the screen height minus the visible frame height, minus the
        // status bar height when that resource exists. For example, 1920 - 1000 - 60 = 860, which
        // is over 100, so the popup becomes 860 tall.
        var diff = getScreenHeight() - (rect.bottom - rect.top)
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            diff -= context.resources.getDimensionPixelSize(resourceId)
        }
        if (diff > 100) {
            keyboardHeight = diff
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight)
            // onKeyboardShown fires only when the state changes from hidden to shown.
            // onKeyboardHidden, below, fires on every update that finds no keyboard.
            if (!keyboardVisible) {
                listener?.onKeyboardShown(keyboardHeight)
            }
            keyboardVisible = true
            if (pendingShow) {
                show()
                pendingShow = false
            }
        } else {
            keyboardVisible = false
            listener?.onKeyboardHidden()
        }
    }

    fun startTracking() {
        updateKeyboardState()
        // Each call adds another layout listener, so the measure-and-notify cycle runs again
        // whenever the layout changes.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            updateKeyboardState()
        }
    }

    private fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }


    interface Listener {
        fun onKeyboardHidden()
        fun onKeyboardShown(height: Int)
    }

    private inner class StickerClickHandler : NoOpItemListener<Int>() {

        override fun onItemClick(item: Int?, view: View?) {
            onStickerSelected(item, view)
        }

        private fun onStickerSelected(sticker: Int?, view: View?) {
            val stickerPath1 = context.resources.getResourceName(sticker!!)
            val stickerPath2 = stickerPath1.substring(stickerPath1.lastIndexOf("/") + 1).replace("sticker_", "").replace("2x", "@2x")
            callback?.onMentionSelected("$stickerPath2.png")
        }
    }

    private inner class GifClickHandler : NoOpItemListener<GiphyImageList>() {

        override fun onItemClick(item: GiphyImageList?, view: View?) {
            onGifSelected(item, view)
        }

        private fun onGifSelected(image: GiphyImageList?, view: View?) {
            // A GIF is forwarded only when the image list has a fixed_width entry.
            if (image != null && image.fixed_width != null) {
                callback?.onGifSelected(image)
            }
        }
    }

    private inner class WallpaperClickHandler : NoOpItemListener<String>() {
        override fun onItemClick(item: String?, view: View?) {
            onWallpaperSelected(item, view)
        }

        private fun onWallpaperSelected(wallpaper: String?, view: View?) {
            callback?.onWordPressLinkAdded(wallpaper!!)
        }
    }

}
