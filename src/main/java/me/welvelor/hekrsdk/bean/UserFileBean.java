/*
 * Holds one page of the user's files as a serializable bean. The content list holds the page's
 * files, last marks the final page, and totalElements counts files across all pages.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's files.
 */
public class UserFileBean implements Serializable {

    private List<ContentBean> content;
    private boolean last;
    /**
     * The total across every page, not the size of content. It is 0 when never set.
     */
    private long totalElements;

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

    public long getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(long totalElements) {
        this.totalElements = totalElements;
    }

    /**
     * One file of the page.
     */
    public static class ContentBean extends FileBean {
    }
}
