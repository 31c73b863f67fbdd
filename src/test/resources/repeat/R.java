package demo;

public class R {
    public void twice(int[] values) {
        int total;
        total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i] * 3;
        }
        System.out.println(total);
        total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i] * 3;
        }
    }
}
