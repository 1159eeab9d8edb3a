// Stand-in for the Rong IM SDK (not served by any registry): a conversation (type + target id) and
// its latest message, as kept in memory by RongIMClient.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * The SDK's ConversationType also has values such as DISCUSSION and CHATROOM; this stub
         * has only these three.
         */
        PRIVATE, GROUP, SYSTEM;

        /** The lower-case name used in rong:// conversation URIs. */
        public String getName() {
            return name().toLowerCase();
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }
}
