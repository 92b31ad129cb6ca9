/*
 * Shows a label and a combo box listing the functions of the conversion model, so one of them can
 * be picked and the choice passed on to listeners. refreshFunctionList rebuilds the list from the
 * model's simulation ranges if there are any, else from its variable kinds. It groups entries by
 * function name so that specializations sit next to each other, and the renderer numbers them. A
 * user selection notifies the change listeners and then the selection dispatcher.
 * fOverrideSelection mutes those notifications while the code itself changes the list, and it is
 * cleared on a later event-dispatch turn. selectSilently can force in an entry that the call tree
 * lacks, and the item listener removes it again once the selection moves elsewhere.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo box for selecting among functions in the call tree.
 */
public final class CallTreeComboBox implements FunctionSelector, Selector {

    /**
     * Every entry is drawn with this same icon, whatever its specialization.
     */
    private static final Icon FUNCTION_ICON = CoderResources.getIcon("fx_icon_grey.png");

    private final ConversionModel        fModel;
    private final GlassPaneManager       fGlassPane;
    private final MJPanel                fComponent;
    private final TSLabel                fLabel;
    private final MJComboBox             fComboBox;
    private final MulticastChangeListener  fChangeListeners;
    private final ProxyEventDispatcher<SelectionListener> fSelectionDispatcher;
    /**
     * Maps each function name to its specializations. Insertion order is kept, so names appear in
     * the combo box in the order they were first seen. The renderer uses each function's position
     * in its list as its number.
     */
    private final Map<String,List<Function>> fSpecializations;
    /**
     * Non-null only while the popup is showing.
     */
    private GlassPaneManager.Blocker     fGlassPaneBlocker;
    
    // This is used to track a forced-in selection like from the Function Browser, but prevent
    // it from lingering after other entries have been selected via other means
    private Function                     fForcedFunction;

    // Used to ignore selection events from the combo box, for instance in case we're first
    // building the list and don't want selection changes to happen for each added item.
    private boolean                      fOverrideSelection;
    
