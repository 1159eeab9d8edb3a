// Stand-in for the Rong IM SDK (not served by any registry): the signed-in chat client. There is no
// messaging server here; conversations and messages are kept in memory for this process.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {
    private static final Set<Class<? extends MessageContent>> messageTypes =
            new HashSet<Class<? extends MessageContent>>(Collections.singleton(TextMessage.class));

    private final String currentUserId;
    // in order of their latest message
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();

    /**
     * The SDK hands out its client through RongIMClient.getInstance() after a connect with a
     * token; in this stub the signed-in user id is fixed here, at construction.
     */
    public RongIMClient(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** The conversations that hold a message, latest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    /** The messages of one conversation, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(type.getName() + ":" + targetId);
        return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
    }

    /** Sends a message as the signed-in user. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        // The message is stored at once and returned; unlike the SDK's sendMessage, which goes
        // through Rong's servers and reports success or failure to callbacks, nothing here leaves
        // the process.
        return insertMessage(type, targetId, currentUserId, content);
    }

    /** Stores a message from the given sender in the conversation, creating the conversation if needed. */
    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId,
                                              String senderUserId, MessageContent content) {
        if (!messageTypes.contains(content.getClass())) {
            throw new IllegalArgumentException("message type not registered: " + content.getClass().getName());
        }
        String key = type.getName() + ":" + targetId;
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            messages.put(key, new ArrayList<Message>());
        }
        conversations.put(key, conversation);
        Message message = new Message(type, targetId, senderUserId, content, System.currentTimeMillis());
        messages.get(key).add(message);
        conversation.setLatestMessage(message);
        return message;
    }
}
