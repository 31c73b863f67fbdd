/*
 * Java input for the tests: scoreA is the method that B and C repeat, label and start share
 * nothing with it, and the two one-line methods at the end are ones the tokenizer must skip.
 */
package demo;

public class A {
    public int scoreA(int[] values, int limit) {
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

    public String label(String name, boolean upper) {
        StringBuilder builder = new StringBuilder("item:");
        builder.append(name);
        while (builder.length() < 12) {
            builder.append('-');
        }
        String text = builder.toString();
        return upper ? text.toUpperCase() : text;
    }

    public void start() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                System.out.println("running the task now");
                System.out.println("and once more");
                System.out.println("and done");
            }
        };
        task.run();
    }

    public int size() { return 0; }

    public int packed(int a, int b) { return a * b + a - b * a + b - a * b + a - b * a + b - a * b + a - b * a + b - a * b; }
}
