/*
 * One poll answer, ranked for ordering, with a settable list of the users who chose it and a
 * settable link to its poll.
 */
package com.lanlaria.base.model;

import com.lanlaria.base.ranking.Ranked;

import java.util.List;

//P = Poll
//PAU = PollAnswerUser
public interface PollItem<P extends Poll, PAU, LPAU extends List<PAU>> extends Ranked {

    LPAU getAnswersUsers();

    void setAnswersUsers(LPAU users);

    P getPolls();

    void setPolls(P polls);
}
