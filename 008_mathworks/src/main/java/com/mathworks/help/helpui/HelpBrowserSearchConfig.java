/*
 * Builds, once per documentation set and language, the lists of search-index directories that the
 * Help browser searches, grouped by ProductSearchSourceType. It also records the custom toolboxes
 * and add-ons whose index folder could not be found. The static create method does all the work.
 * It resolves each product's help directory under the doc root, then resolves each custom toolbox
 * and add-on directory through a DocSetItemVisitor, and looks for a language-specific index folder
 * inside each one. Found folders go into per-type lists, which are read back, unmodifiable,
 * through the InProductSearchConfig getters. After create returns, nothing adds to the instance
 * again.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.helpsearch.product.DocSetItemVisitor;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Used to configure search and synonym configuration for the Help browser.
 * Implements the SearchConfig interface.
 */
public class HelpBrowserSearchConfig implements InProductSearchConfig {
    private static final String[] MAIN_SEARCH_INDEX_NAMES = { "helpsearch" };
    private static final String PRODUCT_SEARCH_INDEX_NAME = "helpsearch";
    private static final String ADDON_INDEX_NAME = "helpsearch";
    /**
     * Folder name looked up inside a custom toolbox's help directory, as chosen by
     * getIndexDirName; products and add-ons use the other names.
     */
    public static final String CUSTOM_TOOLBOX_INDEX_NAME = "helpsearch-v3";


    /**
     * The constructor fills this with an empty list for every source type, so get never returns
     * null for any enum constant.
     */
    private final Map<ProductSearchSourceType,Collection<File>> fAllSearchIndexes
        = new EnumMap<ProductSearchSourceType,Collection<File>>(ProductSearchSourceType.class);
    /**
     * Keyed by item type; holds items that had a help directory but no index folder inside it.
     * Products are never added here.
     */
    private final Map<DocSetItemType, Collection<DocSetItem>> fCustomToolboxesMissingIndexes;

    private final File fDocRoot;

    /**
     * Private: instances come only from create, which fills the lists.
     */
    private HelpBrowserSearchConfig(File docRoot) {
        for (ProductSearchSourceType sourceType : ProductSearchSourceType.values()) {
            fAllSearchIndexes.put(sourceType, new ArrayList<File>());
        }
        fCustomToolboxesMissingIndexes = new EnumMap<DocSetItemType, Collection<DocSetItem>>(DocSetItemType.class);
        for (DocSetItemType docSetItemType : DocSetItemType.values()) {
            fCustomToolboxesMissingIndexes.put(docSetItemType, new ArrayList<DocSetItem>());
        }
        fDocRoot = docRoot;
    }

    @Override
    public Collection<File> getIndexDirectories() {
        // Reports only MATH_WORKS indexes, which hold products and add-ons; custom toolbox indexes
        // need the overload with CUSTOM_DOC.
        return getIndexDirectories(ProductSearchSourceType.MATH_WORKS);
    }

    /**
     * Every item type has a key, possibly with an empty list, because the constructor prefilled
     * them all.
     */
    public Map<DocSetItemType, Collection<DocSetItem>> getDocSetItemsMissingIndexes() {
        return Collections.unmodifiableMap(fCustomToolboxesMissingIndexes);
    }

    @Override
    public File getPrimarySynonymDirectory() {
        // The doc root doubles as the synonym directory; no separate lookup is made.
        return fDocRoot;
    }

    private void addIndexDirectory(ProductSearchSourceType type, File dir) {
        fAllSearchIndexes.get(type).add(dir);
    }

    private void addMissingIndex(DocSetItem item) {
        fCustomToolboxesMissingIndexes.get(item.getDocSetItemType()).add(item);

    }

