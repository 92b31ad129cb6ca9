/*
 * Panel that offers a choice between a default value and a custom text value, with the default
 * encoded as an empty string. setValue and getValue convert between that string and the radio/text
 * state. Every action from the radio buttons or the text field is passed on to the registered
 * listeners with the panel itself as the source.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

// Provides special edit text where one can choose between using
// default and custom specified values.
class PPDefaultCustom extends JPanel implements ActionListener
{
	private MJRadioButton fRadDefault;
	private MJRadioButton fRadCustom;
	private MJTextField fTextCustom;
	/**
	 * Listeners are notified in the order they were added. Adding the same listener twice makes it
	 * fire twice, and each remove drops only one entry.
	 */
	private Vector fVectListeners = new Vector();
	
	public PPDefaultCustom()
	{
		// No radio button is selected and the text field stays enabled until setValue is called.
		setLayout(new GridBagLayout());
		
		fRadDefault = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.default"));
		fRadCustom = new MJRadioButton(PrintExportPanel.sResHandle.getString("style.custom"));
		fTextCustom = new MJTextField();
		
		fRadDefault.addActionListener(this);
		fRadCustom.addActionListener(this);
		fTextCustom.addActionListener(this);
		
		add(fRadDefault,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 0, 0));
		add(fRadCustom,
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 0, 0));
				
		add(fTextCustom,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 6), 0, 0));
		
		ButtonGroup btnGroup = new ButtonGroup();
			btnGroup.add(fRadDefault);
			btnGroup.add(fRadCustom);
			
		fRadDefault.setName("RadBtn_Default");
		fRadCustom.setName("RadBtn_Custom");
		fTextCustom.setName("Text_Custom");
	}
	
	// Implements ActionListener
	public void actionPerformed(ActionEvent e)
	{
		// Any source other than the default button, including Enter in the text field, enables the
		// text field.
		if(e.getSource().equals(fRadDefault))
		{
			fTextCustom.setEnabled(false);
		}
		else
		{
			fTextCustom.setEnabled(true);
		}
		
		// The event object is changed in place, so listeners see this panel as the source rather
		// than the inner control.
		e.setSource(this);
									
		for(int i = 0; i < fVectListeners.size(); i++)
		{
			ActionListener listener = 
				(ActionListener)fVectListeners.get(i);
			listener.actionPerformed(e);
		}
	}
	
	public void addActionListener(ActionListener listener)
	{
		fVectListeners.add(listener);
	}
	
	public void removeActionListener(ActionListener listener)
	{
		fVectListeners.remove(listener);
	}
	
	public void setValue(String value)
	{
		// value must not be null. An empty string selects default, so setValue("") followed by
		// getValue() returns "".
		if(value.equals(""))
		{
			fRadDefault.setSelected(true);
			fTextCustom.setEnabled(false);
		}
		else
		{
			fRadCustom.setSelected(true);
			fTextCustom.setEnabled(true);
			fTextCustom.setText(value);
		}
	}
	
	public String getValue()
	{
		// A custom choice with empty text also returns "", which setValue maps back to default.
		if(fRadDefault.isSelected()) // default
		{
			return "";
		}
		else
		{
			return fTextCustom.getText();
		}
	}
}
