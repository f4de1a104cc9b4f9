/*
 * Holds the issue types that FeedbackNao parses from its cached JSON.
 */
package com.dalterex.app.core.modules.msger.model;

import java.util.List;

public class IssueTypeList {
    public List<IssueType> data;
}
