/*
 * Runs the jar with onlyTokenize=1 and checks what tokenizing leaves: result/files.txt, the
 * tokenData files, and result/measure_index.csv, whose lines give the id, file, first line and
 * last line of each measure. It covers each language and granularity, a file that lists the paths,
 * and a second run that resumes from tokenData.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The program starts and tokenizes every language (onlyTokenize=1).
 */
class TokenizeIT {
    /**
     * These are A.java's scoreA, label and start and the score methods of B.java and C.java; the
     * ids fix the order the clone tests rely on.
     */
    static final List<String> JAVA_INDEX = List.of("0,data/A.java,4,14", "1,data/A.java,16,24",
            "2,data/A.java,26,36", "3,data/B.java,4,14", "4,data/C.java,4,14");

    @TempDir
    Path dir;

    @Test
    void usageAndMissingPathAreLoggedAndExitZero() throws Exception {
        UserRun run = new UserRun(dir, "onlyTokenize=1");
        // No argument prints the usage and a missing path logs an error, yet run demands exit
        // status 0, and neither case creates tokenData.
        assertTrue(run.run().output.contains("usage: java -jar SACloneDetection.jar dataset"), run.output);
        assertTrue(run.run("nowhere").output.contains("ERROR com.company.Pipeline - nowhere"), run.output);
        assertFalse(Files.exists(run.dir.resolve("tokenData")));
    }

    @Test
    void javaFolderListsMethodsOfEnoughTokensAndLines() throws Exception {
        // The copied shop.py is not listed, so only Java files count in this run.
        UserRun run = new UserRun(dir, "onlyTokenize=1").copy("java", "data").copy("lang/shop.py", "data/shop.py").run("data");
        assertEquals(List.of("data/A.java", "data/B.java", "data/C.java"), run.lines("result/files.txt"));
        for (String file : List.of("allTokenCsv0", "tokenAnalyze", "state.json", "measure0.json")) {
            assertTrue(Files.exists(run.dir.resolve("tokenData").resolve(file)), file);
        }
        // size() has too few tokens and packed() too few lines; run() belongs to start().
        assertEquals(JAVA_INDEX, run.lines("result/measure_index.csv"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {"c;4,15 17,25", "cpp;4,14 18,27 28,37", "py;4,12 19,26", "js;2,12 18,27",
            "go;5,15 21,30"})
    void eachLanguageFindsItsFunctionsAndMethods(String language, String lines) throws Exception {
        UserRun run = new UserRun(dir, "onlyTokenize=1", "language=" + language)
                .copy("lang/shop." + language, "data/shop." + language).run("data");
        String[] measures = lines.split(" ");
        for (int i = 0; i < measures.length; i++) {
            measures[i] = i + ",data/shop." + language + "," + measures[i];
        }
        assertEquals(List.of(measures), run.lines("result/measure_index.csv"));
    }

    @Test
    void lexer2KeepsNamesFileGranularityAndCommonTakeWholeFiles() throws Exception {
        UserRun asWritten = new UserRun(dir.resolve("lexer2"), "onlyTokenize=1", "tokenize=0").copy("java", "data").run("data");
        assertEquals(JAVA_INDEX, asWritten.lines("result/measure_index.csv"));
        // B.java and C.java, the last two measures (a separator and 70 tokens each), differ only in names.
        int[] tokens = readInts(asWritten.dir.resolve("tokenData/allTokenCsv0"));
        // Each of the last two measures is 71 ints, so the two slices are B's and C's; differing
        // arrays show the names were kept as written.
        assertNotEquals(Arrays.toString(Arrays.copyOfRange(tokens, tokens.length - 142, tokens.length - 71)),
                Arrays.toString(Arrays.copyOfRange(tokens, tokens.length - 71, tokens.length)));

        UserRun files = new UserRun(dir.resolve("file"), "onlyTokenize=1", "granularity=file").copy("java", "data").run("data");
        assertEquals(List.of("0,data/A.java,1,41", "1,data/B.java,1,15", "2,data/C.java,1,15"),
                files.lines("result/measure_index.csv"));

        UserRun common = new UserRun(dir.resolve("common"), "onlyTokenize=1", "language=common").copy("lang", "data").run("data");
        // language=common takes every file of lang whatever its extension, numbered by name.
        assertEquals(List.of("0,data/shop.c,1,27", "1,data/shop.cpp,1,41", "2,data/shop.go,1,32",
                "3,data/shop.js,1,29", "4,data/shop.py,1,26"), common.lines("result/measure_index.csv"));
    }

    @Test
    void datasetFileListsThePaths() throws Exception {
        UserRun run = new UserRun(dir, "onlyTokenize=1").copy("java", "data");
        Files.write(run.dir.resolve("list.txt"), List.of("data/C.java", "data/A.java"));
        run.run("list.txt");
        // Paths in a dataset file keep the file's order, C.java before A.java, instead of being
        // sorted.
        assertEquals(List.of("0,data/C.java,4,14", "1,data/A.java,4,14", "2,data/A.java,16,24", "3,data/A.java,26,36"),
                run.lines("result/measure_index.csv"));
    }

    @Test
    void secondRunResumesWithoutTokenizing() throws Exception {
        UserRun run = new UserRun(dir, "onlyTokenize=1").copy("java", "data").run("data");
        Path chunk = run.dir.resolve("tokenData/allTokenCsv0");
        long written = Files.getLastModifiedTime(chunk).toMillis();
        // Waiting over a second lets a rewrite change the modification time even where times are
        // stored to the second.
        Thread.sleep(1100);
        run.run("data");
        assertEquals(written, Files.getLastModifiedTime(chunk).toMillis());
        // The unchanged chunk and the absent second chunk show that nothing was tokenized again.
        assertFalse(Files.exists(run.dir.resolve("tokenData/allTokenCsv1")));
        assertEquals(JAVA_INDEX, run.lines("result/measure_index.csv"));
    }

    /**
     * Reads the file as big-endian ints, which is DataInputStream's order, Files.size / 4 of them,
     * so trailing bytes short of four are left unread.
     */
    static int[] readInts(Path file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file.toFile()))) {
            int[] values = new int[(int) (Files.size(file) / 4)];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        }
    }
}
