/*
 * Turns one source file into token values and measure records that later stages index by global
 * position. segment reads the file, scan splits it into Lexemes, and findMeasures, with
 * functionStart and match, picks the ranges to keep. Each kept range gets a separator plus one
 * value per lexeme. tokenID, line and Measure.measureID are static and shared by every instance,
 * so the order of segment calls fixes each measure's positions and id. saveToken and saveTokenLine
 * append values and lines to chunk files in that same order.
 */
package com.company.lexer;

import com.company.model.Measure;
import com.company.model.Token;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The scanner that every tokenizer shares: it drops whitespace and comments and yields identifiers,
 * keywords, literals and operators with their lines. A language class gives its keywords, its
 * comment marks and how a function is found. Identifiers and literals are each turned into one
 * token unless normalize() says no, so that renamed copies match.
 */
public abstract class Word {
    /**
     * Counts every token written, separators included; a token's position is this count less
     * Integer.MAX_VALUE.
     */
    public static AtomicLong tokenID = new AtomicLong(0);
    /**
     * The lines read so far.
     */
    public static AtomicLong line = new AtomicLong(0);

    /**
     * Only OPERATOR lexemes can satisfy is(), so a bracket inside a string literal never counts as
     * a brace.
     */
    protected static final int IDENTIFIER = 0;
    protected static final int KEYWORD = 1;
    protected static final int LITERAL = 2;
    protected static final int OPERATOR = 3;

    /**
     * Fixed values for separators and, when normalize() is true, for every identifier and every
     * literal. All other lexemes take their text's hashCode.
     */
    private static final int SEPARATOR_VALUE = 0;
    private static final int IDENTIFIER_VALUE = 1;
    private static final int LITERAL_VALUE = 2;
    /**
     * All are two characters long. Any other character, including the third = of ===, becomes a
     * one-character operator.
     */
    private static final String[] OPERATORS = {"->", "=>", "::", "++", "--", "&&", "||", "==", "!=", "<=", ">=",
            "+=", "-=", "*=", "/=", ":=", "<<", ">>", "**"};

    /**
     * Both stay 0 until set, which keeps every measure that is found.
     */
    private int mlc;
    private int minLine;

    /**
     * One scanned token: its text as written, its kind, its line and its column.
     */
    protected static class Lexeme {
        final String text;
        final int kind;
        final int line;
        /**
         * line counts from 1, and column is the 0-based character offset from the start of that
         * line.
         */
        final int column;

        Lexeme(String text, int kind, int line, int column) {
            this.text = text;
            this.kind = kind;
            this.line = line;
            this.column = column;
        }

        boolean is(String operator) {
            return kind == OPERATOR && text.equals(operator);
        }
    }

    public void setMlc(int mlc) {
        this.mlc = mlc;
    }

    public void setMinLine(int minLine) {
        this.minLine = minLine;
    }

    /**
     * Words in this set become KEYWORD lexemes: hashed by text even when normalizing, and never
     * taken as a function name.
     */
    protected abstract Set<String> keywords();

    /**
     * Each mark starts a comment that runs to the end of its line.
     */
    protected String[] lineComments() {
        return new String[]{"//"};
    }

    /**
     * The marks that open and close a block comment, or null where the language has none.
     */
    protected String[] blockComment() {
        return new String[]{"/*", "*/"};
    }

    /**
     * When false, identifiers and literals are hashed by text like every other lexeme.
     */
    protected boolean normalize() {
        return true;
    }

