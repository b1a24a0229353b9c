/*
 * Renders one ping in the ping history with a given user: an icon circle, a date line, a
 * description, an optional automatic-reply bubble, and accept and decline buttons. For outgoing
 * pings it reads the newest reply record for the list's user from Realm and describes the
 * distance, the send time and the reply state. For incoming pings it describes the receive time,
 * the distance and the ping's own state. Accept and decline taps go to the item listener. While
 * the activity is waiting on a ping, only that ping's row keeps its buttons.
 */
package com.lanlaria.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.activities.pings.PingDetailsActivity;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.common.Constants.PingState;
import com.lanlaria.base.common.Constants.PingType;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingLists;
import com.lanlaria.model.PingedUsers;
import com.lanlaria.ping.PingHelper;
import com.lanlaria.views.CircularTextAwesome;

import io.realm.RealmResults;
import io.realm.Sort;

public class PingListDetailsViewHolder extends BaseViewHolder {

    /**
     * The list this screen shows; its user id selects the reply records for outgoing pings.
     */
    private PingLists ping;
    /**
     * Supplies strings, colours and drawables, and the waiting-ping state checked at the end of
     * incoming binds.
     */
    private PingDetailsActivity activity;

    @BindView(R.id.circle)
    CircularTextAwesome circle;

    @BindView(R.id.chat_date)
    TextView date;

    @BindView(R.id.chat_descping)
    TextView desc;

    @BindView(R.id.autopongmessage)
    TextView messageautopong;

    @BindView(R.id.acceptin)
    Button acceptButton;

    @BindView(R.id.declinein)
    Button denyButton;


    /**
     * The item is cast to Ping, so any other item type throws ClassCastException.
     */
    @Override
    public void bind(Object o) {
        bindPing((Ping) o);
    }

    public PingListDetailsViewHolder(View v, PingLists lists, ItemListener<Ping> listener, PingDetailsActivity act) {
        super(v, listener);
        ButterKnife.bind(this, v);
        this.ping = lists;
        this.activity = act;
    }

    public void bindPing(Ping p) {
        super.bind(p);
        // An Out ping never shows the buttons. The automatic-reply bubble is hidden here and
        // turned back on only for an Autopong reply.
        if (p.getType() == PingType.Out.getValue()) {
                acceptButton.setVisibility(View.GONE);
                denyButton.setVisibility(View.GONE);
                messageautopong.setVisibility(View.GONE);

                // Background and gravity are set on every bind, because a reused view may still
                // carry the incoming row's msg_out_photo background and start alignment.
                messageautopong.setBackground(ContextCompat.getDrawable(activity, R.drawable.msg_in_photo));
                LinearLayout.LayoutParams pars = (LinearLayout.LayoutParams) messageautopong.getLayoutParams();
                pars.gravity = Gravity.END;
                messageautopong.setLayoutParams(pars);

                circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_blue));
                circle.setText(activity.getString(R.string.fa_arrow_up));

                // Reply records for this ping from the list's user, sorted by ping date newest
                // first; first() takes the head of that order for every check below.
                RealmResults<PingedUsers> pusers = RealmManager.getDb()
                        .where(PingedUsers.class)
                        .equalTo("ping.id", p.getId())
                        .equalTo("id_user", ping.getId_user())
                        .findAll()
                        .sort("ping.date", Sort.DESCENDING);

