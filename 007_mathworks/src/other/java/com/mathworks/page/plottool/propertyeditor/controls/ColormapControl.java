/*
 * Offers a combo box of named colormaps, each drawn with an icon, and applies the user's choice to
 * figures by calling MATLAB on worker threads. setValue does not show a value at once:
 * ColormapTestWorker asks the MATLAB function plottoolfunc (testColormap) to name the value, and
 * back on the event thread it shows that name, or "custom" if no name comes back. A new choice is
 * applied through ColormapSetWorker; choosing "custom" instead opens the colormap editor for the
 * current figure. fPreferredColormap keeps the last non-custom choice and is passed to each test.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ColormapControl extends ComboControl {

    /**
     * Display names come from the resource bundle and are loaded once, when the class initialises.
     */
    private static final String cmapNameJet = PropertyEditorResources.getBundle().getString("value.Jet");
    private static final String cmapNameHSV = PropertyEditorResources.getBundle().getString("value.HSV");
    private static final String cmapNameHot = PropertyEditorResources.getBundle().getString("value.Hot");
    private static final String cmapNameCool = PropertyEditorResources.getBundle().getString("value.Cool");
    private static final String cmapNameSpring = PropertyEditorResources.getBundle().getString("value.Spring");
    private static final String cmapNameSummer = PropertyEditorResources.getBundle().getString("value.Summer");
    private static final String cmapNameAutumn = PropertyEditorResources.getBundle().getString("value.Autumn");
    private static final String cmapNameWinter = PropertyEditorResources.getBundle().getString("value.Winter");
    private static final String cmapNameGray = PropertyEditorResources.getBundle().getString("value.Gray");
    private static final String cmapNameBone = PropertyEditorResources.getBundle().getString("value.Bone");
    private static final String cmapNameCopper = PropertyEditorResources.getBundle().getString("value.Copper");
    private static final String cmapNamePink = PropertyEditorResources.getBundle().getString("value.Pink");
    private static final String cmapNameLines = PropertyEditorResources.getBundle().getString("value.Lines");
    private static final String cmapNameParula = PropertyEditorResources.getBundle().getString("value.Parula");
    private static final String cmapNameCustom = PropertyEditorResources.getBundle().getString("value.Custom");
    
    private Object fPreferredColormap; // last non-custom colormap chosen by the user

    /**
     * Pairs each display name with its MATLAB colormap name; the array order is the order of the
     * combo list.
     */
    protected static EnumPair [] CMAP_NAMES = new EnumPair [] { 
        new EnumPair(cmapNameParula, "parula"),
        new EnumPair(cmapNameJet, "jet"),
        new EnumPair(cmapNameHSV, "hsv"),
        new EnumPair(cmapNameHot, "hot"),
        new EnumPair(cmapNameCool, "cool"),
        new EnumPair(cmapNameSpring,"spring"), 
        new EnumPair(cmapNameSummer, "summer"),
        new EnumPair(cmapNameAutumn, "autumn"),
        new EnumPair(cmapNameWinter, "winter"),
        new EnumPair(cmapNameGray, "gray"),
        new EnumPair(cmapNameBone, "bone"),
        new EnumPair(cmapNameCopper, "copper"),
        new EnumPair(cmapNamePink, "pink"),
        new EnumPair(cmapNameLines, "lines"),
        new EnumPair(cmapNameCustom, "custom")
    };
    
    public ColormapControl(String propName, CellEditorListener listener, String name) {
        super(propName, listener, CMAP_NAMES, name);
        setEditable(false);
        // The row count equals the number of entries (15), so the whole list shows without
        // scrolling.
        setMaximumRowCount(CMAP_NAMES.length);        
        fCombo.setRenderer( new ColormapRenderer() );
    }

    public void setValue(Object value) {
        // One worker instance is reused, and each call overwrites its fValue before starting it
        // again.
        fColormapTestWorker.fValue = value;
        fColormapTestWorker.start();
    }
    
    private ColormapTestWorker fColormapTestWorker = new ColormapTestWorker();
    
    private class ColormapTestWorker extends MatlabWorker {
        
        public Object fValue;
        
        public Object runOnMatlabThread() {
            Object result = null;
            try {
                // Requests one output and passes the last non-custom choice as the third argument.
                result = feval("plottoolfunc", new Object[]{"testColormap", fValue, fPreferredColormap}, 1);
            }
            catch(Exception ex) {
                // After an error the result stays null, so the display falls back to "custom".
                ErrorHandler.showJavaException("testColormap", ex);
            }
            return result;
        }
        public void runOnAWTEventDispatchThread(Object result) {
            // Only a non-empty string is shown as the colormap name; null, an empty string or any
            // other type shows "custom".
            if (result instanceof String && ((String)result).length() > 0) {
                ColormapControl.super.setValue(result);
            } else {
                ColormapControl.super.setValue("custom");
            }
        }
    }

    protected void propertyEditStopped() {
        Object newVal = getDisplayedValue();
        // remember the last colormap chosen, unless it is "custom"
        if ( ! "custom".equals(newVal) ) {
            fPreferredColormap = newVal;
        }
        else {
            fPreferredColormap = null;
        }
        
        // A custom choice skips the superclass handling and notifies the cell listeners directly,
        // from last to first.
        if(newVal == null || !newVal.equals("custom")) {
            super.propertyEditStopped();
        } else {
            ChangeEvent ce = new ChangeEvent(this);
            for(int i = fNCellListeners - 1; i >= 0; i--)
                fCellListeners[i].editingStopped(ce);
        }
    }
    
    public void applyChanges(final Object[] finalBeans) {
        Object oldValue = getValue();
        Object newValue = getDisplayedValue();
        // Nothing is applied for a mixed selection, either as a single value or as the first
        // element of a string array.
        if (newValue!=null && (newValue.equals(MIXED_VALUES) || newValue instanceof String[] && ((String [])newValue).length>0 && ((String [])newValue)[0].equals(MIXED_VALUES))) {
            return; // mixed values selected
        }
        if(finalBeans == null || finalBeans.length == 0)
            return;
        // "custom" opens the editor on the current figure (gcf); finalBeans is not passed to it.
        if ("custom".equals(newValue)) {
            fColormapEditorWorker.start();
        } else if(oldValue != null && !oldValue.equals(newValue) || oldValue != newValue) {
            // The fields are set before start because the worker reads them on the MATLAB thread.
            fColormapSetWorker.fFigures = finalBeans;
            fColormapSetWorker.fValue = newValue;
            fColormapSetWorker.start();
        }
    }
            
    private ColormapEditorWorker fColormapEditorWorker = new ColormapEditorWorker();
        
    private class ColormapEditorWorker extends MatlabWorker {
    
        public Object runOnMatlabThread() {
            try {
                // Runs only for its effect; the event-thread callback does nothing.
                eval("colormapeditor(gcf)");
            }
            catch(Exception ex) {
                ErrorHandler.showJavaException("colormapeditor", ex);
            }
            return null;
        }
        
        public void runOnAWTEventDispatchThread(Object result) {
        }
    }
    
    private final ColormapSetWorker fColormapSetWorker = new ColormapSetWorker();
    
    private class ColormapSetWorker extends MatlabWorker {
    
        public Object [] fFigures;
        public Object fValue;
                
        public Object runOnMatlabThread() {
            try {
                // Requests zero outputs, since no result is used.
                feval("plottoolfunc", new Object[]{"setColormap", fFigures, fValue}, 0);
            }
            catch(Exception ex) {
                ErrorHandler.showJavaException("setColormap", ex);
            }
            return null; 
        }
        
        public void runOnAWTEventDispatchThread(Object result) {
        }
    }
            
    class ColormapRenderer extends BasicComboBoxRenderer {
        /**
         * Icons are cached by MATLAB colormap name, so each image is loaded at most once.
         */
        private Hashtable icons = new Hashtable();
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean is, boolean cellHasFocus) {
            JLabel lab = (JLabel)super.getListCellRendererComponent(list, value, index, is, cellHasFocus);
            if ("Custom".equals(value)) {
                lab.setText(PropertyEditorResources.getBundle().getString("value." + value));
            } else {
                lab.setText(value.toString());
            }
            // stringToValue turns the display text into the MATLAB name, e.g. "jet" leads to the
            // image file "cmap-jet.gif".
            lab.setIcon(findIconForText((String)stringToValue((String)value)));
            return lab;
        }
        
        private Icon findIconForText(String cmapname) {
            ImageIcon icon;
            if (icons.containsKey(cmapname)) {
                icon = (ImageIcon)icons.get(cmapname);
            } else {
                icon = PropertyEditor.makeImage("cmap-" + cmapname.toLowerCase() + ".gif");
                icons.put(cmapname,icon);
            }
            return icon;
        }
    }
}
