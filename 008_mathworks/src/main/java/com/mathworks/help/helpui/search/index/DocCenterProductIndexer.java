package com.mathworks.help.helpui.search.index;

import com.mathworks.help.helpui.ContentFormatManager;
import com.mathworks.help.helpui.DocSetItemProperties;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.index.DocSearchIndexDocumentIterator;
import com.mathworks.helpsearch.index.IndexUtils;
import com.mathworks.helpsearch.index.IndexerConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSupportPackage;
import com.mathworks.helpsearch.product.SimpleDocProduct;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Indexes documentation for use in doc center
 */
public class DocCenterProductIndexer extends AbstractIndexer {
    private final File fDerivedCrawlOutput;

    /**
     * Indexes documentation for use in doc center. Specify the docroot that contains the product that needs to be indexed. Specify the help location
     * relative to the doc root to indicate which product to index. Optionally, specify the language of the documentation. The default language is
     * English.
     *
     * Usage:
     *
     * For English: java com.mathworks.help.helpui.search.index.DocCenterProductIndexer docroot=<docroot> helploc=<helploc>
     *
     * For any language: java com.mathworks.help.helpui.search.index.DocCenterProductIndexer docroot=<docroot> helploc=<helploc>
     * [language=<language>]
     *
     * The language argument is not case sensitive. Examples include ENGLISH, JAPANESE, EN, JA, en, ja, en_US, ja_JP, etc. They can be separated by an
     * underscore, e.g., en_US.
     *
     * Examples: Say the doc root is C:\apps\matlab8\help and the documentation for MATLAB is in C:\apps\matlab8\help\techdoc_zip. Then, an example for
     * English usage is:
     *
     * java com.mathworks.help.helpui.search.index.DocCenterProductIndexer docroot=C:\apps\matlab2014\help helploc=techdoc_zip\matlab
     *
     * An example for Japanese searchable content on the same docroot is:
     *
     * java com.mathworks.help.helpui.search.index.DocCenterProductIndexer docroot=C:\apps\matlab2012b\help helploc=techdoc_zip\matlab language=ja
     *
     * @param args
     *            key=value arguments: docroot, helploc and optionally language, webdoc, fullindex and derivedcrawllistoutput.
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        final Map<String, String> inputs = parseInputs(args);
        String docRootStr = inputs.get("docroot");
        String helpLocStr = inputs.get("helploc");
        boolean isWebDoc = resolveBooleanInput(inputs.get("webdoc"));
        File docRoot = docRootStr == null ? null : new File(docRootStr);
        validateRequiredFields(helpLocStr, docRoot);
        // The help location is normalized to a '/'-separated path relative to docRoot before the
        // doc set item is built from it.
        helpLocStr = validateHelpLocation(docRoot, helpLocStr);
        DocSetItemProperties properties = new DocSetItemProperties(docRoot, helpLocStr);
        DocLanguage lang = resolveDocLanguage(inputs.get("language"));
        String tempDerivedCrawlListOutput = inputs.get("derivedcrawllistoutput");
        // Without derivedcrawllistoutput, the crawl list path is the current working directory.
        File derivedCrawlListOutput = Paths.get(".").toFile();
        if (tempDerivedCrawlListOutput != null && !tempDerivedCrawlListOutput.isEmpty()) {
            derivedCrawlListOutput = new File(tempDerivedCrawlListOutput);
        }
        DocSetItem docSetItem = buildDocSetItem(properties, helpLocStr, lang);
        DocCenterProductIndexer productIndexer = new DocCenterProductIndexer(docRoot, docSetItem, isWebDoc, derivedCrawlListOutput);
        productIndexer.setBuildFullIndex(resolveBooleanInput(inputs.get("fullindex")));
        productIndexer.index();
    }

    /**
     * A blank or null name gives the default language. A name is first tried as an enum constant,
     * case-insensitively. If that fails, it is parsed as a locale, and an unparseable locale also
     * falls back to the default.
     */
    public static DocLanguage resolveDocLanguage(String languageName) {
        if (languageName == null || languageName.trim().isEmpty())
            return DocLanguage.getDefault();
        try {
            final DocLanguage language = DocLanguage.valueOf(languageName.toUpperCase(Locale.ENGLISH));
            if (language != null)
                return language;
        } catch (Exception e) {
        }
        final Locale locale = toLocale(languageName);
        return locale != null ? HelpBrowserUtils.getDocLanguageForLocale(locale) : DocLanguage.getDefault();
    }

    /**
     * "true", "t", "1", "yes" and "y" are accepted, trimmed and in any case. Anything else,
     * including null, is false.
     */
    private static boolean resolveBooleanInput(String value) {
        if (value != null) {
            Set<String> trueInputs = new HashSet<String>(Arrays.asList("true", "t", "1", "yes", "y"));
            return trueInputs.contains(value.trim().toLowerCase(Locale.ENGLISH));
        } else {
            return false;
        }
    }

