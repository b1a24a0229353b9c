/*
 * Shows a chat message whose media is an image. After the base class binds the shared message
 * parts, bindMessage asks AppResources for a bitmap sized to the image view and shows it centred
 * with FIT_CENTER. updateSelection tints the image with the selection colour while selectionHelper
 * reports the bound item as selected, and removes the tint otherwise.
 */
package com.lanlaria.adapters.holders;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.model.ChatMessages;

public class PhotoMessageViewHolder extends MessagesViewHolder {
    private ImageView messageImage;

    public PhotoMessageViewHolder(View v, ItemListener<ChatMessages> c, Selectable<ChatMessages> selector) {
        super(v, c, selector);

        // The view is looked up by hand, not through ButterKnife, so the id must exist in every
        // layout this holder is built with; otherwise later calls on messageImage fail on a null
        // view.
        messageImage = (ImageView)v.findViewById(R.id.message_image);
    }

    @Override
    public void bindMessage(ChatMessages thisMessage,
                            ChatMessages prevMessage,
                            ChatMessages nextMessage) {
        super.bindMessage(thisMessage, prevMessage, nextMessage);

        messageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = messageImage.getWidth();
        int height = messageImage.getHeight();
        // A view that has not been laid out yet reports 0 for both sides. Only then are fixed
        // sizes of 210 by 150 dp, converted and rounded, used so loadSticker still gets a positive
        // target. If just one side is 0, both measured values pass through unchanged.
        if (width <= 0 && height <= 0) {
            width = Math.round(AppResources.dpToPx(210, context));
            height = Math.round(AppResources.dpToPx(150, context));
        }
        Bitmap bmp = AppResources.getInstance().loadSticker(thisMessage.getMedia(),
                width,
                height,
                context);
        messageImage.setImageBitmap(bmp);
    }

    @Override
    protected void updateSelection() {
        // MULTIPLY darkens each pixel by the selection colour, so the photo stays visible under
        // the tint. A null filter restores the plain image when a recycled holder is no longer
        // selected.
        if (selectionHelper.isSelected(item))
            messageImage.setColorFilter(ContextCompat.getColor(context, R.color.select_color), PorterDuff.Mode.MULTIPLY);
         else
            messageImage.setColorFilter(null);
    }
}
