/*
 * Turns normalizing off: identifiers and literals are hashed by their text, like keywords.
 */
package com.company.lexer2;

import com.company.lexer.CWord;

/**
 * As CWord, with every token kept as written.
 */
public class CWord2 extends CWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
