/*
 * Parses the match files written for each pair of token chunks and turns them into snippet-level
 * clone pairs. parseDataZ feeds each file's integer triples (two global token positions and a
 * length) through gatherCloneFragmentClass. A triple is kept only when each side starts and ends
 * inside the same measure. gatherCloneFragment then records the pair in two maps: snippets, keyed
 * by first snippet plus end token, and type3Snippets, keyed by the method pair. After each file,
 * printType12Clone and then printType3Clone rewrite both CSVs from everything gathered so far.
 * Line numbers come from the per-chunk tokenLineCsv files.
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

/**
 * Turns match triples from each tokenData data.z file into snippet pairs, then writes type-1/2
 * groups and merged type-3 groups to CSV files under result. Type-3 group ids carry on after the
 * type-1/2 ones through classID.
 */
public class GPUSnippetParser implements DataZParser {
    private static final Logger log = LoggerFactory.getLogger(GPUSnippetParser.class);

    /**
     * Holds the last group id written: printType12Clone resets it to its group count and
     * printType3Clone numbers on from there.
     */
    private AtomicInteger classID = new AtomicInteger(0);

    /**
     * Only its size is read here, to know how many chunks there are and so which data files to
     * open.
     */
    private List<Long> tokenIndexList;
    /**
     * Indexed by a measure's file id to get the snippet's absolute path.
     */
    private List<File> files;

    /**
     * Its token index list gives the first global token of each chunk, used to locate a measure's
     * tokenLineCsv file.
     */
    private State state;

    /**
     * Type-1/2 key to pairs; once printed, a list with several pairs is cut down to its single
     * chosen pair.
     */
    private Map<String, List<SnippetPair>> snippets;

    /**
     * Key is the two method ids joined by "-", smaller string first, so every pair under one key
     * joins the same two methods.
     */
    private Map<String, List<SnippetPair>> type3Snippets;

    public GPUSnippetParser(List<Long> tokenIndexList, List<File> files, State state) {
        this.tokenIndexList = tokenIndexList;
        this.files = files;
        this.state = state;

        snippets = new HashMap<>();
        type3Snippets = new HashMap<>();
    }

