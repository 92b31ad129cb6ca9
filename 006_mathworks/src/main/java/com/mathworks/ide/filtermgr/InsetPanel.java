/*
 * A panel whose getInsets returns the fixed Insets given at construction, with zero on every side
 * for the no-argument form.
 */
package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWPanel;

import java.awt.Insets;

/**
 * Panel that reports fixed insets.
 *
 */
class InsetPanel extends MWPanel {
    private Insets fInsets;

InsetPanel( Insets aInsets ) {
    super();
    fInsets = aInsets;
}


InsetPanel( int aTop, int aLeft, int aBottom, int aRight) {
    this( new Insets(aTop, aLeft, aBottom, aRight) );
}

InsetPanel( ) {
    this( 0, 0, 0, 0 );
}


    /**
     * Returns the stored object itself, not a copy, so changing it changes this panel's insets.
     */
    public Insets getInsets() {
        return fInsets;
    }
}
