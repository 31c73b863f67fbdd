/*
 * Builds clone classes of measures from chunk-pair match files, in the same steps as
 * UnionFindParser, but reads match positions as long values. parseDataZ loads each chunk pair's
 * file into a list of longs. parseOneDataFile narrows each match length to int with
 * Math.toIntExact, maps both ends to measures, measures the covered tokens per measure pair, and
 * unions pairs reaching Config.threshold in the shared UF. printUnionResult writes the
 * multi-measure groups and the accepted pairs under result.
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

public class UnionFindParserForLong implements DataZParser {

    private static final Logger log = LoggerFactory.getLogger(UnionFindParserForLong.class);

    private List<Long> tokenIndexList;
    private UF quickFindUF;
    /**
     * Keyed by smaller@larger measure index; the first accepted similarity for a pair is kept
     * across all data files.
     */
    private Map<String, MeasurePair> measurePairMap;

    public UnionFindParserForLong(List<Long> tokenIndexList, UF quickFindUF) {
        this.tokenIndexList = tokenIndexList;
        this.quickFindUF = quickFindUF;
        measurePairMap = new HashMap<>();
    }

    /**
     * Collects measure indices that share an entry in the UF id array. Only groups of two or more
     * are printed as clone classes.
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
     * Same key for either argument order, for example (12, 4) and (4, 12) give "4@12".
     */
    private String linkMeasure(int first, int second){
        return String.format("%d@%d", Math.min(first, second), Math.max(first, second));
    }

    /**
     * 计算 List<ClonePair> 覆盖的 token 总长度
     * @param pairs 已有序
     */
    private int calculateCoverLength(List<ClonePair> pairs) {

        // Sweeps the intervals [first, first + size) in start order, extending the current run
        // while the next one starts at or before its end. For (0,10), (5,10), (20,3), the first
        // two merge to size 15 and the third adds 3, giving 18. An empty list gives 0.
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
     * Triples come as longs; a first value of -1 marks a triple to skip.
     */
    private void parseOneDataFile(List<Long> result) {
        Map<String, List<ClonePair>> clonePairMap = new HashMap<>();

        for (int i = 0; i < result.size() / 3; ++i) {

            if (result.get(3 * i) != -1) {
                long x1 = result.get(3 * i);
                long x2 = result.get(3 * i + 1);
                // Math.toIntExact throws ArithmeticException when a length does not fit in an int.
                // In the multi-file loop the exception is caught per file, so the remaining
                // triples of that file are not used.
                int cloneLen = Math.toIntExact(result.get(3 * i + 2));

                // Locates the measure containing each start token and each end token of the match.
                int firstFrom = Measure.binarySearchStart(x1);
                int firstTo = Measure.binarySearchEnd(x1 + cloneLen);
                int secondFrom = Measure.binarySearchStart(x2);
                int secondTo = Measure.binarySearchEnd(x2 + cloneLen);

                // A match whose two sides start in the same measure is not a pair between
                // measures.
                if (firstFrom == secondFrom) {
                    continue;
                }

                // Keeps a match only if each side lies within a single measure.
                if (firstFrom == firstTo && secondFrom == secondTo) {

                    String curPair = linkMeasure(firstFrom, secondFrom);
                    List<ClonePair> pairs = clonePairMap.getOrDefault(curPair, new ArrayList<>());
                    // The smaller position goes first; coverage is later summed over those first
                    // positions only.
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
            // Measure size is end minus start minus one, so start 200 and end 231 give 30 tokens.
            int secondMeasureSize = (int) (secondMeasure.getEndToken() - secondMeasure.getStartToken() - 1);
            int maxMeasureSize = Math.max(firstMeasureSize, secondMeasureSize);

            // 按 firstToken 排序 ASC
            List<ClonePair> pairs = clonePairMap.get(pair);
            // calculateCoverLength requires this ascending order by first position.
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
            // Covered tokens over the larger measure's size; for example, 27 of max(30, 28) gives
            // 0.9. Values below Config.threshold or above 1 are skipped.
            float similarity = totalCloneSize*1.0f / maxMeasureSize;
            if(similarity < Config.threshold || similarity > 1.0f) {
                continue;
            }

            // 合并 类
            quickFindUF.union(firstFrom, secondFrom);

            // measurePair match 信息
            String key = linkMeasure(firstFrom, secondFrom);
            // Later acceptances of the same pair do not replace the stored similarity.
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

        List<Long> result = new ArrayList<>();
        // Number of chunks, taken from the boundary list the tokenizer filled.
        int tokenFileNum = tokenIndexList.size();

        // One chunk means one file, named with indices 0 and -1; if it is absent, nothing is
        // parsed or printed.
        if (tokenFileNum == 1) {

            String dataFile = String.format("tokenData/%d_%ddata.z", 0, -1);

            if (!new File(dataFile).exists()) return;

            ParseMatchResult.parseFileToLong(dataFile, result);
            parseOneDataFile(result);

            result.clear();

        } else {

            // Visits every unordered chunk pair once; 3 chunks give 3 files, logged as steps of
            // about 33.3% whether the file exists or not.
            int totalCnt = tokenFileNum * (tokenFileNum - 1) / 2;
            int cnt = 0;
            for (int j = 0; j < tokenFileNum - 1; ++j) {
                for (int i = j + 1; i < tokenFileNum; ++i) {
                    try {
                        ++cnt;
                        log.info("{}%", cnt * 100.0f / totalCnt);
                        String dataFile = String.format("tokenData/%d_%ddata.z", j, i);
                        if (!new File(dataFile).exists()) continue;
                        ParseMatchResult.parseFileToLong(dataFile, result);
                        parseOneDataFile(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including continue and exceptions, so the shared
                        // list starts empty for each file.
                        result.clear();
                    }
                }
            }

        }

        // Printed only once every file has been parsed and all unions are done.
        printUnionResult();
    }
}
