package com.lanlaria.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

/**
 * Event list row: picture, dates, author, invitation counts, unread badge, the user's status and
 * selection state.
 */
public class EventListViewHolder extends BaseViewHolder<Event> implements SelectionListener {

    @BindView(R.id.event_layout)
    View eventLayout;

    @BindView(R.id.event_image)
    ImageView eventImage;

    @BindColor(R.color.event_cancelled)
    int eventCancColor;

    @BindColor(R.color.blue)
    int blueColor;

    @BindColor(R.color.colorPrimary)
    int lightBlueColor;

    @BindView(R.id.event_date_short)
    TextView dateShortText;

    @BindView(R.id.event_title)
    TextView titleText;

    @BindView(R.id.event_date_long)
    TextView dateLongText;

    @BindView(R.id.event_by_text)
    TextView authorText;

    @BindView(R.id.eventDataInvited)
    TextView invitedText;

    @BindView(R.id.event_unread)
    TextView unreadMessages;

    @BindView(R.id.event_status)
    TextAwesome statusText;

    @BindView(R.id.newlabel)
    TextAwesome newlabel;

    /**
     * Kept from bind so onChanged can restore the unread badge without reading the event again.
     */
    private int unreadCount = 0;

    private Selectable<Event> listener3;

    @Override
    public void setItem(Event object) {
        bind(object);
    }

    public EventListViewHolder(View itemView, ItemListener<Event> listener, Selectable<Event> listener3) {
        super(itemView, listener);
        this.listener3 = listener3;

        ButterKnife.bind(this, itemView);
    }


