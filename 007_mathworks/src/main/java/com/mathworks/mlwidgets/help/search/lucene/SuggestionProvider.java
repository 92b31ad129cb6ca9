package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.search.SearchField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Provides suggestions for autocompleting search terms.
 * 
 * Uses the indexed text for suggestions.
 * 
 */
public class SuggestionProvider {

	/**
	 * Group 1 is everything before the last word, trailing whitespace included; group 2 is the
	 * last run of word characters. "plot line col" gives "plot line " and "col". A query ending in
	 * a non-word character does not match.
	 */
	private static final Pattern FIND_LAST_WORD_PATTERN = Pattern.compile("^(.*\\s+)(\\w+)$");
    
	private IndexReader fReader;
    private SearchField fField;
    
    public SuggestionProvider(IndexReader reader, SearchField field) {
        fReader = reader;
        fField = field;
    }
    
    private IndexReader getIndexReader(){
        return fReader;
    }

    /**
     * Generate suggested query strings.
     * 
     * For single-term queries, the suggestions are the terms beginning with the
     * last term. For multi-term queries, the suggestions begin with the text of
     * the query minus the last term and append each term that is last term
     * plus the suggested terms. These are filtered by requiring a minimum
     * intersection among the all subqueries with each suggestion.
     */
    public Collection<String> getSuggestions(String query, int maxNumSuggestions) {
        // A null query throws NullPointerException, which is not caught; only IOException becomes
        // an empty result.
        try {
            String trimmedQuery = query.trim();
            Matcher m = FIND_LAST_WORD_PATTERN.matcher(trimmedQuery);
            if (m.find()) {
                // we have multiple terms. Get the first N terms and the last
                // word
                String firstTerms = m.group(1);
                String lastTerm = m.group(2);
                return getSuggestionsForLastWord(firstTerms, lastTerm, maxNumSuggestions);
            } else {
                // all one term
                String term = trimmedQuery;
                // An empty or all-whitespace query gives an empty prefix, which matches every
                // term, so the most frequent terms come back.
                return getSuggestionsForSingleWord(term, maxNumSuggestions);
            }
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private Collection<String> getSuggestionsForSingleWord(String word, int maxNumSuggestions)
            throws IOException {
        Collection<Term> terms = getSuggestedTerms(word, maxNumSuggestions);
        Collection<String> result = new ArrayList<String>();
        for (Term term : terms) {
            result.add(term.text());
        }
        return result;
    }

    private Collection<String> getSuggestionsForLastWord(String firstTerms, String lastTerm,
            int maxNumSuggestions) throws IOException {
        // firstTerms starts with a non-space character, so the split yields at least one word and
        // no empty ones.
        String[] termArray = firstTerms.split("\\s+");
        Set<String> termSet = new HashSet<String>();
        termSet.addAll(Arrays.asList(termArray));
        SortedMap<Integer, DocsEnum> fullWordTermDocs = getFullWordTermDocs(termArray);
        // The map is ordered by document frequency, so a zero first key means some typed word is
        // in no document and no intersection can exist.
        if (fullWordTermDocs.firstKey() == 0) {
            return Collections.emptyList();
        }
        // These are the documents that satisfy the full words
        Collection<DocsEnum> fullWordsTermDocs = fullWordTermDocs.values();
        // No cap here; candidates are only limited after the intersection filter below.
        Collection<Term> suggestedLastTerms = getSuggestedTerms(lastTerm, Integer.MAX_VALUE);
        SuggestionsMap<String> suggestions = new SuggestionsMap<String>(maxNumSuggestions);
        for (Term suggestedLastTerm : suggestedLastTerms) {
            if (termSet.contains(suggestedLastTerm.text())) {
                // don't repeat terms
                continue;
            }
            // Get a docs enums for the term that we are adding to the query
            IndexReader indexReader = getIndexReader();
            DocsEnum intersectDocs = MultiFields.getTermDocsEnum(indexReader, MultiFields.getLiveDocs(indexReader), fField.getFieldName(), suggestedLastTerm.bytes());
            // Intersect it with the already matched docs from the full words
            int matchingDocs = intersectTermDocs(fullWordsTermDocs, intersectDocs);
            if (matchingDocs > 0) {
                // firstTerms keeps its spacing as typed, so "plot " plus "color" gives "plot
                // color".
                String suggestionText = firstTerms + suggestedLastTerm.text();
                Suggestion suggestion = new Suggestion(suggestionText, matchingDocs);                
                suggestions.add(suggestion, suggestionText);                    
            }
            
            // reset the docs enums and get them again
            fullWordTermDocs = getFullWordTermDocs(termArray);
            fullWordsTermDocs = fullWordTermDocs.values();
        }
        return suggestions.values();
    }

    private SortedMap<Integer, DocsEnum> getFullWordTermDocs(String[] terms) throws IOException {
        // use TreeMap so we iterate over it starting with the docs that have the
        // fewest docs
        SortedMap<Integer, DocsEnum> fullWordsTermDocs = new TreeMap<Integer, DocsEnum>();
        IndexReader indexReader = getIndexReader();
        for (String word : terms) {
        	Term term = new Term(fField.getFieldName(), word);
        	int docFreq = indexReader.docFreq(term);
        	// Words with equal frequency take the next free key, so none is dropped.
        	while (fullWordsTermDocs.containsKey(docFreq)) {
        		docFreq++;
        	}
        	fullWordsTermDocs.put(docFreq, MultiFields.getTermDocsEnum(indexReader, MultiFields.getLiveDocs(indexReader), fField.getFieldName(), term.bytes()));
        }
        return fullWordsTermDocs;
    }

    /**
     * Returns Terms that begin with the specified prefix.  Returns list sorted
     * by document frequency.  May be truncated based on maxSize.
     */
    private Collection<Term> getSuggestedTerms(String prefix, int maxSize) throws IOException {
        String trimmedPrefix = prefix.trim();
        SuggestionsMap<Term> suggestions = new SuggestionsMap<Term>(maxSize);
        String fieldName = fField.getFieldName();
        
        IndexReader indexReader = getIndexReader();
        // Terms are read per segment. A term present in several segments gives an equal
        // Suggestion, because docFreq covers the whole reader, so it is kept once.
        for ( AtomicReaderContext atomicReaderContext : indexReader.leaves() ){            
	        TermsEnum te = atomicReaderContext.reader().terms(fieldName).iterator(null);
	        BytesRef bytesRef;
	        boolean passedMatches = false;
	        // Terms come sorted by their bytes, so terms with the prefix are contiguous; the first
	        // miss after a match ends the segment.
	        while( (bytesRef = te.next()) != null ){
	            if( shouldAcceptTerm(bytesRef, trimmedPrefix) ){
	                passedMatches = true;
	                Term term = new Term(fieldName, bytesRef.utf8ToString());
	                suggestions.add(new Suggestion(bytesRef.utf8ToString(), indexReader.docFreq(term)), term);
	            }
	            else if( passedMatches ){
	                break;
	            }
	        }
        }
        return suggestions.values();
    }
    
    private static boolean shouldAcceptTerm(BytesRef bytesRef, String trimmedPrefix){
        return bytesRef != null && bytesRef.utf8ToString().startsWith(trimmedPrefix);
    }

    private static int intersectTermDocs(Collection<DocsEnum> terms, DocsEnum docs)
            throws IOException {
        List<DocsEnum> allDocs = new ArrayList<DocsEnum>(terms);
        allDocs.add(docs);
        int initialDoc = 0;
        int commonDoc = getNextCommonTermDoc(allDocs, initialDoc);

        int numMatchingDocs = 0;
        while (commonDoc > -1) {
            numMatchingDocs++;
            // Starting one past the last match counts each common document once and guarantees
            // progress.
            commonDoc = getNextCommonTermDoc(allDocs, commonDoc + 1);
        }
        return numMatchingDocs;
    }

    /**
     * Every enum behind the target is advanced to it; one that lands further raises the target and
     * the pass restarts. The target never falls below any enum's position.
     */
    private static int getNextCommonTermDoc(Iterable<DocsEnum> terms, int initialDoc)
            throws IOException {
        // Returns the next doc ID that is common to all of the given terms.
        // Returns -1 if no more docs common to all terms are available.

        int targetDoc = getInitialMatchCandidate(terms, initialDoc);

        boolean allPointToTargetDoc = false;
        while (!allPointToTargetDoc) {
            allPointToTargetDoc = true;
            Iterator<DocsEnum> iterator = terms.iterator();
            while (iterator.hasNext() && allPointToTargetDoc) {
                DocsEnum term = iterator.next();
                int doc = term.docID();
                if (doc < targetDoc) {
                    // advance this term iterator to the highest value we've seen so far
                    int newDoc = term.advance(targetDoc);
                    if (newDoc != DocsEnum.NO_MORE_DOCS) {
                        doc = term.docID();
                        allPointToTargetDoc = (doc == targetDoc);
                        targetDoc = doc;
                    }
                    else {
                        // Once any enum is exhausted, no further document can be common to all.
                        return -1;
                    }
                }
            }
        }
        return targetDoc;
    }

    /**
     * Unpositioned enums report -1, so they never raise the candidate above initialDoc.
     */
    private static int getInitialMatchCandidate(Iterable<DocsEnum> terms, int initialDoc)
            throws IOException {
        // return greatest doc ID seen in all the terms visited
        int matchCandidate = initialDoc;
        for (DocsEnum term : terms) {
            int docID = term.docID();
            if (docID > matchCandidate) {
                matchCandidate = docID;
            }

        }
        return matchCandidate;
    }

    /**
     * Keeps only the maxSize best-ranked entries; a maxSize of zero or less leaves it empty. An
     * equal Suggestion replaces the earlier value.
     */
    private static class SuggestionsMap<E> {
        private final int iMaxSize;
        private final SortedMap<Suggestion, E> iMap = new TreeMap<Suggestion, E>();

        private SuggestionsMap(int maxSize) {
            iMaxSize = maxSize;
        }

        private void add(Suggestion suggestion, E result) {
            iMap.put(suggestion, result);
            if (iMap.size() > iMaxSize) {
                // lastKey is the lowest-ranked entry: fewest documents, then greatest text.
                iMap.remove(iMap.lastKey());
            }
        }

        private Collection<E> values() {
            return iMap.values();
        }
    }

    private static class Suggestion implements Comparable<Suggestion> {
        private final String iText;
        private final int iNumDocs;


        private Suggestion(String text, int numDocs) {
            iText = text;
            iNumDocs = numDocs;
        }


        private String getText() {
            return iText;
        }


        private int getNumDocs() {
            return iNumDocs;
        }


        /**
         * Document count descending, then text ascending: ("plot", 5) precedes ("plane", 3), and
         * ("abs", 2) precedes ("acos", 2).
         */
        public int compareTo(Suggestion other) {
            if (this.getNumDocs() == other.getNumDocs()) {
                // Sort ascending on the text so the suggestions are
                // ordered the same way every time.
                return this.getText().compareTo(other.getText());
            } else {
                // sort in descending order
                return this.getNumDocs() < other.getNumDocs() ? 1 : -1;
            }
        }

    }
}
