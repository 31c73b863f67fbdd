/*
 * Two static file helpers: whole-file line reading and byte length.
 */
package com.company.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileUtil {

    public static List<String> readLines(String path) throws IOException {
        // Decodes as UTF-8, and bytes that aren't valid UTF-8 throw an IOException instead of
        // being replaced.
        return Files.readAllLines(Paths.get(path));
    }

    /**
     * The file's length in bytes, 0 for a missing file.
     */
    public static long getSize(String path) {
        return new File(path).length();
    }
}
