package com.mathworks.mlwidgets.help;

/**
 * One demo as a product's demos.xml describes it: its label and product, how it runs (callback,
 * type, source), the page that shows it (file name), its text description and the demos.xml it
 * comes from.
 */
public class DemoInfoItem {
    private final String fLabel;
    private final String fProduct;
    private final String fCallback;
    private final String fFilename;
    private final String fTextDescription;
    private final String fXmlFilename;
    private final String fType;
    private final String fSource;

    public DemoInfoItem(String label, String product, String callback, String filename,
                        String textDescription, String xmlFilename, String type, String source) {
        fLabel = label;
        fProduct = product;
        fCallback = callback;
        fFilename = filename;
        fTextDescription = textDescription;
        fXmlFilename = xmlFilename;
        fType = type;
        fSource = source;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getProduct() {
        return fProduct;
    }

    public String getCallback() {
        return fCallback;
    }

    public String getFilename() {
        return fFilename;
    }

    public String getTextDescription() {
        return fTextDescription;
    }

    public String getXmlFilename() {
        return fXmlFilename;
    }

    public String getType() {
        return fType;
    }

    public String getSource() {
        return fSource;
    }
}
