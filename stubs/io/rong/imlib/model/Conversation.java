/*
 * STAND-IN for the RongCloud IM SDK (IMLib 2.x), which is not served here: the signed-in user's
 * conversation with one target, with the user's settings for it (pinned, notifications).
 */
package io.rong.imlib.model;

public class Conversation {

    /** The kinds of conversation; the app has one-to-one chats only. */
    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name in a conversation's URI (rong://<package>/conversation/<name>?targetId=...). */
        public String getName() {
            return name;
        }
    }

    /** Whether new messages of the conversation notify the user. */
    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB,
        NOTIFY
    }

    private final boolean top;
    private final ConversationNotificationStatus notificationStatus;

    /**
     * Holds only the pinned flag and notification status; the SDK's Conversation also carries
     * target, latest message and unread count.
     */
    public Conversation(boolean top, ConversationNotificationStatus notificationStatus) {
        this.top = top;
        this.notificationStatus = notificationStatus;
    }

    public boolean isTop() {
        return top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}
