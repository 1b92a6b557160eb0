/*
 * Stand-in for the RongCloud IM kit's conversation list (not served by any registry): plain. The
 * app only creates it and gives it its Uri (never adds it to a screen), and there is no message
 * server to list conversations from.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * 融云会话列表
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;

    /**
     * @param uri rong://<包名>/conversationList?<会话类型名>=<是否聚合>...
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
