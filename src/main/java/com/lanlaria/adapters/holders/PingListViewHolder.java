/*
 * Fills one conversation row of pings: the name, an avatar image or coloured initials, a summary
 * of the last ping with a distance bucket and a relative time, a state colour on the circle, a
 * badge, and accept or decline buttons. bind hands off to bindPing, which registers the holder
 * with the selection tracker and paints the background before filling the views. onChanged later
 * repaints only the background. Ping and PingedUsers data is queried from Realm through
 * RealmManager.getDb() while binding. The accept and decline handlers forward the item to the
 * listener, and a tap on the avatar opens the image in a dialog.
 */
package com.lanlaria.adapters.holders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.NameUtils;
import com.lanlaria.base.views.CircularTextView;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingLists;
import com.lanlaria.model.PingedUsers;
import com.lanlaria.ping.PingHelper;
import com.lanlaria.views.CircularTextAwesome;

public class PingListViewHolder extends BaseViewHolder<PingLists> implements SelectionListener {

    @BindView(R.id.contact_image)
    ImageView chatImage;
    @BindView(R.id.chat_name)
    TextView chatListName;
    @BindView(R.id.chat_lastmessage)
    TextView lastMessage;
    @BindView(R.id.chat_date)
    TextView dateLastMessage;
    @BindView(R.id.autopong)
    CircularTextAwesome autoPong;
    @BindView(R.id.circle)
    CircularTextView circle;
    @BindView(R.id.expire)
    TextAwesome expire;
    @BindView(R.id.contact_image_letter)
    TextView chatImageLetter;
    @BindView(R.id.accept)
    Button acceptButton;
    @BindView(R.id.decline)
    Button denyButton;

    /**
     * bindPing passes this holder to the tracker through addItem, and both bindPing and onChanged
     * read isSelected from it to choose the row background.
     */
    private Selectable<PingLists> selectionTracker;
    private View rowView;