    public static HelpBrowserSearchConfig create(File docRoot, DocumentationSet set, DocLanguage language) {
        HelpBrowserSearchConfig instance = new HelpBrowserSearchConfig(docRoot);

        // Each product is looked up under its help location resolved against docRoot; a product
        // without an index folder is skipped and not recorded as missing.
        for (DocProduct product : set.getAllProducts()) {
            File helpDir = product.getHelpLocation().buildHelpPath(docRoot, new FileHelpPathBuilder());
            File dir = findLocalIndex(helpDir, DocSetItemType.PRODUCT, language);
            if (dir != null) {
                instance.addIndexDirectory(ProductSearchSourceType.MATH_WORKS, dir);
            }
        }

        // Toolboxes and add-ons come from a HashMap, so their directories are appended in hash
        // order rather than document-set order, and equal items appear only once.
        for (Map.Entry<DocSetItem, File> entry : getNonProductFullHelpDirs(docRoot, set).entrySet()) {
            DocSetItem item = entry.getKey();
            File helpDir = entry.getValue();
            File dir = findLocalIndex(helpDir, item.getDocSetItemType(), language);
            if (dir != null) {
                // Custom toolboxes go to CUSTOM_DOC; every other item type goes to MATH_WORKS.
                instance.addIndexDirectory(getProductSearchSourceType(item.getDocSetItemType()), dir);
            } else if (item.getDocSetItemType() != DocSetItemType.PRODUCT) {
                instance.addMissingIndex(item);
            }
        }
        return instance;
    }

    private static ProductSearchSourceType getProductSearchSourceType(DocSetItemType docSetItemType) {
        return (docSetItemType == DocSetItemType.CUSTOM_TOOLBOX)
            ? ProductSearchSourceType.CUSTOM_DOC : ProductSearchSourceType.MATH_WORKS;
    }

    /**
     * Items for which the visitor returns null are left out of the map. This covers every product
     * and any add-on that is not an InProductDocAddOn.
     */
    private static Map<DocSetItem, File> getNonProductFullHelpDirs(File docRoot, DocumentationSet set) {
        final Map<DocSetItem, File> dirs = new HashMap<DocSetItem, File>();
        final SearchIndexDirectoryVisitor visitor = new SearchIndexDirectoryVisitor(docRoot);
        for (DocSetItem item : getNonProductDocSetItems(set)) {
            final File dir = item.accept(visitor);
            if (dir != null) {
                dirs.put(item, dir);
            }
        }
        return dirs;
    }

    @Override
    public Collection<File> getIndexDirectories(ProductSearchSourceType productSearchSourceType) {
        // A read-only view of the live list built by create.
        return Collections.unmodifiableCollection(fAllSearchIndexes.get(productSearchSourceType));
    }

    @Override
    public Set<ProductSearchSourceType> getProductSearchSourceTypes() {
        // A type is included only if at least one index directory was found for it; when none were
        // found, the set is empty.
        final Set<ProductSearchSourceType> searchSourceTypes = EnumSet.noneOf(ProductSearchSourceType.class);
        for (ProductSearchSourceType sourceType : ProductSearchSourceType.values()) {
            if (! getIndexDirectories(sourceType).isEmpty()) {
                searchSourceTypes.add(sourceType);
            }
        }
        return Collections.unmodifiableSet(searchSourceTypes);
    }

    /**
     * Maps each item kind to the folder in which its index is sought: none for products, the
     * add-on's own local index folder for in-product add-ons, and the help path under the doc root
     * for custom toolboxes.
     */
    private static class SearchIndexDirectoryVisitor implements DocSetItemVisitor<File> {

        private final File iDocRoot;

        private SearchIndexDirectoryVisitor(File docRoot) {
            this.iDocRoot = docRoot;
        }

        @Override
        public File visitDocProduct(DocProduct docProduct) {
            return null;
        }

        @Override
        public File visitDocAddOn(DocAddOn addOn) {
            if (addOn instanceof InProductDocAddOn) {
                return ((InProductDocAddOn) addOn).getLocalSearchIndexDir();
            } else {
                return null;
            }
        }

