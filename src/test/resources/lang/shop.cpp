#include <string>
#include <vector>

int score(const std::vector<int>& values, int limit) {
    int total = 0;
    for (size_t i = 0; i < values.size(); i++) {
        if (values[i] > limit) {
            total += values[i] * 2;
        } else {
            total -= values[i];
        }
    }
    return total + limit;
}

class Shop {
public:
    Shop(int size)
        : size_(size), count_(0) {
        for (int i = 0; i < size; i++) {
            count_ += i * 2;
            size_ -= 1;
        }
        if (count_ > size_) {
            count_ = size_ + count_ / 2;
        }
    }
    std::string label(const std::string& name, bool upper) {
        std::string text = "item:" + name;
        while (text.size() < 12) {
            text += '-';
        }
        if (upper) {
            text[0] = 'I';
        }
        return text + std::to_string(size_);
    }
private:
    int size_;
    int count_;
};
