/*
 * Holds scoreB, which is A.scoreA token for token except the method name, making it id 3 in the
 * java set.
 */
package demo;

public class B {
    public int scoreB(int[] values, int limit) {
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > limit) {
                total += values[i] * 2;
            } else {
                total -= values[i];
            }
        }
        return total + limit;
    }
}
