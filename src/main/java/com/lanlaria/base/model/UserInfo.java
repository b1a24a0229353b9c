/*
 * Basic user profile: app usage flag, image URL, uuid and username.
 */
package com.lanlaria.base.model;

public interface UserInfo {

    boolean isIsUsingApp();

    String getImageUrl();

    String getUuid();

    String getUsername();

}
