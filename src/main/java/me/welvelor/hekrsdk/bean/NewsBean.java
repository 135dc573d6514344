/*
 * Carries the app's news list as a serializable bean. The result list holds the items, and each
 * item has a title, its page URL in infoContent, and an update time.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The app's news.
 */
public class NewsBean implements Serializable {

    /**
     * The news items. This is null until set, so an absent list differs from an empty one.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    /**
     * One news item; infoContent is the URL of its page.
     */
    public static class Result implements Serializable {

        private String title;
        private String infoContent;
        /**
         * Update time as a long, which stays 0 when never set.
         */
        private long updateTime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public void setInfoContent(String infoContent) {
            this.infoContent = infoContent;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
