/*
 * Java tokenizing: Java keywords with Word's default comments and method finding.
 */
package com.company.lexer;

import java.util.Set;

/**
 * Java: a method is a brace body after a parameter list.
 */
public class JavaWord extends Word {
    /**
     * Words here become KEYWORD lexemes, so functionStart never takes them as a method name, and
     * if (...) { or while (...) { opens no measure.
     */
    private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case",
            "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends",
            "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
            "interface", "long", "native", "new", "package", "private", "protected", "public", "return", "short",
            "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
            "void", "volatile", "while", "true", "false", "null");

    @Override
    protected Set<String> keywords() {
        return KEYWORDS;
    }
}
