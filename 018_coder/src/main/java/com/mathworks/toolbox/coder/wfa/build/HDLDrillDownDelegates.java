/*
 * Provides the selection sources and the detail view for an HDL drill-down table. Each source view
 * wraps a selection-bearing table in a panel and relays that table's selection changes as
 * ChangeEvents to its registered listeners. It also reports the currently selected variables or
 * functions through getSelectedEntries. DefaultDrillDownView receives a set of HDL parameters plus
 * the chosen entries and builds a two-column property table inside a section panel. It observes
 * every parameter it shows so that model changes repaint the table, and it detaches from the
 * previous parameter set each time it is given new entries.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.DataTransferSupport;
import com.mathworks.project.impl.SectionPanel;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves only as a holder for nested classes; the private constructor keeps it from being
 * instantiated.
 */
public final class HDLDrillDownDelegates {
    private HDLDrillDownDelegates() {
    }

    public static abstract class AbstractDrillDownSourceView<T> implements HDLDrillDownTable.DrillDownSourceView<T> {

        /**
         * Listeners are notified in registration order, and there is no removal method here. A
         * listener added twice is therefore called twice per event.
         */
        private final Collection<ChangeListener> fChangeListeners = new LinkedList<ChangeListener>();

        @Override
        public void addChangeListener(ChangeListener listener) {
            fChangeListeners.add(listener);
        }

