/*
 * Builds and manages a two-pane Swing editor for a CoderTarget: a single-selection list of
 * parameter group keys on the left and, on the right, a scrollable area that shows one prebuilt
 * panel per group. init tears down any previous content and disposes the old widgets, then builds
 * one panel per group from the target's parameter info, recording each widget by tag and each
 * tag's group. Selecting a list entry swaps the matching panel into the placeholder. The enabled
 * flag is held here and pushed to widgets by refreshing them, and dispose simply re-runs init with
 * no target.
 */
package com.mathworks.toolbox.coder.target.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.target.CoderTarget;
import com.mathworks.toolbox.coder.target.CtParameter;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DdgSwingTargetViewStrategy is a concrete SwingTargetViewStrategy which places a parameter group
 * category pane on the left-hand side with the corresponding parameter editor on the right-hand
 * side.
 * <p>
 * This strategy serves as the widget view for DDG-based configurations like Embedded Coder.
 */
public final class DdgSwingTargetViewStrategy implements SwingTargetViewStrategy {

    /**
     * Each parameter gets a row of its preferred height with the widget vertically centered; a
     * fixed 2dlu padding row separates consecutive parameters.
     */
    private static final RowSpec PARAMETER_ROW_SPEC = RowSpec.decode("center:p");
    private static final RowSpec PADDING_ROW_SPEC = RowSpec.decode("2dlu");

    /**
     * Maps a group key to the panel built for that group; rebuilt by every init call and emptied
     * by dispose.
     */
    private final Map<String, Component> fParameterPanels;
    /**
     * Maps a parameter tag to its widget, filled as a side effect of buildParameterPanel and read
     * by getParameterWidget and swingSetEnabled.
     */
    private final Map<String, SwingParameterWidget<?>> fParameterWidgets;
    /**
     * Maps a parameter tag to the key of the group whose panel contains it, so navigation by tag
     * can find the right panel.
     */
    private final Map<String, String> fParamsToGroups;
    private final JList<String> fGroupList;
    private final Component fGroupContainer;
    private final JComponent fComponent;
    /**
     * Holds whichever group panel is currently shown; each init wraps it in a new scroll pane.
     */
    private final JComponent fParamPanelPlaceholder;
    private final CellConstraints fCellConstraints;
    /**
     * Starts true; every widget is refreshed whenever it is set, so widgets can pick up the new
     * state.
     */
    private boolean fEnabled;

