/*
 * Single-method listing contract; implementations return files rather than paths.
 */
package com.company.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Lists the source files of a dataset folder.
 */
public interface Filetraves {
    List<File> directoryAllFileList() throws IOException;
}
