/*
 * Turns normalizing off, so renamed Go functions no longer produce equal token values.
 */
package com.company.lexer2;

import com.company.lexer.GoWord;

/**
 * As GoWord, with every token kept as written.
 */
public class GoWord2 extends GoWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
