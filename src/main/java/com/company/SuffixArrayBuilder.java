/*
 * Produces the tokenData/i_jdata.z match files by running the external program Config.exe once for
 * each pair of token chunks, strictly one after another. A data file already present is reused, so
 * a rerun only does the pairs still missing. A single chunk is paired with index -1 instead. Any
 * failure stops the build with an IllegalStateException, which main does not catch.
 */
package com.company;

import com.company.config.Config;
import com.company.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuffixArrayBuilder {
    private static final Logger log = LoggerFactory.getLogger(SuffixArrayBuilder.class);

    /**
     * Supplies the chunk start tokens passed to the external program; its size gives the chunk
     * count.
     */
    private List<Long> tokenIndexList;

    public SuffixArrayBuilder(List<Long> tokenIndexList) {
        this.tokenIndexList = tokenIndexList;
    }

    public void build() {
        log.info("==========================================");
        log.info("                  build                   ");
        log.info("==========================================");
        int tokenFileNum = tokenIndexList.size();

        // With one chunk, a single run for 0_-1 is made, the file name GPUSnippetParser reads in
        // this case.
        if (tokenFileNum == 1) {
            File gpuData = new File(String.format("tokenData/%d_%ddata.z", 0, -1));
            if (gpuData.exists()) {
                return;
            }
            try {
                // Creates an empty allTokenCsv-1 to stand for the second chunk; createNewFile
                // leaves an existing file as is.
                File file = new File(String.format("tokenData/allTokenCsv%d", -1));
                file.createNewFile();
                long allTokenCsv0Size = FileUtil.getSize(String.format("tokenData/allTokenCsv%d", 0));
                log.info("data trunk size:{} {}", allTokenCsv0Size, 0);
                // An empty chunk 0 runs nothing, so no data.z file is produced.
                if (allTokenCsv0Size != 0) {
                    String command = Config.exe + " " + 0 + " " + -1 + " " +
                            tokenIndexList.get(0) + " " + 0 + " " + 1 + " " + 1 + " " + Config.mlcc;
                    log.info(command);
                    // The matcher writes to this console, so a full pipe never blocks it.
                    Process p = new ProcessBuilder(command.split("\\s+")).inheritIO().start();
                    // waitFor makes the runs strictly sequential, so each data.z file is finished
                    // before the next command starts. A failed run leaves no data file to be
                    // reused and stops the build.
                    if (p.waitFor() != 0) {
                        gpuData.delete();
                        throw new IOException(command + " exited with status " + p.exitValue());
                    }
                }
            } catch (Exception e) {
                // Wrapping as unchecked lets the failure escape build() and end the run.
                throw new IllegalStateException(e);
            }
            return;
        }

        // Pairs with the smaller index first, giving the same i_j names the parser opens.
        for (int i = 0; i < tokenFileNum - 1; i++) {
            for (int j = i + 1; j < tokenFileNum; j++) {
                try {
                    File gpuData = new File(String.format("tokenData/%d_%ddata.z", i, j));
                    if (!gpuData.exists()) {
                        String command;
                        // The two flag arguments are 1 1 for pair 0_1, 0 1 for the other pairs
                        // with chunk 0, and 0 0 otherwise.
                        if (i == 0) {
                            if (j == 1) {
                                command = Config.exe + " " + i + " " + j + " " + tokenIndexList.get(i) + " " +
                                        tokenIndexList.get(j) + " " + 1 + " " + 1 + " " + Config.mlcc;
                            } else {
                                command = Config.exe + " " + i + " " + j + " " + tokenIndexList.get(i) + " " +
                                        tokenIndexList.get(j) + " " + 0 + " " + 1 + " " + Config.mlcc;
                            }
                        } else {
                            command = Config.exe + " " + i + " " + j + " " + tokenIndexList.get(i) + " " +
                                    tokenIndexList.get(j) + " " + 0 + " " + 0 + " " + Config.mlcc;
                        }
                        long allTokenCsvSize1 = FileUtil.getSize(String.format("tokenData/allTokenCsv%d", i));
                        long allTokenCsvSize2 = FileUtil.getSize(String.format("tokenData/allTokenCsv%d", j));
                        log.info("data trunk size:{} {}", allTokenCsvSize1, allTokenCsvSize2);
                        // Skipped only when both chunks are empty; no data file is made, so the
                        // pair is checked again on the next run.
                        if (allTokenCsvSize1 == 0 && allTokenCsvSize2 == 0) {
                            continue;
                        }
                        Process p = new ProcessBuilder(command.split("\\s+")).inheritIO().start();
                        log.info(command);
                        if (p.waitFor() != 0) {
                            gpuData.delete();
                            throw new IOException(command + " exited with status " + p.exitValue());
                        }
                    }
                } catch (Exception e) {
                    // A failure in any pair stops all later pairs as well.
                    throw new IllegalStateException(e);
                }

            }
        }

    }
}
