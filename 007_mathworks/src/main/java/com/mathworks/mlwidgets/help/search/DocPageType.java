package com.mathworks.mlwidgets.help.search;

public enum DocPageType {

    /**
     * NOT_REFERENCE_PAGE
     *
     * The page does not describe a particular doc entity
     */
    NOT_REFERENCE_PAGE("0"),
    /**
     * REFERENCE_PAGE_TYPE_UNKNOWN
     *
     * The page describes a particular doc entity, though the entity type
     * is not known
     */
    REFERENCE_PAGE_TYPE_UNKNOWN("1"),
    /**
     * REFERENCE_PAGE_TYPE_KNOWN
     *
     * The page describes a particular doc entity, and the entity type is
     * known
     */
    REFERENCE_PAGE_TYPE_KNOWN("2"),
    ;

    private String fIndexString;

    DocPageType(String indexString) {
        fIndexString = indexString;
    }
    /**
     * Index strings are "0" to "2" and grow with how much is known about the described entity.
     */
    public String getIndexString() {
        return fIndexString;
    }
}
