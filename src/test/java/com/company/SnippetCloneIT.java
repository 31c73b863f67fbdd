/*
 * Runs the jar at snippet granularity on the snippet and repeat resources and checks the exact
 * pairs in the type12 file and the stitched pairs in the type3 file, read through
 * UserRun.snippetPairs.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Snippet clones. S1.first and S2.second share two blocks whose middle statements differ.
 */
class SnippetCloneIT {
    static final String TYPE12 = "result/type12_snippet_result.csv";
    static final String TYPE3 = "result/type3_snippet_result.csv";
    static final String FIRST_BLOCK = "data/S1.java,4,17,6,9 | data/S2.java,4,19,8,11";
    static final String SECOND_BLOCK = "data/S1.java,4,17,11,15 | data/S2.java,4,19,13,17";
    static final String STITCHED = "data/S1.java,4,17,6,15 | data/S2.java,4,19,8,17";

    @TempDir
    Path dir;

    /**
     * granularity and mlcc come first, so a caller's setting for the same key is applied later and
     * wins.
     */
    static UserRun snippetRun(Path dir, String... settings) throws Exception {
        String[] all = new String[settings.length + 2];
        all[0] = "granularity=snippet";
        all[1] = "mlcc=15";
        System.arraycopy(settings, 0, all, 2, settings.length);
        return new UserRun(dir, all);
    }

    static void assertBlocksAndStitchedPair(UserRun run) throws Exception {
        // Sorted as text, SECOND_BLOCK comes first because its ",11" sorts before ",6".
        assertEquals(List.of(SECOND_BLOCK, FIRST_BLOCK), run.snippetPairs(TYPE12));
        assertEquals(List.of(STITCHED), run.snippetPairs(TYPE3));
    }

    @Test
    void copiedBlockIsATypeOneTwoPair() throws Exception {
        UserRun run = snippetRun(dir).copy("snippet", "data").run("data");
        assertTrue(run.snippetPairs(TYPE12).contains(FIRST_BLOCK), run.lines(TYPE12).toString());
    }

    @Test
    void blocksAroundADifferentStatementAreStitched() throws Exception {
        UserRun run = snippetRun(dir).copy("snippet", "data").run("data");
        assertEquals(List.of(STITCHED), run.snippetPairs(TYPE3));
    }

    @Test
    void blockRepeatedInOneMethodIsReported() throws Exception {
        // P's start and block match R's first block; that block is repeated further down in R.
        UserRun run = snippetRun(dir).copy("repeat", "data").run("data");
        // Both of P's matches end on the same token, so only the longer one is printed.
        assertEquals(List.of("data/P.java,4,11,4,9 | data/R.java,4,15,4,9",
                "data/R.java,4,15,6,9 | data/R.java,4,15,11,14"), run.snippetPairs(TYPE12));
    }

    @Test
    void gpuParserGivesTheSamePairs() throws Exception {
        assertBlocksAndStitchedPair(snippetRun(dir, "useGPU=1").copy("snippet", "data").run("data"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"useGPU=0", "useGPU=1"})
    void pairsAcrossChunksKeepTheirLines(String parser) throws Exception {
        // sepNum=10 splits the tokens into several chunks, and tokenLineCsv1 shows there is a
        // second one; the line numbers must come out the same with either parser.
        UserRun run = snippetRun(dir, parser, "sepNum=10").copy("snippet", "data").run("data");
        assertTrue(Files.exists(run.dir.resolve("tokenData/tokenLineCsv1")));
        assertBlocksAndStitchedPair(run);
    }

    @Test
    void blocksTooFarApartAreNotStitched() throws Exception {
        UserRun run = snippetRun(dir).copy("snippet", "data");
        Path s2 = run.dir.resolve("data/S2.java");
        // The longer condition widens the gap between S2's blocks; the blocks still match exactly
        // but are too far apart to be stitched.
        Files.writeString(s2, Files.readString(s2).replace("if (ratio > 1) return;",
                "if (ratio > 1 && ratio < 2 && data.length > 3 && data[0] > 4) return;"));
        run.run("data");
        assertEquals(List.of(SECOND_BLOCK, FIRST_BLOCK), run.snippetPairs(TYPE12));
        assertEquals(List.of(), run.snippetPairs(TYPE3));
    }
}
