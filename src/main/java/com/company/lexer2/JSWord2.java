/*
 * Turns normalizing off, so JavaScript identifiers and literals are hashed by their text.
 */
package com.company.lexer2;

import com.company.lexer.JSWord;

/**
 * As JSWord, with every token kept as written.
 */
public class JSWord2 extends JSWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
