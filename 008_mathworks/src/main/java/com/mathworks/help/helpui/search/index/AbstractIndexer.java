/*
 * Builds a search index for one documentation product under a doc root. index() makes a
 * ProductConfig, asks the subclass for the Indexer, picks one of two iterator sets by the
 * full-index flag and hands indexer and iterators to a ProductIndexer. A full index runs six
 * iterators (main pages, map files, topic map files, release notes, metadata and highlight-expand
 * data) and then fills spelling data for English documentation only. A reduced index runs just the
 * main page iterator with reference and example builders. Subclasses supply the indexer and hook
 * each main iterator through afterIteratorCreated.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.analysis.MetaDataIndexDocumentIterator;
import com.mathworks.helpsearch.csh.MapFileIndexDocumentIterator;
import com.mathworks.helpsearch.csh.TopicMapFileIndexDocumentIterator;
import com.mathworks.helpsearch.examples.ExampleIndexDocumentBuilder;
import com.mathworks.helpsearch.highlightexpand.HighlightExpandIndexDocumentIterator;
import com.mathworks.helpsearch.index.DocSearchIndexDocumentIterator;
import com.mathworks.helpsearch.index.DocumentationBooster;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexDocumentBuilder;
import com.mathworks.helpsearch.index.IndexDocumentIterator;
import com.mathworks.helpsearch.index.IndexerConfig;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.helpsearch.index.MultiIndexDocumentBuilder;
import com.mathworks.helpsearch.index.ProductIndexer;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.ReferenceIndexDocumentBuilder;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteDocumentIterator;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.LuceneSpellCheckIndexer;
import com.mathworks.search.relevance.Popularity;
import com.mathworks.search.relevance.PopularityFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Abstract indexer that indexes a product
 */
abstract class AbstractIndexer {

    /**
     * Documentation root, used for the config, the popularity data and the map, topic map and
     * release note iterators.
     */
    private final File fDocRoot;
    /**
     * Product being indexed; its doc set language picks the index folder name, the file locator
     * and whether spelling data is built.
     */
    private final DocSetItem fDocSetItem;
    /**
     * Passed to every DocCenterDomAdapter this class creates.
     */
    private final boolean fWebDoc;
    /**
     * Starts false, so a reduced index is built unless setBuildFullIndex(true) is called before
     * index().
     */
    private boolean fFullIndex = false;

    protected AbstractIndexer(File docRoot, DocSetItem docSetItem, boolean webDoc) {
        fDocRoot = docRoot;
        fDocSetItem = docSetItem;
        fWebDoc = webDoc;
    }

    /**
     * The same flag decides both the iterator set and the spell check step, so a reduced index
     * never gets spelling data. An IOException from the subclass indexer, the pipeline or the
     * spell check pass goes to the caller.
     */
    public void index() throws IOException {
        final IndexerConfig config = new ProductConfig(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());

        final Indexer indexer = getIndexer(config);

        IndexDocumentIterator[] iterators;
        if (fFullIndex)
            iterators = getIteratorsForFullIndex(config);
        else
            iterators = getIteratorsForReducedIndex(config);

        final ProductIndexer iPipeline = new ProductIndexer(indexer, iterators);
        iPipeline.index();

        if (fFullIndex)
            populateSpellCheckIndex(config);
    }

    /**
     * The main iterator uses a booster fed by popularity data read from the doc root, and the
     * subclass hooks it before the other iterators are created. One adapter is shared by the main
     * and release note iterators.
     */
    private IndexDocumentIterator[] getIteratorsForFullIndex(final IndexerConfig config) {
        final Popularity popularity = PopularityFactory.createPopularity(fDocRoot);
        final IndexDocumentBuilder builder = new MultiIndexDocumentBuilder(null, new DocumentationBooster(popularity, fDocSetItem), fDocSetItem);
        DocCenterDomAdapter adapter = new DocCenterDomAdapter(fWebDoc);
        DocSearchIndexDocumentIterator mainIterator = new DocSearchIndexDocumentIterator(config, fDocSetItem, adapter, builder);
        afterIteratorCreated(mainIterator);

        IndexDocumentIterator mapFileIterator = new MapFileIndexDocumentIterator(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());
        IndexDocumentIterator topicMapFileIterator = new TopicMapFileIndexDocumentIterator(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());
        ReleaseNoteDocumentIterator releaseNoteDocumentIterator = new ReleaseNoteDocumentIterator(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage(), adapter);
        IndexDocumentIterator metaDataIterator = new MetaDataIndexDocumentIterator();
        IndexDocumentIterator highLightExpandIterator = new HighlightExpandIndexDocumentIterator();
        // Argument order fixes the array slots 0 to 5; the highlight-expand iterator has to stay
        // last because getIndexDocumentIterators asserts it.
        return getIndexDocumentIterators(mainIterator, mapFileIterator, topicMapFileIterator, releaseNoteDocumentIterator, metaDataIterator, highLightExpandIterator);
    }

    /**
     * One main iterator whose builder joins the reference documents and the example documents made
     * for each page.
     */
    private IndexDocumentIterator[] getIteratorsForReducedIndex(final IndexerConfig config) {
        final IndexDocumentBuilder ref = new ReferenceIndexDocumentBuilder(fDocSetItem);
        final IndexDocumentBuilder example = new ExampleIndexDocumentBuilder(true);
        final IndexDocumentBuilder builder = new CompositeIndexDocumentBuilder(ref, example);
        DocCenterDomAdapter adapter = new DocCenterDomAdapter(fWebDoc);
        DocSearchIndexDocumentIterator mainIterator = new DocSearchIndexDocumentIterator(config, fDocSetItem, adapter, builder);
        afterIteratorCreated(mainIterator);

        return new IndexDocumentIterator[] { mainIterator };
    }