        @Override
        public File visitDocCustomToolbox(DocCustomToolbox docCustomToolbox) {
            final HelpLocation helpLocation = docCustomToolbox.getHelpLocation();
            // A toolbox without a help location yields null and is dropped by
            // getNonProductFullHelpDirs.
            if (helpLocation != null) {
                return helpLocation.buildHelpPath(iDocRoot, new FileHelpPathBuilder());
            } else {
                return null;
            }
        }
    }

    /**
     * Custom toolboxes come first, then the add-ons of each product in product order; null or
     * empty lists add nothing.
     */
    private static Collection<DocSetItem> getNonProductDocSetItems(DocumentationSet docSet) {
        Collection<DocSetItem> docSetItems = new ArrayList<DocSetItem>();
        final List<DocCustomToolbox> toolboxes = docSet.getAllCustomToolboxes();

        if (toolboxes != null && !toolboxes.isEmpty()) {
            docSetItems.addAll(toolboxes);
        }
        docSetItems.addAll(getDocAddOns(docSet));
        return docSetItems;
    }

    private static Collection<DocAddOn> getDocAddOns(DocumentationSet docSet) {
        Collection<DocAddOn> docAddOns = new ArrayList<DocAddOn>();
        for (DocProduct docProduct : docSet.getAllProducts()) {
            Collection<DocAddOn> productAddOns = docProduct.getDocAddOns();
            if (productAddOns != null && !productAddOns.isEmpty()) {
                docAddOns.addAll(productAddOns);
            }
        }
        return docAddOns;
    }

    private static File findMainIndex(File baseDir, DocLanguage language) {
        for (String name : MAIN_SEARCH_INDEX_NAMES) {
            File indexDir = getIndexDir(baseDir, name, language);
            if (indexDir != null && indexDir.exists() && indexDir.isDirectory()) {
                return indexDir;
            }
        }
        return null;
    }

    /**
     * Returns null when baseDir is missing or no candidate folder exists.
     */
    private static File findLocalIndex(File baseDir, DocSetItemType docSetItemType, DocLanguage language) {
        String name = getIndexDirName(docSetItemType);
        return getIndexDir(baseDir, name, language);
    }

    /**
     * Products, and any type not listed, fall through to the product index name.
     */
    private static String getIndexDirName(DocSetItemType docSetItemType) {
        switch (docSetItemType) {
            case CUSTOM_TOOLBOX:
                return CUSTOM_TOOLBOX_INDEX_NAME;
            case ADD_ON:
                return ADDON_INDEX_NAME;
            case PRODUCT:
            default:
                return PRODUCT_SEARCH_INDEX_NAME;
        }
    }

    private static File getIndexDir(File baseDir, String indexName, DocLanguage language) {
        // A null, missing or non-directory baseDir yields null before any candidate is built.
        if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory()) {
            return null;
        } else {
            File indexDir = getCandidateIndexDir(baseDir, indexName, language);
            // Only existence is checked for the candidate, not whether it is a directory.
            if (indexDir.exists()) {
                return indexDir;
            } else {
                return null;
            }
        }
    }

    private static File getCandidateIndexDir(File baseDir, String indexName, DocLanguage language) {
        // English always uses the plain index name, with no locale suffix.
        if (language == DocLanguage.ENGLISH) {
            return new File(baseDir, indexName);
        }
        Locale locale = language.getLocale();
        // Example: index name helpsearch with a locale of language ja and country JP gives
        // helpsearch_ja_JP; with an empty country it gives helpsearch_ja_.
        String languageLocalizedIndexName = indexName + "_" + locale.getLanguage() + "_" +  locale.getCountry();
        File languageLocalizedIndexDir = new File(baseDir, languageLocalizedIndexName);
        if (languageLocalizedIndexDir.exists() && languageLocalizedIndexDir.isDirectory()) {
            return languageLocalizedIndexDir;
        }
        // When the localized folder is absent, the plain name is used, so a non-English language
        // can still find the unsuffixed index.
        return new File(baseDir, indexName);
    }
}
