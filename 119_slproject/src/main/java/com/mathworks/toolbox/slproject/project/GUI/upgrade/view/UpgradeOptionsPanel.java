package com.mathworks.toolbox.slproject.project.GUI.upgrade.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeFileSelectionWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeOptionWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOption;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOptionGroup;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Contains the {@link Check} options available before a project upgrade takes places.  
 * The enabled {@link Check} instances or to-be-ignored {@link File} files are taken into account
 * by the {@link UpgradeManager} used by this instance. 
 */
public class UpgradeOptionsPanel implements ComponentBuilder, Disposable{
    
 
    private final JTabbedPane fPane;
    
    private final UpgradeOptionWidget fOptionWidget;
    
    private final UpgradeFileSelectionWidget fFileSelectionWidget;
    
    /**
     * The only constructor for {@link UpgradeOptionsPanel}.
     * 
     * @param manager An {@link UpgradeManager} whose selections are going to be modified
     *                by this panel.
     * @param optionGroups A non-<code>null</code> {@link Collection} of {@link CheckBoxOptionGroup}, which
     *                     are basically the groups of {@link Check} instances that are used by
     *                     the <code>manager</code> parameter.
     * 
     */
    public UpgradeOptionsPanel(final UpgradeManager manager, final ProjectManagementSet projectSet, final Collection<CheckBoxOptionGroup> optionGroups) {
        fOptionWidget = new UpgradeOptionWidget(optionGroups);
        fFileSelectionWidget = new UpgradeFileSelectionWidget(manager, projectSet);
         
        fPane = new MJTabbedPane();
        fPane.setName("upgrade.widget.options.tabs");
        
        // The index must match the order in which tabs are added, because setTabComponentAt
        // addresses the tab by position. File selection is tab 0 and checks are tab 1.
        addTabTo(fPane, fFileSelectionWidget.getComponent(), "project.upgrade.options.fileSelection.title", 0);
        addTabTo(fPane, fOptionWidget.getComponent(), "project.upgrade.options.checkFor", 1);
    }
    
    @Override
    public JComponent getComponent() {
        return fPane;
    }
    
    @Override
    public void dispose() {
        fOptionWidget.dispose();
    }
    
    public Collection<File> getSelectedFiles() {
        return fFileSelectionWidget.getSelectedFiles();
    }
    
    /**
     * True when the selected files do not include their full hierarchy. The options dialog uses
     * this to decide whether to ask about adding it.
     */
    public boolean fullHierarchyNotSelected() {
        return fFileSelectionWidget.isFullHierarchyNotIncluded();
    }
    
    public Collection<File> getFullHierarchyOfSelection(){
        return fFileSelectionWidget.getFullHierarchyOfSelection();
    }
   
    public Collection<CheckBoxOption<?>> getSelectedOptions() {
        return fOptionWidget.getSelectedChecks();
    }
    
    private static void addTabTo(final JTabbedPane tabPane, final JComponent component, final String titleKey, final int index) {
        // The tab is added with an empty title. The label set as its tab component below supplies
        // the visible title.
        tabPane.addTab("", component);
        final JLabel label = new MJLabel(UpgradeWidgetUtils.getUpgradeResource(titleKey));
        // The component name is the localized title, so it differs between languages.
        label.setName(UpgradeWidgetUtils.getUpgradeResource(titleKey));
        label.setBackground(tabPane.getBackground());
        // A copy is taken so the label never shares or alters the TAB_DIMENSION instance.
        label.setPreferredSize(new Dimension(UpgradeWidgetUtils.TAB_DIMENSION));
        
        tabPane.setTabComponentAt(index, label);
    }

}
