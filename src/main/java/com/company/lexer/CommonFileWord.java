/*
 * Tokenizes any file at file granularity: no keywords and a single measure for the whole file.
 */
package com.company.lexer;

import java.util.List;
import java.util.Set;

/**
 * File granularity, any language: the whole file is one measure.
 */
public class CommonFileWord extends Word {

    @Override
    protected Set<String> keywords() {
        // With no keywords, every word scans as an identifier.
        return Set.of();
    }

    @Override
    protected List<int[]> findMeasures(List<Lexeme> lexemes) {
        // An empty file gives no measure. segment's mlc and minLine limits still apply to the
        // whole file.
        return lexemes.isEmpty() ? List.of() : List.of(new int[]{0, lexemes.size() - 1});
    }
}
