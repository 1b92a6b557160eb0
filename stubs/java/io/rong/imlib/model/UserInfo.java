/*
 * Stand-in for the RongCloud IM library's user info (not served by any registry): a plain holder.
 */
package io.rong.imlib.model;

import android.net.Uri;

/**
 * 融云用户信息：用户 id、昵称、头像地址
 */
public class UserInfo {

    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
