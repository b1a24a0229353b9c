/*
 * Holds a poll in Realm: its question, owner id, event id, type, date, four flags, creator
 * Contacts and list of PollAnswers. The Poll interface getters forward to the entity-typed
 * getters, so both return the same objects. totalVotes adds up the vote lists of all the answers.
 * Polls$$Parcelable copies every field except the answers list.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.Poll;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Polls extends RealmObject implements Poll<Contacts, PollAnswers, RealmList<PollAnswers>> {

    /**
     * This is the Realm primary key; Polls.getById looks polls up by it.
     */
    @PrimaryKey
    private String id;
    private Date date;
    private String eventId;
    private String question;
    private String ownerId;
    private Contacts user;
    private String type;
    /**
     * This list is not part of the parcel form, so a poll read back from a Parcel has the empty
     * list made in the constructor.
     */
    private RealmList<PollAnswers> answers;
    private boolean multiple;
    private boolean answer;
    /**
     * This flag is reached through isPublic and setPublic, and the parcel wrapper uses those
     * methods.
     */
    private boolean Public;
    private boolean closed;

    @Override
    public RealmList<PollAnswers> getAnswers() {
        return getAnswersList();
    }

    @Override
    public Contacts getUser() {
        return getUserEntity();
    }

    /**
     * A new poll has no answers, allows one choice, is unanswered, public and open.
     */
    public Polls() {
        this.answers = new RealmList<>();
        this.multiple = false;
        this.answer = false;
        this.Public = true;
        this.closed = false;
    }

    /**
     * Returns null when no poll has this id. The lookup uses the realm passed in.
     */
    public static Polls getById(String id, Realm realm) {
        return realm.where(Polls.class).equalTo("id", id).findFirst();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Contacts getUserEntity() {
        return user;
    }

    @Override
    public void setUser(Contacts user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        this.type = mType;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public RealmList<PollAnswers> getAnswersList() {
        return answers;
    }

    @Override
    public void setAnswers(RealmList<PollAnswers> answers) {
        this.answers = answers;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    /**
     * Adds the vote count of each answer. For example, answers with 2, 0 and 5 votes give 7, and a
     * poll with no answers gives 0.
     */
    public int totalVotes() {
        int ris = 0;
        for (PollAnswers l : getAnswersList())
            ris += l.getAnswersUsersList().size();
        return ris;
    }

    public boolean isPublic() {
        return Public;
    }

    public void setPublic(boolean aPublic) {
        this.Public = aPublic;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

}
