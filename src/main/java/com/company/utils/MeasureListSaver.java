/*
 * Saves and reloads measures as JSON, one file per chunk, so that chunks written in earlier runs
 * can be gathered in chunk order.
 */
package com.company.utils;

import com.company.model.Measure;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the measures of chunk n in tokenData/measure{n}.json.
 */
public class MeasureListSaver {

    /**
     * The measures of chunks 0 to outputId - 1, in order.
     */
    public static List<Measure> load(int outputId) throws IOException {
        List<Measure> measures = new ArrayList<>();
        for (int i = 0; i < outputId; i++) {
            // Every chunk file from 0 to outputId - 1 must exist, or FileReader throws. An
            // outputId of 0 returns an empty list.
            try (Reader reader = new FileReader(String.format("tokenData/measure%d.json", i))) {
                // Gson skips static fields, so measureList and measureID are not read from the
                // file.
                measures.addAll(Arrays.asList(new Gson().fromJson(reader, Measure[].class)));
            }
        }
        return measures;
    }

    public static void save(List<Measure> measures, int outputId) throws IOException {
        // FileWriter overwrites any earlier file for the same chunk.
        try (Writer writer = new FileWriter(String.format("tokenData/measure%d.json", outputId))) {
            new Gson().toJson(measures, writer);
        }
    }
}
