/*
 * Sums the values tripled, prints the label with that total, then shrinks the total.
 */
package demo;

public class S1 {
    public void first(int[] values) {
        String label = "first";
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i] * 3;
        }
        System.out.println(label + total);
        int count = values.length;
        // Each pass halves total and lowers count by two until either limit fails.
        while (count > 0 && total > 100) {
            count = count - 2;
            total = total / 2;
        }
        label = null;
    }
}
