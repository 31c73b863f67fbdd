/*
 * Lists, in a fixed order, the regular files under a root folder that match the configured
 * language. Config.language must be loaded before directoryAllFileList is called.
 */
package com.company.utils;

import com.company.config.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Walks the folder and keeps the files whose extension is Config.language (every file for
 * "common"), in path order.
 */
public class FiletravesNIOimpl implements Filetraves {
    private String root;

    public FiletravesNIOimpl(String root) {
        this.root = root;
    }

    @Override
    public List<File> directoryAllFileList() throws IOException {
        // try-with-resources closes the walk's open directory handles even if filtering throws.
        try (Stream<Path> paths = Files.walk(Paths.get(root))) {
            // The extension must match exactly, so java keeps A.java but not A.JAVA. Path sorting
            // gives the same order for the same tree, which file indices depend on.
            return paths.filter(Files::isRegularFile)
                    .filter(path -> Config.language.equals("common") || path.toString().endsWith("." + Config.language))
                    .sorted()
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        }
    }
}