    /**
     * The combo box starts with the unspecialized root function as its only entry.
     */
    public CallTreeComboBox(File rootFunction, ConversionModel model, GlassPaneManager glassPane) {
        fModel = model;
        fLabel = new TSLabel(CoderResources.getString("f2f.header.function"));
        fLabel.setName("f2f.function.label");
        fGlassPane = glassPane;
        // Only Aqua has problems with font size.
        if (PlatformInfo.isMacintosh()) {
            fLabel.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }
        
        fChangeListeners = new MulticastChangeListener();
        fSelectionDispatcher = new ProxyEventDispatcher<>(SelectionListener.class);
        fSpecializations = new LinkedHashMap<>();

        // Initialize the UI components.
        fComponent = new MJPanel() {
            @Override
            public void doLayout() {
                super.doLayout();
                
                Dimension tPref = fLabel.getPreferredSize();
                Dimension cPref = fComboBox.getPreferredSize();
                // The 9 pixels are a 3-pixel left inset, a 3-pixel gap and 3 spare pixels. For
                // example, with a 50-wide label and a 120-wide combo box, the panel needs 179. At
                // a width of 200 the label goes at x=3 and the combo box at x=56 with width 144.
                if(getWidth() >= cPref.getWidth()+tPref.getWidth()+9) {
                    fLabel.setBounds(3,(int)(getHeight()/2-tPref.getHeight()/2), (int)tPref.getWidth(), (int)tPref.getHeight());
                    fComboBox.setBounds((int)(6+tPref.getWidth()),(int) (getHeight()/2 - cPref.getHeight()/2),(int) (getWidth()-tPref.getWidth()-6),(int) cPref.getHeight());
                }
                else {
                    // When the panel is too narrow, the label gets zero bounds, which hides it,
                    // and the combo box takes the full width less 3 pixels on each side.
                    fLabel.setBounds(0, 0, 0, 0);
                    fComboBox.setBounds(3,(int) (getHeight()/2 - cPref.getHeight()/2), getWidth()-6,(int) cPref.getHeight());
                }
            }
            
            @Override
            public Dimension getPreferredSize() {
                Dimension tPref = fLabel.getPreferredSize();
                Dimension cPref = fComboBox.getPreferredSize();
                // The preferred width is capped at 220 even when the label and combo box would
                // want more. The height is the combo box's alone.
                return new Dimension((int) Math.min(220,tPref.getWidth()+cPref.getWidth()+9),(int) cPref.getHeight());
            }
        };
        
        // With no layout manager, children are placed only by the doLayout override above.
        fComponent.setLayout(null);
        fComponent.setOpaque(false);
        fComponent.add(fLabel);
        
        fComboBox = new MJComboBox() {
            @Override
            protected void addImpl(Component comp, Object constraints, int index) {
                super.addImpl(comp, constraints, index);
                if (comp instanceof JComponent) {
                    JComponent child = (JComponent)comp;
                    // Each child the combo box adds and the combo box itself point to each other
                    // through the "focusable-sibling" client property. On the combo box side, the
                    // last child added wins.
                    child.putClientProperty("focusable-sibling", this);
                    putClientProperty("focusable-sibling", child);
                }
            }
        };
        
        fComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Input elsewhere is blocked through the glass pane while the popup is open. The
                // null check below makes a second close call, such as cancel followed by
                // invisible, a no-op.
                fGlassPaneBlocker = fGlassPane.createBlocker();
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (fGlassPaneBlocker != null) {
                    fGlassPaneBlocker.dispose();
                    fGlassPaneBlocker = null;
                }
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
                popupMenuWillBecomeInvisible(e);
            }
        });

        fComboBox.setName("f2f.function.combobox");
        // Only Aqua has problems with font size.
        if (PlatformInfo.isMacintosh()) {
            fComboBox.setFont(fLabel.getFont());
        }
        
        fComponent.add(fComboBox);
        // The popup may grow wider than the combo box to fit long entries.
        fComboBox.setConstrainPopupWidth(false);

        // Add the root entry point function as the only item.  It is replaced when the
        // function list is refreshed.
        addFunction(Function.unspecializedFunction(rootFunction, FunctionUtils.getFunctionName(rootFunction)));
        
        fComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // If an entry has been forced, allow it to linger only as long as the user does not manually select a different function
                if (fForcedFunction != null && (getSelectedFunction() == null || !getSelectedFunction().equals(fForcedFunction))) {
                    for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
                        Object entry = fComboBox.getModel().getElementAt(i);
                        if (((DisplayableFunction) entry).getFunction().equals(fForcedFunction)) {
                            fComboBox.removeItem(entry);
                            break;
                        }
                    }
                    fForcedFunction = null;
                }
                
                // Only SELECTED events are reported, so one user change gives one notification
                // rather than a deselect/select pair. Nothing is reported while fOverrideSelection
                // is set.
                if (! fOverrideSelection && e.getStateChange() == ItemEvent.SELECTED) {
                    fChangeListeners.stateChanged(new ChangeEvent(CallTreeComboBox.this));
                    fSelectionDispatcher.getProxyDispatcher().selectionChanged(
                            new FunctionSelectionEvent(CallTreeComboBox.this, getSelectedFunction()));
                }
            }
        });
        fComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Function function = ((DisplayableFunction)value).getFunction();
                // Only names with several specializations get a suffix. With three, the second
                // shows as "name > 2". Functions absent from fSpecializations, such as a forced
                // entry, show just their name.
                List<Function> specializations = fSpecializations.get(function.getName());
                if (specializations != null && specializations.size() != 1) {
                    setText(function.getName() + " > " + (specializations.indexOf(function) + 1));
                } else {
                    setText(function.getName());
                }
                setIcon(FUNCTION_ICON);
                return this;
            }
        });
    }

    @Override
    public void select(@Nullable Function function) {
        if (function != null) {
            for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
                Object entry = fComboBox.getModel().getElementAt(i);
                if (((DisplayableFunction) entry).getFunction().equals(function)) {
                    fComboBox.setSelectedItem(entry);
                    return;
                }
            }
        }
    }

    /**
     * Selects without notifying observers. If addIfMissing is set and no equal entry exists, the
     * function is appended, selected and remembered as forced, so the item listener drops it when
     * the selection later moves away.
     */
    public void selectSilently(Function function, boolean addIfMissing) {
        fOverrideSelection = true;
        select(function);
        
        // If requested and there's no equivalent entry, add the one we're looking for as a new one.  This is especially
        // useful in cases like when the function to select is coming from the Function Browser, where likely that kind of view
        // omits anything that's not codegenned directly from the call tree.
        if (addIfMissing && (getSelectedFunction() == null || !getSelectedFunction().equals(function))) {
            addFunction(function);
            select(function);
            fForcedFunction = function;
        }
        
        // Add a little delay before we start allowing the user to select items again because trying to capture only our
        // selection events here does not quite work
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fOverrideSelection = false;
            }
        });
    }

    /**
     * Captures the current selection and picks the metadata tree. It then regroups and sorts the
     * functions by name and rebuilds the combo box on the event-dispatch thread, reselecting the
     * old function if an equal one is still present. A null tree leaves the list as it is. An
     * empty tree clears fSpecializations but keeps the old items.
     */
    public void refreshFunctionList() {
        fOverrideSelection = true;
        fSpecializations.clear();
        final Function selectedFunction = getSelectedFunction();

        MetadataTree<?> variableKinds = fModel.getVariableKinds();
        if (fModel.hasSimulationRanges()) {
            variableKinds = fModel.getSimulationRanges();
        }

        // Group all functions by name, keeping every specialization, in order to populate the combobox below with
        // all available specializations.
        final List<Function> functions = new ArrayList<>();
        if (variableKinds != null) {
            for (final Function function : variableKinds.getFunctions()) {
                functions.add(function);
                List<Function> specializations = fSpecializations.get(function.getName());
                if (specializations == null) {
                    specializations = new LinkedList<>();
                    fSpecializations.put(function.getName(),specializations);
                }
                specializations.add(function);
            }

            // Order specializations by their legacy id; otherwise keep the original order
            for (final Map.Entry<String, List<Function>> entry : fSpecializations.entrySet()) {
                // The comparator looks up positions in the unsorted original list, so the sort
                // works on a copy, which then replaces it.
                final ArrayList<Function> list = new ArrayList<>(entry.getValue());
                Collections.sort(list, new Comparator<Function>() {
                    @Override
                    public int compare(Function a, Function b) {
                        if (a.isSpecialized() && b.isSpecialized()) {
                            // Two specialized functions are ordered by legacy id, so ids 3 and 1
                            // sort as 1 then 3. Any pair involving an unspecialized function keeps
                            // its original relative order.
                            return a.getLegacySpecializationId() - b.getLegacySpecializationId();
                        } else {
                            return entry.getValue().indexOf(a) - entry.getValue().indexOf(b);
                        }
                    }
                });
                entry.setValue(list);
            }

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (!fSpecializations.isEmpty()) {
                        // Rebuilding drops any forced entry. Adding the first item makes the model
                        // select it, which is why the override flag is still set here.
                        fComboBox.removeAllItems();
                        for (Iterator<Map.Entry<String, List<Function>>> it1 = fSpecializations.entrySet().iterator(); it1.hasNext();) {
                            for (Function function : it1.next().getValue()) {
                                addFunction(function);
                            }
                        }
                        if (selectedFunction != null) {
                            // If no equal function survived the refresh, the first added entry
                            // stays selected.
                            select(selectedFunction);
                        }
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fOverrideSelection = false;
                        }
                    });
                }
            });
        } else {
            // No tree means no rebuild, so the flag can be cleared at once.
            fOverrideSelection = false;
        }
    }

    public javax.swing.JComponent getComponent() {
        return fComponent;
    }

    @Nullable
    public Function getSelectedFunction() {
        // Returns null when the combo box is empty or has nothing selected.
        return fComboBox.getSelectedItem() != null ? ((DisplayableFunction) fComboBox.getSelectedItem()).getFunction() : null;
    }
    
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    @Override
    public void select(SelectionEvent event) {
        // Selection from other views goes through the same equals-based lookup as
        // select(Function).
        select(event.getFunction());
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        fSelectionDispatcher.addObserver(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionDispatcher.removeObserver(listener);
    }

    private void addFunction(@NotNull Function function) {
        // On an empty combo box, adding an item also selects it and fires the item listener.
        fComboBox.addItem(new DisplayableFunction(function));
    }

    //=====================================================================
    // Inner Class: DisplayableFunction
    //=====================================================================

    private class DisplayableFunction {

        private final Function fFunction;

        DisplayableFunction(@NotNull Function function) {
            fFunction = function;
        }

        @NotNull
        Function getFunction() {
            return fFunction;
        }

        @Override
        public String toString() {
            return fModel.getUniqueFunctionName(fFunction);
        }
    }

}
