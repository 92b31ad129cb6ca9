/*
 * Lays out child descriptors as tabs in one tabbed pane. Each tab is titled with the child's own
 * prompt and holds a vertical panel that the child fills with its widgets. The pane is added to
 * the caller's panel with its first tab selected.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.util.ResourceBundle;

import javax.swing.SwingConstants;

public class TabPrefsDescriptor extends MultiPrefsDescriptor
{
    private MJTabbedPane fTab = null;
  
    public TabPrefsDescriptor(String paramName, PrefsDescriptor[] multiDesc)
    {
        super(paramName, multiDesc);
    }

    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        // The parent's addPrefsWidget would add the children to the outer panel, so only the
        // resources are loaded here.
        super.loadResources(rb);

        fTab = new MJTabbedPane(SwingConstants.TOP);
        
        for (int i = 0; i < fMultiDesc.length; i++)
        {
            // The child's prompt is read here, before its own addPrefsWidget runs, so it can title
            // the tab.
            String tabName = fMultiDesc[i].getPrompt(rb);
            MJPanel tabPanel = new MJPanel(new MGridLayout(0,1,4,4,131072));
        
            fMultiDesc[i].addPrefsWidget(tabPanel, rb);
            
            fTab.addTab(tabName, tabPanel);
        }
        
        fTab.setSelectedIndex(0);
        panel.add(fTab);
    }
}
