/*
 * C++ tokenizing: reuses C's scanning and comment rules, adds C++ keywords, and widens a
 * constructor's start back over its member initializer list.
 */
package com.company.lexer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * C++: as C, with C++'s keywords; a constructor with an initializer list starts at its own name.
 */
public class CPPWord extends CWord {
    /**
     * Copied into a HashSet because CWord.KEYWORDS is an immutable Set.of, and the copy keeps C's
     * own set free of C++ words.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(CWord.KEYWORDS);

    static {
        KEYWORDS.addAll(Set.of("bool", "catch", "class", "constexpr", "const_cast", "decltype", "delete",
                "dynamic_cast", "explicit", "false", "friend", "mutable", "namespace", "new", "noexcept", "nullptr",
                "operator", "override", "private", "protected", "public", "reinterpret_cast", "static_cast",
                "template", "this", "throw", "true", "try", "typeid", "typename", "using", "virtual"));
    }

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }

    @Override
    protected int functionStart(List<Lexeme> lexemes, int brace) {
        int start = super.functionStart(lexemes, brace);
        // A(int x) : a(x), b(y) { ... }: step back over each initializer to the constructor's name.
        while (start > 1 && (lexemes.get(start - 1).is(":") || lexemes.get(start - 1).is(","))
                && lexemes.get(start - 2).is(")") && match(lexemes, start - 2, -1) > 0) {
            // Example: for A(int x) : a(x), b(y) {, super returns b. The ',' and the ')' of a(x)
            // step the start to a, then the ':' and the ')' of (int x) step it to A.
            start = match(lexemes, start - 2, -1) - 1;
        }
        return start;
    }
}
