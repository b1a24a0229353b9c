package com.lanlaria.activities.polls

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.lanlaria.R
import com.lanlaria.activities.common.base.BaseFragment
import com.lanlaria.adapters.PhotoAnswersAdapter
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.gallery.GalleryActivity
import com.lanlaria.mediatransfer.MediaTransferHelper
import com.lanlaria.mediatransfer.ProgressListener
import com.lanlaria.mediatransfer.TransferTracker
import kotlinx.android.synthetic.main.fragment_photoquestionedit.*
import java.io.File

/**
 * Creates a Voting Question with multiple Photo answer options
 */
class PhotoQuestionFragment : BaseFragment(), ProgressListener {
    private var adapter: PhotoAnswersAdapter? = null
    private val photoUrls = ArrayList<String>()
    /**
     * One entry per added file; a photo counts as uploaded only once its entry reads COMPLETED.
     */
    private val transferStates: MutableMap<File, TransferState> = HashMap()

    private fun allTransfersCompleted(): Boolean {
        // With no entries this is true, but next() first requires at least two photo URLs.
        return transferStates.values.all { it == TransferState.COMPLETED }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as PollCreateActivity).setToolbarTitle(R.string.add_photos)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photoquestionedit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.photoList.layoutManager = GridLayoutManager(context, 3)
        adapter = PhotoAnswersAdapter(context, null, object : NoOpItemListener<Void>() {
            override fun onItemLongClick(v: Void?, itemView: View?): Boolean {
                // Request code 104 must match the one handled in onActivityResult.
                GalleryActivity.start(activity, null, false, 10, GalleryActivity.TYPE_PHOTO, 104)
                return true
            }
        })
        photoList.adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        TransferTracker.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // While paused no state callbacks arrive, so the map is refreshed from the tracker to
        // catch transfers that changed meanwhile.
        TransferTracker.getInstance().addListener(this)
        syncTransferStates()
    }

    private fun syncTransferStates() {
        // Values of existing keys are replaced during iteration; no keys are added or removed, so
        // the loop stays valid.
        for ((key, _) in transferStates) {
            val state = TransferTracker.getInstance().getTransferState(key)
            if (state != null) {
                transferStates[key] = state
            }
        }
    }

    override fun next() {
        // At least two photos are required, and all their uploads must be finished before the poll
        // is created.
        if (photoUrls.size > 1) {
            if (allTransfersCompleted()) {
                (activity as PollCreateActivity).createPoll(photoUrls)
            } else {
                Toast.makeText(context, R.string.wait_upload, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, R.string.inserirealmeno2, Toast.LENGTH_LONG).show()
        }
    }

    // Gallery returning photo answers
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                104 -> {
                    // The gallery returns a list of file paths under the PHOTOS key.
                    val images = data!!.getSerializableExtra("PHOTOS") as List<String>
                    for (image in images) {
                        addPhoto(image)
                    }
                    // One refresh is done after the whole batch instead of one per photo.
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun addPhoto(image: String) {
        val file = File(image)
        adapter!!.add(file)
        // The compressed copy is uploaded and tracked under the original file; the URL is built
        // from the key the upload returns.
        val imageFile = MediaTransferHelper.compressImage(file)
        val newImage = MediaTransferHelper.uploadFile(file, imageFile, context)
        photoUrls.add("https://s3.amazonaws.com/example-user-files/$newImage")
        // Each file starts as PAUSED, so next() waits until the tracker reports it COMPLETED.
        transferStates[file] = TransferState.PAUSED
    }

    /**
     * Called when there is a progress update.
     *
     * @param item the item being transferred
     * @param bytesCurrent bytes transferred so far
     * @param bytesTotal total bytes of the transfer
     */
    override fun onProgress(item: Any, bytesCurrent: Long, bytesTotal: Long) {
    }

    /**
     * Called when there is an error.
     *
     * @param item the item being transferred
     * @param ex exception thrown about the error
     */
    override fun onError(item: Any, ex: Exception) {
    }

    /**
     * Called when there is a state change.
     *
     * @param item the item being transferred
     * @param transferType transfer type (upload or download)
     * @param state updated state
     */
    override fun onStateChanged(item: Any, transferType: ProgressListener.TransferType, state: TransferState) {
        // Only files added through addPhoto are tracked; callbacks for other transfers are
        // ignored.
        if (item is File && transferStates[item] != null) transferStates[item] = state
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
