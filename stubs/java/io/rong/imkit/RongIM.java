/*
 * Stand-in for the RongCloud IM kit (not served by any registry). There is no message server:
 * startPrivateChat opens the app's own chat screen the way the real kit does, by an ACTION_VIEW
 * intent whose data is
 *     rong://<applicationInfo.packageName>/conversation/private?targetId=<id>&title=<title>
 * (ConversationActivity reads "targetId" from it; the manifest must give that screen a matching
 * intent filter). The conversation list is shown by the app itself (MainActivity's
 * layout_conversationlist), so startConversationList starts nothing. connect() reports success
 * at once (on the caller's thread) with an empty user id, since no server tells which user the
 * token belongs to. User info given to the kit is not kept, since no chat view shows it.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * 融云入口：单例，打开私聊页面
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    /**
     * 用户信息提供者：聊天界面按用户 id 取昵称和头像
     */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * 连接聊天服务：没有服务器，直接按连接成功回调
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        callback.onSuccess("");
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    /**
     * 会话列表由应用自己的界面显示，这里不启动任何页面
     *
     * @param supportedConversation 会话类型名 -> 是否聚合显示
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
    }

    /**
     * 打开与 targetId 的私聊页面
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
