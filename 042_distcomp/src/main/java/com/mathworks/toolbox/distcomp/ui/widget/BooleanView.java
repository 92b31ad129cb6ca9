package com.mathworks.toolbox.distcomp.ui.widget;

import static com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants.BOOLEANVIEW_UI_WIDTH;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A specific instantiation of a property widget that encapsulates the creation and event processing necessary to handle a Boolean value.
 */
public final class BooleanView extends ConfigurablePropertyView {

        private final JComboBox fBooleanCombobox;
        /**
         * commitEdit matches the selection against these same localized strings, so the combo
         * items and the comparisons must come from these constants.
         */
        private static final String USE_DEFAULT = sRes.getString("ConfigurableView.Common.UseDefaultLabel");
        private static final String TRUE = sRes.getString("BooleanView.Combobox.TrueLabel");
        private static final String FALSE = sRes.getString("BooleanView.Combobox.FalseLabel");
    
        /**
         * Constructs a BooleanView that sets up its combo box and the ActionListener committing the selection.
         * @param p
         *          Property that is being wrapped up and presented to the user.
         * @param fieldName
         *          Name of the property field being displayed.
         */
        public BooleanView(Property p, String fieldName) {
            super(p);
            
            //Create the combo box and update it to the current selected value.
            fBooleanCombobox = createComboBox(fieldName);
            // This runs before the box is added and removes all listeners while selecting, so
            // showing the initial value never writes it back to the property.
            updateUI(getProperty().getValue());
            
            //Add to MGridBagPanel.
            addLine(fBooleanCombobox, 8);
    
            // Only make a defaultValueDecorator if there is an actual default value to display!
            if (this.getProperty().getPropertyInfo().hasDefaultString()) {
                addLine(this.createDefaultValueDecorator());
            }
        }
        
        /**
         * Encapsulation of creating JComboboxes in a consistent way.
         */
        private JComboBox createComboBox(String name) {
            // The item order is fixed: use-default first, then true, then false.
            final JComboBox comboBox = new MJComboBox(new String[] {
                            USE_DEFAULT, TRUE, FALSE});
            
            // All four sizes are pinned to the same width and the preferred height, so no layout
            // can stretch or shrink the box.
            comboBox.setMinimumSize(new Dimension(BOOLEANVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setMaximumSize(new Dimension(BOOLEANVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setSize(new Dimension(BOOLEANVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setPreferredSize(new Dimension(BOOLEANVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            
            // Every selection change, including one made by keyboard, is committed at once. There
            // is no separate apply step.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitEdit();
                }
            });
            
            comboBox.setName(name);
            
            return comboBox;
        }
    
        /**
         * Process the current value of the box and set the new property value.
         */    
        public void commitEdit() {
            Property p = getProperty();
            
            // The labels are compared with equals. If two translations came out identical, the
            // first matching branch would win.
            if(fBooleanCombobox.getSelectedItem().equals(TRUE)) {
                p.setValue(true);
            } else if (fBooleanCombobox.getSelectedItem().equals(FALSE)) {
                p.setValue(false);
            } else if (fBooleanCombobox.getSelectedItem().equals(USE_DEFAULT)) {
                // Choosing use-default clears the stored value rather than storing the default
                // itself.
                p.unsetValue();
            } else {
                // Hopefully that catches everything...
                assert false : "Unknown selection " + fBooleanCombobox.getSelectedItem();
            }
        }
    
        /**
         * This shows a value without committing it. The value must be a DefaultValue or a non-null
         * Boolean, because unboxing null in the cast throws.
         */
        public void updateUI(Object value) {           
            //Simple routine to acquire action listeners of JComponent and then remove them
            //as setSelectedItem() would otherwise fire them and commit the value again.
            ActionListener[] curListeners = fBooleanCombobox.getActionListeners();
            // The listener array is captured first, so exactly the same listeners are re-added
            // afterwards, in their original order.
            for(ActionListener l : curListeners) {
                fBooleanCombobox.removeActionListener(l);
            }
            
            if(value instanceof DefaultValue) {
                fBooleanCombobox.setSelectedItem(USE_DEFAULT);
            } else {
                assert value instanceof Boolean : "BooleanValue can only handle Booleans.";
                fBooleanCombobox.setSelectedItem(((Boolean) value) ? TRUE : FALSE);
            }
            
            //Readd all ActionListeners that we have removed before the previous setSelectedItem to notify
            //when the user intentionally makes changes to specified property.
            for(ActionListener l : curListeners) {
                fBooleanCombobox.addActionListener(l);
            }
        }
}
