/*
 * Shows only the shared button panel, pinned top-left: it sits at WEST of an inner BorderLayout
 * panel placed at NORTH.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

public class OtherObjectPropPanel extends PropertyPanel {

    protected MJLabel fObjLabel;

    public OtherObjectPropPanel() {
        super();
        setLayout(new BorderLayout());
        // buttons go in their own panel
        MJPanel buttonPanel = new MJPanel(new BorderLayout());
        add(buttonPanel, BorderLayout.NORTH);
        buttonPanel.add(createButtonPanel(), BorderLayout.WEST);
    }

}
