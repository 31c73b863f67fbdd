/*
 * Saves and restores the program's State as JSON with Gson at tokenData/state.json, a path taken
 * relative to the working folder, so both calls act on whatever folder the program runs in.
 */
package com.company.utils;

import com.company.model.State;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Keeps the State in tokenData/state.json.
 */
public class StateUtil {
    private static final String PATH = "tokenData/state.json";

    /**
     * The saved State, or a fresh one where there is none.
     */
    public static State load() {
        // A missing file is the first-run case and gives a new State instead of an error.
        if (!new File(PATH).exists()) {
            return new State();
        }
        try (Reader reader = new FileReader(PATH)) {
            return new Gson().fromJson(reader, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void save(State state) throws IOException {
        try (Writer writer = new FileWriter(PATH)) {
            new Gson().toJson(state, writer);
        }
    }
}
