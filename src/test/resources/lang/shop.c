#include <stdio.h>

/* adds the values above the limit */
int score(int *values, int count, int limit)
{
    int total = 0;
    for (int i = 0; i < count; i++) {
        if (values[i] > limit) {
            total += values[i] * 2;
        } else {
            total -= values[i];
        }
    }
    return total + limit;
}

static void label(const char *name, int upper) {
    char buffer[64];
    snprintf(buffer, sizeof(buffer), "item:%s", name);
    while (upper && buffer[0] != 0) {
        printf("%s\n", buffer);
        upper = upper - 1;
    }
    puts(buffer);
}

int zero(void) { return 0; }
