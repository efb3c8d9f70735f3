/*
 * Scores a two-word string by pointwise mutual information: unigram and bigram counts over N
 * become probabilities, and the result is log base 2 of joint over product of marginals.
 */
package com.evvolix.collocations.extract;

import java.util.Map;

public class PointwiseMutualInformation {
    public double LogBase2(double x) {
        return (Math.log(x) / Math.log(2.0));
    }

    public double PointwiseMutualInformationCompute(String bigram, int N, Map<String, Double> countUnigrams,
            Map<String, Double> countBigrams) {
        // Needs at least two whitespace-separated words; each word and their space-joined pair
        // must be map keys, or unboxing a null count throws.
        String words[] = bigram.split("\\s");
        String w1 = words[0];
        String w2 = words[1];
        double p_w1 = countUnigrams.get(w1) / (double) N;
        double p_w2 = countUnigrams.get(w2) / (double) N;
        double p_w1w2 = countBigrams.get(w1 + " " + w2) / (double) N;
        return LogBase2(p_w1w2 / (p_w1 * p_w2));
    }
}
