/*
 * Shows a label and a drop-down list bound to one model property. The shown entries and the stored
 * values sit in two parallel arrays, matched by index. The constructor selects the entry whose
 * stored value matches the current property, and each later selection writes the matching stored
 * value back through setProperty.
 */
package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public class LabledChoice extends PropertyWidget {

    MJLabel    Label;
    MJComboBox jComboBox1;
    private String[] fieldchoices;
    private String[] listchoices;

    public LabledChoice(
        GADS gaDS, 
        String label, 
        Hashtable model, 
        String property, 
        String[] listchoices, 
        String[] fieldchoices,
        int labelwidth, 
        int fieldwidth
    ) {

        super(gaDS, model, property);
        this.fieldchoices = fieldchoices;
        this.listchoices = listchoices;

        setLayout( new FlowLayout(FlowLayout.LEFT) );
        Label = new MJLabel( label );
        Label.setPreferredSize(new Dimension(labelwidth, 15));
        add( Label );
        jComboBox1 = new MJComboBox( this.listchoices );

        String str = getProperty(property);
        str = fieldToList(str);
        // The listener is added only after this selection, so showing the initial entry writes
        // nothing back to the model.
        jComboBox1.setSelectedItem(str);

        //Set the width of the combo box
        if (fieldwidth != -1) {
            Dimension size = jComboBox1.getPreferredSize();
            size.width = fieldwidth;
            jComboBox1.setPreferredSize(size);
        }

        jComboBox1.addActionListener( new LabeledChoiceListener() );
        add( jComboBox1 );
    } // constructor

	private class LabeledChoiceListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
            String str = fieldchoices[jComboBox1.getSelectedIndex()]; 
            setProperty(str);
		}
	}

	/**
	 * Matching ignores case, so "Rank" and "rank" select the same entry; a value with no match
	 * shows the first entry.
	 */
	private String fieldToList(String str) {
        for (int i = 0; i < fieldchoices.length; i++) {
            if (str.equalsIgnoreCase(fieldchoices[i])) {
                return listchoices[i];
            }
        }
        return listchoices[0]; // default
    } // fieldToList

    public void setLabledChoiceEnabled(boolean bool){
        Label.setEnabled(bool);
        jComboBox1.setEnabled(bool);
    }
} // LabledChoice class
