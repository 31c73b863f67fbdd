/*
 * Turns normalizing off, so value() hashes identifier and literal text and only exact copies
 * match.
 */
package com.company.lexer2;

import com.company.lexer.CPPWord;

/**
 * As CPPWord, with every token kept as written.
 */
public class CPPWord2 extends CPPWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
