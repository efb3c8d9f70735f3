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
    private int UsedMethod = 1;
    private int NumberOfCollocations = 3;
    private int SizeOfCollocations = 2;

    public static void main(String[] args) {
        KeyWorkExtractor lwe = new KeyWorkExtractor();
        // main hands over the text already read from the file, not the path.
        lwe.exportKeyWorlds(Files.read("e:/new.txt"));
    }

    public void exportKeyWorlds(String source) {
        // Only sizes 2, 3 and 4 print anything; any other value of SizeOfCollocations falls to
        // default and produces no output. With the field fixed at 2, only the first branch runs.
        switch (SizeOfCollocations) {
        case 2:
            try {
                // NumberOfCollocations and UsedMethod are passed through unchanged. A
                // FileNotFoundException is only logged, so nothing is printed for that call.
                Map<String, Double> Collocations = extractor.ExtractTwoWordsSizeCollocationsFromFile(source, NumberOfCollocations, UsedMethod);
                for (String key : Collocations.keySet()) {
                    System.out.println(key);
                }
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 3:
            try {
                Map<String, Double> Collocations = extractor.ExtractThreeWordsSizeCollocationsFromFile(source, NumberOfCollocations, UsedMethod);
                for (String key : Collocations.keySet()) {
                    System.out.println(key);
                }
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 4:
            try {
                Map<String, Double> Collocations = extractor.ExtractFoorWordsSizeCollocationsFromFile(source, NumberOfCollocations, UsedMethod);
                for (String key : Collocations.keySet()) {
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
