/*
 * Adds the square root of two to the length of data, sums the values tripled, and returns once
 * ratio exceeds one.
 */
package demo;

public class S2 {
    public void second(int[] data, int[] values) {
        double ratio = Math.sqrt(2.0);
        ratio = ratio + data.length;

        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i] * 3;
        }
        if (ratio > 1) return;
        int count = values.length;
        // Integer division halves total each pass while count drops by two.
        while (count > 0 && total > 100) {
            count = count - 2;
            total = total / 2;
        }
        return;
    }
}
