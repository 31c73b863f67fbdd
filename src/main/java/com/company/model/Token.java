/*
 * Immutable pair of ints: @Value gives getters, equals and hashCode, and no setters.
 */
package com.company.model;

import lombok.Value;

/**
 * One token as written to tokenData: its value and its source line.
 */
@Value
public class Token {
    int value;
    int line;
}
