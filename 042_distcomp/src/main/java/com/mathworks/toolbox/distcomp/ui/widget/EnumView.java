package com.mathworks.toolbox.distcomp.ui.widget;

import static com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants.ENUMVIEW_UI_WIDTH;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A specific instantiation of a property widget that encapsulates the creation and event processing necessary to handle a enumerated string value.
 */
public class EnumView extends ConfigurablePropertyView {
        private final JComboBox fEnumCombobox;
        /**
         * This is the same resource key as BooleanView, so both widgets show the same use-default
         * label.
         */
        private static final String USE_DEFAULT = sRes.getString("ConfigurableView.Common.UseDefaultLabel");

        public EnumView(Property p, String fieldName) {
            super(p);
                
            this.fEnumCombobox = createComboBox(fieldName);
            
            //Add to MGridBagPanel.
            this.updateUI(this.getProperty().getValue());
            addLine(fEnumCombobox, 8);
    
            // Only make a defaultValueDecorator if there is an actual default value to display!
            if (this.getProperty().getPropertyInfo().hasDefaultString()) {
                addLine(this.createDefaultValueDecorator());
            }
        }
        
        /**
         * Items are use-default followed by the constraint's allowed values in their given order.
         * Those values are assumed to be Strings.
         */
        private JComboBox createComboBox(String name) {
            List<String> comboBoxList = new ArrayList<String>();
            comboBoxList.add(USE_DEFAULT);
            comboBoxList.addAll( (List<String>) this.getProperty().getPropertyInfo().getConstraint().getAdditionalInputs() );
            
            final JComboBox comboBox = new MJComboBox(comboBoxList);
            
            comboBox.setMinimumSize(new Dimension(ENUMVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setMaximumSize(new Dimension(ENUMVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setSize(new Dimension(ENUMVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            comboBox.setPreferredSize(new Dimension(ENUMVIEW_UI_WIDTH, (int) comboBox.getPreferredSize().getHeight()));
            
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitEdit();
                }
            });
            
            comboBox.setName(name);
            
            return comboBox;
        }
    
        public void commitEdit() {         
            Property p = this.getProperty();

            // If an allowed value happens to equal the use-default label, selecting it unsets the
            // property instead of storing that value.
            if(fEnumCombobox.getSelectedItem().equals(USE_DEFAULT)) {
                p.unsetValue();
            } else {
                // The selected item itself is stored, so the property receives one of the
                // constraint's own String objects.
                p.setValue(fEnumCombobox.getSelectedItem());
            }
        }
    
        public void updateUI(Object value) {
            //Simple routine to acquire action listeners of JComponent and then remove them
            //as setSelectedItem() would otherwise fire them and commit the value again.
            ActionListener[] curListeners = fEnumCombobox.getActionListeners();
            for(ActionListener l : curListeners) {
                fEnumCombobox.removeActionListener(l);
            }
            
            // Figure out if this is a default Value or specified value and set the combobox selection accordingly.
            if(value instanceof DefaultValue) {
                fEnumCombobox.setSelectedItem(USE_DEFAULT);
            } else {
                assert value instanceof String : "EnumView can only handle Strings.";
                // For an uneditable box, a value that is not in the list leaves the previous
                // selection unchanged.
                fEnumCombobox.setSelectedItem(value);
            }
            
            //Readd all ActionListeners that we have removed before the previous setSelectedItem to notify
            //when the user intentionally makes changes to specified property.
            for(ActionListener l : curListeners) {
                fEnumCombobox.addActionListener(l);
            }
        }
}