    private static Locale toLocale(String languageName) {
        // "ja_JP" gives Locale("ja", "JP") and "en" gives Locale("en"). Parts after the second are
        // ignored. An input of only underscores splits to an empty array; the resulting exception
        // is caught and null is returned.
        String[] parts = languageName.split("_"); //$NON-NLS-1$
        try {
            final String language = parts[0].toLowerCase(Locale.ENGLISH);
            if (parts.length > 1) {
                final String country = parts[1].toUpperCase(Locale.ENGLISH);
                return new Locale(language, country);
            } else {
                return new Locale(language);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static DocSetItem buildDocSetItem(DocSetItemProperties properties, String helpLocPath, DocLanguage fLocale) {
        SimpleDocumentationSet documentationSet = SimpleDocumentationSetBuilder.create(ContentFormatManager.CURRENT_CONTENT_FORMAT, fLocale).toDocumentationSet();
        RelativeHelpLocation location = new RelativeHelpLocation(helpLocPath);
        String shortName = properties.getShortName();
        String productDisplayName = properties.getDisplayName();
        // A missing or empty display name falls back to the short name.
        if (productDisplayName == null || productDisplayName.isEmpty()) {
            productDisplayName = shortName;
        }
        String baseProductShortName = properties.getBaseProductShortName();
        // An empty base product short name means a standalone product. Otherwise a support package
        // is created and attached to a base product that has no help location and uses its short
        // name as its display name.
        if (baseProductShortName.isEmpty()) {
            return new SimpleDocProduct(documentationSet, shortName, productDisplayName, location);
        } else {
            SimpleDocProduct base = new SimpleDocProduct(documentationSet, baseProductShortName, baseProductShortName, (HelpLocation) null);
            String legalName = properties.getLegalName();
            DocSupportPackage simpleDocAddOn = new DocSupportPackage(documentationSet, shortName, productDisplayName, legalName, location, base);
            base.addDocAddOn(simpleDocAddOn);

            return simpleDocAddOn;
        }
    }

    private static Map<String, String> parseInputs(String[] args) {
        Map<String, String> inputs = new HashMap<String, String>();
        for (String arg : args) {
            // An argument counts only if it splits into exactly two parts. "a=b=c" is dropped. So
            // is "docroot=", because split drops the trailing empty string. Keys lose one leading
            // '-' and are lowercased, and a repeated key keeps its last value.
            String[] parts = arg.split("=");
            if (parts.length == 2) {
                String fieldName = parts[0];
                if (fieldName.startsWith("-"))
                    fieldName = fieldName.substring(1);
                inputs.put(fieldName.toLowerCase(Locale.ENGLISH), parts[1]);
            }
        }
        return inputs;
    }

    private static void validateRequiredFields(String helpLocation, File docRoot) {
        if (helpLocation == null || docRoot == null || !docRoot.exists()) {
            StringBuilder sb = new StringBuilder("Usage:\n");
            sb.append("\tjava com.mathworks.help.helpui.search.index.DocCenterProductIndexer docroot=<docroot> helploc=<helploc> [language=<language>] [webdoc=<boolean>]\n");
            sb.append("\tThe docroot argument must be a valid directory, and the help location must be a relative path to a directory under docroot.\n");
            sb.append("\tThe help location directory should contain a doccenter.properties file.\n");
            sb.append("\tExamples of valid language arguments include ENGLISH, JAPANESE, EN, JA, en, ja, en_US, ja_JP, etc.");
            throw new IllegalArgumentException(sb.toString());
        }
    }

    private static String validateHelpLocation(File docRoot, String helpLoc) {
        if (!docRoot.exists() || !docRoot.isDirectory())
            throw new IllegalArgumentException(docRoot.getAbsolutePath() + " appears to be an invalid doc root");
        File helpDir = new File(helpLoc);
        // The help location is first tried as given, either absolute or relative to the working
        // directory. Only then is it tried under docRoot.
        if (!helpDir.exists() || !helpDir.isDirectory()) {
            helpDir = new File(docRoot, helpLoc);
        }

        if (!helpDir.exists() || !helpDir.isDirectory())
            throw new IllegalArgumentException(helpLoc + " appears to be an invalid help location");

        return getRelativeHelpLoc(docRoot, helpDir);
    }

    private static String getRelativeHelpLoc(File docRoot, File helpDir) {
        StringBuilder sb = new StringBuilder();
        File root = docRoot.toPath().toAbsolutePath().normalize().toFile();
        File f = helpDir.toPath().toAbsolutePath().normalize().toFile();
        // File.equals compares path text, not canonical paths, so both paths are made absolute and
        // normalized first. The walk stops at docRoot only if helpDir lies under it. Otherwise it
        // runs to the filesystem root and keeps every name. For example, docroot C:\help with helpDir
        // C:\help\techdoc_zip\matlab gives "techdoc_zip/matlab".
        while (f != null && !f.equals(root)) {
            if (sb.length() > 0)
                sb.insert(0, '/');
            sb.insert(0, f.getName());
            f = f.getParentFile();
        }
        return sb.toString();
    }

    public DocCenterProductIndexer(File docRoot, DocSetItem docSetItem, boolean webDoc) {
        this(docRoot, docSetItem, webDoc, Paths.get(".").toFile());
    }

    public DocCenterProductIndexer(File docRoot, DocSetItem docSetItem, boolean webDoc, File derivedCrawlOutput) {
        super(docRoot, docSetItem, webDoc);
        this.fDerivedCrawlOutput = derivedCrawlOutput;
    }

    private File getDerivedCrawlOutput() {
        return fDerivedCrawlOutput;
    }

    @Override
    protected Indexer getIndexer(IndexerConfig config) throws IOException {
        return IndexUtils.createDocCenterIndexer(getProduct().getDocSet().getLanguage(), config, true);
    }

    @Override
    protected void afterIteratorCreated(DocSearchIndexDocumentIterator<SearchField> it) {
        it.addObserver(new LoggingIndexObserver(getDerivedCrawlOutput()) );
    }
}
