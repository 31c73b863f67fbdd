/*
 * Turns normalizing off, so each whole-file measure keeps its identifiers' and literals' text
 * hashes.
 */
package com.company.lexer2;

import com.company.lexer.CommonFileWord;

/**
 * As CommonFileWord, with every token kept as written.
 */
public class CommonFileWord2 extends CommonFileWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
