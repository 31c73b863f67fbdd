/*
 * Go tokenizing: Go keywords, with a function found by walking back from its brace to func rather
 * than to a named parameter list.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

/**
 * Go: a function or method is a brace body after the func that starts its signature.
 */
public class GoWord extends Word {
    private static final Set<String> KEYWORDS = Set.of("break", "case", "chan", "const", "continue", "default",
            "defer", "else", "fallthrough", "for", "func", "go", "goto", "if", "import", "interface", "map",
            "package", "range", "return", "select", "struct", "switch", "type", "var", "true", "false", "nil");

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }

    @Override
    protected int functionStart(List<Lexeme> lexemes, int brace) {
        // The walk stops at the previous brace, so a func in an earlier body is never taken. For
        // func (r T) Name() int {, it returns the index of func.
        for (int i = brace - 1; i >= 0 && !lexemes.get(i).is("{") && !lexemes.get(i).is("}"); i--) {
            if (lexemes.get(i).text.equals("func")) {
                return i;
            }
        }
        // Braces with no func before them, such as if x { or struct literals, open no measure.
        return -1;
    }
}
