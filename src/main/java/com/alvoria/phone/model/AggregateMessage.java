/*
 * Holds one message of a given kind with any payload and a translation status. Equality and
 * hashing use only id and type, so a message whose data or status changes still matches the same
 * entry in a set or map. The two-argument constructor assigns a fresh random UUID, while the
 * three-argument one keeps an id supplied from elsewhere.
 */
package com.alvoria.phone.model;

import java.util.Objects;
import java.util.UUID;

public class AggregateMessage {

    /**
     * Changing id or type while the object is a HashSet element or a HashMap key changes its hash;
     * remove it first and add it back afterwards.
     */
    private String id;

    private MessageType type;

    private Object data;

    private TranslateStatus status;

    public AggregateMessage(MessageType type, Object data) {
        this.id = UUID.randomUUID().toString();
        this.type = type;
        this.data = data;
        // Starts as an empty status whose state and text are both null, not as PROGRESS.
        this.status = new TranslateStatus();
    }

    public AggregateMessage(String id, MessageType type, Object data) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.status = new TranslateStatus();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AggregateMessage that = (AggregateMessage) o;
        if (!id.equals(that.id)) return false;
        return type == that.type;
    }

    public Object getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public TranslateStatus getStatus() {
        return status;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(TranslateStatus status) {
        this.status = status;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public static enum MessageType {
        /**
         * 普通文本消息
         */
        CHAT,

        /**
         * 问卷
         */
        QUESTIONNAIRE,
        /**
         * 系统消息
         */
        SYSTEM,
        /**
         * 抽奖
         */
        LOTTERY,
        /**
         * 抽奖日志
         */
        LOTTERY_LOG


    }

    /**
     * A translation state paired with a text; each factory method returns a new instance with an
     * empty text, so changing one never affects another.
     */
    public static class TranslateStatus {
        Status status;
        String desc;

        public TranslateStatus(Status status, String desc) {
            this.status = status;
            this.desc = desc;
        }

        public TranslateStatus() {


        }

        public static TranslateStatus failed() {
            return new TranslateStatus(Status.FAILED, "");
        }

        public static TranslateStatus progress() {
            return new TranslateStatus(Status.PROGRESS, "");
        }

        public static TranslateStatus success() {
            return new TranslateStatus(Status.SUCCESS, "");
        }

        public String getDesc() {
            return desc;
        }

        public Status getStatus() {
            return status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(Status status) {
            this.status = status;
        }
        public static enum Status {

            PROGRESS, FAILED, SUCCESS;

        }
    }
}
