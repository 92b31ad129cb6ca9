/*
 * Shows an existing settings table and a newly built replacements panel as the two tabs of one
 * tabbed pane, which getComponent hands out as the whole view. The constructor builds both tabs,
 * pads the pane and leaves the settings tab selected. The two select methods switch tabs by
 * component identity, so each child's getComponent must keep returning the same instance that was
 * added here.
 */
package com.mathworks.toolbox.coder.mlfb.widgets;

import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

/**
 * View that contains both settings and replacements. Handles layout and presentation only.
 */
public final class CombinedSettingsPanel {
    
    @NotNull private final AdvancedSettingsTable fSettingsTable;
    @NotNull private final JTabbedPane fTabbedPane;
    @NotNull private final SudReplacementsPanel fReplacementsPanel;

    public CombinedSettingsPanel(@NotNull AdvancedSettingsTable settingsPanel,
                                 @NotNull CoderApp app,
                                 @NotNull ConversionSudModel sudModel) {
        fSettingsTable = settingsPanel;

        // Configure the replacements panel
        fReplacementsPanel = new SudReplacementsPanel(sudModel, app);
        
        // Configure tabbed pane
        fTabbedPane = new MJTabbedPane();
        fTabbedPane.setName("mlfb.settings.tabs");
        
        // Tab order is fixed here: settings at index 0, replacements at index 1.
        fTabbedPane.addTab(CoderResources.getString("f2f.mlfb.replace.tab.settings"),
                fSettingsTable.getComponent());
        fTabbedPane.addTab(CoderResources.getString("f2f.mlfb.replace.tab.replacements"),
                fReplacementsPanel.getComponent());
        
        // Set border so that tabs are inset from other components
        final int border = GuiUtils.scaleForDPI(2);
        // The top inset is zero, so the tab strip sits flush against whatever is above it while
        // the other three sides get the DPI-scaled padding.
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder(0, border, border, border));
        
        // Makes the initial tab explicit rather than relying on the pane's default choice of the
        // first tab added.
        selectSettingsTab();
    }
    
    /**
     * Selects the settings tab.
     */
    public void selectSettingsTab() {
        // Swing's setSelectedComponent throws IllegalArgumentException for a component that is not
        // in the pane, so this works only while getComponent returns the instance given to addTab.
        fTabbedPane.setSelectedComponent(fSettingsTable.getComponent());    
    }

    /**
     * Selects the replacements tab.
     */
    public void selectReplacementsTab() {
        fTabbedPane.setSelectedComponent(fReplacementsPanel.getComponent());
    }
    
    @NotNull
    public Component getComponent() {
        return fTabbedPane;
    }

}
