package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.search.lucene.AnalyzerSource;
import com.mathworks.mlwidgets.help.search.lucene.LuceneDocSearchConstants;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;

/**
 * Searches the documentation through the Lucene index that LuceneDocIndexer writes in each
 * product's documentation folder (its "helpsearch" directory). A product shown in the help browser
 * without a readable index is reported as unavailable with reason 2. Each word is looked for in
 * the title and the body of the pages; hits of all products come back best first.
 */
public class DocSearchEngine extends SearchEngine implements LuceneDocSearchConstants {
    private static DocSearchEngine sInstance;

    // Set by the refresh thread, which can start before this class's field initializers would
    // run, so these fields have none.
    private Map<HelpInfoItem, IndexSearcher> fSearchers;
    private Analyzer fAnalyzer;

    public static synchronized DocSearchEngine getInstance() {
        if (sInstance == null) {
            sInstance = new DocSearchEngine();
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    public static void initialize() {
        getInstance();
    }

    private DocSearchEngine() {
        super();
    }

    protected RefreshThread createRefreshThread(boolean docrootChanged) {
        return new RefreshThread(docrootChanged) {
            protected void doRefresh() {
                Map<HelpInfoItem, IndexSearcher> searchers = new LinkedHashMap<HelpInfoItem, IndexSearcher>();
                List<UnavailableProduct> unavailable = new ArrayList<UnavailableProduct>();
                HelpInfoItem[] products = HelpInfo.getInstalledProductHelpInfo();
                for (int i = 0; i < products.length; i++) {
                    String helpLoc = products[i].getHelpLoc();
                    if (helpLoc.length() == 0 || !HelpInfo.shouldShowProduct(products[i].getProductName())) {
                        continue;
                    }
                    File index = new File(helpLoc, INDEX_DIRECTORY);
                    try {
                        if (!index.isDirectory()) { // Lucene would make the folder, which Search takes for an index
                            throw new IOException(index.getPath());
                        }
                        searchers.put(products[i], new IndexSearcher(index.getPath()));
                    } catch (IOException e) {
                        unavailable.add(new UnavailableProduct(products[i], 2));
                    }
                }
                synchronized (DocSearchEngine.this) {
                    doCleanup();
                    fSearchers = searchers;
                    fAnalyzer = new AnalyzerSource(0).getIndexAnalyzer();
                    setUnavailableProducts(unavailable);
                }
                updateRefreshState(RefreshState.REFRESH_COMPLETE);
            }
        };
    }

    protected SearchResults doSearch(SearchCriteria criteria) throws SearchException {
        QueryVisitor visitor = new QueryVisitor();
        criteria.getExpression().accept(visitor);
        List<String> products = criteria.getProducts() == null ? null : Arrays.asList(criteria.getProducts());
        List<ScoreDoc> hits = new ArrayList<ScoreDoc>();
        List<DocSearchResult> pages = new ArrayList<DocSearchResult>();
        try {
            for (Map.Entry<HelpInfoItem, IndexSearcher> entry : fSearchers.entrySet()) {
                HelpInfoItem product = entry.getKey();
                if (products != null && !products.contains(product.getShortName())) {
                    continue;
                }
                IndexSearcher searcher = entry.getValue();
                TopDocs top = searcher.search(visitor.fQuery, null, Math.max(1, searcher.maxDoc()));
                for (int i = 0; i < top.scoreDocs.length; i++) {
                    Document doc = searcher.doc(top.scoreDocs[i].doc);
                    DocSearchResult page = new DocSearchResult(doc.get(TITLE_FIELD), doc.get(SECTION_FIELD),
                            product.getProductName(), doc.get(RELATIVE_PATH_FIELD));
                    // Keep the hits in score order across the products.
                    int at = 0;
                    while (at < hits.size() && hits.get(at).score >= top.scoreDocs[i].score) {
                        at++;
                    }
                    hits.add(at, top.scoreDocs[i]);
                    pages.add(at, page);
                }
            }
        } catch (IOException e) {
            throw new SearchUnavailableException(1);
        }
        SearchResultList<DocSearchResult> results = new SearchResultList<DocSearchResult>();
        for (DocSearchResult page : pages) {
            results.add(page);
        }
        return results;
    }

    protected synchronized void doCleanup() {
        if (fSearchers != null) {
            for (Iterator<IndexSearcher> iter = fSearchers.values().iterator(); iter.hasNext();) {
                try {
                    iter.next().close();
                } catch (IOException e) {
                    // the index is dropped anyway
                }
            }
            fSearchers = null;
        }
    }

    /**
     * Builds the Lucene query of an expression: every term must match (a negated one must not);
     * a word matches a page whose title or body holds it.
     */
    private class QueryVisitor implements SearchVisitor {
        private BooleanQuery fQuery = new BooleanQuery();
        private Query fTermQuery;

        public void visit(SimpleSearchTerm term) {
            fTermQuery = textQuery(term.getSearchString());
        }

        public void visit(PartialWordSearchTerm term) {
            String prefix = term.getSearchString().toLowerCase();
            fTermQuery = eitherField(new PrefixQuery(new Term(TITLE_FIELD, prefix)),
                    new PrefixQuery(new Term(BODY_FIELD, prefix)));
        }

        public void visit(WildcardSearchTerm term) {
            String pattern = term.getSearchString().toLowerCase();
            fTermQuery = eitherField(new WildcardQuery(new Term(TITLE_FIELD, pattern)),
                    new WildcardQuery(new Term(BODY_FIELD, pattern)));
        }

        public void visit(ExactPhraseSearchTerm term) {
            fTermQuery = textQuery(term.getSearchString());
        }

        public void visit(MandatorySearchTerm term) {
            fTermQuery = textQuery(term.getSearchString());
        }

        public void visit(OrSearchTerm term) throws SearchException {
            BooleanQuery or = new BooleanQuery();
            for (Iterator iter = term.getComponents().iterator(); iter.hasNext();) {
                SearchTerm component = (SearchTerm) iter.next();
                component.accept(this);
                if (fTermQuery != null) {
                    or.add(fTermQuery, component.isNegated() ? BooleanClause.Occur.MUST_NOT : BooleanClause.Occur.SHOULD);
                }
            }
            fTermQuery = or;
        }

        public void visit(SearchExpression expression) throws SearchException {
            for (Iterator iter = expression.getSearchTerms().iterator(); iter.hasNext();) {
                SearchTerm term = (SearchTerm) iter.next();
                fTermQuery = null;
                term.accept(this);
                if (fTermQuery != null) {
                    fQuery.add(fTermQuery, term.isNegated() ? BooleanClause.Occur.MUST_NOT : BooleanClause.Occur.MUST);
                }
            }
        }

        public void visit(ReferencePageSearchTerm term) {
            BooleanQuery page = new BooleanQuery();
            page.add(new TermQuery(new Term(FILENAME_FIELD, term.getFunctionName() + ".html")), BooleanClause.Occur.MUST);
            page.add(new TermQuery(new Term(REFERENCE_PAGE_FIELD, "1")), BooleanClause.Occur.MUST);
            fTermQuery = page;
        }

        /**
         * The text as the indexer's analyzer splits it: one word is a term, several a phrase;
         * null when nothing of it is indexed (a stop word, say).
         */
        private Query textQuery(String text) {
            List<String> words = new ArrayList<String>();
            try {
                TokenStream stream = fAnalyzer.tokenStream(BODY_FIELD, new StringReader(text));
                Token token = new Token();
                while ((token = stream.next(token)) != null) {
                    words.add(token.term());
                }
            } catch (IOException e) {
                // a string reader does not fail
            }
            if (words.isEmpty()) {
                return null;
            }
            if (words.size() == 1) {
                return eitherField(new TermQuery(new Term(TITLE_FIELD, words.get(0))),
                        new TermQuery(new Term(BODY_FIELD, words.get(0))));
            }
            PhraseQuery title = new PhraseQuery();
            PhraseQuery body = new PhraseQuery();
            for (String word : words) {
                title.add(new Term(TITLE_FIELD, word));
                body.add(new Term(BODY_FIELD, word));
            }
            return eitherField(title, body);
        }

        private Query eitherField(Query title, Query body) {
            BooleanQuery either = new BooleanQuery();
            either.add(title, BooleanClause.Occur.SHOULD);
            either.add(body, BooleanClause.Occur.SHOULD);
            return either;
        }
    }
}
