/*
 * Turns normalizing off, so Python names and literals are hashed by their text.
 */
package com.company.lexer2;

import com.company.lexer.PythonWord;

/**
 * As PythonWord, with every token kept as written.
 */
public class PythonWord2 extends PythonWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
