/*
 * Watches a documentation indexing run, printing progress to a stream and writing crawlable page
 * paths to a file. indexingStarted prints a start time, endDocument counts each page as indexed or
 * omitted and records crawlable paths, and indexingFinished prints totals, groups omitted pages by
 * reason and then writes the crawl list. Counters and lists only grow and are never cleared, so
 * one instance covers one run.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.search.SearchField;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LoggingIndexObserver implements IndexerObserver<SearchField> {

    /**
     * Target of all console output; System.out when the one-argument constructor is used.
     */
    private final PrintStream fPrintStream;
    /**
     * Crawl list file; indexingFinished overwrites it rather than appending.
     */
    private final File fIndexLoggingOutput;
    private final DateFormat fTimestampFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS");
    private int iIndexed = 0;
    private int iUnindexed = 0;
    /**
     * Trackers of pages that produced no index documents, later grouped by failure reason.
     */
    private List<DocumentTracker<SearchField>> iUnindexedList = new LinkedList<DocumentTracker<SearchField>>();
    private List<DocumentTracker<SearchField>> iIndexedList = new LinkedList<DocumentTracker<SearchField>>();
    /**
     * Help location, a slash and the relative path of each crawlable page, in the order pages
     * ended.
     */
    private List<String> iCrawlList = new LinkedList<String>();
    /**
     * Reason shown for every omitted page whose path contains -alpha.html, in place of its own
     * failure message.
     */
    private static final String MSG =  "*-alpha.html documentation page being omitted by crawler as intended behavior.";

    public LoggingIndexObserver(final File resultFile) {
        this(System.out, resultFile);
    }

    public LoggingIndexObserver(final PrintStream stream, final File resultFile) {
        fPrintStream = stream;
        fIndexLoggingOutput = resultFile;
    }

    @Override
    public void indexingStarted() {
        fPrintStream.println("*** Indexing started at " + fTimestampFormat.format(new Date()));
    }

    @Override
    public void startDocument(DocumentTracker<SearchField> m) {
    }

    @Override
    public void parsedDocument(DocumentTracker<SearchField> m) {
    }

    @Override
    public void createdIndexDocument(DocumentTracker<SearchField> m) {
    }

    /**
     * A page counts as indexed when its tracker holds at least one index document. Crawlability is
     * checked on its own, so an omitted page can still be on the crawl list.
     */
    @Override
    public void endDocument(final DocumentTracker<SearchField> m) {
        final boolean isIndexed = !m.getIndexDocuments().isEmpty();
        if (isIndexed) {
            iIndexed++;
            iIndexedList.add(m);
        } else {
            iUnindexed++;
            iUnindexedList.add(m);
        }
        if(m.isCrawlable()) {
            DocumentationDocument doc = m.getDocumentationDocument();
            String fullPath = doc.getDocSetItem().getHelpLocation().toString()+"/"+doc.getRelativePath();
            iCrawlList.add(fullPath);
        }
        fPrintStream.println("\t" + m.getDocumentationDocument().getRelativePath() + " indexed? " + String.valueOf(isIndexed));
    }

    @Override
    public void indexingFinished() {
        final String space = "\t";
        fPrintStream.println("*** Indexing finished at " + fTimestampFormat.format(new Date()));
        fPrintStream.println("Indexed " + iIndexed + " documents");
        fPrintStream.println("Omitted " + iUnindexed + " documents");

        final Map<String, List<String>> omitMap = groupUnindexedDocument();
        if (!omitMap.isEmpty()) {
            // The plain heading appears only when the single reason is the -alpha message; any
            // other reason, alone or mixed with it, gets the warning heading.
            if( omitMap.size() == 1 && omitMap.get(MSG) != null) {
                fPrintStream.println("Omitted document List: ");
            } else{
                fPrintStream.println("*** Warning - Omitted document List: ");
            }

            for (final Map.Entry<String, List<String>> entry : omitMap.entrySet()) {
                fPrintStream.println( space +"-- "+ entry.getKey());
                for(String s: entry.getValue()) {
                    fPrintStream.println(space+space+"-- "+s);    
                }
            }
        }
        // Runs even when nothing was crawlable, leaving an empty file.
        writeIndexedDocument();
    }

    /**
     * A write error is printed and swallowed, so indexingFinished still returns normally.
     */
    private void writeIndexedDocument() {
        fPrintStream.println("Output path: "+ fIndexLoggingOutput.getAbsolutePath());
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(fIndexLoggingOutput.getAbsolutePath()))) {
            for(String s : iCrawlList) {
                bw.write(s);
                bw.newLine();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * LinkedHashMap keeps reasons in first-seen order: if a-alpha.html is omitted before b.html
     * with reason "X", the keys are MSG then "X". A tracker with a null failure message and no
     * -alpha path groups under a null key.
     */
    private Map<String, List<String>> groupUnindexedDocument(){
        final Map<String, List<String>> omitMap = new LinkedHashMap<String, List<String>>();
        for (final DocumentTracker<SearchField> docT: iUnindexedList) {
            String reason = docT.getFailureMessage();
            if(docT.getDocumentationDocument().getRelativePath().contains("-alpha.html"))
                //Report all -alpha.html pages as intentionally omitted by the crawler
                reason = MSG;
            final DocumentationDocument doc = docT.getDocumentationDocument();
            final String temp = doc.getDocSetItem().getHelpLocation().toString();
            final String fullPath =   temp  +"/"+doc.getRelativePath();
            if(omitMap.containsKey(reason))
                omitMap.get(reason).add(fullPath);
            else {
                List<String> temp1 = new ArrayList<String>();
                temp1.add(fullPath);
                omitMap.put(reason,temp1 );
            }
        }

        return omitMap;
    }
}