    public DdgSwingTargetViewStrategy() {
        assert MJUtilities.isEventDispatchThread();
        fParameterWidgets = new HashMap<String, SwingParameterWidget<?>>(30);
        fParamsToGroups = new HashMap<String, String>(30);
        fParameterPanels = new HashMap<String, Component>();
        fGroupList = new MJList();
        fGroupContainer = new CoderScrollPane(fGroupList);
        fCellConstraints = new CellConstraints();
        fParamPanelPlaceholder = new MJPanel(new BorderLayout());
        // Five columns: a 2dlu margin, the group list at least 80dlu wide, a 20dlu gap, a growing
        // parameter area and a 2dlu margin; the content row is at least 40dlu tall, between 2dlu
        // margins.
        fComponent = new MJPanel(new FormLayout("2dlu, max(80dlu;d), 20dlu, left:d:grow, 2dlu", "2dlu, fill:max(40dlu;d), 2dlu"));
        fEnabled = true;

        // The group selection is not persisted in the MATLAB preferences.
        GuiDefaults.markAsSupportsMatlabPrefs(fGroupList, false, false);
        fGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting a group swaps its panel into the right-hand area; a cleared selection passes
        // null, which shows nothing.
        fGroupList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                swingShowParameterGroup(fGroupList.getSelectedValue());
            }
        });
        fGroupList.setName("wfa.hardware.categorylist");
    }

    public void init(@Nullable CoderTarget hardware) {
        assert MJUtilities.isEventDispatchThread();
        // Reset
        fComponent.removeAll();
        fParamPanelPlaceholder.removeAll();
        // Old widgets are disposed before the maps are cleared, because once the maps are cleared
        // nothing here still refers to them.
        for (SwingParameterWidget<?> widget : fParameterWidgets.values()) {
            widget.dispose();
        }
        fParameterWidgets.clear();
        fParameterPanels.clear();
        fParamsToGroups.clear();

        if (hardware != null) {
            // Build parameter panels
            List<String> groupKeys = hardware.getHardwareTemplate().getParameterInfo().getParameterGroupKeys();
            for (final String group : groupKeys) {
                fParameterPanels.put(group, buildParameterPanel(group, hardware.getHardwareTemplate().getParameterInfo().getParameters(group)));
            }
            fGroupList.setListData(groupKeys.toArray(new String[groupKeys.size()]));
        } else {
            fGroupList.setModel(new DefaultListModel<String>());
        }

        // Fixes the preferred width 15 pixels past the natural one, e.g. 120 becomes 135.
        fGroupList.setPreferredSize(null);
        // Clearing the preferred size first makes this the list's natural size rather than the
        // value the previous init fixed, so repeated init calls do not keep adding 15 pixels.
        Dimension size = fGroupList.getPreferredSize();
        fGroupList.setPreferredSize(new Dimension(size.width + 15, size.height));
        
        // Re-add view
        JScrollPane paramPanelContainer = new CoderScrollPane(fParamPanelPlaceholder);
        paramPanelContainer.setBorder(null);
        paramPanelContainer.getViewport().setBorder(null);
        // The group scroll pane is reused across init calls, while the parameter area gets a fresh
        // scroll pane each time.
        fComponent.add(fGroupContainer, fCellConstraints.xy(2, 2));
        fComponent.add(paramPanelContainer, fCellConstraints.xy(4, 2));
        
        // Selecting the first group fires the selection listener, which shows that group's panel;
        // with no groups nothing is selected and the right side stays empty.
        if (fGroupList.getModel().getSize() > 0) {
            fGroupList.setSelectedIndex(0);
        }

        // Revalidation is needed after removeAll and add so the layout reflects the rebuilt
        // children.
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Builds and fills a new parameter panel for the given tag. NOTE this method has
     * side-effects.
     */
    @NotNull
    private Component buildParameterPanel(String tag, List<CtParameter> parameters) {
        // Rows are appended as parameters are read. For three parameters the rows are widget,
        // padding, widget, padding, widget, with widgets at rows 1, 3 and 5 and no trailing
        // padding; an empty list gives a panel with no rows.
        FormLayout formLayout = new FormLayout("d:grow", "");
        JComponent panel = new MJPanel(formLayout);
        Iterator<CtParameter> paramsIter = parameters.iterator();
        for (int rowIdx = 1; paramsIter.hasNext();) {
            CtParameter param = paramsIter.next();
            SwingParameterWidget<?> widget = SwingDdgWidgets.createParameterWidget(param);
            widget.setName("wfa.hardware." + param.getStorageKey());
            // A repeated tag overwrites the earlier entry in both maps, though both widgets stay
            // on the panel.
            fParameterWidgets.put(param.getTag(), widget);
            fParamsToGroups.put(param.getTag(), tag);
            widget.setParentView(this);
            formLayout.appendRow(PARAMETER_ROW_SPEC);
            panel.add(wrapParameterWidget(param, widget), fCellConstraints.xy(1, rowIdx));
            rowIdx += 2;
            if (paramsIter.hasNext()) {
                formLayout.appendRow(PADDING_ROW_SPEC);
            }
        }
        return panel;
    }

    /**
     * Wraps the given parameter widget component with a label if the widget requires a
     * label.
     */
    @NotNull
    private Component wrapParameterWidget(CtParameter param, SwingParameterWidget<?> widget) {
        if (widget.isRequiresLabel()) {
            JComponent wrapper = new MJPanel(new FormLayout(
                    "d, 3dlu, fill:d:grow, 3dlu", "p"));
            wrapper.add(new MJLabel(param.getDisplayLabel()), fCellConstraints.xy(1, 1));
            wrapper.add(widget.getComponent(), fCellConstraints.xy(3, 1));
            // The wrapper, which also holds the label, is registered as the widget's visibility
            // component instead of the bare widget.
            widget.setVisibilityComponent(wrapper);
            return wrapper;
        }
        else {
            return widget.getComponent();
        }
    }

    @Nullable
    public String getCurrentGroup() {
        // Returns null when no group is selected, as after init with no target or with a target
        // that has no groups.
        return fGroupList.getSelectedValue();
    }
    
    // Interface Methods:

    @NotNull
    public Component getComponent() {
        return fComponent;
    }

    @NotNull
    public ParameterWidget getParameterWidget(String tag) {
        // containsKey is checked first because get would return null for an unknown tag, which the
        // NotNull contract forbids.
        if (!fParameterWidgets.containsKey(tag)) {
            throw new IllegalArgumentException("Unrecognized parameter tag");
        }
        return fParameterWidgets.get(tag);
    }

    public void swingShowParameterWidget(String tag) {
        assert fParamsToGroups.containsKey(tag);
        // Only the displayed panel changes; the group list's selection stays where it was.
        swingShowParameterGroup(fParamsToGroups.get(tag));
    }

    public void swingShowParameterGroup(String group) {
        fParamPanelPlaceholder.removeAll();
        // A null or unknown group leaves the right-hand area empty.
        if (fParameterPanels.containsKey(group)) {
            fParamPanelPlaceholder.add(fParameterPanels.get(group));
        }
        getComponent().revalidate();
        getComponent().repaint();
    }

    public void swingSetBusy(boolean busy) {
        // Busy is treated as disabled: swingSetBusy(true) behaves exactly like
        // swingSetEnabled(false).
        swingSetEnabled(!busy);
    }
    
    public void swingSetEnabled(boolean enabled) {
        // The flag is stored before refreshing, so any widget reading isEnabled() during its
        // refresh sees the new value.
        fEnabled = enabled;
        for (ParameterWidget widget : fParameterWidgets.values()) {
            widget.refresh();
        }
    }

    public void swingSetVisible(boolean visible) {
        getComponent().setVisible(visible);
    }

    public void refreshContext() {
        getComponent().revalidate();
        getComponent().repaint();
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public void dispose() {
        // Reuses init with no target: widgets are disposed, all maps cleared and the group list
        // emptied, and a later init call can build content again.
        init(null);
    }
}
