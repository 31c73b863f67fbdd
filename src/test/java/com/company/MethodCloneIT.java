/*
 * Runs the packaged jar on the java, repeat and lang test resources and checks method- and
 * file-level clone output: a group line lists measure ids, and a pair line gives two ids and their
 * similarity. Each test builds a UserRun in its temporary folder with some settings changed,
 * copies resources under data, runs the jar and reads the result files; ids follow the order of
 * result/measure_index.csv.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The matcher stand-in and the method- and file-level clone results. In resources/java,
 * scoreA (0) is copied as scoreB (3) and renamed as scoreC (4); label (1) and start (2) are unrelated.
 */
class MethodCloneIT {
    static final String GROUPS = "result/type123_method_group_result.csv";
    static final String PAIRS = "result/type123_method_pair_result.csv";

    @TempDir
    Path dir;

    static void assertCopiesAndRenamedGrouped(UserRun run) throws Exception {
        assertEquals(List.of("0,3,4"), run.lines(GROUPS));
        assertEquals(List.of("0,3,1.0", "0,4,1.0", "3,4,1.0"), run.sorted(PAIRS));
    }

    @Test
    void copiedAndRenamedMethodsFormOneGroup() throws Exception {
        assertCopiesAndRenamedGrouped(new UserRun(dir).copy("java", "data").run("data"));
    }

    @Test
    void longTypeParserGivesTheSameGroup() throws Exception {
        assertCopiesAndRenamedGrouped(new UserRun(dir, "useLongType=1").copy("java", "data").run("data"));
    }

    @Test
    void tokensAsWrittenGroupOnlyTheCopy() throws Exception {
        UserRun run = new UserRun(dir, "tokenize=0").copy("java", "data").run("data");
        assertEquals(List.of("0,3"), run.lines(GROUPS));
        // The copy differs in its name only: 69 of its 70 tokens are covered.
        assertEquals(List.of("0,3," + 69 / 70f), run.lines(PAIRS));
    }

    @Test
    void copiedFilesFormAGroup() throws Exception {
        // Here each measure is a file, numbered by name: A 0, B 1, Copy 2. So 0,2 is A.java with
        // its copy, and B.java joins no group.
        UserRun run = new UserRun(dir, "granularity=file").copy("java/A.java", "data/A.java")
                .copy("java/A.java", "data/Copy.java").copy("java/B.java", "data/B.java").run("data");
        assertEquals(List.of("0,2"), run.lines(GROUPS));
        assertEquals(List.of("0,2,1.0"), run.lines(PAIRS));
    }

    @ParameterizedTest
    @ValueSource(strings = {"c", "cpp", "py", "js", "go"})
    void copiedAndRenamedFunctionsGroupInEachLanguage(String language) throws Exception {
        UserRun run = new UserRun(dir, "language=" + language).copy("lang/shop." + language, "data/one." + language);
        String renamed = Files.readString(run.dir.resolve("data/one." + language)).replace("score", "rank")
                .replace("values", "nums").replace("total", "acc").replace("label", "tag");
        Files.writeString(run.dir.resolve("data/two." + language), renamed);
        run.run("data");
        // Each measure of one.x is grouped with its copy in two.x, and with nothing else.
        int count = run.lines("result/measure_index.csv").size() / 2;
        assertEquals(IntStream.range(0, count).mapToObj(i -> i + "," + (i + count)).collect(Collectors.toList()),
                run.sorted(GROUPS));
    }

    @Test
    void copiedTextFilesGroup() throws Exception {
        // Files are numbered by name: one.txt 0, three.txt 1, two.md 2. So 0,2 pairs the two
        // copies of shop.py whatever their extension, and the Go file stays apart.
        UserRun run = new UserRun(dir, "language=common").copy("lang/shop.py", "data/one.txt")
                .copy("lang/shop.py", "data/two.md").copy("lang/shop.go", "data/three.txt").run("data");
        assertEquals(List.of("0,2"), run.lines(GROUPS));
    }

    @Test
    void groupsAreFoundAcrossChunks() throws Exception {
        UserRun run = new UserRun(dir, "sepNum=100").copy("java", "data").run("data");
        // sepNum=100 splits the tokens into chunks; a data file for chunk pair 1 and 2 shows the
        // matcher ran across chunks, and the groups must not change.
        assertTrue(Files.exists(run.dir.resolve("tokenData/1_2data.z")));
        assertCopiesAndRenamedGrouped(run);
    }

    @Test
    void secondRunReusesTheDataFiles() throws Exception {
        UserRun run = new UserRun(dir).copy("java", "data").run("data");
        Path data = run.dir.resolve("tokenData/0_-1data.z");
        long written = Files.getLastModifiedTime(data).toMillis();
        // Modification times can be stored to the second, so waiting over a second makes any
        // rewrite show up as a changed time.
        Thread.sleep(1100);
        run.run("data");
        assertEquals(written, Files.getLastModifiedTime(data).toMillis());
        assertCopiesAndRenamedGrouped(run);
    }

    @Test
    void failedMatcherStopsTheRunAndItsDataFileIsBuiltAgain() throws Exception {
        UserRun run = new UserRun(dir, "exe=sh matcher.sh").copy("java", "data");
        // The matcher writes part of its data file, then fails.
        Files.writeString(run.dir.resolve("matcher.sh"), "echo -2147483640 -2147483600 40 > tokenData/0_-1data.z\nexit 3\n");
        assertNotEquals(0, run.exitStatus("data"), run.output);
        assertFalse(Files.exists(run.dir.resolve("tokenData/0_-1data.z")));
        // A new UserRun on the same folder rewrites config.properties with the default exe, so
        // this run uses stubs/SuffixArrayMatcher.java again and must rebuild the data file and
        // give the usual groups.
        assertCopiesAndRenamedGrouped(new UserRun(run.dir).run("data"));
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void matcherPrintingMoreThanAPipeHoldsDoesNotStallTheRun() throws Exception {
        // -verbose:class lists every class the matcher's JVM loads.
        String exe = "exe=java -verbose:class " + Paths.get("stubs/SuffixArrayMatcher.java").toAbsolutePath();
        assertCopiesAndRenamedGrouped(new UserRun(dir, exe).copy("java", "data").run("data"));
    }

    @Test
    void onlyMatchesBetweenTwoMeasuresCountAgainstTheThreshold() throws Exception {
        // R repeats a block inside itself; P shares R's first 42 tokens, of R's 83.
        UserRun strict = new UserRun(dir.resolve("strict")).copy("repeat", "data").run("data");
        assertEquals(List.of(), strict.lines(GROUPS));
        assertEquals(List.of(), strict.lines(PAIRS));

        // A folder of its own keeps the strict run's tokenData from being reused; at threshold
        // 0.3, P (0) and R (1) pair with 42 / 83.
        UserRun loose = new UserRun(dir.resolve("loose"), "threshold=0.3").copy("repeat", "data").run("data");
        assertEquals(List.of("0,1"), loose.lines(GROUPS));
        assertEquals(List.of("0,1," + 42 / 83f), loose.lines(PAIRS));
    }
}
