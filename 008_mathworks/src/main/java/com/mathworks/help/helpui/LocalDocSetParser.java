/*
 * Parses a local documentation set from a directory that holds docset.xml and, optionally,
 * basecodes.properties. The base class is given a base-code map builder read from the properties
 * file. Each product found is built as a SimpleDocProduct. A single SimpleDocumentationSetBuilder,
 * supplied at construction or created by the factories with the current content format, collects
 * the result.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.product.BaseCodeMapBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetParser;
import com.mathworks.helpsearch.product.DocumentationSetBuilder;
import com.mathworks.helpsearch.product.SimpleDocProduct;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.LooseCoupling"})
public class LocalDocSetParser extends DocSetParser<SimpleDocumentationSet> {

    // Read from the doc set directory to build the base-code map passed to the superclass.
    private static final String PROPERTIES_FILE_NAME = "basecodes.properties";
    public static final String DOCSET_FILE_NAME = "docset.xml";
    private final File fDocSetDir;
    private final SimpleDocumentationSetBuilder<SimpleDocumentationSet> fDocumentationSetBuilder;

    public LocalDocSetParser(File docSetDir, SimpleDocumentationSetBuilder<SimpleDocumentationSet> simpleDocumentationSetBuilder) {
        super(getBaseCodeMapBuilder(docSetDir));
        fDocSetDir = docSetDir;
        fDocumentationSetBuilder = simpleDocumentationSetBuilder;
    }


    public static LocalDocSetParser create(String docSetDirPath, DocLanguage language) {
        return create(new File(docSetDirPath), language);
    }

    // Both factories use ContentFormatManager.CURRENT_CONTENT_FORMAT with the given language, so
    // callers only choose the directory and language.
    public static LocalDocSetParser create(File docSetDir, DocLanguage language) {
        return new LocalDocSetParser(docSetDir,
                SimpleDocumentationSetBuilder.create(ContentFormatManager.CURRENT_CONTENT_FORMAT, language));
    }


    private static BaseCodeMapBuilder getBaseCodeMapBuilder(File docSetDir) {
        try {
            // Runs before the fields are set, because it feeds the super constructor; it depends
            // only on the directory argument.
            return new MWBaseCodeMapBuilder(new File(docSetDir, LocalDocSetParser.PROPERTIES_FILE_NAME));
        } catch (IOException badResources) {
            // When the properties file cannot be read, null is handed to the superclass instead of
            // failing construction.
            return null;
        }
    }

    @Override
    public SimpleDocumentationSet getDocSet() {

        SimpleDocumentationSet tempDocSet = (SimpleDocumentationSet) super.getDocSet();

        // If the base parse produced no set, the builder's current contents are returned instead,
        // so this call gives the builder's set rather than null.
        return tempDocSet == null
                ? (SimpleDocumentationSet) fDocumentationSetBuilder.toDocumentationSet()
                : tempDocSet;
    }

    protected File getDocSetConfigFile() {
        return new File(fDocSetDir, DOCSET_FILE_NAME);
    }

    protected DocumentationSetBuilder<SimpleDocumentationSet> getDocSetBuilder(ContentFormat format) {
        // The format argument is ignored; the one builder made at construction serves every
        // format.
        return fDocumentationSetBuilder;
    }

    @Override
    @SuppressWarnings("PMD.UseVarargs")
    protected DocProduct createNewProduct(SimpleDocumentationSet docSet, String productShortName, String productDescription, final String productHelpLocation, String... alternateShortNames) {
        // The product's help location string is wrapped as a relative help location.
        RelativeHelpLocation newProductHelpLocation = new RelativeHelpLocation(productHelpLocation);
        SimpleDocProduct mwt = new SimpleDocProduct(docSet, productShortName, productDescription, newProductHelpLocation);
        // The varargs alternate names are attached as a list; none given adds an empty list.
        mwt.addAlternateShortNames(Arrays.asList(alternateShortNames));
        return mwt;
    }
}
