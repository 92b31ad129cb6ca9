package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

/**
 * Builds an unordered list. Items keep insertion order and are inserted without escaping.
 */
public class HTMLListBuilder {
    private static final String LIST_TAG = "ul";
    private static final String LIST_ITEM_TAG = "li";

    private final StringBuilder fListString = new StringBuilder();

    /**
     * Add a new item to the end of this list
     *  @param value The item to be added to the list.
     */
    public void addItem(String value) {
        fListString.append(HTMLUtils.wrapInTag(value, LIST_ITEM_TAG));
    }

    public String build() {
        // With no items, this yields an empty ul element.
        return HTMLUtils.wrapInTag(fListString.toString(), LIST_TAG);
    }
}
