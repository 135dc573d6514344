/*
 * Holds one page of the user's push message history as a serializable bean that is filled through
 * its setters. The page's messages are ContentBean items, and the last flag marks the final page.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the push messages that the user got.
 */
public class MessageRecordBean implements Serializable {

    /**
     * The page's messages in the order given. This is null until set, so check it before
     * iterating.
     */
    private List<ContentBean> content;
    /**
     * True when this page is the final one, so paging stops here. A primitive boolean defaults to
     * false when never set.
     */
    private boolean last;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * One message; pushAppOpenType tells how it opens ("URL" or "CONTENT") and openContent with what.
     */
    public static class ContentBean implements Serializable {

        private String title;
        private String content;
        /**
         * The time the message was pushed, as a long. It stays 0 when never set.
         */
        private long pushTime;
        private String pushAppOpenType;
        private String openContent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getPushTime() {
            return pushTime;
        }

        public void setPushTime(long pushTime) {
            this.pushTime = pushTime;
        }

        public String getPushAppOpenType() {
            return pushAppOpenType;
        }

        public void setPushAppOpenType(String pushAppOpenType) {
            this.pushAppOpenType = pushAppOpenType;
        }

        public String getOpenContent() {
            return openContent;
        }

        public void setOpenContent(String openContent) {
            this.openContent = openContent;
        }
    }
}