        /**
         * Builds one event per fire, with this view as the source, and delivers it synchronously
         * on the calling thread.
         */
        protected void fireChangeEvent() {
            final ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : fChangeListeners) {
                l.stateChanged(e);
            }
        }
    }

    /**
     * Selected entries are read from the context's inference table, not from the table passed to
     * updateView.
     */
    static final class InferenceSourceView extends AbstractDrillDownSourceView<Variable> {

        private final MJPanel panel;

        private final HDLInferenceTableContext fTableContext;

        InferenceSourceView(HDLInferenceTableContext context) {
            fTableContext = context;
            panel = new MJPanel(new BorderLayout());
        }

        @Override
        public Collection<Variable> getSelectedEntries() {
            return fTableContext.getInferenceTable().getSelectedVariables();
        }

        @Override
        public JComponent getComponent() {
            return panel;
        }

        public void updateView(InferenceTable table) {
            // Each call registers a new selection listener on the table it receives, and every
            // selection change on that table then fires this view's change event.
            table.addInferenceTableSelectionListener(new ParameterRunnable<Set<Variable>>() {
                @Override
                public void run(Set<Variable> s) {
                    fireChangeEvent();
                }
            });
            // Clearing the panel first means the view only ever holds the most recently supplied
            // table.
            panel.removeAll();
            panel.add(table.getComponent(), BorderLayout.CENTER);
        }
    }

    /**
     * Default view showing the HDL parameters of the selected drilldown entries
     */
    static final class DefaultDrillDownView<T> implements HDLDrillDownTable.DrillDownView<T>{

        private static final String SECTION_NAME = "hdldrilldown";
        private static final String RES_LABEL = "wfa.hdl.drillDown.batchLabel";

        /**
         * Posts the refresh through the event-dispatch-thread helper, so the table model is
         * touched on the Swing thread whichever thread reports the parameter change.
         */
        private final HDLExtendedModel.HDLParameterObserver fObserver;
        private final JComponent fComponent;
        private final SectionPanel fSection;
        private final MJPanel fPanel;
        private final Converter<T, String> fNameConverter;
        private Collection<HDLExtendedModel.HDLParameter<?>> fParamsToShow;
        private PropertyTableModel<HDLExtendedModel.HDLParameter> fTableModel;

        DefaultDrillDownView(CoderApp app, Converter<T, String> converter) {
            fNameConverter = converter;
            fPanel = new MJPanel(new BorderLayout());

            fObserver = new HDLExtendedModel.HDLParameterObserver() {
                @Override
                public void hdlParameterChanged(HDLExtendedModel.HDLParameter<?> param, Object key) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // The null check matters on the first setCurrentEntries call:
                            // observers are registered in the row loop before fTableModel is
                            // assigned, so a change reported in that window finds no model yet.
                            if (fTableModel != null) {
                                fTableModel.fireChange();
                            }
                        }
                    });
                }
            };

            // Create the section and lay the property table inside
            fSection = new SectionPanel(
                    new DataTransferSupport(), true, app.getModel().getConfiguration());
            // Only one section is used, keyed by SECTION_NAME; its display name and tooltip are
            // filled in per selection by setCurrentEntries.
            fSection.addSection(SECTION_NAME, "", "", null, null, fPanel);
            fComponent = fSection.getComponent();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void setCurrentEntries(Collection<HDLExtendedModel.HDLParameter<?>> params, Collection<T> entries) {
            // Unregisters from the previously shown parameters, so parameters dropped from the
            // view no longer trigger refreshes of it.
            if (fParamsToShow != null) {
                for (HDLExtendedModel.HDLParameter p : fParamsToShow) {
                    p.removeHDLParameterObserver(fObserver);
                }
            }
            // Keeps its own list of the parameters registered below, so the next call detaches
            // exactly those.
            fParamsToShow = new LinkedList<HDLExtendedModel.HDLParameter<?>>(params);

            List columns = new ArrayList();
            columns.add(new HDLTableUtils.ParameterNameColumn());
            // The value column gets all entries, so each row's value is compared across every
            // selected entry.
            columns.add(new ParameterValueColumn(entries));
            List rows = new ArrayList();

            for (HDLExtendedModel.HDLParameter param : params) {
                // Each row node carries a single parameter as its user object.
                rows.add(new PropertyTableNode(
                        null,
                        false,
                        Arrays.asList(param)));
                // Registering per row ties refreshes to exactly the parameters displayed.
                param.addHDLParameterObserver(fObserver);
            }

            fTableModel = new PropertyTableModel(
                    columns, rows);
            final PropertyTable table = new PropertyTable(
                    fTableModel, createCellEditorFactory(entries));

            table.getSelectionModel().setAllowMultiselect(true);
            table.setColumnWeights(new double[] {.5, .5});
            fSection.setDisplayName(SECTION_NAME, buildNameString(entries));
            fSection.setToolTip(SECTION_NAME, buildNameString(entries));

            fPanel.removeAll();
            fPanel.add(table.getComponent());
            // Lets the panel shrink to 40% of its preferred width while keeping its preferred
            // height. For example, a preferred width of 500 gives a minimum of 200.
            fPanel.setMinimumSize(new Dimension(
                    (int) (fPanel.getPreferredSize().getWidth() * 0.4),
                    fPanel.getPreferredSize().height));
            fComponent.revalidate();
            fComponent.repaint();
        }

        @Override
        public JComponent getComponent() {
            return fComponent;
        }

        private String buildNameString(Collection<T> set) {
            // Entries a and b produce "<label> - a, b". An empty collection produces just the
            // label, with no separator.
            final StringBuilder builder = new StringBuilder(CoderResources.getString(RES_LABEL));
            if (set.size() > 0) {
                builder.append(" - ");
            }
            final Iterator iter = set.iterator();
            while (iter.hasNext()) {
                builder.append(fNameConverter.convert((T) iter.next()));
                if (iter.hasNext()) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        /**
         * Create the cell editor factory for the given set of entries.
         */
        private PropertyTableCellEditorFactory<HDLExtendedModel.HDLParameter<?>> createCellEditorFactory(final Collection<T> entries) {
            // The editor context uses the selected entries as keys, and each cell edits only its
            // own row's parameter, whatever the column.
            final HDLParameterCellEditorFactory.CellEditorValueContext<HDLExtendedModel.HDLParameter<?>> context = new HDLParameterCellEditorFactory.CellEditorValueContext<HDLExtendedModel.HDLParameter<?>>() {
                @Override
                public Collection<?> getKeys() {
                    return entries;
                }

                @Override
                public List<HDLExtendedModel.HDLParameter<?>> getHDLParameters(
                        HDLExtendedModel.HDLParameter<?> param, int col) {
                    final List<HDLExtendedModel.HDLParameter<?>> list = new LinkedList<HDLExtendedModel.HDLParameter<?>>();
                    list.add(param);
                    return list;
                }
            };
            return HDLParameterCellEditorFactory.createEditorFactory(context);
        }

        /**
         * Joins variable names with ", ", with no trailing separator; an empty collection gives
         * "".
         */
        private static String createLabelString(Collection<Variable> vars) {
            final StringBuilder builder = new StringBuilder();
            for (Iterator<Variable> iter = vars.iterator(); iter.hasNext();) {
                final Variable v = iter.next();
                builder.append(v.getName());
                if (iter.hasNext()) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        /**
         * Column that shows the parameter value if it is the same for all keys, or an empty
         * string if the values differ
         */
        private class ParameterValueColumn extends AbstractPropertyTableColumn<HDLExtendedModel.HDLParameter> {

            private final Collection<T> fKeys;

            ParameterValueColumn(Collection<T> keys) {
                super(CoderResources.getString("wfa.hdl.column.paramValueLabel"));
                fKeys = keys;
            }

            @Override
            public String getText(HDLExtendedModel.HDLParameter param) {
                // Takes the first non-null value as the reference and returns "" as soon as a
                // later non-null value differs. Null values are skipped: for key values null, 4, 4
                // the reference becomes 4 and the parameter's text is shown.
                Object value = null;
                for (Object key : fKeys) {
                    if (value != null) {
                        if (!value.equals(param.getValue(key))) {
                            return "";
                        }
                    } else {
                        value = param.getValue(key);
                    }
                }
                // The displayed string is formatted from the first key. With keys whose values are
                // null, 4, 4, that key's value is null, even though the reference value is 4. With
                // no keys, or with all values null, the column shows "".
                return value != null && fKeys.size() > 0 ?
                        HDLTableUtils.getHDLParameterValueString(param, fKeys.iterator().next()) : "";
            }

            /**
             * Every value cell is editable, including rows whose values differ across keys and
             * show "".
             */
            public boolean isEditable(HDLExtendedModel.HDLParameter obj) {
                return true;
            }
        }

    }

    static final class FunctionDrillDownSourceView extends AbstractDrillDownSourceView<Function> {

        private final MJPanel fComponent;

        private PropertyTable<Function> fTable;

        FunctionDrillDownSourceView() {
            fComponent = new MJPanel(new BorderLayout());
        }

        /**
         * Replaces the panel's content with the new table and listens to that table's selection
         * model, so its selection changes fire this view's change event. Revalidate and repaint
         * make the swap visible.
         */
        void setTable(PropertyTable<Function> table) {
            fComponent.removeAll();
            fComponent.add(table.getComponent(), BorderLayout.CENTER);
            fTable = table;
            fTable.getSelectionModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    fireChangeEvent();
                }
            });
            fComponent.revalidate();
            fComponent.repaint();
        }

        @Override
        public Collection<Function> getSelectedEntries() {
            // Returns an empty list before any table is set; otherwise it returns the selected
            // values from column 0.
            return fTable != null ?
                    fTable.getSelectedValues(0) : new LinkedList<Function>();
        }

        @Override
        public JComponent getComponent() {
            return fComponent;
        }

    }
}
