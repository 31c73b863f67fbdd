/*
 * JavaScript tokenizing: tries the default named-parameter rule first, then arrow functions and
 * anonymous function expressions.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

/**
 * JavaScript: a function is a brace body after a named parameter list, after function(...) or
 * after an arrow.
 */
public class JSWord extends Word {
    private static final Set<String> KEYWORDS = Set.of("break", "case", "catch", "class", "const", "continue",
            "debugger", "default", "delete", "do", "else", "export", "extends", "false", "finally", "for",
            "function", "if", "import", "in", "instanceof", "let", "new", "null", "return", "super", "switch",
            "this", "throw", "true", "try", "typeof", "undefined", "var", "void", "while", "with", "yield");

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }

    @Override
    protected int functionStart(List<Lexeme> lexemes, int brace) {
        int start = super.functionStart(lexemes, brace);
        // Returns super's start when it found one, and brace < 2 keeps the brace - 2 reads below
        // in range.
        if (start >= 0 || brace < 2) {
            return start;
        }
        Lexeme before = lexemes.get(brace - 1);
        // (a) => { ... } and a => { ... }
        if (before.is("=>")) {
            // (a, b) => { starts at its '(' and x => { starts at x.
            return lexemes.get(brace - 2).is(")") ? match(lexemes, brace - 2, -1) : brace - 2;
        }
        // function (a) { ... }
        int open = before.is(")") ? match(lexemes, brace - 1, -1) : -1;
        // open > 0 keeps open - 1 in range. An anonymous function(a) { starts at the function
        // keyword, which super rejects because function is a KEYWORD, not an IDENTIFIER.
        return open > 0 && lexemes.get(open - 1).text.equals("function") ? open - 1 : -1;
    }
}