    /**
     * The first row gets 7dp of top space and later rows 2dp; both keep 5dp below.
     */
    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams) eventLayout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(7, context)), 0, Math.round(AppResources.dpToPx(5, context)));

    }

    @Override
    public void bindMiddle() {
        ((RecyclerView.LayoutParams) eventLayout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(2, context)), 0, Math.round(AppResources.dpToPx(5, context)));
    }

    public void bind(Event event) {
        super.setItem(event);

        // A null or empty picture URL shows the default event background directly instead of
        // loading.
        if (event.getUrl_picture() != null && !event.getUrl_picture().isEmpty()) {
            AppResources.getInstance().loadImageWithPlaceholderRes(event.getUrl_picture(), eventImage, R.drawable.event_bg);
        } else {
            eventImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.event_bg));
        }

        titleText.setText(event.getSubject());

        // A closed event shows the cancelled label in both date views and ignores whether it has a
        // date.
        if (event.isClosed()) {
            dateShortText.setText(context.getString(R.string.cancelled));
            dateShortText.setBackgroundColor(eventCancColor);
            dateShortText.setVisibility(View.VISIBLE);

            dateLongText.setText(context.getString(R.string.event_cancelled));
            dateLongText.setTextColor(eventCancColor);
            dateLongText.setVisibility(View.VISIBLE);
        } else {
            if (event.isHasDate()) {
                dateShortText.setText(DateHelper.formatDayMonth(event.getStart_date()));
                dateShortText.setBackgroundColor(blueColor);
                dateShortText.setVisibility(View.VISIBLE);

                dateLongText.setText(DateHelper.formatLongDate(event.getStart_date()));
                dateLongText.setTextColor(lightBlueColor);
                dateLongText.setVisibility(View.VISIBLE);
            } else {
                dateShortText.setVisibility(View.GONE);
                dateLongText.setVisibility(View.GONE);
            }
        }

        // Author resolution order: the owner's contact name, then "you" if the owner's uuid is the
        // current user's, then the owner's username.
        String ownerName = "";
        if (event.getOwner() != null) {
            if (event.getOwner().getContact() != null) {
                ownerName = event.getOwner().getContact().getUsername();
            } else {
                if (event.getOwner().getUuid().equals(AppPreferences.getInstance().getUserUuid())) {
                    ownerName = context.getString(R.string.you);
                } else {
                    ownerName = event.getOwner().getUsername();
                }
            }
            authorText.setVisibility(View.VISIBLE);
        } else {
            // Without an owner object, the author is shown only when the owner id is the current
            // user's; otherwise the line is hidden.
            if (event.getOwnerId() != null && event.getOwnerId().equals(AppPreferences.getInstance().getUserId())) {
                ownerName = context.getString(R.string.you);
                authorText.setVisibility(View.VISIBLE);
            } else {
                authorText.setVisibility(View.GONE);
            }
        }

        authorText.setText(context.getString(R.string.proposto_da, ownerName));

        // All counts stay 0 when there is no event chat, and unreadCount then keeps the value from
        // the event this holder last showed.
        int invited=0;
        int accepted=0;
        int forse =0;
        if (event.getGroupChat_2() != null) {
            unreadCount = event.getGroupChat_2().getUnreadMessages();
            if(!event.isPublic()) {
                // Every count leaves out the current user; accepted and maybe match the stored
                // status ordinal.
                invited = (int) event.getGroupChat_2().getUsers().where().notEqualTo("uuid", AppPreferences.getInstance().getUserUuid()).count();
                accepted = (int) event.getGroupChat_2().getUsers().where().notEqualTo("uuid", AppPreferences.getInstance().getUserUuid()).equalTo("status", Constants.EventUserStatus.Accepted.ordinal()).count();
                forse = (int) event.getGroupChat_2().getUsers().where().notEqualTo("uuid", AppPreferences.getInstance().getUserUuid()).equalTo("status", Constants.EventUserStatus.Maybe.ordinal()).count();

            }else{
                // public events only count the invited users that are contacts
                invited = (int) event.getGroupChat_2().getUsers().where().notEqualTo("uuid", AppPreferences.getInstance().getUserUuid()).isNotNull("contact").count();
            }
        }

        if(!event.isPublic()){
            // Private events show the breakdown while anyone has not accepted; otherwise the
            // all-accepted text, e.g. 4 invited and 4 accepted.
            if(accepted<invited){
                invitedText.setText(context.getString(R.string.invitati, invited, accepted, forse));
            }else{
                invitedText.setText(R.string.allaccepted);
            }
        }else{
            invitedText.setText(context.getString(R.string.friendsinvited, invited));
        }

        if (unreadCount > 0) {
            unreadMessages.setText(String.valueOf(unreadCount));
            unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));
            unreadMessages.setVisibility(View.VISIBLE);
        } else {
            unreadMessages.setVisibility(View.GONE);
        }

        String currentStatus = "";
        // Colour used for the Invited status and for any status not matched by the switch.
        int statusColor = android.R.color.darker_gray;

        // A banned user always sees the banned label in red, whatever their invitation status.
        if (!event.isBanned()) {

            switch (Constants.EventUserStatus.fromIndex(event.getStatus())) {
                case Invited:
                    newlabel.setVisibility(View.VISIBLE);
                    currentStatus = context.getString(R.string.invitato);
                    break;
                case Accepted:
                    newlabel.setVisibility(View.GONE);
                    currentStatus = context.getString(R.string.partecipo);
                    statusColor = R.color.system_green;
                    break;
                case Maybe:
                    newlabel.setVisibility(View.GONE);
                    currentStatus = context.getString(R.string.forse_partecipo);
                    statusColor = R.color.system_orange;
                    break;
                case Declined:
                    newlabel.setVisibility(View.GONE);
                    currentStatus = context.getString(R.string.declined);
                    statusColor = R.color.system_red;
                    break;
            }
        } else {
            newlabel.setVisibility(View.GONE);
            currentStatus = context.getString(R.string.sei_bannato);
            statusColor = R.color.system_red;

        }

        statusText.setTextColor(ContextCompat.getColor(context, statusColor));
        statusText.setText(currentStatus);


        // The sync state replaces the unread badge: an orange ellipsis while syncing, a red
        // exclamation when not updated.
        switch (Constants.EventUpdateStatus.fromIndex(event.getUpdated())) {
            case IsSyncing:
                newlabel.setVisibility(View.GONE);
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_orange));
                unreadMessages.setText(context.getString(R.string.fa_ellipsis_h));
                break;
            case NotUpdated:
                newlabel.setVisibility(View.GONE);
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));
                unreadMessages.setText(context.getString(R.string.fa_exclamation));
                break;
        }


        // Checked last so the red cross for a selected event overrides both the unread and sync
        // badges.
        if (listener3 != null) {
            listener3.addItem(this);
        }

        if (listener3 != null && listener3.isSelected(event)) {
            newlabel.setVisibility(View.GONE);
            unreadMessages.setVisibility(View.VISIBLE);
            unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));
            unreadMessages.setText(context.getString(R.string.fa_times));
        }
    }

    @Override
    public void onChanged() {
        // Reruns only the badge logic after a selection change, in the same priority as bind.
        if(item.isValid()){
            if (listener3.isSelected(item)) {
                newlabel.setVisibility(View.GONE);
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));
                unreadMessages.setText(context.getString(R.string.fa_times));
            } else {
                // Any state other than Updated, syncing included, shows the red exclamation here,
                // unlike the orange ellipsis bind uses for syncing.
                if (item.getUpdated() != Constants.EventUpdateStatus.Updated.ordinal()) {
                    newlabel.setVisibility(View.GONE);
                    unreadMessages.setVisibility(View.VISIBLE);
                    unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));
                    unreadMessages.setText(context.getString(R.string.fa_exclamation));
                }else{
                    if (unreadCount > 0) {
                        unreadMessages.setText(String.valueOf(unreadCount));
                        unreadMessages.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));
                        unreadMessages.setVisibility(View.VISIBLE);
                    } else {
                        unreadMessages.setVisibility(View.GONE);
                    }
                }

            }
            unreadMessages.invalidate();
        }
    }

}
