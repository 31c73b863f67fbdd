/*
 * Keeps CommonFileWord's one-measure rule but drops comment handling and normalizing, so every
 * token's value is its text's hash.
 */
package com.company.lexer;

/**
 * language=common: any text file is one measure, its words and marks kept as written, with no
 * comments to drop.
 */
public class CommonWord extends CommonFileWord {

    @Override
    protected String[] lineComments() {
        return new String[0];
    }

    @Override
    protected String[] blockComment() {
        // null makes scan skip the block-comment branch.
        return null;
    }

    @Override
    protected boolean normalize() {
        return false;
    }
}
