/*
 * Stand-in for the RongCloud IM kit's conversation list (not served by any registry). There is no
 * message server, so it lists the private chats opened on this device through
 * RongIM.startPrivateChat, newest first, by the title they were opened with (else the name the
 * kit was given for the peer, else the peer's id); a tap opens that chat again the same way. With
 * none it shows a plain empty-state text. MainActivity shows it on the message tab.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云会话列表
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private List<String[]> chats = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * @param uri rong://<包名>/conversationList?<会话类型名>=<是否聚合>...
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] chat = chats.get(position);
                RongIM.getInstance().startPrivateChat(getActivity(), chat[0], chat[1]);
            }
        });
        return root;
    }

    /** Lists the chats again each time the list comes back, for one opened meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        chats = RongIM.getInstance().getPrivateChats(getActivity());
        adapter.clear();
        for (String[] chat : chats) {
            adapter.add(chat[1].isEmpty() ? RongIM.getInstance().getName(chat[0]) : chat[1]);
        }
    }
}
