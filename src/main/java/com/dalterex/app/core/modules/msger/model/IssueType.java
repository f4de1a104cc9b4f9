package com.dalterex.app.core.modules.msger.model;

/**
 * A feedback issue type offered by the cloud; listed in id order.
 */
public class IssueType implements Comparable<IssueType> {
    public long id;
    public String des;

    @Override
    public int compareTo(IssueType other) {
        return Long.compare(id, other.id);
    }
}
