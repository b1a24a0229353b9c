/*
 * Process-wide singleton for app resources. The static helpers pick palette colors from array
 * resources, read strings and convert dp without keeping state. The instance loads images into
 * views through Glide, reads sticker bitmaps and typefaces from assets into small LRU caches, and
 * looks up ringtones. Every caller of getInstance shares the three caches and the AssetManager.
 * Glide loads finish asynchronously into the given ImageView, while the sticker and typeface
 * methods read assets on the caller's thread.
 */
package com.lanlaria.base.dialogs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanlaria.base.model.MediaItem;

import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppResources {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static AppResources instance = new AppResources();
    private LruCache<String, Bitmap> thumbnailCache;
    private LruCache<String, Bitmap> stickerCache;
    private LruCache<String, Typeface> typefaceCache;

    /**
     * Filled lazily from the first Context passed to resolveAssets and reused afterwards; later
     * contexts are not consulted.
     */
    private AssetManager assets = null;

    private AppResources(){
        // LruCache counts entries unless sizeOf is overridden, so these hold at most 15
        // thumbnails, 10 stickers and 5 typefaces.
        this.thumbnailCache = new LruCache<>(15);
        this.stickerCache = new LruCache<>(10);
        this.typefaceCache = new LruCache<>(5);
    }

    public static AppResources getInstance() {
        return instance;
    }

    private static int getMdColor(String shade, int idx, Context context) {
        // Looks up an array resource named mdcolor_ plus the shade in the app's package;
        // getIdentifier returns 0 when none exists, and the result then stays 0xFF000000.
        int arrId = context.getResources().getIdentifier("mdcolor_" + shade, "array", context.getApplicationContext().getPackageName());
        int val = 0xFF000000;
        if (arrId != 0) {
            TypedArray arr = context.getResources().obtainTypedArray(arrId);
            // Indexes past the end are wrapped. With a length of 10, 25 becomes 5.
            if  (idx >= arr.length()) idx = idx % arr.length();
            // An entry that cannot be read as a color also yields 0xFF000000; recycle releases the
            // typed array once the value is taken.
            val = arr.getColor(idx, 0xFF000000);
            arr.recycle();
        }
        return val;
    }

    private static int randomMdColor(String shade, Context context) {
        // Math.random times 15, rounded, gives 0 through 15, with 0 and 15 half as likely as the
        // others; indexes past the array's end wrap in getMdColor.
        long color = Math.round(Math.random() * 15);
        return getMdColor(shade, (int)color, context);
    }

    public static int getRandomColor(Context context) {
        return randomMdColor("400", context);
    }

    public static int getColorForName(String name, Context context)
    {
        if (name != null && !name.isEmpty()) {
            // Equal names always hash to the same index, so a name keeps its color; for example a
            // hash of -25 becomes 25 and, with ten entries, index 5.
            int fullName = name.hashCode();
            // Integer.MIN_VALUE stays negative after negation, so it maps to 0.
            if (fullName < 0) fullName = fullName == Integer.MIN_VALUE ? 0 : -fullName;
            return getMdColor("600", fullName, context);
        }
        // Null or empty names use the first entry of the shade.
        return getMdColor("600", 0, context);
    }

    /////////////////////////////////////
    public static String[] getStrings(Context context, int[] ids){
        String[] result = new String[ids.length];
        for (int i=0; i<ids.length; i++){
            result[i] = context.getString(ids[i]);
        }
        return result;
    }

    public static float dpToPx(int dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        // With a density of 1.5, 7 dp gives 11.0, so an int cast yields 11 where 10.5 alone would
        // give 10.
        return dp * scale + 0.5f;
    }


    public void cacheThumbnail(MediaItem media, Bitmap thumbnail) {
        // Keyed by the media id, so two MediaItem objects with the same id share one cached
        // thumbnail.
        thumbnailCache.put(media.getId(), thumbnail);
    }

    public Bitmap getCachedThumbnail(MediaItem media) {
        return thumbnailCache.get(media.getId());
    }

    public void loadImage(String imageUrl, final ImageView target) {
        loadImageWithListener(imageUrl, target, null);
    }

    public void loadImageWithListener(String imageUrl, final ImageView target, final ImageLoadCallback listener) {
        Glide.with(target.getContext())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on and set the result or error drawable on
                        // the view itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // The callback runs only after a successful load; failures do not
                            // reach it.
                            listener.onLoaded();
                        }
                        return false;
                    }
                })
                .apply(RequestOptions.fitCenterTransform())
                .into(target);
    }

    public void loadImageSimple(String imageUrl, final ImageView target) {
        loadImageFull(imageUrl, null, target, false, null);
    }

    public void loadImageWithPlaceholder(String imageUrl, Drawable placeholder, final ImageView target) {
        // centerCrop fills the whole view and cuts off what overflows; the placeholder shows until
        // the image arrives.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(placeholder);
        Glide.with(target.getContext())
                .load(imageUrl)
                .apply(options)
                .into(target);
    }

    public Observable<Bitmap> loadBitmapAsync(String imageUrl, Context context) {
        // The request is built on one scheduler and observed on another; the value is emitted only
        // on success, and a failed load signals an error.
        return Observable.fromCallable(() -> Glide.with(context).asBitmap().load(imageUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(builder -> Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
                    // This runs after observeOn, so the request is started on the main thread, as
                    // Glide requires for into.
                    SimpleTarget target = builder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            emitter.onNext(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            emitter.onError(new Exception("Image load failed: " + imageUrl));
                        }
                    });
                }));
    }


    public void loadImageWithThumbnail(String url, String thumbUrl, final ImageView target) {
        loadImageFull(url, thumbUrl, target, false, null);
    }

    public void loadImageFull(String url, String thumbUrl, final ImageView target, boolean circularCrop, final ImageLoadCallback listener) {
        RequestBuilder thumbReq = null;
        if (thumbUrl != null) {
            thumbReq = Glide.with(target.getContext())
                    .load(thumbUrl);
        }

        RequestBuilder imgRequest;
        if (circularCrop) {
            // Circular crop switches the request to a bitmap before circleCropTransform is
            // applied; otherwise Glide loads a drawable.
            imgRequest = Glide.with(target.getContext())
                    .asBitmap().load(url).apply(RequestOptions.circleCropTransform());
        } else {
            imgRequest = Glide.with(target.getContext())
                    .load(url);
        }
        // The listener is raw-typed so the same code serves both the bitmap and drawable requests;
        // returning false lets Glide set the view.
        imgRequest.listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded();
                }
                return false;
            }
        }).thumbnail(thumbReq);

        final RequestBuilder finalCircularReq = imgRequest;
        // The into call is posted to the view's message queue, so it runs on the main thread after
        // the current work rather than during this call.
        target.post(new Runnable() {
            @Override
            public void run() {
                finalCircularReq.into(target);
            }
        });
    }

    public void loadImageWithPlaceholderRes(String imageUrl, final ImageView target, int placeholderId) {
        // dontAnimate turns off Glide's animations for this request; the placeholder resource
        // shows until the image arrives.
        RequestOptions options = new RequestOptions().dontAnimate().placeholder(placeholderId);
        Glide.with(target.getContext())
                .load(imageUrl)
                .apply(options)
                .into(target);
    }

    /**
     * Loads the image cropped to a circle, showing the placeholder resource until it arrives.
     */
    public void loadRoundedImage(String imageUrl, final ImageView target, int placeholderId) {
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(placeholderId);
        Glide.with(target.getContext())
                .load(imageUrl)
                .apply(options)
                .into(target);
    }

    /////////////// sticker/////////////////////
    public Bitmap loadSticker(MediaItem media, int maxWidth, int maxHeight, Context context) {
        // The _key@ marker is stripped, and the remaining name serves as both the cache key and
        // the file name under stickers/ in assets.
        String stName = media.getName().replace("_key@", "");
        Bitmap bmp = stickerCache.get(stName);
        if (bmp == null) {
            System.gc();
            // A missing or unreadable asset is only logged, leaving bmp null so the thumbnail
            // fallback below runs.
            try (InputStream in = resolveAssets(context).open("stickers/" + stName)) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bmp == null) {
            //fallback on thumbnail
            System.gc();
            bmp = BitmapFactory.decodeByteArray(media.getThumb(), 0, media.getThumb().length);
        }
        // Whether the bitmap came from the cache, the asset or the thumbnail, it is put back under
        // the sticker name, which marks it most recently used; a thumbnail fallback is thus
        // returned by later calls.
        if (bmp != null) {
            // The unscaled bitmap is cached, so a later call with another size scales it from the
            // original size.
            stickerCache.put(stName, bmp);
            bmp = scaleBitmap(bmp, maxWidth, maxHeight);
        }
        return bmp;
    }

    private Bitmap scaleBitmap(Bitmap bmp, int maxWidth, int maxHeight) {
        float scale;
        final int bmpW = bmp.getWidth();
        final int bmpH = bmp.getHeight();
        final float widthRatio = maxWidth / (float) bmpW;
        final float heightRatio = maxHeight / (float) bmpH;
        // The smaller ratio keeps the aspect ratio and fits both limits: a 200x100 bitmap with
        // limits 100x100 gives ratios 0.5 and 1.0, so scale 0.5 and a 100x50 result; a bitmap
        // smaller than both limits is enlarged.
        scale = Math.min(widthRatio, heightRatio);
        System.gc();
        return Bitmap.createScaledBitmap(bmp, (int) (bmpW * scale), (int) (bmpH * scale), true);
    }

    private AssetManager resolveAssets(Context context) {
        if (assets == null) {
            assets = context.getAssets();
        }
        return assets;
    }

    public Typeface getTypeface(String font, Context context) {
        Typeface typeface = typefaceCache.get(font);
        if (typeface == null) {
            // Typefaces are cached by font name, the same name that forms the path
            // fonts/<font>.ttf in assets.
            typeface = Typeface.createFromAsset(resolveAssets(context), "fonts/" + font + ".ttf");
            typefaceCache.put(font, typeface);
        }
        return typeface;
    }


    public Ringtone getDefaultRingtone(int ringtoneType, Context context) {
        Ringtone tone = null;
        // Any failure in looking up the default tone is logged and the method returns null.
        try {
            Uri toneUri = RingtoneManager.getDefaultUri(ringtoneType);
            tone = RingtoneManager.getRingtone(context, toneUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tone;
    }

    public Ringtone getAppRingtone(int resId, Context context) {
        Ringtone tone = null;
        try {
            // Builds an android.resource URI from the package name and the numeric resource id;
            // failures are logged and null is returned.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
            tone = RingtoneManager.getRingtone(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tone;
    }

}
