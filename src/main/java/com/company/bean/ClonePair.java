/*
 * Immutable value: @Value makes the fields final and supplies getters, equals and hashCode.
 */
package com.company.bean;

import lombok.Value;

/**
 * One match between two measures: its two first tokens and its length in tokens.
 */
@Value
public class ClonePair {
    long first;
    long second;
    int size;
}
