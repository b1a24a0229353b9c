/*
 * Holds one answer option of a poll in Realm, with a link back to its Polls and the list of
 * PollAnswersUsers votes cast for it. The PollItem getters forward to the entity-typed getters, so
 * both return the same objects. An answer's ranking is its vote count, and compareTo orders
 * answers through RankComparator. isAnswerByMe asks the shared database whether the current user
 * has voted for this answer.
 */
package com.lanlaria.model;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.model.PollItem;
import com.lanlaria.base.ranking.RankComparator;
import com.lanlaria.base.ranking.Ranked;
import com.lanlaria.database.RealmManager;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PollAnswers extends RealmObject implements PollItem<Polls, PollAnswersUsers, RealmList<PollAnswersUsers>> {

    @PrimaryKey
    private String id;
    private String answer;
    private Polls polls;
    private int color;
    private RealmList<PollAnswersUsers> answersUsers;

    /**
     * A new answer starts with an empty vote list rather than null, so getRanking returns 0
     * instead of failing.
     */
    public PollAnswers() {
        this.id = "";
        this.answer = "";
        this.polls = null;
        this.answersUsers = new RealmList<>();
    }

    @Override
    public RealmList<PollAnswersUsers> getAnswersUsers() {
        return getAnswersUsersList();
    }

    @Override
    public Polls getPolls() {
        return getPollsEntity();
    }

    /**
     * Returns null when no answer has this id. The query runs on the given realm, not the shared
     * one.
     */
    public static PollAnswers getById(String id, Realm realm) {
        return realm.where(PollAnswers.class).equalTo("id", id).findFirst();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Polls getPollsEntity() {
        return polls;
    }

    @Override
    public void setPolls(Polls polls) {
        this.polls = polls;
    }

    public RealmList<PollAnswersUsers> getAnswersUsersList() {
        return answersUsers;
    }

    @Override
    public void setAnswersUsers(RealmList<PollAnswersUsers> answersUsers) {
        this.answersUsers = answersUsers;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * For example, three PollAnswersUsers in the list give a ranking of 3.
     */
    @Override
    public int getRanking() {
        return getAnswersUsers().size();
    }

    /**
     * This queries RealmManager's shared database rather than the realm that holds this object. It
     * matches the vote's idUser against the stored user uuid and follows the answer link by id,
     * returning true if at least one vote matches.
     */
    public boolean isAnswerByMe() {
        return RealmManager.getDb().where(PollAnswersUsers.class).equalTo("idUser", AppPreferences.getInstance().getUserUuid()).
                equalTo("answer.id", getId()).findFirst() != null;
    }

    /**
     * Two answers are ordered by comparing their rankings, that is, their vote counts.
     */
    @Override
    public int compareTo(Ranked another) {
        return RankComparator.compareByRanking(this, another);
    }
}
