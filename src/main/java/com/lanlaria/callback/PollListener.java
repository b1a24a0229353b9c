/*
 * Receives a poll result as a Boolean flag and a Polls object.
 */
package com.lanlaria.callback;

import com.lanlaria.model.Polls;

public interface PollListener {

    void onPollResult(Boolean anyClosed, Polls newPoll );

}
