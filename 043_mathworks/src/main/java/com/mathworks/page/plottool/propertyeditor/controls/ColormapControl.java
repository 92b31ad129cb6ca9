/*
 * Edits a figure colormap through a non-editable combo box of named colormaps, each drawn with a
 * matching icon. Incoming values are not shown directly: setValue passes them to the MATLAB
 * function plottoolfunc with "testColormap", and the reply picks the entry, or "custom" when it is
 * not a non-empty string. Applying a named map calls plottoolfunc with "setColormap" for the
 * selected objects, while choosing custom opens the MATLAB colormap editor. Each kind of work uses
 * one reusable worker whose public fields are filled just before start.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * PropertyControl for editing a colormap property.
 */
public class ColormapControl extends ComboControl {

    /**
     * Each pair joins a display name with the value sent to MATLAB; display names also build icon
     * file names, so "Jet" loads "cmap-jet.gif".
     */
    protected static EnumPair[] CMAP_NAMES = { new EnumPair("Jet", "jet"),
            new EnumPair("HSV", "hsv"), new EnumPair("Hot", "hot"),
            new EnumPair("Cool", "cool"), new EnumPair("Spring", "spring"),
            new EnumPair("Summer", "summer"), new EnumPair("Autumn", "autumn"),
            new EnumPair("Winter", "winter"), new EnumPair("Gray", "gray"),
            new EnumPair("Bone", "bone"), new EnumPair("Copper", "copper"),
            new EnumPair("Pink", "pink"), new EnumPair("Lines", "lines"),
            new EnumPair("Custom", "custom") };

    /**
     * Creates a colormap control object
     */
    public ColormapControl(String property, CellEditorListener cellListener, String helpString) {
        super(property, cellListener, CMAP_NAMES, helpString);
        setEditable(false);
        // Fourteen rows, one per entry, so the whole list shows without scrolling.
        setMaximumRowCount(CMAP_NAMES.length);
        fCombo.setRenderer(new ColormapRenderer());
    }

    public void setValue(Object v) {
        // The combo box changes only later, on the event thread, once the MATLAB test returns.
        fColormapTestWorker.fValue = v;
        fColormapTestWorker.start();
    }

    private ColormapTestWorker fColormapTestWorker = new ColormapTestWorker();

    private class ColormapTestWorker extends MatlabWorker {
        public Object fValue;

        public Object runOnMatlabThread() {
            Object result = null;
            try {
                // Asks for one output; an exception is reported and leaves result null, which the
                // event-thread step treats as custom.
                result = feval("plottoolfunc", new Object[] { "testColormap", fValue }, 1);
            } catch (Exception e) {
                ErrorHandler.showJavaException("testColormap", e);
            }
            return result;
        }

        public void runOnAWTEventDispatchThread(Object result) {
            // Examine result of testColormap to determine whether property or
            // "custom"
            if (result instanceof String && ((String) result).length() > 0) {
                // Calls ComboControl.setValue directly, skipping this class's override, which
                // would start another test.
                ColormapControl.super.setValue(result);
            } else {
                ColormapControl.super.setValue("custom");
            }
        }
    }

    protected void propertyEditStopped() {
        Object displayedValue = getDisplayedValue();
        // For custom, listeners are told editing stopped directly, last to first, instead of
        // through the base class handling.
        if (displayedValue != null && displayedValue.equals("custom")) {
            ChangeEvent changeEvent = new ChangeEvent(this);
            for (int i = fNCellListeners - 1; i >= 0; --i) {
                fCellListeners[i].editingStopped(changeEvent);
            }
        } else {
            super.propertyEditStopped();
        }
    }

    public void applyChanges(Object[] selectedObjects) {
        Object value = getValue();
        Object displayedValue = getDisplayedValue();
        // Return whenever there's nothing to do.
        if ((displayedValue != null && (displayedValue.equals(PropertyControl.MIXED_VALUES) || (displayedValue instanceof String[]
                && ((String[]) displayedValue).length > 0 && ((String[]) displayedValue)[0]
                .equals(PropertyControl.MIXED_VALUES))))
                || (selectedObjects == null || selectedObjects.length == 0)) {
            return;
        }

        if ("custom".equals(displayedValue)) {
            // Launch colormapeditor
            fColormapEditorWorker.start();
        } else {
            // The skip happens only when value and displayedValue are the same reference, both
            // null included; equal but distinct objects still go to setColormap.
            if ((value == null || value.equals(displayedValue)) && value == displayedValue) {
                // the field values haven't changed.
            } else {
                // set the new colormap
                fColormapSetWorker.fFigures = selectedObjects;
                fColormapSetWorker.fValue = displayedValue;
                fColormapSetWorker.start();
            }
        }
    }

    private ColormapEditorWorker fColormapEditorWorker = new ColormapEditorWorker();

    private class ColormapEditorWorker extends MatlabWorker {
        public Object runOnMatlabThread() {
            try {
                // Runs colormapeditor with no arguments; selectedObjects are not passed to it.
                eval("colormapeditor");
            } catch (Exception e) {
                ErrorHandler.showJavaException("colormapeditor", e);
            }
            return null;
        }

        public void runOnAWTEventDispatchThread(Object result) {
        }
    }

    private ColormapSetWorker fColormapSetWorker = new ColormapSetWorker();

    private class ColormapSetWorker extends MatlabWorker {
        public Object[] fFigures;
        public Object fValue;

        public Object runOnMatlabThread() {
            try {
                // Requests zero outputs because nothing is read back; errors are reported, not
                // rethrown.
                feval("plottoolfunc", new Object[] { "setColormap", fFigures, fValue }, 0);
            } catch (Exception e) {
                ErrorHandler.showJavaException("setColormap", e);
            }
            return null;
        }

        public void runOnAWTEventDispatchThread(Object result) {
        }
    }

    /**
     * Shows an appropriate icon for each Colormap type.
     */
    class ColormapRenderer extends BasicComboBoxRenderer {

        /**
         * Caches loaded icons by display name so each image is built once, not on every repaint.
         */
        private Hashtable icons = new Hashtable();

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            // "Custom" keeps its literal text; other names are looked up as "value." plus the
            // name, such as "value.Jet".
            if ("Custom".equals((String) value)) {
                renderer.setText("Custom");
                renderer.setIcon(null);
            } else {
                renderer.setText(PropertyEditorResources.getBundle()
                        .getString("value." + (String) value));
                renderer.setIcon(findIconForText((String) value));
            }
            return renderer;
        }

        private ImageIcon findIconForText(String text) {
            ImageIcon icon = null;
            if (icons.containsKey(text)) {
                icon = (ImageIcon) icons.get(text);
            } else {
                icon = PropertyEditor.makeImage("cmap-" + text.toLowerCase() + ".gif");
                icons.put(text, icon);
            }
            return icon;
        }
    }
}
