package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with a slider and a text field that pass user changes to a UDD
 * slider object.
 */
public class MPCSlider extends MJPanel implements ChangeListener,
		FocusListener, ActionListener {

	
	/**
	 * This slider object is supplied when the object is created
	 * in the MPC toolbox.
	 */
	private UDDObject thisSlider;

	/**
	 * The following objects are used to create the desired GUI look.
	 */
	private MJPanel LabelPanel;

	private MJPanel TextPanel;

	public MJSlider Slider;

	public MJTextField TextField;

	public MJLabel TextFieldLabel;

	public MJLabel MinLabel;

	public MJLabel MaxLabel;

	/**
	 * This constructor is called each time a new slider is created. It is used
	 * to initialize the objects used to put together the GUI and use the slider
	 * 
	 * @param sliderObject
	 *            passed form the MPC M-files and used when ever this particular
	 *            slider is updated by the user interface.
	 */
	public MPCSlider(UDDObject sliderObject) {
		super();

		// MPC slider passed from MPC M-files
		thisSlider = sliderObject;

		// construct slider
		Slider = new MJSlider();
		// The range is fixed at 0 to 100, with a major tick every 10 and a minor tick every 5, so
		// UDD receives integers in this range.
		Slider.setMinimum(0);
		Slider.setMaximum(100);
		Slider.setMajorTickSpacing(10);
		Slider.setMinorTickSpacing(5);
		Slider.setPaintTicks(true);

		// Construct NF panel
		TextField = new MJTextField(8);
		TextField.setEditable(true);
		TextFieldLabel = new MJLabel("Value:  ");

		// Text label
		TextFieldLabel.setAlignmentX(RIGHT_ALIGNMENT);

		// Sub-panel MaxMin labels/
		MinLabel = new MJLabel("Minimum");
		MinLabel.setAlignmentX(LEFT_ALIGNMENT);

		MaxLabel = new MJLabel("Maximum");
		MaxLabel.setAlignmentX(RIGHT_ALIGNMENT);

		LabelPanel = new MJPanel();
		LabelPanel.setLayout(new BorderLayout(0, 0));
		LabelPanel.add(MinLabel, BorderLayout.WEST);
		LabelPanel.add(MaxLabel, BorderLayout.EAST);

		// NFSub-Panel
		TextPanel = new MJPanel();
		TextPanel.add(TextFieldLabel);
		TextPanel.add(TextField);

		// Add panels in to main constraint panel
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		// Column 0 with a relative row stacks the components in the order they are added: labels,
		// slider, text field.
		c.gridy = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Horizontal fill with weightx 1 stretches each row to the width of the panel.
		c.weightx = 1.0;
		c.weighty = 0.0;

		add(LabelPanel, c);
		add(Slider, c);
		add(TextPanel, c);

		// Add Listener to slider
		Slider.addChangeListener(this);
		TextField.addFocusListener(this);
		TextField.addActionListener(this);

	}

	/**
	 * Once a change in the Slider is detected, the object that originated the
	 * event is used to figure what needs to be done. This routine is only used
	 * to handle events coming from the slider.
	 * 
	 * @param e
	 *            ChangeEvent from the slider
	 * 
	 */
	public void stateChanged(ChangeEvent e) {

		// Only the slider has this listener, so the cast holds.
		MJSlider source = (MJSlider) e.getSource();

		// update condition value only after user has finished
		// adjusting slider. This is done for computational reasons.
		if (!source.getValueIsAdjusting()) {
			// retrieve integer value from slider and pass to UDD
			int temp = Slider.getValue();

			Object[] args = new Object[1];
			args[0] = new Integer(temp);

			try {
				// thisSlider must implement MPCSliderObject or this cast throws
				// ClassCastException. The call runs on a new thread so the event thread is not
				// blocked.
				MLthread t = new MLthread((MPCSliderObject) thisSlider,
						"setIntegerValue", args);
				(new Thread(t)).start();
			} catch (NoSuchMethodException err) {
			}

		}
	}

	/**
	 * This routine is used to update the slider and text box without
	 * triggering the slider change listener.
	 * 
	 * @param intTemp
	 *            integer value to update slider with.
	 * @param strTemp
	 *            string value to update text box with.
	 */

	public void UDDupdateSlider(int intTemp, String strTemp) {

		// Disable visiblity while modifying configuration of slider
		setVisible(false);

		// Remove event listener from slider so updating the
		// UDD-Slider property will not trigger the stateChanged event
		// on the slider.
		Slider.removeChangeListener(this);
		// The listener is removed first so that this setValue does not reach stateChanged and send
		// the value back to UDD.
		Slider.setValue(intTemp);

		// Add event listener once the slider has been set to the
		// defined UDD-value
		Slider.addChangeListener(this);

		// Update the text field with the UDD string property
		// value associated with the current slider value
		TextField.setText(strTemp);

		// Shown again only after both the slider and the text field hold the new UDD values.
		setVisible(true);
	}

	// actionPerformed is triggered when the return button is hit
	public void actionPerformed(ActionEvent e) {
		// Enter and loss of focus both send the text, so pressing Enter and then leaving the field
		// sends the same text twice.
		TextUpdate();
	}

	public void focusGained(FocusEvent e) {
	}

	// Send the text box value to UDD once the text field loses focus
	public void focusLost(FocusEvent e) {
		TextUpdate();
	}

	public void TextUpdate() {

		// Pass string value of slider from text box
		// to UDD object.
		Object[] args = new Object[1];
		// Sent as typed, without parsing or checking the range.
		args[0] = TextField.getText();

		// update UDD String value
		try {
			MLthread t = new MLthread((MPCSliderObject) thisSlider,
					"setStringValue", args);
			(new Thread(t)).start();
		} catch (NoSuchMethodException err) {
		}
	}
}
