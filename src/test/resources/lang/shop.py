import sys


def score(values, limit):
    total = 0
    for i in range(len(values)):
        if values[i] > limit:
            total += values[i] * 2
        else:
            total -= values[i]
    print("total", total, file=sys.stderr)
    return total + limit


class Shop:
    def __init__(self, size):
        self.size = size

    def label(self, name, upper=False):
        text = "item:" + name
        while len(text) < 12:
            text = text + "-"
        if upper:
            text = text.upper()
        parts = [text, str(self.size), name]
        return ",".join(parts) + text[0:2]
