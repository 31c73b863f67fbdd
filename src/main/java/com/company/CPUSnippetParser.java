/*
 * Reads match triples from token data files, turns each match whose two token ranges each fall
 * inside a single method into a pair of line-resolved snippets, and writes them as CSV clone
 * groups. Each data file is parsed into a flat integer list, and every triple goes through
 * gatherCloneFragment, which fills two maps kept across all data files. One map is keyed by method
 * and snippet end token and drives type-1/2 output; the other is keyed by the pair of methods and
 * drives type-3 stitching. The type-1/2 print must run before the type-3 print, because cloneID
 * carries the last group number from one to the other.
 */
package com.company;

import com.company.bean.Snippet;
import com.company.bean.SnippetPair;
import com.company.model.Measure;
import com.company.model.State;
import com.company.utils.ParseMatchResult;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPUSnippetParser implements DataZParser {
    private static final Logger log = LoggerFactory.getLogger(CPUSnippetParser.class);

    /**
     * Only its size is used here, as the number of token chunks whose pairings have data files.
     */
    private List<Long> tokenIndexList;
    private List<File> files;
    /**
     * Its token index list holds the first global token of each chunk, which
     * getSnippetStartEndLine uses to pick a chunk and a line file.
     */
    private State state;
    /**
     * Groups type-1/2 pairs by the key from generateType12Key; entries build up over every parsed
     * data file.
     */
    private Map<String, List<SnippetPair>> snippets;

    /**
     * key: file@startLine@endLine-file@startLine@endLine of the two methods, value: List<snippetPair> between them
     */
    private Map<String, List<SnippetPair>> type3Snippets;

    /**
     * Running clone group number: printType12Clone sets it to its group count, and printType3Clone
     * continues from there.
     */
    private AtomicInteger cloneID = new AtomicInteger(0);

    public CPUSnippetParser(List<Long> tokenIndexList, List<File> files, State state) {
        this.tokenIndexList = tokenIndexList;
        this.files = files;
        this.state = state;
        this.snippets = new HashMap<>();
        this.type3Snippets = new HashMap<>();
    }

    /**
     * use map to model snippet
     */
    @Override
    public void parseDataZ() throws FileNotFoundException {
        log.info("==========================================");
        log.info("                  parse                   ");
        log.info("==========================================");
        List<Integer> result = new ArrayList<>();
        int tokenFileNum = tokenIndexList.size();
        // One chunk has a single self-match file named with indexes 0 and -1; otherwise every
        // unordered chunk pair j<i has its own file, e.g. three chunks give 0_1, 0_2 and 1_2, so
        // totalCnt is 3.
        if (tokenFileNum == 1) {
            String dataFile = String.format("tokenData/%d_%ddata.z", 0, -1);
            ParseMatchResult.parseFileToInt(dataFile, result);
            parseOneDataFile(result);
            result.clear();
        } else {
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2;
            int cnt = 0;
            for (int j = 0; j < tokenFileNum - 1; j++) {
                for (int i = j + 1; i < tokenFileNum; i++) {
                    cnt++;
                    // Logs progress as a percentage of the chunk pairs done, e.g. the second of
                    // three pairs logs about 66.7.
                    log.info("{}%", cnt * 1.0f / totalCnt * 100);
                    String dataFile = String.format("tokenData/%d_%ddata.z", j, i);
                    ParseMatchResult.parseFileToInt(dataFile, result);
                    parseOneDataFile(result);
                    result.clear();
                }
            }
        }
        log.info("result group: {}", cloneID.get());
    }

    private void parseOneDataFile(List<Integer> result) {
        // The list is read as consecutive triples (first position, second position, clone length);
        // the i + 2 bound drops a trailing incomplete triple.
        for (int i = 0; i + 2 < result.size(); i += 3) {
            try {
                gatherCloneFragment(result.get(i), result.get(i + 1), result.get(i + 2));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // Both printers run after every data file and open their CSVs without append, so each call
        // rewrites both files from everything gathered so far.
        printType12Clone();

        printType3Clone();

    }

    private void gatherCloneFragment(long x1, long x2, int cloneLen) {
        // The start and end of each range are mapped to indexes into Measure.measureList, and
        // those indexes are compared just below.
        int firstFrom = Measure.binarySearchStart(x1);
        int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
        int secondFrom = Measure.binarySearchStart(x2);
        int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

        // 仅当两个片段各自完整位于单个方法内时才记录
        if (firstFrom != firstTo || secondFrom != secondTo) {
            return;
        }

        Measure f1 = Measure.measureList.get(firstFrom);
        Measure f2 = Measure.measureList.get(secondFrom);
        // Offsets are relative to the method's first token, e.g. x1 = 1050 in a method starting at
        // token 1000 gives 50, and the end token becomes 50 + cloneLen.
        int f1startToken = (int) (x1 - f1.getStartToken());
        int f2startToken = (int) (x2 - f2.getStartToken());


        Snippet s1 = new Snippet();
        s1.setFile(files.get(f1.getFileId()).getAbsolutePath());
        s1.setMStartLine(f1.getStartLine());
        s1.setMEndLine(f1.getEndLine());
        s1.setMeasureId(f1.getId());
        s1.setStartToken(f1startToken);
        s1.setEndToken(f1startToken + cloneLen);
        int[] line1 = getSnippetStartEndLine(f1, s1.getStartToken(), s1.getEndToken());


        s1.setSStartLine(line1[0]);
        s1.setSEndLine(line1[1]);

        Snippet s2 = new Snippet();
        s2.setFile(files.get(f2.getFileId()).getAbsolutePath());
        s2.setMStartLine(f2.getStartLine());
        s2.setMEndLine(f2.getEndLine());
        s2.setMeasureId(f2.getId());
        s2.setStartToken(f2startToken);
        s2.setEndToken(f2startToken + cloneLen);
        int[] line2 = getSnippetStartEndLine(f2, s2.getStartToken(), s2.getEndToken());
        s2.setSStartLine(line2[0]);
        s2.setSEndLine(line2[1]);


        SnippetPair snippetPair = null;
        // Puts the snippet with the smaller end token first, so the type-1/2 key below always
        // comes from that side.
        if (s1.getEndToken() <= s2.getEndToken()) {
            snippetPair = new SnippetPair(s1, s2);
        } else {
            snippetPair = new SnippetPair(s2, s1);
        }
        String key = generateType12Key(snippetPair);
        List<SnippetPair> snippetPairs = snippets.getOrDefault(key, new ArrayList<>());
        snippetPairs.add(snippetPair);
        snippets.put(key, snippetPairs);
        // 根据方法ID保存snippets

        String method1 = String.format("%s@%d@%d", s1.getFile(), s1.getMStartLine(), s1.getMEndLine());
        String method2 = String.format("%s@%d@%d", s2.getFile(), s2.getMStartLine(), s2.getMEndLine());
        // Ordering the two method strings makes a match found from either side land under the same
        // key, with the snippets ordered the same way.
        if (method1.compareTo(method2) <= 0) {
            snippetPair = new SnippetPair(s1, s2);
            key = method1 + "-" + method2;
        } else {
            snippetPair = new SnippetPair(s2, s1);
            key = method2 + "-" + method1;
        }
        snippetPairs = type3Snippets.getOrDefault(key, new ArrayList<>());
        snippetPairs.add(snippetPair);
        type3Snippets.put(key, snippetPairs);

    }

    private void printType12Clone() {
        // One group number per key, counted whether the group holds one pair or many.
        int groupId = 0;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("result/type12_snippet_result.csv"))) {

            for (List<SnippetPair> snippetPairs : snippets.values()) {
                groupId++;
                if (snippetPairs.size() == 1) {
                    printSnippetPair(snippetPairs.get(0), groupId, writer);
                } else {
                    // All pairs in a group share s1's file, method lines and end token, so the
                    // smallest s1 start token picks the longest s1 range.
                    SnippetPair pair = snippetPairs.stream().min(new Comparator<SnippetPair>() {
                        @Override
                        public int compare(SnippetPair o1, SnippetPair o2) {
                            if (o1.getS1().getStartToken() < o2.getS1().getStartToken()) {
                                return -1;
                            } else if (o1.getS1().getStartToken() > o2.getS1().getStartToken()) {
                                return 1;
                            }
                            return 0;
                        }
                    }).get();

                    // Shrinks the stored group to the chosen pair, so later calls print the same
                    // pair without comparing again.
                    snippetPairs.clear();
                    snippetPairs.add(pair);
                    printSnippetPair(pair, groupId, writer);
                }
            }

            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloneID.set(groupId);
    }

    private void printSnippetPair(SnippetPair snippetPair, int groupId, BufferedWriter writer) {
        // The group id is written onto both snippets before printing, so the same pair printed
        // again takes the new number.
        snippetPair.getS1().setGroupId(groupId);
        snippetPair.getS2().setGroupId(groupId);
        // 打印snippet对
        try {
            writer.write(snippetPair.getS1().toString());
            writer.newLine();
            writer.write(snippetPair.getS2().toString());
            writer.newLine();
            writer.newLine();
        } catch (Exception e) {
            /* ignore */
        }
    }

    private String generateType12Key(SnippetPair snippetPair) {
        Snippet s1 = snippetPair.getS1();
        // Key e.g. A.java@10@40@75: the first snippet's file, method start and end lines, and end
        // token.
        return String.format("%s@%d@%d@%d", s1.getFile(), s1.getMStartLine(), s1.getMEndLine(), s1.getEndToken());
    }

    /**
     * 打印type-3逻辑为:
     * 先根据方法分组，再对每一组中相邻且间隔不超过tokenGap的片段对进行缝合。
     */
    private void printType3Clone() {
        // Type-3 group numbers continue after the last type-1/2 group, so numbers in the two CSVs
        // do not overlap.
        int groupId = cloneID.get();

        try (BufferedWriter writer = new BufferedWriter(new FileWriter("result/type3_snippet_result.csv"))) {
            for (List<SnippetPair> snippetPairs : type3Snippets.values()) {
                // Stitching needs at least two pairs between the same two methods.
                if (snippetPairs.size() < 2) {
                    continue;
                }

                // The merge sorts the stored list in place by first-snippet start token.
                List<SnippetPair> type3Pairs = mergeType3Snippets(snippetPairs);
                if (type3Pairs.size() == 0) {
                    continue;
                }

                for (SnippetPair pair : type3Pairs) {
                    // Every stitched pair gets its own group number.
                    groupId++;
                    printSnippetPair(pair, groupId, writer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloneID.set(groupId);
    }


    private List<SnippetPair> mergeType3Snippets(List<SnippetPair> snippetPairs) {
        // Largest token distance between the end of one fragment and the start of the next that
        // still allows stitching.
        int tokenGap = 20;
        List<SnippetPair> type3Pairs = new ArrayList<>();
        snippetPairs.sort(new Comparator<SnippetPair>() {
            @Override
            public int compare(SnippetPair o1, SnippetPair o2) {
                if (o1.getS1().getStartToken() < o2.getS1().getStartToken()) {
                    return -1;
                } else if (o1.getS1().getStartToken() > o2.getS1().getStartToken()) {
                    return 1;
                }
                return 0;
            }
        });

        SnippetPair pair = snippetPairs.get(0);
        // The first pair decides the branch for the whole list; since the list's key is a method
        // pair, every pair in it shares the same two methods.
        boolean isSameMethodClone = isInSameMethod(pair.getS1(), pair.getS2());
        if (isSameMethodClone) {
            for (int i = 1; i < snippetPairs.size(); i++) {
                SnippetPair nextPair = snippetPairs.get(i);
                // Only neighbouring pairs are compared, and each match gives one result, e.g. s1
                // [10,40], s2 [100,130] with next s1 [55,80], s2 [150,170] passes every test
                // (40+20 ≥ 55, 130+20 ≥ 150) and yields [10,80] and [100,170].
                if (pair.getS1().getStartToken() < nextPair.getS1().getStartToken()
                        && pair.getS2().getStartToken() > nextPair.getS1().getStartToken()
                        && pair.getS2().getStartToken() < nextPair.getS2().getStartToken()
                        && pair.getS1().getEndToken() < nextPair.getS1().getEndToken()
                        && (pair.getS1().getEndToken() + tokenGap >= nextPair.getS1().getStartToken())
                        && (pair.getS2().getEndToken() + tokenGap >= nextPair.getS2().getStartToken())) {
                    Snippet tmp1 = linkSnippets(pair.getS1(), nextPair.getS1());
                    Snippet tmp2 = linkSnippets(pair.getS2(), nextPair.getS2());
                    type3Pairs.add(new SnippetPair(tmp1, tmp2));
                }
                // Moves on whether or not a match was found, so a run of three matches gives two
                // separate overlapping results.
                pair = nextPair;
            }
        } else {
            int cnt = 0;
            for (int i = 1; i < snippetPairs.size(); i++) {
                SnippetPair nextPair = snippetPairs.get(i);
                boolean merged = false;
                // 如果next的开始小于pair的结束+gap，则可合并
                if (pair.getS1().getEndToken() < nextPair.getS1().getEndToken()
                        && (pair.getS1().getEndToken() + tokenGap >= nextPair.getS1().getStartToken())
                        && pair.getS2().getStartToken() < nextPair.getS2().getStartToken()
                        && (pair.getS2().getEndToken() + tokenGap >= nextPair.getS2().getStartToken())) {
                    Snippet tmp1 = linkSnippets(pair.getS1(), nextPair.getS1());
                    Snippet tmp2 = linkSnippets(pair.getS2(), nextPair.getS2());
                    pair = new SnippetPair(tmp1, tmp2);
                    merged = true;
                    cnt++;
                }

                // After a merge the chain stays open unless this is the last pair, where it must
                // be written out now.
                if (merged && (i + 1 != snippetPairs.size())) {
                    continue;
                }
                // Only chains with at least one merge are output; a lone pair that merged with
                // nothing is dropped.
                if (cnt != 0) {
                    type3Pairs.add(pair);
                    cnt = 0;
                }
                // Restarts the chain from the pair that failed to merge.
                pair = nextPair;
            }
        }

        return type3Pairs;
    }

    private boolean isInSameMethod(Snippet s1, Snippet s2) {
        return s1.getFile().equals(s2.getFile())
                && s1.getMStartLine() == s2.getMStartLine()
                && s1.getMEndLine() == s2.getMEndLine();
    }

    private Snippet linkSnippets(Snippet s1, Snippet s2) {
        Snippet newSnip = new Snippet();
        // File and method bounds come from the first snippet alone; the callers only pass snippets
        // from the same method.
        newSnip.setFile(s1.getFile());
        newSnip.setMStartLine(s1.getMStartLine());
        newSnip.setMEndLine(s1.getMEndLine());
        newSnip.setMeasureId(s1.getMeasureId());
        // The result covers both snippets and any gap between them.
        newSnip.setStartToken(Math.min(s1.getStartToken(), s2.getStartToken()));
        newSnip.setEndToken(Math.max(s1.getEndToken(), s2.getEndToken()));
        newSnip.setSStartLine(Math.min(s1.getSStartLine(), s2.getSStartLine()));
        newSnip.setSEndLine(Math.max(s1.getSEndLine(), s2.getSEndLine()));
        return newSnip;
    }

    private int[] getSnippetStartEndLine(Measure measure, int snippetStartIndex, int snippetEndIndex) {
        int chunkIndex = 0;
        int[] result = new int[2];
        // chunkIndex ends as the last chunk whose first token is at or before the measure's start.
        for (int i = 0; i < state.getTokenIndexList().size(); i++) {
            if (measure.getStartToken() >= state.getTokenIndexList().get(i)) {
                chunkIndex = i;
            }
        }
        // The two reads below return the line entries of the tokens at start + 1 and end - 1
        // within the measure.
        snippetStartIndex = snippetStartIndex + 1;
        snippetEndIndex = snippetEndIndex - 1;
        // The measure's token position within its chunk, which indexes that chunk's line file.
        long measureOffset = measure.getStartToken() - state.getTokenIndexList().get(chunkIndex);
        long snippetOffset = measureOffset + snippetStartIndex;
        String tokenLinePath = String.format("tokenData/tokenLineCsv%d", chunkIndex);
        try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(tokenLinePath))) {
            // Each token has a 2-byte entry, read with DataInputStream as a big-endian short, e.g.
            // measureOffset 200 and snippet tokens 50..80 read entries 251 and 279.
            dataInputStream.skip(snippetOffset * 2L);
            result[0] = dataInputStream.readShort();
            // The first read has already moved past one entry, so this skip covers the remaining
            // end - start - 3 entries up to the last one.
            dataInputStream.skip(2 * (snippetEndIndex - snippetStartIndex - 1));
            result[1] = dataInputStream.readShort();
        } catch (IOException e) {
            log.error(e.toString());
            e.printStackTrace();
            // Any read failure stops the whole JVM with exit status 2, not just this pair.
            System.exit(2);
        }
        return result;
    }

}
