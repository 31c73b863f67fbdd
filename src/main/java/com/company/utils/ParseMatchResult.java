/*
 * Appends whitespace-separated numbers from a file to a caller's list, as ints or as longs.
 */
package com.company.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a data.z file, whitespace-separated integers, into a list.
 */
public class ParseMatchResult {

    public static void parseFileToInt(String path, List<Integer> result) throws FileNotFoundException {
        try (Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(path)))) {
            // Reading stops at the first token that isn't an int, including one outside int range.
            // Results are appended after anything already in the list.
            while (scanner.hasNextInt()) {
                result.add(scanner.nextInt());
            }
        }
    }

    public static void parseFileToLong(String path, List<Long> result) throws FileNotFoundException {
        try (Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(path)))) {
            // Reading stops at the first token that isn't a long, and nothing signals that unread
            // text is left.
            while (scanner.hasNextLong()) {
                result.add(scanner.nextLong());
            }
        }
    }
}
