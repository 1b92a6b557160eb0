/*
 * Stand-in for the RongCloud IM kit (not served by any registry). There is no message server:
 * startPrivateChat opens the app's own chat screen the way the real kit does, by an ACTION_VIEW
 * intent whose data is
 *     rong://<applicationInfo.packageName>/conversation/private?targetId=<id>&title=<title>
 * (ConversationActivity reads "targetId" from it; the manifest must give that screen a matching
 * intent filter). Each chat opened so is kept on the device (the app's preferences file
 * "rong_chats"), newest first, for the conversation list (ConversationListFragment), which
 * MainActivity shows itself, so startConversationList starts nothing. connect() reports success
 * at once (on the caller's thread) with an empty user id, since no server tells which user the
 * token belongs to. Of the user info given to the kit only the names are kept, for the list.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云入口：单例，打开私聊页面
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    /** Names given by refreshUserInfoCache, by user id. */
    private final Map<String, String> names = new HashMap<>();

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
        names.put(userInfo.getUserId(), userInfo.getName());
    }

    /**
     * 用户的昵称：没有缓存时用用户 id
     */
    public String getName(String userId) {
        String name = names.get(userId);
        return name == null || name.isEmpty() ? userId : name;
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
        keepPrivateChat(context, targetId, title);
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

    /**
     * 本机打开过的私聊，最近的在前；每项为 {targetId, title}
     */
    public List<String[]> getPrivateChats(Context context) {
        List<String[]> chats = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(chats(context).getString("private", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject chat = array.getJSONObject(i);
                chats.add(new String[]{chat.getString("targetId"), chat.getString("title")});
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return chats;
    }

    private void keepPrivateChat(Context context, String targetId, String title) {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("targetId", targetId).put("title", title));
            for (String[] chat : getPrivateChats(context)) {
                if (!chat[0].equals(targetId)) {
                    array.put(new JSONObject().put("targetId", chat[0]).put("title", chat[1]));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        chats(context).edit().putString("private", array.toString()).apply();
    }

    private static SharedPreferences chats(Context context) {
        return context.getSharedPreferences("rong_chats", Context.MODE_PRIVATE);
    }
}
