/*
 * Joins filters with OR: rules are asked in the order they were added, the first acceptance ends
 * the search, and an empty group accepts nothing.
 */
package me.welvelor.sdk.dispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes a message when any of its rules takes it.
 */
public class MessageFilterGroup implements IMessageFilter {

    /**
     * Copy-on-write lets addRule run while doFilter is iterating.
     */
    private final List<IMessageFilter> rules = new CopyOnWriteArrayList<>();

    public void addRule(IMessageFilter rule) {
        rules.add(rule);
    }

    @Override
    public boolean doFilter(String msg) {
        for (IMessageFilter rule : rules) {
            if (rule.doFilter(msg)) {
                return true;
            }
        }
        return false;
    }
}
