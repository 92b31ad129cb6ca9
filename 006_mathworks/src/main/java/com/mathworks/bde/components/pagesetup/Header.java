package com.mathworks.bde.components.pagesetup;

/** The text printed at the top of each diagram page. */
public class Header extends Annotation {
    public Header(String annotation) {
        super(annotation);
    }
}
