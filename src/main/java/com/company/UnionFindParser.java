/*
 * Turns the clone matches found between token chunks into clone classes of measures. parseDataZ
 * reads one match file per pair of chunk indices, each a flat list of position, position, length
 * triples. parseOneDataFile maps each match to the measures holding its two ends, measures how
 * much of each measure pair is covered, and unions pairs whose similarity reaches Config.threshold
 * in the shared UF. printUnionResult then writes each UF group of more than one measure, and each
 * accepted pair with its similarity, under result.
 */
package com.company;

import com.company.bean.ClonePair;
import com.company.bean.MeasurePair;
import com.company.config.Config;
import com.company.format.Printer;
import com.company.model.Measure;
import com.company.utils.ParseMatchResult;
import com.company.utils.UF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnionFindParser implements DataZParser {

    private static final Logger log = LoggerFactory.getLogger(UnionFindParser.class);

    private List<Long> tokenIndexList;
    private UF quickFindUF;
    /**
     * Keyed by smaller@larger measure index. It keeps the similarity from the first time a pair is
     * accepted, across all data files.
     */
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParser(List<Long> tokenIndexList, UF quickFindUF) {
        this.tokenIndexList = tokenIndexList;
        this.quickFindUF = quickFindUF;
        measurePairMap = new HashMap<>();
    }

    /**
     * Groups measure indices by their entry in the UF id array. Singletons are dropped, and each
     * remaining group is printed as one clone class.
     */
    private void printUnionResult() throws FileNotFoundException {

        PrintWriter pwClass = new PrintWriter(new File("result/type123_method_group_result.csv"));
        PrintWriter measurePairPrinter = new PrintWriter(new File("result/type123_method_pair_result.csv"));
        Map<Integer, List<Integer>> clearDupHash = new HashMap<>();
        int[] ids = quickFindUF.getId();

        for (int i = 0; i < ids.length; i++) {
            List<Integer> list = clearDupHash.getOrDefault(ids[i], new ArrayList<>());
            list.add(i);
            clearDupHash.put(ids[i], list);
        }

        List<List<Integer>> resultSet = new ArrayList<>();
        Iterator<List<Integer>> iterator = clearDupHash.values().iterator();
        while (iterator.hasNext()) {
            List<Integer> list = iterator.next();
            if(list.size() > 1) {
                resultSet.add(list);
            }
            iterator.remove();
        }

        log.info("result group: {}", resultSet.size());

        for (int i = 0; i < resultSet.size(); ++i) {
            Printer.printCloneClassByID(pwClass, resultSet.get(i));
        }

        Printer.printMeasurePairSet(measurePairPrinter, new HashSet<>(measurePairMap.values()));

        pwClass.flush();
        pwClass.close();
    }

    /**
     * Order-independent key: (7, 3) and (3, 7) both give "3@7".
     */
    private String linkMeasure(int first, int second){
        return String.format("%d@%d", Math.min(first, second), Math.max(first, second));
    }

    /**
     * 计算 List<ClonePair> 覆盖的 token 总长度
     * @param pairs 已有序
     */
    private int calculateCoverLength(List<ClonePair> pairs) {

        // Merges the sorted intervals [first, first + size) and sums their lengths. For (10,5),
        // (12,6), (30,4), the first two overlap and grow to start 10 with size 8, and the third
        // starts a new run, so the total is 8 + 4 = 12. Intervals that only touch are merged; an
        // empty list gives 0.
        int index = 0;
        long startToken = 0;
        int size = 0;
        int totalSize = 0;

        while (index < pairs.size()) {
            long pairIndex = pairs.get(index).getFirst();
            int pairSize = pairs.get(index).getSize();
            if(index == 0){
                // 第 1 个
                startToken = pairIndex;
                size = pairSize;
                index++;
                continue;
            }

            // 如果与当前区域重叠
            if(startToken + size >= pairIndex){
                // 如果第 2 个的 endPos > 第 1 个的 endPos
                if(startToken + size < pairIndex + pairSize){
                    size = (int) (pairIndex - startToken + pairSize);
                }
                // 比较下一个
                index++;
                continue;
            }

            // 没有延伸区域 - 直接加上 size - 刷新 size
            totalSize += size;

            startToken = pairIndex;
            size = pairSize;
            index++;
        }

        totalSize += size;
        return totalSize;
    }

    /**
     * The list holds flat triples of first position, second position and length; a triple whose
     * first value is -1 is skipped.
     */
    private void parseOneDataFile(List<Integer> result) {
        Map<String, List<ClonePair>> clonePairMap = new HashMap<>();

        for (int i = 0; i < result.size() / 3; ++i) {

            if (result.get(3 * i) != -1) {
                int x1 = result.get(3 * i);
                int x2 = result.get(3 * i + 1);
                int cloneLen = result.get(3 * i + 2);

                // Maps each end of the match to the measure holding its start token and the
                // measure holding its end token.
                int firstFrom = Measure.binarySearchStart(x1);
                int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
                int secondFrom = Measure.binarySearchStart(x2);
                int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

                // Matches whose two sides start in the same measure are ignored.
                if (firstFrom == secondFrom) {
                    continue;
                }

                // Only matches lying wholly within one measure on each side count; a match
                // crossing a measure boundary is dropped.
                if (firstFrom == firstTo && secondFrom == secondTo) {

                    String curPair = linkMeasure(firstFrom, secondFrom);
                    List<ClonePair> pairs = clonePairMap.getOrDefault(curPair, new ArrayList<>());
                    // Stored with the smaller position first, so coverage is measured on that side
                    // of the match.
                    pairs.add(new ClonePair(Math.min(x1, x2), Math.max(x1, x2), cloneLen));
                    clonePairMap.put(curPair, pairs);

                }
            }
        }

        for (String pair : clonePairMap.keySet()) {

            String[] tmp = pair.split("@");

            int firstFrom = Integer.parseInt(tmp[0]);
            int secondFrom = Integer.parseInt(tmp[1]);

            Measure firstMeasure = Measure.measureList.get(firstFrom);
            Measure secondMeasure = Measure.measureList.get(secondFrom);

            // 获取两个 measure 的 token 数量
            int firstMeasureSize = (int) (firstMeasure.getEndToken() - firstMeasure.getStartToken() - 1);
            // The size excludes the boundary tokens, so a measure from token 100 to 151 counts 50.
            int secondMeasureSize = (int) (secondMeasure.getEndToken() - secondMeasure.getStartToken() - 1);
            int maxMeasureSize = Math.max(firstMeasureSize, secondMeasureSize);

            // 按 firstToken 排序 ASC
            List<ClonePair> pairs = clonePairMap.get(pair);
            // Sorting by start position is the precondition calculateCoverLength relies on.
            Collections.sort(pairs, new Comparator<ClonePair>() {
                @Override
                public int compare(ClonePair o1, ClonePair o2) {
                    if (o1.getFirst() < o2.getFirst()) {
                        return -1;
                    }
                    if (o1.getFirst() == o2.getFirst()) {
                        return 0;
                    }
                    return 1;
                }
            });

            // measurePair match_token / max(measure_token)
            int totalCloneSize = calculateCoverLength(pairs);
            // Coverage is taken over the larger measure; for example, 40 covered tokens against
            // sizes 50 and 45 give 0.8. Only values from Config.threshold up to 1 lead to a union.
            float similarity = totalCloneSize*1.0f / maxMeasureSize;
            if(similarity < Config.threshold || similarity > 1.0f) {
                continue;
            }

            // 合并 类
            quickFindUF.union(firstFrom, secondFrom);

            // measurePair match 信息
            String key = linkMeasure(firstFrom, secondFrom);
            // A pair accepted again from another data file keeps its first similarity.
            if(!measurePairMap.containsKey(key)) {
                measurePairMap.put(key, new MeasurePair(firstFrom, secondFrom, similarity));
            }

        }

        clonePairMap.clear();
    }

    @Override
    public void parseDataZ() throws FileNotFoundException {

        log.info("==========================================");
        log.info("                  parse                   ");
        log.info("==========================================");

        List<Integer> result = new ArrayList<>();
        // One chunk per tokenIndexList entry.
        int tokenFileNum = tokenIndexList.size();

        // With a single chunk, all matches are read from the one file named with indices 0 and -1,
        // and a missing file ends the parse without printing.
        if (tokenFileNum == 1) {

            String dataFile = String.format("tokenData/%d_%ddata.z", 0, -1);

            if (!new File(dataFile).exists()) return;

            ParseMatchResult.parseFileToInt(dataFile, result);
            parseOneDataFile(result);

            result.clear();

        } else {

            // Each unordered chunk pair j < i has its own file. For example, 4 chunks give 6
            // files, and each is logged as a step of about 16.7%, missing ones included.
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2;
            int cnt = 0;
            for (int j = 0; j < tokenFileNum - 1; ++j) {
                for (int i = j + 1; i < tokenFileNum; ++i) {
                    try {
                        ++cnt;
                        log.info("{}%", cnt * 100.0f / totalCnt);
                        String dataFile = String.format("tokenData/%d_%ddata.z", j, i);
                        if (!new File(dataFile).exists()) continue;
                        ParseMatchResult.parseFileToInt(dataFile, result);
                        parseOneDataFile(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clears the reused list on every path, including the missing-file
                        // continue and failures, so triples never carry over to the next file.
                        result.clear();
                    }
                }
            }

        }

        // Runs after every file has been parsed, because groups are final only once all unions are
        // done.
        printUnionResult();
    }

}
