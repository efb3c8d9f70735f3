package com.evvolix.collocations.extract;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the collocations of a text: runs of 2, 3 or 4 words that stand in it more than once. With
 * method 1 word pairs are scored by their pointwise mutual information; otherwise, and for longer
 * runs, by how often they stand in the text.
 */
public class CollocationsExtractor {

	private PointwiseMutualInformation pmi = new PointwiseMutualInformation();

	public Map<String, Double> ExtractTwoWordsSizeCollocationsFromFile(String text, int numberOfCollocations, int usedMethod)
			throws FileNotFoundException {
		return extract(text, 2, numberOfCollocations, usedMethod);
	}

	public Map<String, Double> ExtractThreeWordsSizeCollocationsFromFile(String text, int numberOfCollocations, int usedMethod)
			throws FileNotFoundException {
		return extract(text, 3, numberOfCollocations, usedMethod);
	}

	public Map<String, Double> ExtractFoorWordsSizeCollocationsFromFile(String text, int numberOfCollocations, int usedMethod)
			throws FileNotFoundException {
		return extract(text, 4, numberOfCollocations, usedMethod);
	}

	/**
	 * The top collocations with their scores, best first; markup in the text is passed over.
	 */
	private Map<String, Double> extract(String text, int size, int numberOfCollocations, int usedMethod) {
		List<String> words = new ArrayList<String>();
		// Tags become spaces so the words on either side stay apart. Any run of characters that is
		// neither letter nor digit splits words. Null text reads as empty and gives an empty
		// result.
		for (String word : (text == null ? "" : text.replaceAll("<[^>]*>", " ")).toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		// Single word counts are needed only by the pointwise mutual information score.
		Map<String, Double> unigrams = count(words, 1);
		final Map<String, Double> grams = count(words, size);
		final Map<String, Double> scores = new HashMap<String, Double>();
		for (Map.Entry<String, Double> entry : grams.entrySet()) {
			// A run seen once is never a collocation. Fewer words than size give no runs at all.
			if (entry.getValue() < 2) {
				continue;
			}
			double score = entry.getValue();
			// Only word pairs under method 1 get PMI. Every other case keeps the raw count as its
			// score.
			if (size == 2 && usedMethod == 1) {
				score = pmi.PointwiseMutualInformationCompute(entry.getKey(), words.size(), unigrams, grams);
			}
			scores.put(entry.getKey(), score);
		}
		List<String> keys = new ArrayList<String>(scores.keySet());
		// Best score first. Ties go to the run seen more often, then to alphabetical order, so
		// equal input always gives the same order.
		keys.sort((a, b) -> {
			int c = Double.compare(scores.get(b), scores.get(a));
			if (c == 0) {
				c = Double.compare(grams.get(b), grams.get(a));
			}
			return c == 0 ? a.compareTo(b) : c;
		});
		Map<String, Double> top = new LinkedHashMap<String, Double>();
		// A request for more than were found returns them all. A negative numberOfCollocations
		// makes subList throw.
		for (String key : keys.subList(0, Math.min(numberOfCollocations, keys.size()))) {
			top.put(key, scores.get(key));
		}
		return top;
	}

	private Map<String, Double> count(List<String> words, int size) {
		Map<String, Double> counts = new HashMap<String, Double>();
		// Sliding window: "a b a b a" gives the pairs "a b" twice and "b a" twice. Keys are the
		// words joined by single spaces.
		for (int i = 0; i + size <= words.size(); i++) {
			String gram = String.join(" ", words.subList(i, i + size));
			counts.merge(gram, 1.0, Double::sum);
		}
		return counts;
	}
}
