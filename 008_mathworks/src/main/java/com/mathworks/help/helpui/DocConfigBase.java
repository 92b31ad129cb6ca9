/*
 * Holds the state shared by doc configurations: the doc set and content directories, a
 * documentation set parsed from the doc set directory at construction, and a search config built
 * on demand. The builder used for parsing is kept so subclasses can later add add-ons and custom
 * toolboxes through addDocSetItems. The search config is built on first request and cached, and
 * invalidateSearchConfig clears it so the next request rebuilds it.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;

import java.io.File;

public class DocConfigBase {

    private final File fDocSetDir;
    private final File fDocContentDir;
    private final SimpleDocumentationSetBuilder<SimpleDocumentationSet> fDocumentationSetBuilder;
    private final DocumentationSet fDocumentationSet;
    private InProductSearchConfig fSearchConfig;

    public DocConfigBase(File docSetDir, File docContentDir,
            DocLanguage language) {
        fDocSetDir = docSetDir;
        fDocContentDir = docContentDir;

        // The builder is fixed to the current content format and the given language before it is
        // handed to the JSON parser.
        fDocumentationSetBuilder =
            SimpleDocumentationSetBuilder.create(ContentFormatManager.CURRENT_CONTENT_FORMAT, language);
        fDocumentationSet = parseDocSet(fDocSetDir, fDocumentationSetBuilder);
    }

    private static DocumentationSet parseDocSet(File docSetDir,
        SimpleDocumentationSetBuilder<SimpleDocumentationSet> builder) {
        JsonDocSetParser jsonParser = new JsonDocSetParser(docSetDir, builder);
        return jsonParser.getDocSet();
    }

    protected final void addDocAddOns(Iterable<InProductDocAddOn> docAddOns) {
        addDocSetItems(docAddOns);
    }

    protected void addDocCustomToolboxes(Iterable<DocCustomToolbox> docCustomToolboxes) {
        addDocSetItems(docCustomToolboxes);
    }

    /**
     * Convenience base type agnostic wrapper for adding docset items.
     */
    protected final <U extends DocSetItem> void addDocSetItems(Iterable<U> docItems) {
        // A failure on one item is caught, so the remaining items are still added. With assertions
        // enabled, the assert throws an AssertionError naming the item, or giving an empty name
        // when the item is null or unnamed.
        for (DocSetItem docItem : docItems) {
            try {
                fDocumentationSetBuilder.addDocSetItem(docItem);
            } catch (Throwable t) {
                String docItemName = "";
                if (docItem != null && docItem.getShortName() != null) {
                    docItemName = docItem.getShortName();
                }
                assert false : "Unable to add doc set item " + docItemName;
            }
        }
    }

    /**
     * Synchronized with invalidateSearchConfig so a rebuild cannot interleave with clearing the
     * cache.
     */
    protected synchronized InProductSearchConfig getSearchConfig() {
        if (null == fSearchConfig) {
            fSearchConfig = buildSearchConfig();
        }
        return fSearchConfig;
    }

    protected synchronized void invalidateSearchConfig() {
        fSearchConfig = null;
    }

    /**
     * Subclasses may override this function in order to provide a specialized search
     * configuration.
     */
    protected InProductSearchConfig buildSearchConfig() {
        // The language comes from getDocumentationSet(), not from the language passed to the
        // constructor.
        DocLanguage docLang = this.getDocumentationSet().getLanguage();
        return HelpBrowserSearchConfig.create(fDocSetDir, fDocumentationSet, docLang);
    }

    public DocumentationSet getDocumentationSet() {
        return fDocumentationSet;
    }

    public File getDocSetDir() {return fDocSetDir;}

    public File getDocContentDir() {return fDocContentDir;}
}
