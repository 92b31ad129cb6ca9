/*
 * Shows only the panel returned by createButtonPanel, at the top-left: it sits on the west side of
 * an inner panel that fills the north of this one.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

public class OtherObjectPropPanel extends PropertyPanel
{
    protected MJLabel fObjLabel;
	
    public OtherObjectPropPanel()
    {
        setLayout(new BorderLayout());
            
        MJPanel otherGrid = new MJPanel(new BorderLayout());
        add(otherGrid, BorderLayout.NORTH);
        otherGrid.add(createButtonPanel(), BorderLayout.WEST);
    }
}
