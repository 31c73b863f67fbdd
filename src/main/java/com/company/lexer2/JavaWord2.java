/*
 * Turns normalizing off, so Java identifiers and literals keep distinct text-hash values.
 */
package com.company.lexer2;

import com.company.lexer.JavaWord;

/**
 * As JavaWord, with every token kept as written.
 */
public class JavaWord2 extends JavaWord {

    @Override
    protected boolean normalize() {
        return false;
    }
}
