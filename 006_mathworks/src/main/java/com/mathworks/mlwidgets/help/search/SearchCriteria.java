package com.mathworks.mlwidgets.help.search;

/**
 * What a help search asks for: the search string as typed, the expression built from it, and the
 * short names of the products to search (null for every product).
 */
public class SearchCriteria {
    private String fSearchString;
    private SearchExpression fExpression;
    private String[] fProducts;

    public String getSearchString() {
        return fSearchString;
    }

    public void setSearchString(String searchString) {
        fSearchString = searchString;
    }

    public SearchExpression getExpression() {
        return fExpression;
    }

    void setExpression(SearchExpression expression) {
        fExpression = expression;
    }

    public String[] getProducts() {
        return fProducts;
    }

    public void setProducts(String[] products) {
        fProducts = products;
    }
}