    /**
     * A single chunk has the one file 0_-1; otherwise every unordered pair is read, n(n-1)/2 files
     * (4 chunks give 6). An exception for one file is printed and the rest still run.
     */
    public void parseDataZ() {
        log.info("==========================================");
        log.info("                  parse                   ");
        log.info("==========================================");
        List<Integer> result = new ArrayList<>();
        int tokenFileNum = tokenIndexList.size();

        if (tokenFileNum == 1) {
            try {
                String dataFile = String.format("tokenData/%d_%ddata.z", 0, -1);
                ParseMatchResult.parseFileToInt(dataFile, result);
                parseOneDataFile(result);
                result.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2;
            int cnt = 0;

            for (int j = 0; j < tokenFileNum - 1; j++) {
                for (int i = j + 1; i < tokenFileNum; i++) {
                    try {
                        cnt++;
                        // Progress as a percentage of files, e.g. the 3rd of 6 logs 50.0.
                        log.info("{}%", cnt * 1.0f / totalCnt * 100);
                        String dataFile = String.format("tokenData/%d_%ddata.z", j, i);
                        ParseMatchResult.parseFileToInt(dataFile, result);
                        parseOneDataFile(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The list is reused across files, so it is emptied even when parsing
                        // fails part way.
                        result.clear();
                    }

                }
            }
        }

        log.info("result group: {}", classID.get());
    }


    /**
     * Reads consecutive triples until a triple begins with Integer.MAX_VALUE or fewer than three
     * values remain. E.g. [10, 50, 30, MAX]: the triple at index 0 is taken, then index 3 holds
     * MAX and the loop stops.
     */
    private void parseOneDataFile(List<Integer> result) {
        List<Integer> tmpList = new ArrayList<>();
        int i = 0;
        while (!result.get(i).equals(Integer.MAX_VALUE) && i + 2 < result.size()) {
            tmpList.add(result.get(i));
            tmpList.add(result.get(i + 1));
            tmpList.add(result.get(i + 2));
            i += 3;
            gatherCloneFragmentClass(tmpList);
            tmpList.clear();
        }

        // Both printers run after every data file and rewrite their files from all the pairs
        // gathered so far.
        printType12Clone();
        printType3Clone();
    }

    /**
     * For each triple, the start and end of both sides are looked up in Measure. A pair is
     * recorded only when both lookups agree on each side; a match crossing a measure boundary is
     * dropped.
     */
    private void gatherCloneFragmentClass(List<Integer> classInstances) {
        if (classInstances == null || classInstances.size() == 0) {
            return;
        }

        for (int i = 0; i < classInstances.size() / 3; i++) {
            int x1 = classInstances.get(3 * i);
            int x2 = classInstances.get(3 * i + 1);
            int cloneLen = classInstances.get(3 * i + 2);

            int firstFrom = Measure.binarySearchStart(x1);
            int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
            int secondFrom = Measure.binarySearchStart(x2);
            int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

            if ((firstFrom == firstTo) && (secondFrom == secondTo)) {
                gatherCloneFragment(x1, x2, x1 + cloneLen, x2 + cloneLen, firstFrom, secondFrom);
            }
        }
    }

    /**
     * Converts global token positions into offsets within each measure. E.g. a measure starting at
     * token 1000 with f1start 1012 and length 30 gives startToken 12 and endToken 42. The same two
     * Snippet objects go into both maps.
     */
    private void gatherCloneFragment(int f1start, int f2start, int f1end, int f2end, int firstFrom, int secondFrom) {
        Measure f1 = Measure.measureList.get(firstFrom);
        Measure f2 = Measure.measureList.get(secondFrom);

        int f1startToken = (int) (f1start - f1.getStartToken());
        int f2startToken = (int) (f2start - f2.getStartToken());
        int f1endToken = (int) (f1end - f1.getStartToken());
        int f2endToken = (int) (f2end - f2.getStartToken());

        Snippet s1 = new Snippet();
        s1.setFile(files.get(f1.getFileId()).getAbsolutePath());
        s1.setMStartLine(f1.getStartLine());
        s1.setMEndLine(f1.getEndLine());
        s1.setMeasureId(f1.getId());
        s1.setStartToken(f1startToken);
        s1.setEndToken(f1endToken);
        int[] line1 = getSnippetStartEndLine(f1, s1.getStartToken(), s1.getEndToken());
        s1.setSStartLine(line1[0]);
        s1.setSEndLine(line1[1]);

        Snippet s2 = new Snippet();
        s2.setFile(files.get(f2.getFileId()).getAbsolutePath());
        s2.setMStartLine(f2.getStartLine());
        s2.setMEndLine(f2.getEndLine());
        s2.setMeasureId(f2.getId());
        s2.setStartToken(f2startToken);
        s2.setEndToken(f2endToken);
        int[] line2 = getSnippetStartEndLine(f2, s2.getStartToken(), s2.getEndToken());
        s2.setSStartLine(line2[0]);
        s2.setSEndLine(line2[1]);

        SnippetPair snippetPair = null;

        // Putting the snippet with the smaller end token first makes the key independent of which
        // side the triple listed first.
        if (s1.getEndToken() <= s2.getEndToken()) {
            snippetPair = new SnippetPair(s1, s2);
        } else {
            snippetPair = new SnippetPair(s2, s1);
        }

        // Pairs sharing a key have the same first method and end token and differ only in where
        // they start.
        String key = generateType12Key(snippetPair);
        List<SnippetPair> snippetPairs = snippets.getOrDefault(key, new ArrayList<>());
        snippetPairs.add(snippetPair);
        snippets.put(key, snippetPairs);

        // A method is identified as file@startLine@endLine. Ordering the two strings gives one key
        // per method pair, and a clone within a single method gets a key whose halves are equal.
        String method1 = String.format("%s@%d@%d", s1.getFile(), s1.getMStartLine(), s1.getMEndLine());
        String method2 = String.format("%s@%d@%d", s2.getFile(), s2.getMStartLine(), s2.getMEndLine());
        if(method1.compareTo(method2) <= 0) {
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


    private String generateType12Key(SnippetPair snippetPair) {
        Snippet s1 = snippetPair.getS1();
        return String.format("%s@%d@%d@%d", s1.getFile(), s1.getMStartLine(), s1.getMEndLine(), s1.getEndToken());
    }

    /**
     * Rewrites the CSV from scratch, numbering groups from 1 in HashMap iteration order. A group
     * with several pairs keeps only the pair whose first snippet starts earliest, the widest span
     * for their shared end token; on ties the first one met is kept. The trimmed list stays in the
     * map, so later calls print the same choice.
     */
    private void printType12Clone() {
        int groupId = 0;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("result/type12_snippet_result.csv"))) {
            for (List<SnippetPair> snippetPairs : snippets.values()) {
                groupId++;
                if (snippetPairs.size() == 1) {
                    printSnippetPair(snippetPairs.get(0), groupId, writer);
                } else {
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
                    snippetPairs.clear();
                    snippetPairs.add(pair);
                    printSnippetPair(pair, groupId, writer);
                }
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when writing failed, so type-3 numbering still follows the type-1/2 count.
        classID.set(groupId);
    }

    /**
     * Starts from classID, so it must run right after printType12Clone, which resets it. Otherwise
     * ids would keep climbing with each data file. Keys with fewer than two pairs are skipped
     * because merging needs at least two. Each merged pair gets its own group id.
     */
    private void printType3Clone() {
        int groupId = classID.get();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("result/type3_snippet_result.csv"))) {
            for (List<SnippetPair> snippetPairs : type3Snippets.values()) {
                if (snippetPairs.size() < 2) {
                    continue;
                }

                List<SnippetPair> type3Pairs = mergeType3Snippets(snippetPairs);
                if(type3Pairs.size() == 0) {
                    continue;
                }

                for (SnippetPair pair : type3Pairs) {
                    groupId++;
                    printSnippetPair(pair, groupId, writer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        classID.set(groupId);
    }

    /**
     * Stamps the group id on both snippets. Each pair is written as two lines, one per snippet's
     * toString, followed by a blank line.
     */
    private void printSnippetPair(SnippetPair snippetPair, int groupId, BufferedWriter writer) {
        snippetPair.getS1().setGroupId(groupId);
        snippetPair.getS2().setGroupId(groupId);

        try {
            writer.write(snippetPair.getS1().toString());
            writer.newLine();
            writer.write(snippetPair.getS2().toString());
            writer.newLine();
            writer.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the stored list in place by first start token, then merges neighbouring pairs whose
     * fragments follow each other on both sides within tokenGap (20) tokens. Only merged results
     * are returned. An unmerged single pair is never returned.
     */
    private List<SnippetPair> mergeType3Snippets(List<SnippetPair> snippetPairs) {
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

        // Every pair under one key joins the same two methods, so checking the first pair decides
        // the mode for the whole list.
        boolean isSameMethodClone = isInSameMethod(pair.getS1(), pair.getS2());

        if(isSameMethodClone) {
            // Same-method mode. E.g. pair S1 [10,40] S2 [100,130] and next S1 [50,80] S2 [140,170]
            // meet every test: 40+20 >= 50, 130+20 >= 140, and S2 starts after next S1 starts.
            // They give S1 [10,80] S2 [100,170].
            for (int i = 1; i < snippetPairs.size(); i++) {
                SnippetPair nextPair = snippetPairs.get(i);
                if (pair.getS1().getStartToken() < nextPair.getS1().getStartToken() &&
                        pair.getS2().getStartToken() > nextPair.getS1().getStartToken() &&
                        pair.getS2().getStartToken() < nextPair.getS2().getStartToken() &&
                        pair.getS1().getEndToken() < nextPair.getS1().getEndToken() &&
                        pair.getS1().getEndToken() + tokenGap >= nextPair.getS1().getStartToken() &&
                        pair.getS2().getEndToken() + tokenGap >= nextPair.getS2().getStartToken()) {
                    Snippet tmp1 = linkSnippets(pair.getS1(), nextPair.getS1());
                    Snippet tmp2 = linkSnippets(pair.getS2(), nextPair.getS2());
                    type3Pairs.add(new SnippetPair(tmp1, tmp2));
                }
                // Advances unconditionally, so merges are never chained here; each adjacent pair
                // yields at most one result.
                pair = nextPair;
            }
            return type3Pairs;
        }

        // Counts merges in the current chain; a chain is emitted only if it merged at least once.
        int cnt = 0;

        // Two-method mode grows one pair for as long as each next pair extends both sides within
        // the gap.
        for (int i = 1; i < snippetPairs.size(); i++) {
            SnippetPair nextPair = snippetPairs.get(i);
            boolean merged = false;
            if(pair.getS1().getEndToken() < nextPair.getS1().getEndToken() &&
                    pair.getS1().getEndToken() + tokenGap >= nextPair.getS1().getStartToken() &&
                    pair.getS2().getStartToken() < nextPair.getS2().getStartToken() &&
                    pair.getS2().getEndToken() + tokenGap >= nextPair.getS2().getStartToken()) {
                Snippet tmp1 = linkSnippets(pair.getS1(), nextPair.getS1());
                Snippet tmp2 = linkSnippets(pair.getS2(), nextPair.getS2());
                pair = new SnippetPair(tmp1, tmp2);
                merged = true;
                cnt += 1;
            }

            // Emits when the chain breaks or the list ends. E.g. first spans [0,30], [40,70],
            // [200,230] with matching second sides. The first two merge to [0,70]; the third
            // fails, since 70+20 < 200. [0,70] is emitted and the chain restarts at the third.
            if(!merged || i + 1 == snippetPairs.size()) {
                if(cnt != 0) {
                    type3Pairs.add(pair);
                    cnt = 0;
                }

                pair = nextPair;
            }
        }
        return type3Pairs;
    }

    /**
     * Same file and same method start and end lines.
     */
    private boolean isInSameMethod(Snippet s1, Snippet s2) {
        return s1.getFile().equals(s2.getFile()) &&
                s1.getMStartLine() == s2.getMStartLine() &&
                s1.getMEndLine() == s2.getMEndLine();
    }

    /**
     * Takes file, method lines and measure id from s1 and the union span of both, tokens between
     * them included. E.g. [10,40] and [50,80] give [10,80]. The group id is not copied.
     */
    private Snippet linkSnippets(Snippet s1, Snippet s2) {
        Snippet newSnip = new Snippet();
        newSnip.setFile(s1.getFile());
        newSnip.setMStartLine(s1.getMStartLine());
        newSnip.setMEndLine(s1.getMEndLine());
        newSnip.setMeasureId(s1.getMeasureId());
        newSnip.setStartToken(Math.min(s1.getStartToken(), s2.getStartToken()));
        newSnip.setEndToken(Math.max(s1.getEndToken(), s2.getEndToken()));
        newSnip.setSStartLine(Math.min(s1.getSStartLine(), s2.getSStartLine()));
        newSnip.setSEndLine(Math.max(s1.getSEndLine(), s2.getSEndLine()));

        return newSnip;
    }


    /**
     * chunkIndex is the chunk holding the measure's start. Its tokenLineCsv stores one 2-byte
     * value per token, read as the line. E.g. a measure at global 1000 in a chunk starting at 0
     * with snippet tokens 12..42 reads the line of token 1013 first. The second read lands on
     * token 1000+41.
     */
    private int[] getSnippetStartEndLine(Measure measure, int snippetStartIndex, int snippetEndIndex) {
        int chunkIndex = 0;
        int[] result = new int[2];
        // chunkIndex ends as the last chunk whose first token is at or before the measure's start.
        for (int i = 0; i < state.getTokenIndexList().size(); i++) {
            if (measure.getStartToken() >= state.getTokenIndexList().get(i)) {
                chunkIndex = i;
            }
        }

        // Lines are taken for the tokens one in from each end of the snippet's range.
        snippetStartIndex++;
        snippetEndIndex--;
        long measureOffset = measure.getStartToken() - state.getTokenIndexList().get(chunkIndex);
        long snippetOffset = measureOffset + snippetStartIndex;

        String tokenLinePath = String.format("tokenData/tokenLineCsv%d", chunkIndex);

        try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(tokenLinePath))) {
            // Two bytes per token, so offset 1013 skips 2026 bytes.
            dataInputStream.skip(2 * snippetOffset);
            result[0] = dataInputStream.readShort();
            // One less, because the short just read already moved the stream past the start token:
            // 1014 + (41-13-1) = 1041.
            dataInputStream.skip(2 * (snippetEndIndex - snippetStartIndex - 1));
            result[1] = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            // A snippet without its lines is not written: the run ends with status 2, as the CPU
            // parser does.
            System.exit(2);
        }

        return result;
    }
}
