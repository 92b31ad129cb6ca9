package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * MJComboBox which can display a mixed-value placeholder as its displayed item. The
 * placeholder is shown until the item state of the combo box changes.
 */
public class MixedValueComboBox extends MJComboBox {
    
    private boolean fMixedValue = false;
    
    public boolean isMixedValue() {
        return fMixedValue;
    }
    
    public void setMixedValue(boolean mixedValue) {
        fMixedValue = mixedValue;
        
        if (mixedValue) {
            if (!(this.getRenderer() instanceof MixedValueRenderer)) {
                this.setRenderer(new MixedValueRenderer<Object>(this.getRenderer()));
            }
            this.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fMixedValue = false;
                    MixedValueComboBox.this.removeItemListener(this);
                }
            });
        }
    }
    
    /**
     * Renders the mixed value label for the displayed item, otherwise forwards the request to its normal cell renderer.
     */
    public class MixedValueRenderer<T> implements ListCellRenderer<T> {
        
        private ListCellRenderer<T> iListCellRenderer;
        private MJLabel iMixedValueLabel = new MJLabel((String) PropertyControl.MIXED_VALUES);
        
        private MixedValueRenderer(ListCellRenderer<T> renderer) {
            iListCellRenderer = renderer;
        }
        
        public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
            if (fMixedValue && index == -1) {
                return iMixedValueLabel;
            } else {
                return iListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }
        
    }
    
}
