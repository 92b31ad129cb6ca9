/*
 * Hosts the inspector panel inside the desktop as a single-instance, dockable client that has its
 * own empty menu bar and a BorderLayout.
 */
package com.mathworks.mde.inspector;

import com.mathworks.mwswing.desk.DTClientBase;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;

final class InspectorClient extends DTClientBase 
{
    
    public InspectorClient()
    {
        super();
        
        setMenuBar(new JMenuBar());
        
        setDontMergeMenu(false);
        
        //
        // There is only one instance of InspectorClient possible
        //
        setMultipleInstances(false);
        
        this.setLayout(new BorderLayout());
        
        setDockable(true);
        setOnTopWhenUndocked(true);
    }

    
    /**
     * Gives Inspector access to the inherited setTitle, so it can label the client with the
     * current selection.
     */
    public void setWindowTitle(final String title)
    {
        super.setTitle(title);
    }
}
