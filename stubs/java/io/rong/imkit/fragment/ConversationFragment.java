// Stand-in for the Rong IM SDK (not served by any registry): the chat screen's fragment. It shows
// the in-memory messages of the conversation named by setUri (rong://<package>/conversation/<type>
// ?targetId=...) and lets the signed-in user type and send a text message.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Only PRIVATE, GROUP and SYSTEM exist in this stub's ConversationType, unlike the SDK's wider set
 * of types, so setUri with a URI ending in, say, /discussion throws IllegalArgumentException from
 * valueOf instead of opening a chat; the list is read from the client only in setUri,
 * onCreateView, onResume and send, so unlike the SDK's fragment, which shows messages as they
 * arrive, a message inserted while the screen stays open appears only after one of those calls.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM rongIM = RongIM.getInstance();
                UserInfo sender = rongIM.getUserInfo(messages.get(position).getSenderUserId());
                if (sender != null && rongIM.getConversationBehaviorListener() != null) {
                    rongIM.getConversationBehaviorListener().onUserPortraitClick(getActivity(), type, sender);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private RongIMClient client() {
        return RongIM.getInstance() == null ? null : RongIM.getInstance().getRongIMClient();
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.length() == 0 || client() == null || type == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        client().sendMessage(type, targetId, TextMessage.obtain(text));
        input.setText("");
        refresh();
    }

    private void refresh() {
        if (adapter == null || type == null || client() == null) {
            return;
        }
        messages.clear();
        messages.addAll(client().getHistoryMessages(type, targetId));
        adapter.clear();
        for (Message message : messages) {
            UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            String name = sender != null ? sender.getName() : message.getSenderUserId();
            adapter.add(name + ": " + message.getContent());
        }
    }
}
