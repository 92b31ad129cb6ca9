package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Helper for building a toolbar by adding components/children.
 */
public class ToolbarBuilder {
    private final List<Component> fHeaderPrimaries;
    private final List<Component> fHeaderSecondaries;
    private final List<Component> fFooterWidgets;

    private final HeaderFooterWidget fWidget;
    private final ParameterRunnable<ToolbarBuilder> fCommitCallback;

    private ButtonGroup fButtonGroup;
    private boolean fCommitted;
    private boolean fClearPrimary;
    private boolean fClearSecondary;

    /**
     * @param widget
     *            UI that contructed this builder.
     * @param commitCallback
     *            callback to invoke on commit.
     */
    ToolbarBuilder(final HeaderFooterWidget widget, final ParameterRunnable<ToolbarBuilder> commitCallback) {
        fWidget = widget;
        fCommitCallback = commitCallback;

        fHeaderPrimaries =  new LinkedList<Component>();
        fHeaderSecondaries =  new LinkedList<Component>();
        fFooterWidgets = new LinkedList<Component>();

        // A plain ButtonGroup ignores deselection and keeps one button selected. This override
        // lets the selected button be toggled off, leaving none selected.
        fButtonGroup = new ButtonGroup() {
            @Override
            public void setSelected(final ButtonModel m, final boolean b) {
                //Deselecting a button clears the group's selection
                if (m != null && !b) {
                    clearSelection();
                } else {
                    super.setSelected(m, b);
                }
            }
        };
    }

    private void addToButtonGroup(final AbstractButton toolbarButton) {
        // After reset() the group is null and is replaced by an MJButtonGroup, not the
        // deselect-clearing group from the constructor. Buttons added before the reset stay in the
        // old group.
        if (fButtonGroup == null) {
            fButtonGroup = new MJButtonGroup();
        }
        // Every header button and split toggle joins this one shared group, so selecting one
        // deselects the others; footer components never join it.
        fButtonGroup.add(toolbarButton);
    }

    /**
     * Equivalent to calling {@link #clearPrimary()} followed by
     * {@link #clearSecondary()}.
     */
    public ToolbarBuilder clearExisting() {
        return clearPrimary().clearSecondary();
    }

    /** Clear the existing primary set of components */
    public ToolbarBuilder clearPrimary() {
        // Only records the request; the existing components are not touched here, and the flag is
        // read through isClearPrimary().
        fClearPrimary = true;
        return this;
    }

    /** Clear the existing secondary set of components */
    public ToolbarBuilder clearSecondary() {
        fClearSecondary = true;
        return this;
    }

    public ToolbarBuilder addHeaderComponent(final ToolbarComponent component) {
        return addHeaderComponent(component.isPrimary(), component);
    }

    /**
     * Add a toolbar component to the header.
     *
     * @param primary
     *            whether the component should be primary.
     * @param component
     *            to add (its primary setting will also be set). Must be
     *            nonnull.
     * @return this builder for nesting.
     */
    public ToolbarBuilder addHeaderComponent(final boolean primary, final ToolbarComponent component) {
        // Overwrites whatever primary setting the component already had.
        component.setPrimary(primary);
        (primary ? fHeaderPrimaries : fHeaderSecondaries).add(component.getComponent());
        return this;
    }

    /**
     * Add a toolbar button to the header.
     *
     * @param primary
     *            whether it should be included on the primary state.
     * @param action
     *            for the button to fire when pressed.
     * @return the toolbar button that was just added.
     */
    public ToolbarComponent addHeaderButton(final boolean primary, final Action action) {
        final FlatToolbarButton btn = new FlatToolbarButton(action,
                                                            new ToolbarButtonSupport(fWidget.getAnimator(),
                                                                                     fWidget.getToolbarStyle()));
        if (!primary) {
            // Secondary header buttons never show their text.
            btn.setShowText(false);
        }
        addHeaderComponent(primary, btn);

        addToButtonGroup(btn.getComponent());
        return btn;
    }

