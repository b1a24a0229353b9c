package com.lanlaria.activities.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.composer.controllers.giphy.GiphyImageList;
import com.lanlaria.contacts.ContactUtils;
import com.lanlaria.mediatransfer.MediaTransferHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.ContactCard;
import com.lanlaria.model.MediaItems;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Builds the unmanaged outgoing messages of ChatActivity, one per kind of content. Each message
 * carries its media record; ChatActivity's saveMessageTo gives both the same id and stores them.
 * Photo, video and audio files start their upload here, on the same object that is then saved, so
 * the transfer's completion finds the stored message and sends it.
 */
public class ChatMessageFactory {

  private static final String MEDIA_URL = "https://s3.amazonaws.com/example-userfiles-bucket/";
  private static final int THUMB_SIZE = 80;

  private ChatMessageFactory() {
  }

  private static ChatMessages newMessage(Constants.MessageType type) {
    ChatMessages message = new ChatMessages();

    message.setSender(AppPreferences.getInstance().getXmppJid());
    message.setTime(new Date());
    message.setMessageType(String.valueOf(type.ordinal()));
    message.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));

    return message;
  }

  private static MediaItems newMedia(Constants.MessageType type, Constants.MediaStatus state) {
    MediaItems media = new MediaItems();

    media.setType(String.valueOf(type.ordinal()));
    media.setState(String.valueOf(state.ordinal()));
    media.setSender(AppPreferences.getInstance().getXmppJid());
    media.setCreatedAt(new Date());

    return media;
  }

  /** The bitmap as JPEG; none gives an empty thumb, which the message rows and the reply popup take as no picture. */
  private static byte[] toJpeg(Bitmap bitmap) {
    if (bitmap == null) {
      return new byte[0];
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

    return out.toByteArray();
  }

  private static byte[] imageThumb(File file) {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / THUMB_SIZE);

    Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

    return toJpeg(decoded == null ? null : ThumbnailUtils.extractThumbnail(decoded, THUMB_SIZE, THUMB_SIZE));
  }

  /**
   * Starts the upload of the file for the message and records the remote key as the media name.
   */
  private static void upload(ChatMessages message, File file, Context context) {
    MediaItems media = message.getMedia();

    String key = MediaTransferHelper.uploadFile(message, file, context);

    media.setName(key);
    media.setUrl(MEDIA_URL + key);
  }

  /**
   * A photo from the gallery: compressed into the photo folder, then uploaded. The original path
   * is kept so a failed upload can be retried.
   */
  public static ChatMessages createPhotoMessage(String path, Realm realm, Context context) {
    ChatMessages message = newMessage(Constants.MessageType.Photo);
    MediaItems media = newMedia(Constants.MessageType.Photo, Constants.MediaStatus.Uploading);
    File original = new File(path);
    File compressed = MediaTransferHelper.compressImage(original);
    File file = compressed != null ? compressed : original;

    media.setOriginalPath(file.getAbsolutePath());
    media.setThumb(imageThumb(file));
    message.setMedia(media);

    upload(message, file, context);

    return message;
  }

  /**
   * A video from the gallery, uploaded as it is; its first frame is the thumbnail.
   */
  public static ChatMessages createVideoMessage(String path, Realm realm, Context context) {
    ChatMessages message = newMessage(Constants.MessageType.Video);
    MediaItems media = newMedia(Constants.MessageType.Video, Constants.MediaStatus.Uploading);
    File file = new File(path);

    media.setOriginalPath(file.getAbsolutePath());
    media.setThumb(toJpeg(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND)));
    message.setMedia(media);

    upload(message, file, context);

    return message;
  }

  /**
   * A voice note recorded under the recordings folder; relPath is relative to it.
   */
  public static ChatMessages createAudioMessage(String relPath, Realm realm, Context context) {
    ChatMessages message = newMessage(Constants.MessageType.Audio);
    MediaItems media = newMedia(Constants.MessageType.Audio, Constants.MediaStatus.Uploading);
    File file = new File(FileStorage.getDirectory(1), relPath);

    media.setOriginalPath(file.getAbsolutePath());
    message.setMedia(media);

    upload(message, file, context);

    return message;
  }

  /**
   * A contact card picked from the device's contacts: the card travels as JSON in the media
   * thumb, and its name is the media name. Nothing is uploaded, so the message is sent at once.
   */
  public static ChatMessages createFileMessage(Uri uri, Realm realm, Context context) {
    ChatMessages message = newMessage(Constants.MessageType.Contact);
    MediaItems media = newMedia(Constants.MessageType.Contact, Constants.MediaStatus.Uploaded);
    ContactCard card = ContactUtils.readContact(context, uri);

    if (card != null) {
      media.setName(card.getFullName());
      media.setThumb(card.toJson().getBytes());
      message.setMessage(card.getFullName());
    }

    message.setMedia(media);

    return message;
  }

  /**
   * A sticker chosen in the composer's keyboard, sent by name; the receiver draws it from its own
   * sticker assets.
   */
  public static ChatMessages createMessage(String sticker, Realm realm) {
    ChatMessages message = newMessage(Constants.MessageType.Sticker);
    MediaItems media = newMedia(Constants.MessageType.Sticker, Constants.MediaStatus.Uploaded);

    media.setName(sticker);
    message.setMedia(media);

    return message;
  }

  /**
   * A place picked on the map. The coordinates travel on the message; the media record only marks
   * it as a location.
   */
  public static Single<ChatMessages> createLocationMessage(LatLng latLng, Realm realm) {
    return Single.fromCallable(() -> {
      ChatMessages message = newMessage(Constants.MessageType.Location);
      MediaItems media = newMedia(Constants.MessageType.Location, Constants.MediaStatus.Uploaded);

      media.setThumb(new byte[0]);
      message.setLatitude(String.valueOf(latLng.latitude));
      message.setLongitude(String.valueOf(latLng.longitude));
      message.setMedia(media);

      return message;
    });
  }

  /**
   * A GIF from the Giphy search: sent by URL, with a still frame fetched off the main thread as
   * its thumbnail.
   */
  public static Single<ChatMessages> createGifMessage(GiphyImageList gif, Realm realm, Context context) {
    return Single.fromCallable(() -> {
      ChatMessages message = newMessage(Constants.MessageType.Gif);
      MediaItems media = newMedia(Constants.MessageType.Gif, Constants.MediaStatus.Uploaded);
      String url = gif.getFixed_width() != null ? gif.getFixed_width().getUrl() : "";

      media.setUrl(url);
      media.setName(Uri.parse(url).getLastPathSegment());

      Bitmap still = gif.getPreviewData();

      if (still == null && gif.getFixed_height_small_still() != null) {
        try (InputStream in = new URL(gif.getFixed_height_small_still().getUrl()).openStream()) {
          still = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      media.setThumb(toJpeg(still));
      message.setMedia(media);

      return message;
    }).subscribeOn(Schedulers.io());
  }
}
