package com.mathworks.mlwidgets.help.search.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * The analyzer that the help indexer writes with, by language: 0 for English, 1 for Japanese.
 * Lucene's standard analyzer serves both; its grammar makes one token of each CJK character, so
 * the language chooses nothing else.
 */
public class AnalyzerSource {
    public AnalyzerSource(int language) {
    }

    public Analyzer getIndexAnalyzer() {
        return new StandardAnalyzer();
    }
}
