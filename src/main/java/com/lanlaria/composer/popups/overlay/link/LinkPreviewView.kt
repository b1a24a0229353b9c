package com.lanlaria.composer.popups.overlay.link

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.common.Constants
import com.lanlaria.base.util.StringUtils
import com.lanlaria.composer.R
import com.lanlaria.composer.data.LinkData
import com.lanlaria.composer.popups.overlay.Overlay
import de.l3s.boilerpipe.extractors.ArticleExtractor
import de.l3s.boilerpipe.sax.BoilerpipeSAXInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader
import java.net.URL
import org.xml.sax.InputSource

/**
 * A popup view that displays a preview of a link
 */
class LinkPreviewView(context: Context, override val container: ViewGroup, val listener: ItemListener<LinkData>, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), Overlay {

    /**
     * Mirrors the shown state so setVisible only calls show() or hide() when the state actually
     * changes.
     */
    private var visible: Boolean = false

    /**
     * The pending link download, if any.
     */
    private var disposable: Disposable? = null

    /**
     * Whether the popup is visible or not.
     */
    override var isVisible: Boolean
        get() = visible
        /**
         * Set the visibility state of the view
         */
        set(visible) {
        // Repeating the current state is a no-op, so show() and hide() never run twice in a row
        // through this path.
        if (visible != this.visible) {
            this.visible = visible
            if (visible) {
                show()
            } else {
                hide()
            }
        }
    }

    var url: String? = null
        /**
         * Sets the URL of a link to be shown.
         * If the URL is valid, this will set set the loaded [linkData]
         */
        set(value) {
            field = value
            disposable?.dispose()
            if (value != null) {
                // Download and text extraction run on a background scheduler; only the result is
                // delivered on the main thread, where the views are updated.
                disposable = Observable.fromCallable {
                    //this is slow and probably has to be run in background thread
                    val html = downloadHtml(value)
                    val document = BoilerpipeSAXInput(InputSource(StringReader(html))).textDocument
                    // Runs on the same document object, which is then returned so the subscriber
                    // reads its title and content.
                    ArticleExtractor.getInstance().process(document)
                    document
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            val title = it.title
                            // Newlines become spaces so the description reads as one line, then it
                            // is cut to at most 80 characters.
                            val desc = StringUtils.truncate(it.content.replace("\n", " "), 80)

                            // Keeps the URL as passed to the setter, not any redirected address,
                            // next to the extracted title and description.
                            linkData = LinkData(value, title, desc)
                        }, { it.printStackTrace() })
            }
        }

    /**
     * The currently loaded link data.
     * Only a single LinkData may be viewed at a time.
     */
    var linkData: LinkData? = null
        /**
         * Only this class sets it; every non-null value updates the three text views and notifies
         * the listener with LinkFetched.
         */
        private set(value) {
            field = value

            // Null leaves the views showing the previous link and sends no notification.
            if (value != null) {
                val urlTextView = findViewById<TextView>(R.id.link_url)
                urlTextView.text = value.url

                val titleTextView = findViewById<TextView>(R.id.link_title)
                titleTextView.text = value.title

                val descTextView = findViewById<TextView>(R.id.link_desc)
                descTextView.text = value.description

                listener.onItemAction(value, Constants.ItemActions.LinkFetched, null)
            }
        }

    /**
     * Creates a callback so the close button hides the view
     */
    private fun setupCloseButton() {
        val closeButton = findViewById<ImageButton>(R.id.close_btn)
        closeButton.setOnClickListener {
            // Calls hide() directly, so the visible flag is left as it was.
            this.hide()
        }
    }

    /**
     * Downloads and returns the page HTML
     */
    private fun downloadHtml(url: String): String {
        // Both timeouts are in milliseconds, giving each of connecting and reading five seconds
        // before the call throws.
        val inputStream = URL(url).openConnection().run {
            connectTimeout = 5000
            readTimeout = 5000
            connect()
            getInputStream()
        }
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val html = StringBuilder()

        // forEachLine drops line breaks, so the lines are joined with no separator between them.
        bufferedReader.forEachLine {
            html.append(it)
        }
        inputStream.close()

        return html.toString()
    }

    /**
     * Inflates the layout into this view and sets up the close button
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_msglink, null, false)
        addView(view)

        setupCloseButton()
    }
}
