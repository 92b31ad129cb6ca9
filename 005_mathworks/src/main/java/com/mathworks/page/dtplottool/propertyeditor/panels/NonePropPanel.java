/*
 * Shows a label with empty text at the top of a BorderLayout panel, with no property controls and
 * no button panel.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mwswing.MJLabel;

import java.awt.BorderLayout;

public class NonePropPanel extends PropertyPanel {

    protected MJLabel fObjLabel;

    public NonePropPanel() {
        super();
        fObjLabel = new MJLabel("");
        setLayout(new BorderLayout());
        add(fObjLabel, BorderLayout.NORTH);
    }

}