    /**
     * Called once per index() run, before any iterator is built, with this product's config.
     */
    protected abstract Indexer getIndexer(IndexerConfig config) throws IOException;
    /**
     * Called for every main iterator right after it is built, so observers are attached before the
     * pipeline starts.
     */
    protected abstract void afterIteratorCreated(DocSearchIndexDocumentIterator<SearchField> it);

    /**
     * Fans one page out to several builders and joins their results in builder order; if the
     * reference builder gives 1 document and the example builder 2, the result holds 3 with the
     * reference one first.
     */
    private class CompositeIndexDocumentBuilder implements IndexDocumentBuilder<SearchField> {

        private final List<IndexDocumentBuilder> fBuilders;

        /**
         * Copies the varargs into a new list, so later changes to the passed array are not seen.
         */
        private CompositeIndexDocumentBuilder(IndexDocumentBuilder... builders) {
            fBuilders = new ArrayList<IndexDocumentBuilder>();
            fBuilders.addAll(Arrays.asList(builders));
        }

        @Override
        public List<IndexDocument<? extends SearchField>> createIndexDocuments(
                DocumentationDocument doc) {
            List<IndexDocument<? extends SearchField>> docs = new ArrayList<IndexDocument<? extends SearchField>>();
            for (IndexDocumentBuilder builder: fBuilders) {
                docs.addAll(builder.createIndexDocuments(doc));
            }
            // The joined list is read-only; a builder that returns an empty list simply adds
            // nothing.
            return Collections.<IndexDocument<? extends SearchField>>unmodifiableList(docs);
        }
    }

    /**
     * Packs exactly six iterators into a fixed array; the type check on the last one runs only
     * when Java assertions are enabled.
     */
    private IndexDocumentIterator[] getIndexDocumentIterators(final IndexDocumentIterator firstIt, final IndexDocumentIterator secondIt, final IndexDocumentIterator thirdIt, final IndexDocumentIterator fourthIt, final IndexDocumentIterator fifthIt, final IndexDocumentIterator sixthIt) {
        final int size = 6;
        final IndexDocumentIterator[] iterators = new IndexDocumentIterator[size];
        iterators[0] = firstIt;
        iterators[1] = secondIt;
        iterators[2] = thirdIt;
        iterators[3] = fourthIt;
        iterators[4] = fifthIt;
        assert(sixthIt instanceof HighlightExpandIndexDocumentIterator);
        iterators[5] = sixthIt;
        return iterators;
    }

    protected File getDocRoot() {
        return fDocRoot;
    }

    protected DocSetItem getProduct() {
        return fDocSetItem;
    }

    /**
     * Languages other than English return without touching the index. For English it fills
     * spelling data from the BODY field of the index in the config's index directory, which
     * index() calls only after the pipeline has run.
     */
    private void populateSpellCheckIndex(IndexerConfig config) throws IOException {
        if (fDocSetItem.getDocSet().getLanguage().equals(DocLanguage.ENGLISH)) {
            File indexDirectory = config.getIndexDirectory();
            LuceneSpellCheckIndexer spellIndexer = new LuceneSpellCheckIndexer(new FileSystemIndexLocation(indexDirectory), DocumentationSearchField.BODY.getFieldName());
            spellIndexer.populateSpellCheckingFieldForIndex();
        }
    }

    /**
     * Config for one product: the help location is resolved against the doc root with a file path
     * builder, and the language picks the index folder and the locale file lookup.
     */
    private static class ProductConfig implements IndexerConfig {

        private final File fDocRoot;
        private final File fHelpLocation;
        private final DocLanguage fLanguage;

        private ProductConfig(final File docRoot, final DocSetItem item, final DocLanguage language) {
            fDocRoot = docRoot;
            fHelpLocation = item.getHelpLocation().buildHelpPath(docRoot, new FileHelpPathBuilder());
            fLanguage = language;
        }

        @Override
        public File getIndexDirectory() {
            // The index lives inside the product's help folder, e.g. help location plus
            // "helpsearch" for English.
            return new File(fHelpLocation, getIndexDirectoryName());
        }

        /**
         * Null and English both give "helpsearch"; any other language appends an underscore and
         * that language's directory name.
         */
        private String getIndexDirectoryName() {
            String name = "helpsearch";
            if (fLanguage != null && fLanguage != DocLanguage.ENGLISH) {
                name = name + "_" + fLanguage.getDirectory();
            }
            return name;
        }

        public File getDocRoot() {
            return fDocRoot;
        }

        /**
         * Null for English or no language, so no locale lookup is done; otherwise a locator for
         * the language's locale.
         */
        public LocalizedFileLocator getFileLocator() {
            if (fLanguage == null || fLanguage == DocLanguage.ENGLISH) {
                return null;
            } else {
                return new LocaleFileLocator(fLanguage.getLocale());
            }
        }
    }

    /**
     * Takes effect only if called before index().
     */
    public void setBuildFullIndex(boolean full) {
        fFullIndex = full;
    }
}
