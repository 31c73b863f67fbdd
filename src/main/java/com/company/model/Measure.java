/*
 * Records each kept measure and maps a global token position back to the measure that holds it.
 * segment appends to measureList and draws ids from measureID. Binary search over the list needs
 * it ordered by startToken, with ranges that don't overlap.
 */
package com.company.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A method (or file) kept as a clone candidate: its tokens lie between its separator at startToken
 * and the next measure's separator at endToken. Ids are positions in measureList.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Measure {
    public static List<Measure> measureList = new ArrayList<>();
    public static AtomicInteger measureID = new AtomicInteger(0);

    private int id;
    private int fileId;
    private int startLine;
    private int endLine;
    private long startToken;
    private long endToken;

    /**
     * Index of the measure with startToken <= position < endToken, or -1 where there is none.
     */
    public static int binarySearchStart(long position) {
        int low = 0;
        int high = measureList.size() - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            int mid = (low + high) >>> 1;
            Measure measure = measureList.get(mid);
            if (position < measure.startToken) {
                high = mid - 1;
            } else if (position >= measure.endToken) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * Index of the measure with startToken < position <= endToken, or -1: the measure that holds a
     * match whose last token lies just before position.
     */
    public static int binarySearchEnd(long position) {
        // Example: a measure spanning -2147483647 to -2147483636 holds a match ending at
        // -2147483636, because the search looks at -2147483637.
        return binarySearchStart(position - 1);
    }
}
