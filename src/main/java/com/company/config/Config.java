/*
 * Holds the run's settings in public static fields that other classes read directly, so load must
 * run before any of them is used. load reads every key once, and nothing reloads them later.
 */
package com.company.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The run's settings, read from config.properties in the working folder, one key a field.
 * dataset comes from the command line.
 */
public class Config {
    public static String dataset;
    public static String exe;
    public static String granularity;
    public static String language;
    public static int onlyTokenize;
    public static int useLongType;
    public static int useGPU;
    public static int tokenize;
    public static int mlc;
    public static int minLine;
    public static int mlcc;
    public static long sepNum;
    public static float threshold;

    public static void load() throws IOException {
        Properties p = new Properties();
        // try-with-resources closes the stream before any field is set, and a missing file throws
        // FileNotFoundException out of load.
        try (InputStream in = new FileInputStream("config.properties")) {
            p.load(in);
        }
        exe = p.getProperty("exe");
        granularity = p.getProperty("granularity");
        language = p.getProperty("language");
        // Every numeric key must be present, because a missing one passes null to parseInt, which
        // throws NumberFormatException. A missing string key only leaves its field null.
        onlyTokenize = Integer.parseInt(p.getProperty("onlyTokenize"));
        useLongType = Integer.parseInt(p.getProperty("useLongType"));
        useGPU = Integer.parseInt(p.getProperty("useGPU"));
        tokenize = Integer.parseInt(p.getProperty("tokenize"));
        mlc = Integer.parseInt(p.getProperty("mlc"));
        minLine = Integer.parseInt(p.getProperty("minLine"));
        mlcc = Integer.parseInt(p.getProperty("mlcc"));
        sepNum = Long.parseLong(p.getProperty("sepNum"));
        threshold = Float.parseFloat(p.getProperty("threshold"));
    }
}
