/*
 * A poll with its question, owner and event ids, a settable list of answers and a settable linked
 * user.
 */
package com.lanlaria.base.model;

import java.util.List;

//C = Contact
//PA = PollAnswer
public interface Poll<C extends IdentifiedUser, PA extends PollItem, LPA extends List<PA>> {

    String getQuestion();

    String getOwnerId();

    String getEventId();

    LPA getAnswers();

    void setAnswers(LPA answers);

    C getUser();

    void setUser(C user);
}
