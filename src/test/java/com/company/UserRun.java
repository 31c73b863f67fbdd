/*
 * Tests make a UserRun, copy resources into its folder, run the jar there and read results through
 * lines, sorted and snippetPairs; output keeps the last run's merged output. The jar must be
 * packaged under PROJECT before the tests run.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the packaged jar as a user does, from a folder of its own that holds config.properties.
 */
class UserRun {
    private static final Path PROJECT = Paths.get("").toAbsolutePath();

    final Path dir;
    String output;

    /**
     * A folder with the project's config.properties, exe pointing at the matcher stand-in and each
     * "key=value" setting in place of its key's line.
     */
    UserRun(Path dir, String... settings) throws IOException {
        // toRealPath gives the resolved form of the folder, which is the text lines cuts out of
        // result lines.
        this.dir = Files.createDirectories(dir).toRealPath();
        List<String> config = new ArrayList<>();
        for (String line : Files.readAllLines(PROJECT.resolve("config.properties"))) {
            // exe always points at stubs/SuffixArrayMatcher.java run as source, unless a setting
            // for exe replaces it in the loop below.
            line = line.startsWith("exe=") ? "exe=java " + PROJECT.resolve("stubs/SuffixArrayMatcher.java") : line;
            for (String setting : settings) {
                // A setting replaces a line that starts with its key and "="; a key found on no
                // line is dropped, and of two settings for one key the last wins.
                line = line.startsWith(setting.split("=")[0] + "=") ? setting : line;
            }
            config.add(line);
        }
        // Overwrites any earlier config, so a new UserRun on the same folder drops the settings of
        // the previous one.
        Files.write(this.dir.resolve("config.properties"), config);
    }

    /**
     * Copies a file or folder of the test resources to target, a path in the run's folder.
     */
    UserRun copy(String resource, String target) throws Exception {
        Path from = Paths.get(getClass().getResource("/" + resource).toURI());
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // For a single file, Files.walk yields the file itself and relativize gives an
                // empty path, so the copy lands at target itself.
                Path to = dir.resolve(target).resolve(from.relativize(path).toString());
                Files.createDirectories(to.getParent());
                // Files.copy without options throws if the target exists, so nothing may be copied
                // twice to one path.
                Files.copy(path, to);
            }
        }
        return this;
    }

    /**
     * java -jar target/SACloneDetection.jar args, which must exit 0.
     */
    UserRun run(String... args) throws Exception {
        assertEquals(0, exitStatus(args), output);
        return this;
    }

    /**
     * java -jar target/SACloneDetection.jar args, and its exit status.
     */
    int exitStatus(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", PROJECT.resolve("target/SACloneDetection.jar").toString()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    /**
     * The lines of a file in the run's folder, with the folder's path cut out of them.
     */
    List<String> lines(String file) throws IOException {
        return Files.readAllLines(dir.resolve(file)).stream().map(line -> line.replace(dir + "/", ""))
                .collect(Collectors.toList());
    }

    /**
     * The lines of a result file, sorted.
     */
    List<String> sorted(String file) throws IOException {
        return lines(file).stream().sorted().collect(Collectors.toList());
    }

    /**
     * The snippet pairs of a result file, each as its two lines without their group id, sorted as
     * text.
     */
    List<String> snippetPairs(String file) throws IOException {
        List<String> lines = lines(file);
        List<String> pairs = new ArrayList<>();
        // Each pair takes three lines, the first two being its sides, each starting with a group
        // id and a comma; a trailing pair with fewer than two lines is skipped.
        for (int i = 0; i + 1 < lines.size(); i += 3) {
            pairs.add(lines.get(i).replaceFirst("^\\d+,", "") + " | " + lines.get(i + 1).replaceFirst("^\\d+,", ""));
        }
        return pairs.stream().sorted().collect(Collectors.toList());
    }
}
