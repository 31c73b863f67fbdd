/*
 * C tokenizing: C keywords, and the default function finding from Word.
 */
package com.company.lexer;

import java.util.Set;

/**
 * C: a function is a brace body after a parameter list; preprocessor lines are dropped like
 * comments.
 */
public class CWord extends Word {
    /**
     * Package-private so that CPPWord can copy it.
     */
    static final Set<String> KEYWORDS = Set.of("auto", "break", "case", "char", "const", "continue", "default",
            "do", "double", "else", "enum", "extern", "float", "for", "goto", "if", "inline", "int", "long",
            "register", "restrict", "return", "short", "signed", "sizeof", "static", "struct", "switch", "typedef",
            "union", "unsigned", "void", "volatile", "while");

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }

    @Override
    protected String[] lineComments() {
        // With # treated as a line comment, each preprocessor line is dropped up to its newline,
        // and a backslash-continued line after it is scanned as code.
        return new String[]{"//", "#"};
    }
}
