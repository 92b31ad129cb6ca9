/*
 * Shows the sub-targets registered for the project's current target as a single-selection list
 * sorted by name, and exposes the selected target's key as this parameter widget's String value.
 * The constructor fills the model through populateTargetList, which selects the first entry, then
 * wraps the list in the scroll pane that getComponent returns. A selection listener restores a
 * selection whenever one is cleared and otherwise notifies change listeners, so once the list has
 * entries one of them stays selected. setData selects a target by key and fires listeners, and
 * getData reads the key back from the current selection.
 */
package com.mathworks.toolbox.compiler.widgets;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.project.impl.settingsui.DetailedToolTip;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilderFactory;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TargetListWidget extends AbstractParamWidget<String> {
    
    /**
     * The list's model is always a SortedTargetListModel holding Target elements;
     * populateTargetList, updateTargetList and getData cast to those types.
     */
    private TSList fTargetList;
    private TSScrollPane fPane;
  
    public TargetListWidget(Param paramDef, Project project) {
        fTargetList = new TSList(new SortedTargetListModel());
        fTargetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTargetList.setName(paramDef.getKey() + ".list");
        fTargetList.setToolTipText(CompilerResourceUtils.getString("details.targettype"));
        fTargetList.setCellRenderer(new TargetRenderer());
        
        createTargetList(project.getConfiguration());
        
        fPane = new TSScrollPane(fTargetList);
        
        int spacing = ResolutionUtils.scaleSize(2);
        fPane.setBorder(BorderFactory.createEmptyBorder(spacing, 0, spacing, 0));
        // The width is padded by a tenth, so a 200-pixel list gives a 220-pixel pane, while the
        // height matches the list. It is measured after createTargetList, so it reflects the
        // loaded entries.
        fPane.setPreferredSize(new Dimension((int)(fTargetList.getPreferredSize().width * 1.1), fTargetList.getPreferredSize().height));
        
        // Keep the selection from going away
        fTargetList.addListSelectionListener(new ListSelectionListener() {
            // Runs on the event dispatch thread because it changes the selection. If a change
            // leaves nothing selected, it reselects the lowest changed row from the event. That
            // raises another event, which takes the else branch and fires listeners, so the
            // clearing event itself notifies no one.
            public void valueChanged(final ListSelectionEvent e) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (fTargetList.getSelectedIndex() == -1) {
                            fTargetList.setSelectedIndex(e.getFirstIndex());
                        } else {
                            fireListeners();
                        }
                        
                        // Ensure that the selected index is visible in the list pane.
                        fTargetList.ensureIndexIsVisible(fTargetList.getSelectedIndex());
                    }
                });
            }
        });

        DetailedToolTip.install(fPane, project.getConfiguration(), paramDef);

    }
    
    public TSList getTargetList() {
        return fTargetList;
    }
    
    public void setEnabled(boolean flag) {
    }
    
    @Override
    public void setData(String key) {
        // Listeners are fired directly after the lookup, so they are told even when the key is
        // unknown and the selection does not move.
        updateTargetList(key);
        fireListeners();
    }

    /**
     * A null key selects the first row. Otherwise rows are scanned in order and the first whose
     * Target key equals the given key is selected. An unknown key leaves the current selection
     * unchanged.
     */
    public void updateTargetList(String key) {
        if (key == null) {
            fTargetList.setSelectedIndex(0);
        } else {
            for (int index = 0; index < fTargetList.getModel().getSize(); index++) {
                final Target target = (Target)fTargetList.getModel().getElementAt(index);
                if (target.getKey().equals(key)) {
                    fTargetList.setSelectedIndex(index);
                    return;
                }
            }
        }
    }

    @Override
    public String getData() {
        // Expects a selected item; with an empty list getSelectedValue gives null. Once entries
        // exist, populateTargetList and the selection listener keep one of them selected.
        final Target target = (Target)fTargetList.getSelectedValue();
        return target.getKey();
    }

    @Override
    public Component getComponent() {
        return fPane;
    }    
    
    @Override
    public void addChangeListener(ChangeListener listener) {
        super.addChangeListener(listener);
        // After registering, the new listener is called at once with this widget as the source, so
        // it can read the current value without waiting for a change.
        listener.stateChanged(new ChangeEvent(TargetListWidget.this));
    }
    
    public void populateTargetList(List<Target> targets) {
        // A null or empty list returns early and leaves the contents and selection unchanged.
        if (targets == null || targets.isEmpty()) {            
            return;
        }    
        
        for (final Target target : targets) { 
            // Targets the model already contains, compared with equals, are skipped, so repeated
            // calls don't add duplicates.
            if (!((SortedTargetListModel)fTargetList.getModel()).contains(target)) {
                ((SortedTargetListModel)fTargetList.getModel()).add(target);
            }
        }
        // Index 0 is the first target in sorted order, not necessarily the first one passed in.
        fTargetList.setSelectedIndex(0);
    }

    private void createTargetList(Configuration configuration) {
        // Loads the sub-targets registered under the key of the configuration's current target.
        populateTargetList(DeploytoolClientBuilderFactory.getRegisteredSubTargets(configuration.getTarget().getKey()));
    }

    /**
     * Shows each Target by its name, with its icon placed before the text. When resolution scaling
     * is on, the icon is scaled for the screen's DPI. Selection colors come from the default
     * renderer.
     */
    protected static class TargetRenderer extends DefaultListCellRenderer {
        TargetRenderer() {
            setHorizontalTextPosition(JLabel.TRAILING);
            setIconTextGap(4);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }
        
        @Override
        public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            assert value instanceof Target;
            final Target target = (Target)value;
            label.setText(target.getName());
            Icon icon = target.getIcon();
            if(ResolutionUtils.scalingEnabled()) {
            	icon = IconUtils.scaleForDPI(icon);
            }

            label.setIcon(icon);
            
            return label;
        }
    }
    
    /**
     * Keeps targets ordered by name, comparing names with every period removed through a
     * case-sensitive String comparison.
     */
    private class SortedTargetListModel extends DefaultListModel<Target> {
        /**
         * Inserts before the first element whose stripped name is greater, so a tie goes after the
         * existing equal entries. Example: with names "Cb" and "D", adding "C.a" compares "Cb"
         * with "Ca", finds it greater, and inserts at index 0. If no element is greater, the
         * superclass add(int, Target) appends at the end.
         */
        public void add(Target target) {
            for (int i = 0; i < size(); i++) {
                if (compareIgnorePeriod(get(i).getName(), target.getName()) > 0) {
                    insertElementAt(target, i);
                    return;
                }
            }
            add(size(), target);
        }
        
        private int compareIgnorePeriod(String s1, String s2) {
            return s1.replace(".", "").compareTo(s2.replace(".", ""));
        }        
    }
}