    /**
     * Tokenizes the file and returns the tokens of its measures (those of at least mlc tokens and
     * minLine lines), each led by one separator token, and appends the measures to
     * Measure.measureList.
     */
    public List<Token> segment(String path, int fileId) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        // Counts every line of the file, including lines outside any kept measure.
        line.addAndGet(text.lines().count());
        List<Lexeme> lexemes = scan(text);
        List<Token> tokens = new ArrayList<>();
        for (int[] range : findMeasures(lexemes)) {
            int size = range[1] - range[0] + 1;
            int startLine = lexemes.get(range[0]).line;
            int endLine = lexemes.get(range[1]).line;
            // A measure is dropped before it takes any token positions or a measure id.
            if (size < mlc || endLine - startLine + 1 < minLine) {
                continue;
            }
            // Reserves size + 1 positions, one of them for the separator. With tokenID at 0 and
            // size 10, startToken is -2147483647 and endToken is -2147483636, where the next
            // separator lands.
            long startToken = tokenID.getAndAdd(size + 1) - Integer.MAX_VALUE;
            Measure.measureList.add(new Measure(Measure.measureID.getAndIncrement(), fileId, startLine, endLine,
                    startToken, startToken + size + 1));
            tokens.add(new Token(SEPARATOR_VALUE, startLine));
            for (int i = range[0]; i <= range[1]; i++) {
                // The measure's lexemes fill positions startToken + 1 to startToken + size.
                tokens.add(new Token(value(lexemes.get(i)), lexemes.get(i).line));
            }
        }
        return tokens;
    }

    /**
     * Appends each token's value to the chunk file, one int a token.
     */
    public void saveToken(List<Token> tokens, String path) throws IOException {
        // Append mode means each call adds to what earlier calls wrote; nothing here truncates the
        // file.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, true)))) {
            for (Token token : tokens) {
                out.writeInt(token.getValue());
            }
        }
    }

    /**
     * Appends each token's line to the chunk's line file, one short a token.
     */
    public void saveTokenLine(List<Token> tokens, String path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, true)))) {
            for (Token token : tokens) {
                // writeShort keeps only the low 16 bits of the line number.
                out.writeShort(token.getLine());
            }
        }
    }

    /**
     * The first and last lexeme index of each measure, in order and never nested. A function is a
     * brace body whose start functionStart finds; a function inside it belongs to it.
     */
    protected List<int[]> findMeasures(List<Lexeme> lexemes) {
        List<int[]> measures = new ArrayList<>();
        for (int i = 0; i < lexemes.size(); i++) {
            int start = lexemes.get(i).is("{") ? functionStart(lexemes, i) : -1;
            if (start >= 0) {
                // An unclosed brace makes the measure run to the last lexeme.
                int end = match(lexemes, i, 1);
                measures.add(new int[]{start, end});
                // Jumping past the closing brace keeps an inner function in the outer measure. A
                // class body's brace opens no function, so the loop steps into it and finds its
                // methods.
                i = end;
            }
        }
        return measures;
    }

    /**
     * Where the function whose body opens at brace starts, or -1 when the brace opens none: the body
     * must follow a parameter list, named by an identifier that no "new" or "@" leads.
     */
    protected int functionStart(List<Lexeme> lexemes, int brace) {
        int close = brace - 1;
        // Example: void f(int a) throws E { walks back past E and throws to the ')' after a.
        while (close >= 0 && !lexemes.get(close).is(")")) {
            if (lexemes.get(close).is(";") || lexemes.get(close).is("{") || lexemes.get(close).is("}")) {
                return -1;
            }
            close--;
        }
        int open = close < 0 ? -1 : match(lexemes, close, -1);
        // if (...) { and similar keyword-led blocks return -1 here. The result is the name's
        // index, so the return type and modifiers stay outside the measure.
        if (open < 1 || lexemes.get(open - 1).kind != IDENTIFIER) {
            return -1;
        }
        // Rejects blocks like new Runnable() { and @Anno(x) {.
        if (open > 1 && (lexemes.get(open - 2).is("@") || lexemes.get(open - 2).text.equals("new"))) {
            return -1;
        }
        return open - 1;
    }

    /**
     * The index of the bracket that pairs with the one at from: the "}" of a "{" walking forward
     * (step 1), the "(" of a ")" walking back (step -1); the last index, or -1 going back, where
     * none does.
     */
    protected static int match(List<Lexeme> lexemes, int from, int step) {
        String open = lexemes.get(from).text;
        // Only two pairings exist: a '{' looks forward for '}', and any other start is treated as
        // ')' looking back for '('.
        String close = open.equals("{") ? "}" : "(";
        int depth = 0;
        // Walking back over f ( a ( b ) ) from the last ')', depth goes 1, 2, 1 and reaches 0 at
        // index 1.
        for (int i = from; i >= 0 && i < lexemes.size(); i += step) {
            if (lexemes.get(i).is(open)) {
                depth++;
            } else if (lexemes.get(i).is(close) && --depth == 0) {
                return i;
            }
        }
        return step > 0 ? lexemes.size() - 1 : -1;
    }

    private int value(Lexeme lexeme) {
        // Example: int x = 5 gives hash(int), 1, hash(=), 2, so x = 5 and y = 7 give equal values.
        if (normalize() && lexeme.kind == IDENTIFIER) {
            return IDENTIFIER_VALUE;
        }
        if (normalize() && lexeme.kind == LITERAL) {
            return LITERAL_VALUE;
        }
        return lexeme.text.hashCode();
    }

    private List<Lexeme> scan(String text) {
        List<Lexeme> lexemes = new ArrayList<>();
        String[] block = blockComment();
        // lineStart marks where the current line begins, for computing columns.
        int lineNumber = 1;
        int lineStart = 0;
        int i = 0;
        while (i < text.length()) {
            int start = i;
            int kind = -1;
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (startsWithAny(text, i, lineComments())) {
                // Stops before the newline, which the whitespace branch consumes on the next pass.
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end;
            } else if (block != null && text.startsWith(block[0], i)) {
                int end = text.indexOf(block[1], i + block[0].length());
                // An unclosed block comment swallows the rest of the text.
                i = end < 0 ? text.length() : end + block[1].length();
            } else if (Character.isJavaIdentifierStart(c)) {
                // isJavaIdentifierStart also admits _ and $, so such names scan as one identifier
                // in every language.
                while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                kind = keywords().contains(text.substring(start, i)) ? KEYWORD : IDENTIFIER;
            } else if (Character.isDigit(c)) {
                // 0x1F, 1_000 and 3.14f each stay one lexeme, while 1e-5 splits at the minus.
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '.' || text.charAt(i) == '_')) {
                    i++;
                }
                kind = LITERAL;
            } else if (c == '"' || c == '\'' || c == '`') {
                // The literal's text includes its quotes.
                i = stringEnd(text, i);
                kind = LITERAL;
            } else {
                i += operatorLength(text, i);
                kind = OPERATOR;
            }
            // kind stays -1 for whitespace and comments, which produce no lexeme.
            if (kind >= 0) {
                lexemes.add(new Lexeme(text.substring(start, i), kind, lineNumber, start - lineStart));
            }
            // Counting newlines in every consumed span keeps line numbers right after multi-line
            // comments and strings.
            for (int k = start; k < i; k++) {
                if (text.charAt(k) == '\n') {
                    lineNumber++;
                    lineStart = k + 1;
                }
            }
        }
        return lexemes;
    }

    private static boolean startsWithAny(String text, int i, String[] marks) {
        for (String mark : marks) {
            if (text.startsWith(mark, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The end of the string literal opened at i: a tripled quote runs to its closing triple, a
     * backquote to its close, and a single or double quote to its close or the line's end.
     */
    private static int stringEnd(String text, int i) {
        String quote = String.valueOf(text.charAt(i));
        // Three equal quotes open a tripled string, which may span lines.
        if (text.startsWith(quote.repeat(3), i)) {
            quote = quote.repeat(3);
        }
        int k = i + quote.length();
        while (k < text.length()) {
            if (text.startsWith(quote, k)) {
                return k + quote.length();
            }
            // The newline is left out of the literal and is scanned next as whitespace.
            if (text.charAt(k) == '\n' && (quote.equals("\"") || quote.equals("'"))) {
                return k;
            }
            // A backslash skips the next character, so an escaped quote doesn't close the string.
            // If that step passes the end, the loop bound stops it.
            k += text.charAt(k) == '\\' ? 2 : 1;
        }
        return text.length();
    }

    private static int operatorLength(String text, int i) {
        for (String operator : OPERATORS) {
            if (text.startsWith(operator, i)) {
                return operator.length();
            }
        }
        return 1;
    }
}
