/*
 * Immutable value: @Value bases equality on both ids and the similarity, so a Set removes only
 * exact duplicate triples.
 */
package com.company.bean;

import lombok.Value;

/**
 * Two measure ids whose similarity reached the threshold.
 */
@Value
public class MeasurePair {
    int first;
    int second;
    float similarity;
}
