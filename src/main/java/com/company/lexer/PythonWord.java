/*
 * Python tokenizing: # comments and no block comments, with functions found by def and indentation
 * instead of braces. Triple-quoted strings are scanned as literals by Word's string rule.
 */
package com.company.lexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Python: a function is a def and its indented block, which ends before the first line outside
 * brackets indented no deeper than the def's line.
 */
public class PythonWord extends Word {
    private static final Set<String> KEYWORDS = Set.of("False", "None", "True", "and", "as", "assert", "async",
            "await", "break", "class", "continue", "def", "del", "elif", "else", "except", "finally", "for", "from",
            "global", "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return",
            "try", "while", "with", "yield");

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }

    @Override
    protected String[] lineComments() {
        return new String[]{"#"};
    }

    @Override
    protected String[] blockComment() {
        return null;
    }

    @Override
    protected List<int[]> findMeasures(List<Lexeme> lexemes) {
        List<int[]> measures = new ArrayList<>();
        for (int i = 0; i < lexemes.size(); i++) {
            if (!lexemes.get(i).text.equals("def")) {
                continue;
            }
            int first = i;
            // Steps back to the first lexeme on the def's line, so that in async def the indent is
            // taken from async.
            while (first > 0 && lexemes.get(first - 1).line == lexemes.get(i).line) {
                first--;
            }
            // Column counts characters, so a tab counts as one.
            int indent = lexemes.get(first).column;
            int end = i;
            int depth = 0;
            for (int j = i + 1; j < lexemes.size(); j++) {
                Lexeme lexeme = lexemes.get(j);
                // Inside brackets, continuation lines may sit anywhere. Example: a def at column 0
                // with its body at column 4 ends before the next line that starts at column 0.
                if (depth == 0 && lexeme.line > lexemes.get(j - 1).line && lexeme.column <= indent) {
                    break;
                }
                if (lexeme.kind == OPERATOR && "([{".contains(lexeme.text)) {
                    depth++;
                } else if (lexeme.kind == OPERATOR && ")]}".contains(lexeme.text)) {
                    depth--;
                }
                // end is the last lexeme still inside the body, so trailing blank lines and
                // comments never extend it.
                end = j;
            }
            measures.add(new int[]{i, end});
            // Skipping to end keeps nested defs inside their outer measure.
            i = end;
        }
        return measures;
    }
}
