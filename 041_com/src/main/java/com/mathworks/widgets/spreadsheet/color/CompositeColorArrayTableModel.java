package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Composite table model which can aggregate several ColorTableModel, and apply them together on a
 * table.
 */
public class CompositeColorArrayTableModel implements ColorArrayTableModel {

    /**
     * Order matters: entry i of getColorsAt always comes from the i-th model in this list.
     */
    private List<ColorTableModel> fColorTableLists = new ArrayList<>();
    private ChangeListener fLocalChangeListener;
    private List<ChangeListener> fChangeListeners = new ArrayList<>();

    /** Constant value used to represent the rendering of no colors. */
    public static final Color[] NO_COLORS = new Color[0];

    /**
     * Constructs the <code>CompositeColorArrayTableModel</code> with no <code>ColorTableModel</code>'s
     * installed.
     */
    public CompositeColorArrayTableModel() {
        // One listener is shared by every nested model, so a change in any of them is passed on to
        // this model's own listeners with this model as the event source.
        fLocalChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                fireChangeEvent();
            }
        };
    }

    /**
     * Adds a <code>ColorTableModel</code> to this model.
     *
     * @param colorTableModel The model to add.
     */
    public void addColorTableModel(ColorTableModel colorTableModel) {
        // The model is added to the list before the event fires, so listeners that call
        // getColorsAt already see it.
        fColorTableLists.add(colorTableModel);
        colorTableModel.addColorTableModelListener(fLocalChangeListener);
        fireChangeEvent();
    }

    /**
     * Removes a <code>ColorTableModel</code> from this model.
     *
     * @param colorTableModel The model to remove.
     */
    public void removeColorTableModel(ColorTableModel colorTableModel) {
        // The listener is detached first so the model being removed stops forwarding its changes
        // here.
        colorTableModel.removeColorTableModelListener(fLocalChangeListener);
        fColorTableLists.remove(colorTableModel);
        fireChangeEvent();
    }

    /**
     * Adds a <code>ChangeListener</code> to this model.
     *
     * @param listener The listener to add.
     */
    @Override
    public void addColorArrayTableModelListener(ChangeListener listener) {
        // Duplicates are kept and are then notified twice; remove drops only one occurrence.
        fChangeListeners.add(listener);
    }

    /**
     * Removes a <code>ChangeListener</code> from this model.
     *
     * @param listener The listener to remove.
     */
    @Override
    public void removeColorArrayTableModelListener(ChangeListener listener) {
        fChangeListeners.remove(listener);
    }

    /**
     * Gets the set of colors assigned to a cell. The order of colors is determined by the order
     * in which ColorTableModels were added to this model.  Note that null entries may be
     * present in the returned array, meaning that <code>null</code> was rendered in that
     * position.
     *
     * @param row The row at which the colors will be applied.
     * @param col The column at which the colors will be applied.
     * @return An array of <code>Color</code> objects.
     */
    @Override
    public Color[] getColorsAt(int row, int col) {
        // Returns the shared empty constant instead of allocating a new array on every call.
        if (fColorTableLists.isEmpty()) {
            return NO_COLORS;
        }
        
        Color[] colors = new Color[fColorTableLists.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = fColorTableLists.get(i).getColorAt(row, col);
        }
        return colors;
    }

    /**
     * Removes all nested <code>ColorTableModel</code>'s
     */
    public void clearModels() {
        for (ColorTableModel colorTableModel : fColorTableLists) {
            colorTableModel.removeColorTableModelListener(fLocalChangeListener);
        }
        fColorTableLists.clear();
        fireChangeEvent();
    }

    private void fireChangeEvent() {
        ChangeEvent eventToFire = new ChangeEvent(this);
        // Listeners run synchronously in registration order. Adding or removing a listener from
        // inside stateChanged makes the ArrayList iterator throw ConcurrentModificationException.
        for (ChangeListener listener : fChangeListeners) {
            listener.stateChanged(eventToFire);
        }
    }
}
