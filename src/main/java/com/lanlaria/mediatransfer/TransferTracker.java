/*
 * Keeps a process-wide registry that maps S3 transfer ids to the app objects being moved, and
 * relays transfer events to the ProgressListener instances this class holds as its own list.
 * Callers register an item to get an id: downloads are numbered here, while uploads use the id the
 * caller supplies. Callers then hand the matching listener from getDownloadListener or
 * getUploadListener to the transfer service. Each callback looks up the item by id, drops it once
 * the transfer ends, and notifies listeners inside the list's runLocked. The last state per item
 * is cached, so it can still be read after its id is removed.
 */
package com.lanlaria.mediatransfer;

import android.util.LruCache;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.base.collections.SafeList;

import io.realm.RealmObject;

public class TransferTracker extends SafeList<ProgressListener> {

	private static final TransferTracker sharedInstance = new TransferTracker();
	private SparseArray<Object> downloads = new SparseArray<>();
	private SparseArray<Object> uploads = new SparseArray<>();
	private int downloadCounter = 0;
	/**
	 * Each callback works directly on the array it is given, so removals it makes are seen by
	 * getDownloadId and getUploadId.
	 */
	private TransferCallback uploadListener = new TransferCallback(uploads, ProgressListener.TransferType.Upload);
	private TransferCallback downloadListener = new TransferCallback(downloads, ProgressListener.TransferType.Download);

	private TransferTracker() {
	}

	public static TransferTracker getInstance() {
		return sharedInstance;
	}

	// Realm objects are matched by equality, everything else by identity.
	private static int indexOf(Object item, SparseArray set) {
		// Starts at -1 so "not found" is returned when nothing matches; the loop conditions stop
		// at the first hit.
		int key = -1;
		if (item instanceof RealmObject) {
			for (int i = 0; i < set.size() && key < 0; i++) {
				if (set.valueAt(i).equals(item)) {
					key = set.keyAt(i);
				}
			}
		} else {
			for (int i = 0; i < set.size() && key < 0; i++) {
				if (set.valueAt(i) == item) {
					key = set.keyAt(i);
				}
			}
		}
		return key;
	}

	int registerDownload(Object item) {
		// Pre-increment makes download ids start at 1 and rise by one per call; the counter is
		// never decremented.
		downloads.put(++downloadCounter, item);
		return downloadCounter;
	}

	public int getDownloadId(Object item) {
		return indexOf(item, downloads);
	}

	int registerUpload(int id, Object item) {
		// An id that is already present is overwritten, and the earlier item is replaced.
		uploads.put(id, item);
		return id;
	}

	public TransferState getTransferState(Object item) {
		// Only the upload callback's cache is consulted; the result is null when no state was
		// recorded or the entry was evicted.
		return uploadListener.getState(item);
	}

	int getUploadId(Object item) {
		return indexOf(item, uploads);
	}

	TransferListener getDownloadListener() {
		return downloadListener;
	}

	TransferListener getUploadListener() {
		return uploadListener;
	}

	private class TransferCallback implements TransferListener {

		private SparseArray items;
		private ProgressListener.TransferType type;
		private LruCache<Object, TransferState> stateCache;

		TransferCallback(SparseArray items, ProgressListener.TransferType type) {
			this.items = items;
			this.type = type;
			// Holds the latest state for at most 25 items, evicting the least recently used entry
			// first.
			this.stateCache = new LruCache<>(25);
		}

		@Override
		public void onStateChanged(int id, TransferState state) {
			final Object item = items.get(id);
			if (item != null) {
				// The state is cached before a terminal state removes the id, so getState can
				// still report COMPLETED, FAILED or CANCELED afterwards.
				stateCache.put(item, state);
			}
			switch (state) {
				case FAILED:
				case COMPLETED:
				case CANCELED:
					items.delete(id);
					break;
			}
			// The item was read before the delete, so listeners still hear the final state; events
			// for unknown ids reach no listener.
			if (item != null) {
				runLocked(() -> {
					toObservable().forEach(progressListener -> progressListener.onStateChanged(item, type, state));
				});
			}
		}

		@Override
		public void onProgressChanged(int id, long current, long total) {
			final Object item = items.get(id);
			if (item != null) {
				runLocked(() -> {
					toObservable().forEach(progressListener -> progressListener.onProgress(item, current, total));
				});
			}
		}

		@Override
		public void onError(int id, Exception ex) {
			final Object item = items.get(id);
			// An error removes the id at once, so any later event for that id is dropped.
			items.delete(id);
			if (item != null) {
				runLocked(() -> {
					toObservable().forEach(progressListener -> progressListener.onError(item, ex));
				});
			}
		}

		TransferState getState(Object item) {
			return stateCache.get(item);
		}
	}
}
