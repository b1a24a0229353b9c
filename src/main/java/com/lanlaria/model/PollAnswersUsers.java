/*
 * Records one user's vote in Realm, linking the voter to the chosen PollAnswers and its Polls. The
 * voter is stored as a Contacts, a GroupChatUser and a plain idUser string. The getters and
 * setters typed by interface forward to the Realm-typed ones, and the setters cast their argument
 * to the concrete Realm class. toString turns the vote into the name shown for the voter.
 */
package com.lanlaria.model;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.base.model.IdentifiedUser;
import com.lanlaria.base.model.Poll;
import com.lanlaria.base.model.PollItem;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class PollAnswersUsers extends RealmObject {
    /**
     * Unlike the other fields, this primary key has package access rather than private.
     */
    @PrimaryKey
    String id;
    private Contacts user;
    private PollAnswers answer;
    private Polls poll;
    /**
     * This field is indexed, and PollAnswers.isAnswerByMe filters on it.
     */
    @Index
    private String idUser;
    private GroupChatUser eventUser;

    public PollAnswersUsers() {
    }

    public PollItem getAnswer() {
        return getAnswerEntity();
    }

    public GroupChatUser2 getEventUser() {
        return getEventUserEntity();
    }

    public Poll getPoll() {
        return getPollEntity();
    }

    public IdentifiedUser getUser() {
        return getUserEntity();
    }

    /**
     * The cast selects the PollAnswers overload instead of recursing into this method. Any other
     * PollItem implementation throws ClassCastException, while null passes through unchanged.
     */
    public void setAnswer(PollItem answer) {
        this.setAnswer((PollAnswers) answer);
    }

    /**
     * Like setAnswer, this accepts only a GroupChatUser or null.
     */
    public void setEventUser(GroupChatUser2 eventUser) {
        this.setEventUser((GroupChatUser) eventUser);
    }

    /**
     * Like setAnswer, this accepts only a Polls or null.
     */
    public void setPoll(Poll poll) {
        this.setPoll((Polls) poll);
    }

    /**
     * Like setAnswer, this accepts only a Contacts or null.
     */
    public void setUser(IdentifiedUser user) {
        this.setUser((Contacts) user);
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public Contacts getUserEntity() {
        return user;
    }

    public void setUser(Contacts user) {
        this.user = user;
    }

    public PollAnswers getAnswerEntity() {
        return answer;
    }

    public void setAnswer(PollAnswers answer) {
        this.answer = answer;
    }

    public Polls getPollEntity() {
        return poll;
    }

    public void setPoll(Polls poll) {
        this.poll = poll;
    }

    @Override
    public String toString() {
        String nome = "";
        // idUser must be set, since equals is called on it.
        if (idUser.equals(AppPreferences.getInstance().getUserUuid())) {
            // The current user's own vote is shown as "te". Otherwise the linked contact's
            // username is used, or an empty string when no contact is linked.
            nome = "te";

        } else if (getUserEntity() != null)
            nome = getUserEntity().getUsername();
        return nome;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GroupChatUser getEventUserEntity() {
        return eventUser;
    }

    public void setEventUser(GroupChatUser eventUser) {
        this.eventUser = eventUser;
    }
}
