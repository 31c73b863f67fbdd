/*
 * Mutable pair of the two sides of one snippet clone, built in a single call.
 */
package com.company.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SnippetPair {
    private Snippet s1;
    private Snippet s2;
}