                // With no reply the row keeps the blue up arrow and shows the send date with a
                // not-yet-replied description.
                if (pusers.size() > 0) {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_green));
                    String value;
                    // The distance text is parsed as a float, so a non-numeric value throws. 300
                    // falls in the first band and 750 in the second. 2500 gives inzonacirca with
                    // the formatted distance, and 0 or less gives an empty phrase.
                    if (pusers.first().getDistanza()!=null && !pusers.first().getDistanza().isEmpty()) {
                        Float distance = Float.parseFloat(pusers.first().getDistanza());

                        if (distance > 0 && distance <= 500) {
                            value = activity.getString(R.string.stessoposto);
                        }
                        else if (distance > 500 && distance <= 1000) {
                            value = activity.getString(R.string.vicinoate);
                        }
                        else if (distance > 1000) {
                            value = activity.getString(R.string.inzonacirca,  PingHelper.formatDistance(distance, activity));
                        }
                        else {
                            value = "";
                        }
                        date.setText(activity.getString(R.string.distanzaping, value));
                    }
                    else {
                        value = "";
                        date.setText(activity.getString(R.string.ricevuto));
                    }

                    String value1;
                    // For a ping sent today, the age in minutes picks value1: 3 minutes gives
                    // adesso, 12 gives pocofa and 45 gives the clock time. In both branches the
                    // date view ends with the send time and replaces the distance text set above;
                    // value still carries the distance into desc.
                    if (DateUtils.isToday(p.getDate().getTime())) {
                        long ago = System.currentTimeMillis() - p.getDate().getTime();
                        float min = ago / (1000*60F);
                        if (min < 5) {
                            value1 = activity.getString(R.string.adesso);
                        }
                        else if (min >= 5 && min < 30) {
                            value1 = activity.getString(R.string.pocofa);
                        }
                        else {
                            value1 = DateHelper.formatTime(p.getDate());
                        }
                        date.setText(activity.getString(R.string.inviatoalle, DateHelper.formatTime(p.getDate())));
                    }
                    else {
                        value1 = activity.getString(R.string.ilalle, DateHelper.formatShortDate(p.getDate()), DateHelper.formatTime(p.getDate()));
                        date.setText(activity.getString(R.string.inviatoilalle, DateHelper.formatShortDate(p.getDate()), DateHelper.formatTime(p.getDate())));
                    }

                    // The reply state picks the colour and text. Autopong shows an A in azure with
                    // the reply message bubble, Accepted stays green, and any other state goes
                    // back to blue with the not-yet-replied text.
                    if (pusers.first().getState() == PingState.Autopong.getValue()) {
                        circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_azure));
                        messageautopong.setText(activity.getString(R.string.messaggioautopong, pusers.first().getMessage()));
                        circle.setText("A");
                        // Time and distance are joined into one format argument here, while
                        // harisposto below takes them as two.
                        desc.setText(activity.getString(R.string.rispostoconautopong, value1+" "+value));
                        messageautopong.setVisibility(View.VISIBLE);
                    }
                    else if (pusers.first().getState() == PingState.Accepted.getValue()) {
                        circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_green));
                        desc.setText(activity.getString(R.string.harisposto, value1, value));
                    }
                    else {
                        circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_blue));
                        desc.setText(activity.getString(R.string.nonancorarisposto));
                    }
                }
                else {
                    date.setText(activity.getString(R.string.inviatoilalle, DateHelper.formatShortDate(p.getDate()), DateHelper.formatTime(p.getDate())));
                    desc.setText(activity.getString(R.string.nonancorarisposto));
                }
        }
        else {
            // PING RICEVUTI
            circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_blue));
            // Incoming rows start as a blue down arrow with the bubble hidden. The bubble uses
            // msg_out_photo and is aligned to the start, mirroring the outgoing layout.
            circle.setText(activity.getString(R.string.fa_arrow_down));
            messageautopong.setVisibility(View.GONE);

            messageautopong.setBackground(ContextCompat.getDrawable(activity, R.drawable.msg_out_photo));
            LinearLayout.LayoutParams pars = (LinearLayout.LayoutParams) messageautopong.getLayoutParams();
            pars.gravity = Gravity.START;
            messageautopong.setLayoutParams(pars);
            String value;
            // value is the lead phrase for desc. A ping received today under 5 minutes ago gives
            // oraè, 5 to under 30 minutes gives pocofaera, and anything older or from another day
            // gives era. The date view shows the receive time, with the short date added for other
            // days.
            if (DateUtils.isToday(p.getDate().getTime())) {
                // E' STATO RICEVUTO OGGI

                long ago = System.currentTimeMillis() - p.getDate().getTime();
                float min = ago / (1000*60F);
                if (min < 5) {
                    value = activity.getString(R.string.oraè);
                }
                else if (min >= 5 && min < 30) {
                    value = activity.getString(R.string.pocofaera);
                }
                else {
                    value = activity.getString(R.string.era);
                }
                date.setText(activity.getString(R.string.ricevutoalle, DateHelper.formatTime(p.getDate())));
            }
            else {
                // E' STATO RICEVUTO IN UN ALTRO GIORNO

                value = activity.getString(R.string.era);
                date.setText(
                        activity.getString(
                                R.string.ricevutoilalle,
                                DateHelper.formatShortDate(p.getDate()),
                                DateHelper.formatTime(p.getDate())
                        )
                );
            }

            // value1 stays empty unless a distance is present, and a distance of 0 or less leaves
            // it empty even then.
            String value1 = "";
            if (p.getDistanza()!=null && !p.getDistanza().isEmpty()) {
                Float distance = Float.parseFloat(p.getDistanza());

                if (distance > 0 && distance <= 500) {
                    value1 = activity.getString(R.string.nellostessoposto);
                }
                else if (distance > 500 && distance <= 1000) {
                    value1 = activity.getString(R.string.vicinoate);
                }
                else if (distance > 1000) {
                    value1 = activity.getString(R.string.inzonacirca,  PingHelper.formatDistance(distance, activity));
                }

                // With a distance known, each state sets the colour, the buttons and desc from
                // value and value1. Only Wait shows the buttons, and any unlisted state falls back
                // to orange with no buttons.
                if (p.getState()==PingState.Accepted.getValue()) {
                    // L'UTENTE HA RISPOSTO
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_green));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    desc.setText(activity.getString(R.string.risposto, value+" "+value1));
                }
                else if (p.getState()==PingState.Autopong.getValue()) {
                    // AUTRISPOSTA
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_azure));
                    desc.setText(activity.getString(R.string.rispostoconautopong, value+" "+value1));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    circle.setText("A");
                    messageautopong.setText(activity.getString(R.string.messaggioautopong, p.getMessage()));
                    messageautopong.setVisibility(View.VISIBLE);
                }
                else if (p.getState()==PingState.Wait.getValue()) {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_orange));
                    acceptButton.setVisibility(View.VISIBLE);
                    denyButton.setVisibility(View.VISIBLE);
                    desc.setText(value+" "+value1);
                }
                else if (p.getState()==PingState.Deny.getValue()) {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_red));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    desc.setText(activity.getString(R.string.ignorato, value+" "+ value1));
                }
                else {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_orange));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    desc.setText(value+" "+value1);
                }
            }
            else {
                // NON HO LA DISTANZA

                if (p.getState()==PingState.Accepted.getValue()) {
                    // L'UTENTE HA RISPOSTO
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_green));
                    // Without a distance, the states map to the same colours and buttons, but desc
                    // uses fixed strings; only Autopong passes value into its text.
                    desc.setText(activity.getString(R.string.hairisposto));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                }
                else if (p.getState()==PingState.Wait.getValue()) {
                    // l'utente DEVE ACCETTARE O RIFIUTARE
                    acceptButton.setVisibility(View.VISIBLE);
                    denyButton.setVisibility(View.VISIBLE);
                    desc.setText(activity.getString(R.string.ricevuto));
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_orange));
                }
                else if (p.getState()==PingState.Deny.getValue()) {
                    // l'utente HA RIFIUTATO IL PING
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    desc.setText(activity.getString(R.string.ignorato));
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_red));
                }
                else if (p.getState()==PingState.Autopong.getValue()) {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_azure));
                    desc.setText(activity.getString(R.string.rispostoconautopong, value));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    circle.setText("A");
                    messageautopong.setText(activity.getString(R.string.messaggioautopong, p.getMessage()));
                    messageautopong.setVisibility(View.VISIBLE);
                }
                else {
                    circle.setBackgroundColor(ContextCompat.getColor(activity, R.color.system_orange));
                    acceptButton.setVisibility(View.GONE);
                    denyButton.setVisibility(View.GONE);
                    desc.setText(activity.getString(R.string.ricevuto));
                }
            }

            // This runs after the state handling and overrides it. While the activity waits on a
            // ping it can name, only the row with a matching id shows the buttons, whatever its
            // state, and every other row hides them. With no waiting ping named, the state-based
            // visibility stays.
            if (activity.isWaitingPing()) {
                // STA ASPETTANDO UNA RISPOSTA
                if (activity.getWaitingPing()!=null) {
                    if (!p.getId().equals(activity.getWaitingPing().getId())) {
                        acceptButton.setVisibility(View.GONE);
                        denyButton.setVisibility(View.GONE);
                    }
                    else {
                        acceptButton.setVisibility(View.VISIBLE);
                        denyButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @OnClick
    void acceptBtnClick(View view) {
        // Hands the bound ping to the listener as PingAccept. listener is used without a null
        // check, so this holder expects a non-null listener.
        listener.onItemAction(item, Constants.ItemActions.PingAccept, view);

    }

    @OnClick
    void declineBtnClick(View view) {
        // Works the same way as accept, but reports PingDecline for the bound ping.
        listener.onItemAction(item, Constants.ItemActions.PingDecline, view);
    }
}
