/*
 * Describes a group chat by numeric id, status, subject, admin and public flags, sortable by
 * ranking.
 */
package com.lanlaria.base.model;

import com.lanlaria.base.ranking.Ranked;

public interface GroupChat<GCU extends GroupChatUser2, CL extends ChatList> extends Ranked {

    int getId();

    int getStatus();

    String getSubject();

    boolean isAdminByMe();

    boolean isPublic();

}
