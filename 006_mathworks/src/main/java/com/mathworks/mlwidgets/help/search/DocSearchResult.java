package com.mathworks.mlwidgets.help.search;

/**
 * One page found by the documentation search: its title and section as the index stores them,
 * the name of its product and its path below that product's documentation folder.
 */
public class DocSearchResult implements SearchResult {
    private final String fTitle;
    private final String fSection;
    private final String fProduct;
    private final String fRelativePath;

    DocSearchResult(String title, String section, String product, String relativePath) {
        fTitle = title;
        fSection = section;
        fProduct = product;
        fRelativePath = relativePath;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getSection() {
        return fSection;
    }

    public String getProduct() {
        return fProduct;
    }

    public String getRelativePath() {
        return fRelativePath;
    }
}
