/*
 * Immutable chat message value holding an optional id, the send time, the text and the direction.
 */
package com.elralix.android.tracker.chat;

public class ChatMessage {
    /**
     * Boxed, so a message can be built with a null id.
     */
    private final Integer messageId;
    private final long sentDate;
    private final String text;
    private final MessageType type;

    public ChatMessage(Integer messageId, long sentDate, String text, MessageType type) {
        this.messageId = messageId;
        this.sentDate = sentDate;
        this.text = text;
        this.type = type;
    }

    /**
     * ChatFragment maps the stored type by ordinal, so INCOMING must stay 0 and OUTGOING 1;
     * reordering these constants changes how saved rows are displayed.
     */
    public enum MessageType {
        INCOMING,
        OUTGOING;
    }

    public long getSentDate() {
        return sentDate;
    }

    public String getText() {
        return text;
    }

    public Integer getId() {
        return messageId;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + messageId +
                ", sentDate=" + sentDate +
                ", text='" + text + '\'' +
                ", type=" + type +
                '}';
    }
}
