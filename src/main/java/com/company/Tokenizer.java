/*
 * Runs the tokenization stage. It picks a Word lexer from Config, feeds it each input file in
 * order, and appends the returned tokens to numbered chunk files under tokenData. A new chunk
 * starts whenever the global token ID passes the next multiple of Config.sepNum. At each chunk
 * boundary it records progress in State (file index, chunk number, measure, token and line
 * counters) and saves that chunk's measures, so a run that finds tokenData/state.json resumes
 * after the last checkpointed file. After the loop it builds a UF over all measures, writes each
 * measure's end token to tokenData/tokenAnalyze and prints the measure index.
 */
package com.company;

import com.company.config.Config;
import com.company.format.Printer;
import com.company.lexer.CPPWord;
import com.company.lexer.CWord;
import com.company.lexer.CommonFileWord;
import com.company.lexer.CommonWord;
import com.company.lexer.GoWord;
import com.company.lexer.JSWord;
import com.company.lexer.JavaWord;
import com.company.lexer.PythonWord;
import com.company.lexer.Word;
import com.company.lexer2.CPPWord2;
import com.company.lexer2.CWord2;
import com.company.lexer2.CommonFileWord2;
import com.company.lexer2.GoWord2;
import com.company.lexer2.JSWord2;
import com.company.lexer2.JavaWord2;
import com.company.lexer2.PythonWord2;
import com.company.model.Measure;
import com.company.model.State;
import com.company.model.Token;
import com.company.utils.MeasureListSaver;
import com.company.utils.MyTimer;
import com.company.utils.StateUtil;
import com.company.utils.UF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tokenizer {

    private static final Logger log = LoggerFactory.getLogger(Tokenizer.class);

    /**
     * Serves as the resume point when tokenize starts and as the checkpoint record it updates and
     * saves through StateUtil during the run.
     */
    private State state;
    /**
     * The caller's list, one entry per chunk boundary, each holding the token ID at that boundary
     * minus Integer.MAX_VALUE; the parsers take its size as the number of token chunks.
     */
    private List<Long> tokenIndexList;
    /**
     * Running token total, carried over from the saved state and increased by each file's token
     * count.
     */
    private long tokenNum = 0;
    private List<File> files;
    /**
     * Stays null until tokenize has finished; after that it has one element per measure.
     */
    private UF quickFindUF;

    public Tokenizer(State state, List<Long> tokenIndexList, List<File> files) {
        this.state = state;
        this.tokenIndexList = tokenIndexList;
        this.files = files;
    }

    public UF getQuickFindUF() {
        return quickFindUF;
    }

    /**
     * Writes each measure's end token as four bytes, lowest byte first, so only the low 32 bits of
     * the value are written; for example 258 becomes bytes 2, 1, 0, 0. IO errors are printed and
     * not rethrown.
     */
    private void writeMeasureSep() {
        try {
            FileOutputStream os = new FileOutputStream("tokenData/tokenAnalyze");
            for (Measure measure : Measure.measureList) {
                long x = measure.getEndToken();
                for (int i = 0; i < 4; ++i) {
                    os.write((int) (x >> (8 * i)));
                }
            }
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void tokenize() throws IOException {
        log.info("==========================================");
        log.info("                 tokenize                 ");
        log.info("==========================================");

        File file = new File("tokenData");
        file.mkdir();
        file = new File(String.format("tokenData/allTokenCsv%d", -1));
        file.createNewFile();
        MyTimer.reset();

        // The lexer class depends on Config.language, Config.granularity and Config.tokenize, as
        // chosen in initWord.
        Word word = initWord();

        // 参数设置
        word.setMlc(Config.mlc);
        word.setMinLine(Config.minLine);

        // 恢复状态
        Measure.measureList.addAll(MeasureListSaver.load(state.getOutputId()));
        // Measure IDs continue from the saved counter, so new measures are numbered after the ones
        // loaded into Measure.measureList just above.
        Measure.measureID = new AtomicInteger(state.getMeasureId());
        // With no saved boundaries, token IDs start at 0. Otherwise the last boundary plus
        // Integer.MAX_VALUE recovers the token ID at the last checkpoint; for example the stored
        // entry 3000 - 2147483647 = -2147480647 gives back 3000.
        if (state.getTokenIndexList() == null || state.getTokenIndexList().size() == 0) {
            Word.tokenID = new AtomicLong(0);
        } else {
            Word.tokenID = new AtomicLong(state.getTokenIndexList().get(state.getTokenIndexList().size() - 1) + Integer.MAX_VALUE);
        }

        // Tokens are written to chunk outputId - 1, which equals the saved outputId. The split
        // test below compares against sepNum * outputId.
        int outputId = state.getOutputId() + 1;
        int lastProgress = 0;
        // Sentinel boundary for a fresh run: -Integer.MAX_VALUE plus Integer.MAX_VALUE is token ID
        // 0.
        long tokenIdCache = -Integer.MAX_VALUE;

        // The presence of state.json decides between resuming, which copies the saved boundaries,
        // and starting fresh with only the sentinel.
        if (new File("tokenData/state.json").exists()) {
            tokenIndexList.addAll(state.getTokenIndexList());
        } else {
            tokenIndexList.add(tokenIdCache);
        }
        tokenNum += state.getTokenNum();
        Word.line = new AtomicLong(state.getLine());

        int lastIndex = 0;
        // Resumes after the last checkpointed file. Files handled after that checkpoint are
        // tokenized again, so this chunk's earlier output is removed below before any writing.
        if (new File("tokenData/state.json").exists()) {
            lastIndex = state.getLastProcessedFileIndex() + 1;
        }
        // Start of the slice of Measure.measureList that has not yet been saved to disk.
        int lastMeasureId = state.getMeasureId();

        // 如果原存在文件 - 删除
        String lastTokenPath = String.format("tokenData/allTokenCsv%d", outputId - 1);
        File lastTokenFile = new File(lastTokenPath);
        if (lastTokenFile.exists()) lastTokenFile.delete();
        // Snippet granularity also keeps a per-token line file under the same chunk index, so it
        // is cleared the same way.
        if (Config.granularity.equals("snippet")) {
            String lastTokenLinePath = String.format("tokenData/tokenLineCsv%d", outputId - 1);
            File lastTokenLineFile = new File(lastTokenLinePath);
            if (lastTokenLineFile.exists()) lastTokenLineFile.delete();
        }

        // Exceptions from one file are printed and the loop goes on, so that file adds no tokens
        // and triggers no checkpoint.
        for (int i = lastIndex; i < files.size(); i++) {

            try {
                // Logs only when the whole percent changes. For example, file 37 of 200 gives 18
                // and is not logged, because file 36 also gave 18.
                int progress = (int) ((float) i / files.size() * 100.0f);
                if (progress != lastProgress) {
                    log.info("{}%", progress);
                    lastProgress = progress;
                }

                String inputFile = files.get(i).getAbsolutePath();

                // The file index is passed along with the path. An empty result skips saving, the
                // token count and the split check.
                List<Token> partTokenHash = word.segment(inputFile, i);

                if (partTokenHash.size() == 0) {
                    continue;
                }

                String currentFile = String.format("tokenData/allTokenCsv%d", outputId - 1);
                word.saveToken(partTokenHash, currentFile);

                if (Config.granularity.equals("snippet")) {
                    String currentTokenLineFile = String.format("tokenData/tokenLineCsv%d", outputId - 1);
                    word.saveTokenLine(partTokenHash, currentTokenLineFile);
                }

                tokenNum += partTokenHash.size();

                // Cleared only after both saves and after its size has been added to the total.
                partTokenHash.clear();

                // Chunk split. For example, with sepNum 1000 and outputId 1, the first file that
                // pushes the token ID past 1000 closes chunk 0. Later files go to chunk 1, and the
                // next split waits for 2000.
                if (Word.tokenID.get() > Config.sepNum * outputId) {

                    state.setLastProcessedFileIndex(i);
                    state.setOutputId(outputId);
                    state.setMeasureId(Measure.measureID.get());
                    state.setLine(Word.line.get());
                    // Saves only the measures created since the previous checkpoint, under the
                    // index of the chunk just closed.
                    MeasureListSaver.save(Measure.measureList.subList(lastMeasureId, Measure.measureID.get()), outputId - 1);
                    lastMeasureId = Measure.measureID.get();
                    outputId++;

                    // The new boundary is the current token ID minus Integer.MAX_VALUE; adding the
                    // constant back on resume gives this ID again.
                    tokenIdCache = Word.tokenID.get() - Integer.MAX_VALUE;
                    tokenIndexList.add(tokenIdCache);
                    state.setTokenIndexList(tokenIndexList);
                    state.setTokenNum(tokenNum);
                    StateUtil.save(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A total that differs from the saved one means tokens were added after the last
        // checkpoint. In that case the open chunk's measures and the counters are saved with every
        // file marked processed, and no boundary is added.
        if (tokenNum != state.getTokenNum()) {
            state.setLastProcessedFileIndex(files.size() - 1);
            state.setOutputId(outputId);
            state.setMeasureId(Measure.measureID.get());
            state.setLine(Word.line.get());
            MeasureListSaver.save(Measure.measureList.subList(lastMeasureId, Measure.measureID.get()), outputId - 1);
            state.setTokenNum(tokenNum);
            state.setTokenIndexList(tokenIndexList);
            StateUtil.save(state);
        }
        log.info("tokenIndexList: {}", tokenIndexList);
        log.info("total token num is: {}", tokenNum);
        log.info("total measure num is: {}", Measure.measureID);
        log.info("total line is: {}", Word.line);

        // One UF element per measure, indexed like Measure.measureList; the parsers union these
        // indices.
        quickFindUF = new UF(Measure.measureList.size());

        writeMeasureSep();

        // 把测量的信息做输出
        Printer.printMeasureIndex(files);
    }

    /**
     * For every language, tokenize 1 with file granularity gives CommonFileWord, and tokenize 1
     * with any other granularity gives the language's own lexer class. File granularity with
     * tokenize 0 gives CommonFileWord2, and any other combination gives the language's lexer2
     * class. The value common always gives CommonWord, and any other language value returns null,
     * which tokenize uses at once.
     */
    private Word initWord() {
        Word word = null;
        if (Config.language.equals("java")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // Java 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new JavaWord();     // Java 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // Java 文件级
            } else {
                word = new JavaWord2();
            }
        } else if (Config.language.equals("c")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // C 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CWord();     // C 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // C 文件级
            } else {
                word = new CWord2();
            }
        } else if (Config.language.equals("cpp")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // CPP 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CPPWord();     // CPP 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // CPP 文件级
            } else {
                word = new CPPWord2();
            }
        } else if (Config.language.equals("py")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // Python 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new PythonWord();     // Python 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // Python 文件级
            } else {
                word = new PythonWord2();
            }
        } else if (Config.language.equals("js")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // JS 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new JSWord();     // JS 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // JS 文件级
            } else {
                word = new JSWord2();
            }
        } else if (Config.language.equals("go")) {
            if (Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new CommonFileWord();   // GO 文件级
            } else if (!Config.granularity.equals("file") && Config.tokenize == 1) {
                word = new GoWord();     // GO 片段级
            } else if (Config.granularity.equals("file") && Config.tokenize == 0) {
                word = new CommonFileWord2();   // GO 文件级
            } else {
                word = new GoWord2();
            }
        } else if (Config.language.equals("common")) {
            word = new CommonWord();
        }
        return word;
    }
}