    /**
     * Add a split toggle button to the header.  These buttons are always primary.
     *
     * @param action from the {@link ToolbarAction}.
     * @param indirectAction a simple action that should be fired when the button is clicked.  Typically
     * this should just be a forwarding action that invokes the actual
     * callback for this button.
     *
     * @return the toolbar button.
     */
    public ToolbarComponent addHeaderSplitToggle(final Action action, final ActionListener indirectAction) {
        // Unlike addHeaderComponent, this does not call setPrimary on the toggle.
        final FlatSplitToggleButton toggle = new FlatSplitToggleButton(action,
                                                                       indirectAction,
                                                                       fWidget.getAnimator(),
                                                                       fWidget.getToolbarStyle());

        // Split toggles are only added to the primary set
        fHeaderPrimaries.add(toggle.getComponent());
        addToButtonGroup(toggle.getComponent());
        return toggle;
    }

    /**
     * Add a toggle split button that does not use indirection.
     * @see #addHeaderSplitToggle(Action, ActionListener)
     */
    public ToolbarComponent addHeaderToggle(final Action action) {
        return addHeaderSplitToggle(action, null);
    }

    /**
     * Add a toolbar component to the footer.
     *
     * @param component
     *            to add. Must be nonnull.
     * @return this builder for nesting.
     */
    public ToolbarBuilder addFooterComponent(final ToolbarComponent component) {
        fFooterWidgets.add(component.getComponent());
        return this;
    }

    /**
     * Add a toolbar checkbox to the footer.
     *
     * @param action
     *            the action for the checkbox.
     * @return the toolbar checkbox.
     */
    public ToolbarCheckbox addFooterCheckbox(final Action action) {
        final ToolbarCheckbox tcb = new ToolbarCheckbox(action,
                                                        new ToolbarButtonSupport(fWidget.getAnimator(),
                                                                                 fWidget.getToolbarStyle()));
        addFooterComponent(tcb);
        return tcb;
    }

    /**
     * Add a toolbar indicator to the footer.
     *
     * @param name of the indicator.
     * @param states supplied descriptions of each state.
     * @return the toolbar indicator.
     */
    public ToolbarStatusLabel addFooterStatusIndicator(final String name, final Map<ToolbarStatusLabel.StatusType, String> states) {
        final ToolbarStatusLabel indicator = new ToolbarStatusLabel(name,
                                                                    states,
                                                                    fWidget.getToolbarStyle(),
                                                                    fWidget.getAnimator());
        addFooterComponent(indicator);
        return indicator;
    }

    /**
     * Add a combobox to the footer.
     *
     * @param items to add to the toolbar combobox.
     * @param listener for changes in selection
     * @return the toolbar combobox.
     */
    public <T> ToolbarComboBox<T> addFooterComboBox(final List<T> items, final ActionListener listener) {
        return addFooterComboBox(items, null, listener);
    }

    /**
     * Same as {@link #addFooterComboBox(List, ActionListener)} but with a custom
     * converter to display the items in the list.
     */
    public <T> ToolbarComboBox<T> addFooterComboBox(final List<T> items, final Converter<T, String> converter, final ActionListener listener) {
        final ToolbarComboBox<T> box = new ToolbarComboBox<T>(items,
                                                              converter,
                                                              listener,
                                                              fWidget.getAnimator(),
                                                              fWidget.getToolbarStyle());
        addFooterComponent(box);
        return box;
    }

    /**
     * Commit the changes made to the descriptor.
     */
    public void commit() {
        // The callback sees the builder before fCommitted is set and reads the collected lists
        // through the getters.
        fCommitCallback.run(this);
        fCommitted = true;
    }

    /**
     * Revert the state of the builder to its default, clearing all
     * added elements.
     */
    public void reset() {
        // The clearPrimary() and clearSecondary() requests are left in effect.
        fHeaderSecondaries.clear();
        fHeaderPrimaries.clear();
        fFooterWidgets.clear();
        fButtonGroup = null;
        fCommitted = false;
    }

    boolean isClearPrimary() {
        return fClearPrimary;
    }

    boolean isClearSecondary() {
        return fClearSecondary;
    }

    /**
     * These getters return the live lists, not copies, so later adds and reset() change what the
     * caller holds.
     */
    List<Component> getHeaderPrimaries() {
        return fHeaderPrimaries;
    }

    List<Component> getHeaderSecondaries() {
        return fHeaderSecondaries;
    }

    List<Component> getFooterWidgets() {
        return fFooterWidgets;
    }
}
