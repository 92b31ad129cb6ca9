package com.mathworks.bde.components.pagesetup;

/** The text printed at the bottom of each diagram page. */
public class Footer extends Annotation {
    public Footer(String annotation) {
        super(annotation);
    }
}
