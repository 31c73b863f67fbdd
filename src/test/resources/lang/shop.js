// scoring helpers
function score(values, limit) {
    let total = 0;
    for (let i = 0; i < values.length; i++) {
        if (values[i] > limit) {
            total += values[i] * 2;
        } else {
            total -= values[i];
        }
    }
    return total + limit;
}

class Shop {
    constructor(size) {
        this.size = size;
    }
    label(name, upper) {
        let text = "item:" + name;
        while (text.length < 12) {
            text = text + "-";
        }
        if (upper) {
            text = text.toUpperCase();
        }
        return [text, String(this.size), name].join(",");
    }
}
const zero = () => { return 0; };
