// Stand-in for the Rong IM SDK (not served by any registry): the conversation list. It lists the
// signed-in user's in-memory conversations, latest first, with the last message; a click goes to
// the app's ConversationListBehaviorListener, and unless that handles it, the conversation opens.
// Opened as rong://<package>/subconversationlist?type=<type>, it lists that type's conversations only.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM rongIM = RongIM.getInstance();
                Conversation conversation = conversations.get(position);
                RongIM.ConversationListBehaviorListener listener = rongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, conversation)) {
                    rongIM.startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getTargetId(), titles.get(position));
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the client only here, on resume; unlike the SDK's conversation
        // list, this stub neither updates as messages arrive nor shows unread counts or portraits.
        conversations.clear();
        titles.clear();
        adapter.clear();
        RongIM rongIM = RongIM.getInstance();
        if (rongIM == null || rongIM.getRongIMClient() == null) {
            return;
        }
        Uri uri = getActivity().getIntent().getData();
        String type = uri == null ? null : uri.getQueryParameter("type");
        for (Conversation conversation : rongIM.getRongIMClient().getConversationList()) {
            if (type == null || type.equals(conversation.getConversationType().getName())) {
                conversations.add(conversation);
            }
        }
        for (Conversation conversation : conversations) {
            String title = conversation.getTargetId();
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                Group group = rongIM.getGroupInfo(conversation.getTargetId());
                title = group != null ? group.getName() : title;
            } else {
                UserInfo user = rongIM.getUserInfo(conversation.getTargetId());
                title = user != null ? user.getName() : title;
            }
            titles.add(title);
            adapter.add(title + "\n" + conversation.getLatestMessage().getContent());
        }
    }
}
