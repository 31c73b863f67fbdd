/*
 * Runs the clone detection pipeline from one dataset argument. It checks the argument, loads
 * configuration and creates result, then loads the file list and state. Tokenizing comes next, and
 * unless onlyTokenize is set, so do building the match data and running one parser chosen from
 * configuration. files and tokenIndexList are shared: the same list objects go to Tokenizer,
 * SuffixArrayBuilder and the parser.
 */
package com.company;

import com.company.config.Config;
import com.company.model.State;
import com.company.utils.FileUtil;
import com.company.utils.Filetraves;
import com.company.utils.FiletravesNIOimpl;
import com.company.utils.MyTimer;
import com.company.utils.StateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pipeline {
    private static final Logger log = LoggerFactory.getLogger(Pipeline.class);

    /**
     * In directory mode this list is replaced by the traversal result rather than added to.
     */
    private static List<File> files = new ArrayList<>();
    private static List<Long> tokenIndexList = new ArrayList<>();

    private static State state;

    /**
     * A dataset file is read as one path per line. A directory is traversed and its list is also
     * written to result/files.txt; that needs the result folder, so makeResultFolder runs first. A
     * write failure is printed and loading goes on.
     */
    private static void loadFiles() throws IOException {
        log.info("loading file list...");

        File dataset = new File(Config.dataset);

        //  dataset is a file
        if(dataset.isFile()) {
            List<String> paths = FileUtil.readLines(Config.dataset);
            for (String path : paths) {
                files.add(new File(path));
            }
        } else {
            Filetraves filetraves = new FiletravesNIOimpl(Config.dataset);
            files = filetraves.directoryAllFileList();

            // write file list to result folder
            try (BufferedWriter writer = new BufferedWriter(new FileWriter("result/files.txt"))) {
                for (File f : files) {
                    writer.write(f.getAbsolutePath());
                    writer.newLine();
                }
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        log.info("{} files have been loaded", files.size());
    }

    private static void loadState() {
        log.info("loading state...");
        state = StateUtil.load();
    }

    /**
     * Must run before loadFiles and the parsers, which all write under result.
     */
    private static void makeResultFolder() {
        File resultFolder = new File("result");
        if (!resultFolder.exists()) {
            resultFolder.mkdir();
        }
    }

    /**
     * Both a missing argument and a nonexistent path end the process with status 0 after logging.
     */
    private static void checkArgs(String[] args) {
        if(args.length == 0) {
            log.info("usage: java -jar SACloneDetection.jar dataset\n" +
                    "dataset: a folder or a file contains paths");
            System.exit(0);
        }
        if(!(new File(args[0])).exists()) {
            log.error("{} 不存在\n", args[0]);
            System.exit(0);
        }
        Config.dataset = args[0];
    }

    public static void main(String[] args) throws IOException {
        checkArgs(args);

        long start = System.currentTimeMillis();

        // Runs after checkArgs has set Config.dataset.
        Config.load();

        MyTimer.reset();

        makeResultFolder();

        loadFiles();

        loadState();

        Tokenizer tokenizer = new Tokenizer(state, tokenIndexList, files);
        tokenizer.tokenize();


        // A nonzero onlyTokenize stops after tokenizing; no match data is built or parsed.
        if (Config.onlyTokenize == 0) {
            SuffixArrayBuilder builder = new SuffixArrayBuilder(tokenIndexList);
            builder.build();

            DataZParser parser = null;
            // A granularity other than "snippet" uses a union-find parser over the tokenizer's
            // structure, long variant if useLongType is nonzero. Snippet granularity picks the GPU
            // parser only when useGPU is exactly 1.
            if (!Config.granularity.equals("snippet")) {
                if (Config.useLongType == 0) {
                    parser = new UnionFindParser(tokenIndexList, tokenizer.getQuickFindUF());
                } else {
                    parser = new UnionFindParserForLong(tokenIndexList, tokenizer.getQuickFindUF());
                }
            } else {
                if (Config.useGPU == 1) {
                    parser = new GPUSnippetParser(tokenIndexList, files, state);
                } else {
                    parser = new CPUSnippetParser(tokenIndexList, files, state);
                }
            }

            parser.parseDataZ();
        }

        long end = System.currentTimeMillis();
        // Measured from before Config.load, so it covers the whole run.
        String timeCost = MyTimer.convert(end - start);

        log.info("total time cost: {}", timeCost);
    }
}
