/*
 * once repeats the opening block of R.twice, then ends with an if.
 */
package demo;

public class P {
    public void once(int[] values) {
        int total;
        total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i] * 3;
        }
        if (total > 5) return;
    }
}
