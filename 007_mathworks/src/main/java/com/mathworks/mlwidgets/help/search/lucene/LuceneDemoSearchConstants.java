/*
 * Shared names: the index directory, plus the metadata keys for product name and type.
 */
package com.mathworks.mlwidgets.help.search.lucene;

interface LuceneDemoSearchConstants {

    static final String INDEX_DIRECTORY = "demosearch";

    static final String PRODUCT_METADATA = "productname";

    static final String PRODUCT_TYPE_METADATA = "producttype";

}
