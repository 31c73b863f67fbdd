package shop

import "strings"

func score(values []int, limit int) int {
	total := 0
	for i := 0; i < len(values); i++ {
		if values[i] > limit {
			total += values[i] * 2
		} else {
			total -= values[i]
		}
	}
	return total + limit
}

type Shop struct {
	size int
}

func (s *Shop) label(name string, upper bool) (string, int) {
	text := "item:" + name
	for len(text) < 12 {
		text = text + "-"
	}
	if upper {
		text = strings.ToUpper(text)
	}
	return strings.Join([]string{text, name}, ","), s.size
}

func zero() int { return 0 }
