/*
 * Searcher over one Lucene directory that also keeps an XML file name and reads the product name
 * and type from the index metadata.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.store.Directory;

public class DemoIndexSearcher extends MWIndexSearcher {

    private String fXmlFilename;

    DemoIndexSearcher(Directory directory, String xmlFilename) throws IOException {
        super(directory);
        fXmlFilename = xmlFilename;
    }

    String getXmlFilename() {
        return fXmlFilename;
    }

    /**
     * Both getters read metadata entries through the superclass, keyed by the shared constants.
     */
    String getProductName() {
        return getMetaData(LuceneDemoSearchConstants.PRODUCT_METADATA);
    }

    String getProductType() {
        return getMetaData(LuceneDemoSearchConstants.PRODUCT_TYPE_METADATA);
    }
}