    @Override
    public void bind(PingLists item) {
        bindPing(item);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void bindPing(PingLists item) {

        // The item is stored first so that the click handlers, the dialog and onChanged all work
        // on the row that is currently bound.
        super.setItem(item);
        this.selectionTracker.addItem(this);

        // The background is set on both branches because a recycled holder would otherwise keep
        // the previous row's colour.
        if (this.selectionTracker.isSelected(item) ) {
            rowView.setBackgroundColor(Color.LTGRAY);
        }  else {
            rowView.setBackgroundColor(Color.WHITE);
        }

        chatListName.setText(item.getFullUsername());
        // Resets the colour on every bind because the outgoing in-progress branch below turns it
        // azure.
        lastMessage.setTextColor(ContextCompat.getColor(context, R.color.gray));

        // A URL that is null, empty or the literal text "null" counts as missing, and the row
        // shows coloured initials instead of an image.
        if (item.getImageUrl() != null && !item.getImageUrl().equals("null") &&  !item.getImageUrl().isEmpty()) {

            AppResources.getInstance().loadImage(item.getImageUrl(), chatImage);

            chatImage.setVisibility(View.VISIBLE);
            chatImageLetter.setVisibility(View.GONE);
        } else {

            // Initials and their colour come from the linked user's username when there is one,
            // and otherwise from the row's own username.
            if (item.getUser() != null) {
                chatImageLetter.setBackgroundColor(AppResources
                        .getColorForName(item.getUser().getUsername(), context));
                chatImageLetter.setText(NameUtils.getInitials(item.getUser().getUsername()));
            } else {
                chatImageLetter.setBackgroundColor(AppResources
                        .getColorForName(item.getUsername(), context));
                chatImageLetter.setText(NameUtils.getInitials(item.getUsername()));
            }

            chatImageLetter.setVisibility(View.VISIBLE);
            chatImage.setVisibility(View.GONE);
        }

        //LAST MESSAGE INFO
        if (item.getPings() != null && item.getPings().size() > 0) {

            //prendi l'ultimo ping
            Ping lastPing = item.getPings().last();
            // Looked up once per bind and used only in the outgoing pending branch, to tell
            // whether this conversation's last ping is the one still running.
            Ping lastRunningPing = Ping.getLastRunningPing(RealmManager.getDb());

            // Hidden by default; only an expired incoming ping that is still waiting shows it
            // again below.
            expire.setVisibility(View.GONE);



            if (lastPing != null) {
                String data = "", distanceString = "";

                // Incoming pings take their status from the Ping itself, and outgoing pings take
                // it from the PingedUsers entry for this row's user.
                if(lastPing.getType() == Constants.PingType.In.getValue()) {

                    circle.setText(context.getString(R.string.fa_arrow_down));
                    autoPong.setVisibility(View.GONE);

                    if(lastPing.getDistanza() != null && !lastPing.getDistanza().isEmpty()) {
                        // Float.parseFloat throws NumberFormatException on non-numeric text, and
                        // nothing here catches it.
                        Float distance = Float.parseFloat(lastPing.getDistanza());

                        // Buckets: 300 gives stessoposto, 800 gives vicinoate, and 2500 gives
                        // inzonacirca with PingHelper's formatted distance. A negative value
                        // matches no bucket, so distanzaping is filled with an empty string.
                        if(distance >= 0 && distance <= 500) {
                            distanceString += context.getString(R.string.stessoposto);

                        } else if(distance > 500 && distance <= 1000) {
                            distanceString += context.getString(R.string.vicinoate);
                        } else if(distance > 1000) {

                            distanceString = context.getString(R.string.inzonacirca, PingHelper.formatDistance(distance, context));

                        }

                        lastMessage.setText(context.getString(R.string.distanzaping, distanceString));
                    } else {
                        lastMessage.setText(context.getString(R.string.ricevuto));
                    }


                    // Pings from today get a relative label and older pings get ilalle with the
                    // short date and the time. For example, a ping sent 12 minutes ago today shows
                    // pocofa.
                    if (DateUtils.isToday(lastPing.getDate().getTime())) {
                        // Elapsed minutes as a float: a 270000 ms gap divided by 60000 is 4.5,
                        // which falls under 5 and shows adesso.
                        float minutes = (System.currentTimeMillis() -
                                lastPing.getDate().getTime()) /
                                (1000.0f * 60.0f);

                        if (minutes < 5) {
                            data = context.getString(R.string.adesso);
                        } else if (minutes >= 5 && minutes < 30) {
                            data = context.getString(R.string.pocofa);
                        } else {
                            data = DateHelper.formatTime(lastPing.getDate());
                        }

                    } else {
                        data = context.getString(R.string.ilalle,
                                DateHelper.formatShortDate(lastPing.getDate()),
                                DateHelper.formatTime(lastPing.getDate()));
                    }

                    dateLastMessage.setText(data);

                    // An unseen ping shows the badge with "1" if it was accepted, or an envelope
                    // icon otherwise. The state checks that follow can hide it again.
                    if(lastPing.getDisplayed()) {
                        autoPong.setVisibility(View.GONE);
                    } else {
                        autoPong.setVisibility(View.VISIBLE);
                        if(lastPing.getState() == Constants.PingState.Accepted.getValue()){
                            autoPong.setText("1");
                        } else {
                            autoPong.setText(context.getString(R.string.fa_envelope));
                        }
                    }

                    // These run after the badge logic and override it. Accepted and Autopong are
                    // green, Deny is red, Expired is orange, and any other state is orange with
                    // the accept and decline buttons shown. Only Autopong leaves an unseen badge
                    // visible.
                    if(lastPing.getState() == Constants.PingState.Accepted.getValue()){
                        circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));
                        denyButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        autoPong.setVisibility(View.GONE);
                    } else if(lastPing.getState() == Constants.PingState.Deny.getValue()) {
                        circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));
                        denyButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        autoPong.setVisibility(View.GONE);
                    } else if(lastPing.getState() == Constants.PingState.Autopong.getValue()) {
                        circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));
                        circle.setVisibility(View.VISIBLE);
                        denyButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);

                        if(lastPing.getDisplayed()) {
                            autoPong.setVisibility(View.GONE);
                            // The text is reset to the envelope icon even though the badge is
                            // hidden, so a later reveal does not show a stale "1".
                            autoPong.setText(context.getString(R.string.fa_envelope));
                        } else {
                            autoPong.setVisibility(View.VISIBLE);
                        }
                    } else if(lastPing.getState() == Constants.PingState.Expired.getValue()) {
                        circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_orange));
                        denyButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        autoPong.setVisibility(View.GONE);

                    } else {
                        circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_orange));
                        denyButton.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.VISIBLE);
                        autoPong.setVisibility(View.GONE);

                    }

                    // Check Expired awaited
                    if(lastPing.isExpired() && lastPing.getState() == Constants.PingState.Wait.getValue()) {

                        denyButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        autoPong.setVisibility(View.GONE);
                        expire.setVisibility(View.VISIBLE);
                        expire.setText(context.getString(R.string.scaduto));
                    } else {
                        // Only rows that are not expired-and-waiting get the accept colour on the
                        // badge background.
                        autoPong.setBackgroundColor(ContextCompat.getColor(context, R.color.event_accept));
                    }



                    // Counts this conversation's incoming pings still waiting. The name was set
                    // fresh earlier in this bind, so a count of 3 gives "Name (3)" without
                    // building up across binds. A count of 1 adds nothing.
                    Long unreadPings = item.getPings().where().equalTo("state", Constants.PingState.Wait.getValue())
                            .equalTo("type", Constants.PingType.In.getValue()).count();

                    if(unreadPings > 1) {
                        chatListName.setText(chatListName.getText() + " (" + unreadPings + ")");
                    }
                } else {
                    // Outgoing pings never show the accept and decline buttons or the badge at
                    // this point. Answered entries may bring the badge back below.
                    circle.setText(context.getString(R.string.fa_arrow_up));

                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    autoPong.setVisibility(View.GONE);

                    PingedUsers pingedUser = lastPing.getPingedUsers().where()
                            .equalTo("id_user", item.getId_user()).findFirst();

                    // If no PingedUsers entry matches, the date and message text are cleared and
                    // the status keeps whatever it showed before.
                    if(pingedUser != null) {
                        // The creation time of the PingedUsers entry decides whether the label is
                        // relative, but the minutes and the printed times come from the ping's own
                        // date.
                        if (DateUtils.isToday(pingedUser.getCreatedAt().getTime())) {
                            float minutes = (System.currentTimeMillis() -
                                    lastPing.getDate().getTime()) /
                                    (1000.0f * 60.0f);

                            if (minutes < 5) {
                                data = context.getString(R.string.adesso);
                            } else if (minutes >= 5 && minutes < 30) {
                                data = context.getString(R.string.pocofa);
                            } else {
                                data = DateHelper.formatTime(lastPing.getDate());
                            }

                        } else {
                            data = context.getString(R.string.ilalle,
                                    DateHelper.formatShortDate(lastPing.getDate()),
                                    DateHelper.formatTime(lastPing.getDate()));
                        }


                        // An answered entry (Accepted or Autopong) turns green and shows a
                        // distance or pingrisposto. Any other state is treated as pending and
                        // turns orange.
                        if(pingedUser.getState() == Constants.PingState.Accepted.getValue()
                                || pingedUser.getState() == Constants.PingState.Autopong.getValue()) {
                            if(pingedUser.getDisplayed()) {
                                autoPong.setVisibility(View.GONE);
                            } else {
                                autoPong.setVisibility(View.VISIBLE);
                                if(pingedUser.getState() == Constants.PingState.Accepted.getValue()){
                                    autoPong.setText("1");
                                } else {
                                    autoPong.setText(context.getString(R.string.fa_envelope));
                                }
                            }

                            // Uses the same 500 and 1000 distance buckets as the incoming branch.
                            if(pingedUser.getDistanza() != null && !pingedUser.getDistanza().isEmpty()) {
                                Float distance = Float.parseFloat(pingedUser.getDistanza());

                                if(distance >= 0 && distance <= 500) {
                                    distanceString += context.getString(R.string.stessoposto);

                                } else if(distance > 500 && distance <= 1000) {
                                    distanceString += context.getString(R.string.vicinoate);
                                } else if(distance > 1000) {

                                    distanceString = context.getString(R.string.inzonacirca, PingHelper.formatDistance(distance, context));

                                }

                                lastMessage.setText(context.getString(R.string.distanzaping, distanceString));
                            } else {
                                lastMessage.setText(context.getString(R.string.pingrisposto));
                            }

                            circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));

                            dateLastMessage.setText(data);

                        } else {
                            // Display pending
                            circle.setBackgroundColor(ContextCompat.getColor(context, R.color.system_orange));
                            // This count covers waiting PingedUsers entries for this user across
                            // the whole database, not only those of the last ping. " (n)" is
                            // appended only when n is above 1.
                            Long unreadPings = RealmManager.getDb().where(PingedUsers.class)
                                    .equalTo("state", Constants.PingState.Wait.getValue())
                                    .equalTo("id_user", item.getId_user()).count();

                            if(unreadPings > 1) {
                                chatListName.setText(chatListName.getText() + " (" + unreadPings + ")");
                            }

                            // Matched by id against the running ping: the running one reads
                            // pingincorso in azure, and any other reads nonancorarisposto in gray.
                            if(lastRunningPing != null &&
                                    lastPing.getId().equals(lastRunningPing.getId())) {

                                lastMessage.setText(context.getString(R.string.pingincorso));
                                lastMessage.setTextColor(ContextCompat.getColor(context, R.color.system_azure));
                            } else {
                                lastMessage.setText(context.getString(R.string.nonancorarisposto));
                                lastMessage.setTextColor(ContextCompat.getColor(context, R.color.gray));
                            }

                            dateLastMessage.setText(data);

                        }
                    } else {
                        lastMessage.setText("");
                        dateLastMessage.setText("");
                    }
                }
            }
        }
    }

    /**
     * Wired to the decline button by the binding class. It forwards the current item with
     * PingDecline, and the listener acts on it.
     */
    @OnClick
    void declineBtnClick(View view) {
        this.listener.onItemAction(this.item, Constants.ItemActions.PingDecline, view);
    }

    @OnClick
    void acceptBtnClick(View view) {
        this.listener.onItemAction(this.item, Constants.ItemActions.PingAccept, view);
    }

    @OnClick
    void chatImageClick() {

        // Opens a dialog with no title and a transparent background, and loads the row's image URL
        // into it. Unlike bindPing, it does not check the URL for null, empty or "null" first.
        final AlertDialog  dialog = new AlertDialog.Builder(this.context).create();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View dialogView = inflater.inflate(R.layout.dialogimage_layout, null);
        dialog.setView(dialogView);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // The image view is looked up in the show listener, after the dialog has set up its
        // content view.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImageView profileImage = (ImageView) dialog.findViewById(R.id.imageprof);

                AppResources.getInstance().loadImage(item.getImageUrl(), profileImage);
            }
        });

        dialog.show();
    }


    @Override
    public void onChanged() {
        // Skips the repaint when the item reports that it is no longer valid, so its fields are
        // never read in that case.
        if(item.isValid()) {
            if (this.selectionTracker.isSelected(item)) {
                rowView.setBackgroundColor(Color.LTGRAY);
            }  else {
                rowView.setBackgroundColor(Color.WHITE);
            }

            rowView.invalidate();
        }
    }

    /**
     * Passes a null item view to the base constructor, and no views are bound through this path.
     */
    protected PingListViewHolder() {
        super(null);
    }
}
