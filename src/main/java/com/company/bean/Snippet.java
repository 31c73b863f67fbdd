/*
 * Mutable holder for one side of a clone. @Data supplies getters, setters and equals, and toString
 * is replaced with a CSV row led by the group id.
 */
package com.company.bean;

import lombok.Data;

/**
 * One side of a snippet clone: its method's lines (m), its own lines (s) and its tokens, counted
 * from the method's separator.
 */
@Data
public class Snippet {
    private String file;
    private int mStartLine;
    private int mEndLine;
    private int sStartLine;
    private int sEndLine;
    private int measureId;
    private int startToken;
    private int endToken;
    private int groupId;

    @Override
    public String toString() {
        // The row has six fields, and measureId and the token bounds are left out of it.
        return groupId + "," + file + "," + mStartLine + "," + mEndLine + "," + sStartLine + "," + sEndLine;
    }
}
