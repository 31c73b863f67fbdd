/*
 * Stand-in for the outside suffix-array matcher that Config.exe names, which is not to be had.
 * A small working replacement, run without a build step from the working folder:
 *
 *   java stubs/SuffixArrayMatcher.java i j posI posJ selfI selfJ mlcc
 *
 * It reads tokenData/allTokenCsv{i} and {j} (one int a token; a missing file is empty), where token
 * k of chunk i has position posI + k, and tokenData/tokenAnalyze (separator positions, 4 bytes each,
 * lowest first). Separators are these and each chunk's first position; a match never holds one.
 * With a suffix array over the two chunks it writes to tokenData/{i}_{j}data.z every pair of
 * positions x1 < x2 whose tokens agree for len >= mlcc tokens where the run cannot go one token
 * further on either side, as "x1 x2 len" lines, ended by 2147483647. Pairs inside chunk i are
 * written only when selfI is 1, inside chunk j only when selfJ is 1, one in each always.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SuffixArrayMatcher {

    public static void main(String[] args) throws IOException {
        long posI = Long.parseLong(args[2]);
        long posJ = Long.parseLong(args[3]);
        boolean selfI = args[4].equals("1");
        boolean selfJ = args[5].equals("1");
        int mlcc = Integer.parseInt(args[6]);
        int[] chunkI = readInts("tokenData/allTokenCsv" + args[0], ByteOrder.BIG_ENDIAN);
        int[] chunkJ = readInts("tokenData/allTokenCsv" + args[1], ByteOrder.BIG_ENDIAN);
        Set<Long> separators = new HashSet<>();
        for (int position : readInts("tokenData/tokenAnalyze", ByteOrder.LITTLE_ENDIAN)) {
            separators.add((long) position);
        }

        // The text is chunk i, a barrier, chunk j. Token values become ranks from 0; each separator
        // and the barrier get a rank of their own above them, so no run passes one.
        int n = chunkI.length + 1 + chunkJ.length;
        long[] position = new long[n];
        int[] text = new int[n];
        Map<Integer, Integer> ranks = new HashMap<>();
        int unique = -1;
        for (int k = 0; k < n; k++) {
            boolean inI = k < chunkI.length;
            int offset = inI ? k : k - chunkI.length - 1;
            position[k] = (inI ? posI : posJ) + offset;
            if (k == chunkI.length || offset == 0 || separators.contains(position[k])) {
                text[k] = unique--;
            } else {
                text[k] = ranks.computeIfAbsent(inI ? chunkI[k] : chunkJ[offset], value -> ranks.size());
            }
        }
        for (int k = 0; k < n; k++) {
            if (text[k] < 0) {
                text[k] = ranks.size() - 1 - text[k];
            }
        }

        int[] sa = suffixArray(text);
        int[] lcp = lcp(text, sa);
        try (PrintWriter out = new PrintWriter(String.format("tokenData/%s_%sdata.z", args[0], args[1]))) {
            for (int x = 0; x < n; x++) {
                int len = Integer.MAX_VALUE;
                for (int y = x + 1; y < n && lcp[y] >= mlcc; y++) {
                    len = Math.min(len, lcp[y]);
                    int p = sa[x];
                    int q = sa[y];
                    boolean pInI = p < chunkI.length;
                    boolean qInI = q < chunkI.length;
                    boolean leftMaximal = p == 0 || q == 0 || text[p - 1] != text[q - 1];
                    boolean wanted = pInI != qInI || (pInI ? selfI : selfJ);
                    if (leftMaximal && wanted) {
                        out.println(Math.min(position[p], position[q]) + " " + Math.max(position[p], position[q]) + " " + len);
                    }
                }
            }
            out.println(Integer.MAX_VALUE);
        }
    }

    private static int[] readInts(String path, ByteOrder order) throws IOException {
        if (!Files.exists(Path.of(path))) {
            return new int[0];
        }
        IntBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(Path.of(path))).order(order).asIntBuffer();
        int[] values = new int[buffer.remaining()];
        buffer.get(values);
        return values;
    }

    /**
     * Suffix array by prefix doubling: suffixes sorted by their first 2k values, k doubling.
     */
    private static int[] suffixArray(int[] text) {
        int n = text.length;
        Integer[] order = new Integer[n];
        int[] rank = text.clone();
        for (int k = 0; k < n; k++) {
            order[k] = k;
        }
        for (int k = 1; ; k <<= 1) {
            int[] r = rank;
            int step = k;
            Comparator<Integer> byPrefix = Comparator.<Integer>comparingInt(s -> r[s])
                    .thenComparingInt(s -> s + step < n ? r[s + step] : -1);
            Arrays.sort(order, byPrefix);
            int[] next = new int[n];
            for (int s = 1; s < n; s++) {
                next[order[s]] = next[order[s - 1]] + (byPrefix.compare(order[s - 1], order[s]) < 0 ? 1 : 0);
            }
            rank = next;
            if (rank[order[n - 1]] == n - 1) {
                break;
            }
        }
        return Arrays.stream(order).mapToInt(Integer::intValue).toArray();
    }

    /**
     * lcp[x]: the length of the common prefix of the suffixes at sa[x - 1] and sa[x] (Kasai).
     */
    private static int[] lcp(int[] text, int[] sa) {
        int n = text.length;
        int[] rankOf = new int[n];
        for (int x = 0; x < n; x++) {
            rankOf[sa[x]] = x;
        }
        int[] lcp = new int[n];
        int h = 0;
        for (int p = 0; p < n; p++) {
            if (rankOf[p] == 0) {
                h = 0;
                continue;
            }
            int q = sa[rankOf[p] - 1];
            while (p + h < n && q + h < n && text[p + h] == text[q + h]) {
                h++;
            }
            lcp[rankOf[p]] = h;
            h = Math.max(h - 1, 0);
        }
        return lcp;
    }
}
