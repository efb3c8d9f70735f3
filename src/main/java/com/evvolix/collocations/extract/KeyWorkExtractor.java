package com.evvolix.collocations.extract;

import java.io.FileNotFoundException;
import java.util.Map;

import org.nutz.lang.Files;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 
 * 关键词提取类
 * 
 */
public class KeyWorkExtractor {
    private final static Log log = Logs.get();
    private CollocationsExtractor extractor = new CollocationsExtractor();
    private int usedMethod = 1;
    private int numberOfCollocations = 3;
    private int sizeOfCollocations = 2;

    public static void main(String[] args) {
        KeyWorkExtractor keyWorkExtractor = new KeyWorkExtractor();
        // main hands over the text already read from the file, not the path.
        keyWorkExtractor.exportKeyWords(Files.read("e:/new.txt"));
    }

    public void exportKeyWords(String source) {
        // Only sizes 2, 3 and 4 print anything; any other value of sizeOfCollocations falls to
        // default and produces no output. With the field fixed at 2, only the first branch runs.
        switch (sizeOfCollocations) {
        case 2:
            try {
                // numberOfCollocations and usedMethod are passed through unchanged. A
                // FileNotFoundException is only logged, so nothing is printed for that call.
                Map<String, Double> collocations = extractor.ExtractTwoWordsSizeCollocationsFromFile(source, numberOfCollocations, usedMethod);
                for (String key : collocations.keySet()) {
                    System.out.println(key);
                }
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 3:
            try {
                Map<String, Double> collocations = extractor.ExtractThreeWordsSizeCollocationsFromFile(source, numberOfCollocations, usedMethod);
                for (String key : collocations.keySet()) {
                    System.out.println(key);
                }
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 4:
            try {
                Map<String, Double> collocations = extractor.ExtractFoorWordsSizeCollocationsFromFile(source, numberOfCollocations, usedMethod);
                for (String key : collocations.keySet()) {
                    System.out.println(key);
                }
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        default:
            break;
        }
    }
}
