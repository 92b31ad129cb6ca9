/*
 * Searches a Lucene directory, such as the one TextFileIndex builds, for a substring in the
 * "contents" field. The constructor opens a reader and searcher on the directory. Each search
 * escapes the user text, wraps it in wildcards and parses it into a query. getDocument turns a
 * returned hit back into its stored Document, and close releases the reader.
 */
package com.mathworks.toolbox.shared.computils.searching.searchers.text;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;

public class TextFileSearch {


    private final IndexReader fIndexReader;
    private final IndexSearcher fIndexSearcher;
    private final QueryParser fQueryParser;

    public TextFileSearch(final Directory directory) throws IOException {
        fIndexReader = DirectoryReader.open(directory);
        fIndexSearcher = new IndexSearcher(fIndexReader);
        fQueryParser = new QueryParser(TextSearchConstants.VERSION, "contents", new StandardAnalyzer(TextSearchConstants.VERSION));
        // Needed because transformSearchQuery always puts "*" in front of the text.
        fQueryParser.setAllowLeadingWildcard(true);
    }

    public TopDocs search(final String searchString) throws ParseException, IOException {
        // Asks for as many hits as there are live documents (at least one), so every match is returned.
        return search(searchString, Math.max(1, fIndexReader.numDocs()));
    }

    /**
     * numResults caps how many of the best-scoring hits come back.
     */
    public TopDocs search(final String searchString, final int numResults) throws ParseException, IOException {

        Query query = fQueryParser.parse(transformSearchQuery(searchString));
        return fIndexSearcher.search(query, numResults);
    }

    public Document getDocument(final ScoreDoc result) throws IOException {
        // result.doc is a document id within this reader, so it only applies to hits from this
        // searcher.
        return fIndexSearcher.doc(result.doc);
    }

    public void close() throws IOException {
        fIndexReader.close();
    }

    /**
     * Escaping makes query-syntax characters literal, and the stars match them anywhere in a term.
     * For example, "a+b" becomes "*a\+b*".
     */
    private static String transformSearchQuery(String query) {
        query = QueryParser.escape(query);
        return "*" + query + "*";
    }

}
