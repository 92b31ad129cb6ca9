/*
 * Shows one empty label pinned to the top of a border layout, with no property controls or
 * buttons.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mwswing.MJLabel;

import java.awt.BorderLayout;

public class NonePropPanel extends PropertyPanel
{
    protected MJLabel fObjLabel;
	
    public NonePropPanel()
    {
        fObjLabel = new MJLabel("");
        setLayout(new BorderLayout());
        add(fObjLabel, BorderLayout.NORTH);
    }
}
