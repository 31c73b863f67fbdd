/*
 * Formats clone results and the measure index as comma-separated text. Two methods write through a
 * caller's PrintWriter and differ in who closes it. printMeasureIndex opens its own file and pairs
 * each measure in Measure.measureList with the given file list.
 */
package com.company.format;

import com.company.bean.MeasurePair;
import com.company.model.Measure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes the files under result/.
 */
public class Printer {

    /**
     * One clone group a line: its measure ids, comma-separated.
     */
    public static void printCloneClassByID(PrintWriter writer, List<Integer> ids) {
        // An empty list prints an empty line, and the writer stays open for the caller to flush
        // and close.
        writer.println(ids.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    /**
     * One pair a line, id1,id2,similarity; the writer is flushed and closed.
     */
    public static void printMeasurePairSet(PrintWriter writer, Set<MeasurePair> pairs) {
        for (MeasurePair pair : pairs) {
            writer.println(pair.getFirst() + "," + pair.getSecond() + "," + pair.getSimilarity());
        }
        writer.flush();
        // After this call the writer can't be used again.
        writer.close();
    }

    /**
     * result/measure_index.csv: id,file,startLine,endLine for each measure.
     */
    public static void printMeasureIndex(List<File> files) throws FileNotFoundException {
        // The result folder must already exist.
        try (PrintWriter writer = new PrintWriter("result/measure_index.csv")) {
            for (Measure measure : Measure.measureList) {
                // files is indexed by fileId, so it must be the same list, in the same order, that
                // the measures' file ids were taken from.
                writer.println(measure.getId() + "," + files.get(measure.getFileId()).getAbsolutePath() + ","
                        + measure.getStartLine() + "," + measure.getEndLine());
            }
        }
    }
}
