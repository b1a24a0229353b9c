/*
 * Shows a chat audio message with play and pause buttons, a seek bar, the playback time and a
 * download progress bar. bindMessage reattaches any cached AudioPlayer for the message, so
 * playback state survives scrolling, then sets the controls from the media state stored on the
 * message. Tapping play starts a download when the local file is missing, and otherwise creates,
 * caches and toggles a player. TransferProgressListener follows download progress for the bound
 * message and builds the player when the download completes.
 */
package com.lanlaria.adapters.holders;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.R;
import com.lanlaria.audio.AudioPlayer;
import com.lanlaria.audio.AudioPlayerCache;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.database.RealmManager;
import com.lanlaria.mediatransfer.MediaTransferHelper;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferTracker;
import com.lanlaria.model.ChatMessages;

import java.io.File;

public class AudioMessagesViewHolder extends BalloonMessageViewHolder {
    @BindView(R.id.play)
    TextAwesome playBtn;
    @BindView(R.id.pause)
    TextAwesome pauseBtn;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.media_seekbar)
    SeekBar seekBar;
    @BindView(R.id.playback_time)
    TextView playbackTime;

    /**
     * Player for the bound message, taken from AudioPlayerCache on bind so that one player per
     * message id is shared across holder reuse.
     */
    private AudioPlayer player;
    /**
     * Where the audio file is expected on disk. It stays null until the first bind, and until then
     * a play tap only reports the click.
     */
    private File localFile = null;
    private boolean sentByMe = false;
    /**
     * Created on demand and kept for the holder's life, so it is registered with TransferTracker
     * at most once.
     */
    private TransferProgressListener transferListener = null;

    public AudioMessagesViewHolder(View view,
                                    ItemListener<ChatMessages> listener,
                                    Selectable<ChatMessages> selectable) {
        super(view, listener, selectable);

        ButterKnife.bind(this, view);
    }

    /**
     *
     * @param item The current item to bind
     * @param prior The previous chat item on the list
     * @param next The next chat item on the list
     */
    @Override
    public void bindMessage(ChatMessages item, ChatMessages prior, ChatMessages next) {
        super.bindMessage(item, prior, next);

        // A message counts as sent by me when its sender matches the user's XMPP JID, ignoring
        // case; a null sender counts as not mine. The result picks the control colour.
        sentByMe = (item.getSender() != null && item.getSender().equalsIgnoreCase(AppPreferences.getInstance().getXmppJid()));

        // Reattaching the cached player to this holder's views makes it drive the controls now on
        // screen rather than those of an earlier holder.
        this.player = AudioPlayerCache.getPlayer(item.getMessageID());
        if (player != null) {
            player
                    .setPlayButton(this.playBtn)
                    .setPauseButton(this.pauseBtn)
                    .setSeekBar(this.seekBar)
                    .setPlaybackTimeView(this.playbackTime);
            // When not playing, the seek bar is restored from the player, so a paused message
            // shows where playback stopped.
            if (! player.isPlaying()) {
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getPosition());
            }
        }

        // A new listener is set on each bind. It reads the holder's fields, so it acts on the
        // message bound most recently.
        this.playBtn.setOnClickListener(new PlayClickListener());

        // The file name comes from the message media, so the same media name resolves to the same
        // local file for any holder.
        localFile = new File(FileStorage.getDirectory(1), item.getMedia().getName());

        // The stored state is a numeric string, and a non-numeric value makes parseInt throw
        // NumberFormatException. A state outside the listed cases leaves the controls as the
        // previous binding set them.
        Constants.MediaStatus state = Constants.MediaStatus.fromIndex(Integer.parseInt(item.getMedia().getState()));
        switch (state) {
            case Paused:
            case Uploaded:
            case Uploading:
            case Downloaded:
                updateControls(true);
                break;
            case Downloading:
                // A negative id means no download is tracked for this message, so the controls are
                // shown as ready rather than waiting on a transfer.
                long transferId = TransferTracker.getInstance().getDownloadId(item);
                if (transferId >= 0L) {
                    listenForTransfers();
                    updateControls(false);
                }
                else
                    updateControls(true);
                break;
        }
    }

    /**
     * With true, shows play or pause depending on whether the player is playing and colours them
     * green for my messages and azure for others. With false, hides both buttons and shows the
     * progress bar.
     */
    private void updateControls(boolean complete) {
        if (complete) {
            progressBar.setVisibility(View.INVISIBLE);

            if (player != null && player.isPlaying()) {
                playBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
            }
            else {
                playBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
            }

            if (sentByMe) {
                int color = ContextCompat.getColor(context, R.color.system_green);
                playBtn.setTextColor(color);
                pauseBtn.setTextColor(color);
            }
            else {
                int color = ContextCompat.getColor(context, R.color.system_azure);
                playBtn.setTextColor(color);
                pauseBtn.setTextColor(color);
            }
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this holder's transfer listener once. It checks the currently bound item, so it
     * stays valid when the holder is rebound.
     */
    private void listenForTransfers() {
        if (transferListener == null) {
            transferListener = new TransferProgressListener();
            TransferTracker.getInstance().addListener(transferListener);
        }
    }

    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (localFile != null) {
                if (!localFile.exists()) {
                    // Listening starts before the download is queued, so early progress events for
                    // this message are caught.
                    listenForTransfers();

                    // copyFromRealm gives the download helper a detached copy of the message,
                    // along with the database and the context.
                    MediaTransferHelper.enqueueDownload(RealmManager.getDb().copyFromRealm(item), RealmManager.getDb(), context);
                    updateControls(false);
                }
                else {
                    // The player is built on the first play and cached by message id, so a rebound
                    // holder picks it up in bindMessage.
                    if (player == null) {
                        player = new AudioPlayer();
                        player
                                .setDataSource(context, Uri.fromFile(localFile))
                                .setPlayButton(playBtn)
                                .setPauseButton(pauseBtn)
                                .setSeekBar(seekBar)
                                .setPlaybackTimeView(playbackTime);
                        AudioPlayerCache.putPlayer(item.getMessageID(), player);
                    }

                    player.toggle();
                }
            }
            // The listener is told of every tap, whether it started a download, toggled playback
            // or did neither.
            listener.onItemClick(item, view);
        }
    }

    /**
     * Events arrive for any transfer. Each handler acts only on messages from someone else that
     * equal the item currently bound to this holder, so a reused holder ignores its old message.
     */
    private class TransferProgressListener implements ProgressListener {
        @Override
        public void onStateChanged(Object item, ProgressListener.TransferType type, TransferState state) {
            if (item instanceof ChatMessages) {
                ChatMessages chat = (ChatMessages)item;
                if (! chat.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                    if (chat.equals(AudioMessagesViewHolder.this.item)) {
                        if (state == TransferState.COMPLETED) {
                            // The player is built only once; if one already exists, the completed
                            // download leaves it unchanged.
                            if (player == null) {
                                updateControls(true);

                                player = new AudioPlayer();
                                player
                                        .setDataSource(context, Uri.fromFile(localFile))
                                        .setPlayButton(playBtn)
                                        .setPauseButton(pauseBtn)
                                        .setSeekBar(seekBar)
                                        .setPlaybackTimeView(playbackTime);
                                AudioPlayerCache.putPlayer(AudioMessagesViewHolder.this.item.getMessageID(), player);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(Object item, long current, long total) {
            if (item instanceof ChatMessages) {
                ChatMessages chat = (ChatMessages)item;
                if (!chat.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                    if (chat.equals(AudioMessagesViewHolder.this.item)) {
                        // Only partial progress updates the bar: for example, 250 of 1000 gives
                        // 25. A zero total is skipped, which avoids dividing by zero, and current
                        // equal to total is left to the completion event.
                        if (total > 0 && current < total) {
                            updateControls(false);
                            progressBar.setProgress(Math.round(current * 100.0F / total));
                            progressBar.invalidate();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Object item, Exception ex) {
            if (item instanceof ChatMessages) {
                ChatMessages chat = (ChatMessages)item;
                if (!chat.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                    if (chat.equals(AudioMessagesViewHolder.this.item)) {
                        // On failure the controls return to the ready state, and since the file
                        // still does not exist, tapping play queues the download again.
                        updateControls(true);
                    }
                }
            }
        }
    }

}
