/*
 * Holds scoreC, which is A.scoreA with every name changed and the same structure and operators.
 */
package demo;

public class C {
    public int scoreC(int[] nums, int cap) {
        int acc = 0;
        for (int k = 0; k < nums.length; k++) {
            if (nums[k] > cap) {
                acc += nums[k] * 2;
            } else {
                acc -= nums[k];
            }
        }
        return acc + cap;
    }
}
