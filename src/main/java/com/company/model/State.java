/*
 * Mutable bean whose @Data getters and setters carry the file index, chunk id, counters and token
 * index list between runs.
 */
package com.company.model;

import java.util.List;

import lombok.Data;

/**
 * What Tokenizer saves to tokenData/state.json so that a later run resumes where it stopped.
 */
@Data
public class State {
    private int lastProcessedFileIndex;
    private int outputId;
    private int measureId;
    private long line;
    private long tokenNum;
    private List<Long> tokenIndexList;
}
