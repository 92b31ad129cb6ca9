package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.util.ResourceBundle;

/**
 * Describes a collection of several parameters edit box grouped as a tabbed panel.
 *
 */

public class TabPrefsDescriptor extends MultiPrefsDescriptor {
    private MJTabbedPane fTab = null;
    
    /**
     * Create a TabPrefsDescriptor collection
     * @param name     Parameter name for building the resource strings
     * @param panels    PrefsDescriptor describing each of the panels
     */
    public TabPrefsDescriptor(String name, PrefsDescriptor panels[]){
        super(name,panels);
    }
    
    /**
     * Add the prefs widgets to the tabbed panel
     */
    public void addPrefsWidget(MJPanel panel,ResourceBundle res){
        /* do the base work */
        super.addPrefsWidget(panel,res);
        
        /* create the tabbed panel */
        fTab = new MJTabbedPane(MJTabbedPane.TOP);
        // The component name is derived from the parameter; name "Foo" gives "Foo_TabbedPane".
        fTab.setName(fParamName + "_TabbedPane");
        for ( int i = 0; i < fMultiDesc.length; i++){
            /* create each tab panel, and add the panel's components to it */
            MJPanel tabPanel = new MJPanel(new MGridLayout(0,1,5,5,131072));
            // Each child must add its widgets before getPrompt is read for the tab title, because
            // addPrefsWidget is what loads the prompt.
            fMultiDesc[i].addPrefsWidget(tabPanel,res);
            fTab.addTab(fMultiDesc[i].getPrompt(), tabPanel);
        }
        // Requires at least one child, since selecting index 0 of an empty tabbed pane throws.
        fTab.setSelectedIndex(0);
        
        panel.add(fTab);
    }
    
}
