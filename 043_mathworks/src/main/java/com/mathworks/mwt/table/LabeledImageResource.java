package com.mathworks.mwt.table;

import com.mathworks.mwt.MWImageResource;

/** A table cell value: an image resource shown with a text label beside it. */
public class LabeledImageResource extends MWImageResource {
    private String fLabel;

    public LabeledImageResource(String resName, String label) {
        super(resName);
        fLabel = label;
    }

    public LabeledImageResource(String resName, Object owner, String label) {
        super(resName, owner);
        fLabel = label;
    }

    public LabeledImageResource(java.awt.Image image, String label) {
        super(image);
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String label) {
        fLabel = label;
    }

    public String toString() {
        return fLabel;
    }
}
