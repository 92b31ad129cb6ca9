package com.mathworks.toolbox.images.cpselect;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWTwoColumnLayout;
import com.mathworks.toolbox.images.MagnificationComboBox;
import com.mathworks.toolbox.images.MagnificationComboBoxListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel holding the two images, the input image and the base image, side by
 * side. Each has a magnification drop down box, and a check box allows
 * locking the ratio between their magnifications.
 */
public class InputBasePanel extends MJPanel {

	private CPScrollPane fInputScrollPane;

	private CPScrollPane fBaseScrollPane;

	private MagnificationComboBox fInputMagBox;

	private MagnificationComboBox fBaseMagBox;

	private String fInputLabelString;

	private String fBaseLabelString;

	private String fScopeString;

	private MJLabel fInputLabel;

	private MJLabel fBaseLabel;

	/**
	 * Input magnification divided by base magnification, recorded when the lock box is checked. It
	 * is only read while the box is checked, so the default 0 is never used.
	 */
	private double fInputOverBaseMagnification;

	private MJCheckBox fLinkCheckBox;

	/**
	 * The resource bundle for internationalization.
	 */
	private static ResourceBundle fCPBundle = ResourceBundle
			.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");

	/**
	 * Builds the panel with the input and base image components.
	 * 
	 * @param inputIC
	 *            the component of the input picture.
	 * @param baseIC
	 *            the component of the base picture.
	 * @param inScope
	 *            the scope shown in the image labels.
	 */
	public InputBasePanel(JComponent inputIC, JComponent baseIC, String inScope) {

		MJPanel southPanel = new MJPanel();
		MJPanel imagePanel = new MJPanel();
		MJPanel inputPanel = new MJPanel();
		MJPanel basePanel = new MJPanel();

		fScopeString = inScope;

		// Java Bean Labels.
		fInputLabel = new MJLabel();
		fBaseLabel = new MJLabel();
		// Java bean magnification drop down boxes.
		fInputMagBox = new MagnificationComboBox();
		fBaseMagBox = new MagnificationComboBox();
		fInputMagBox.setName("Input Mag Box");
		fBaseMagBox.setName("Base Mag Box");

		// Initialize link check box with specified label
		fLinkCheckBox = new MJCheckBox(fCPBundle
				.getString("checkbox.lock_ratio"));
		fLinkCheckBox.setName("Link Check Box");

		// Contain the check box to reduce space taken up.
		MJPanel tempPanel = new MJPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));

		// Measured before the check box is added; the 4 extra pixels keep its etched border from
		// clipping the label.
		Dimension checkBoxSize = fLinkCheckBox.getPreferredSize();

		// Some extra horizontal padding.
		checkBoxSize.width += 4;

		tempPanel.setPreferredSize(checkBoxSize);
		tempPanel.setBorder(BorderFactory.createEtchedBorder());

		tempPanel.add(fLinkCheckBox);

		// Listener recording the magnification ratio when the lock is turned on
		fLinkCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the transition to checked records the ratio. Unchecking keeps the old
				// value, and re-checking records a fresh one. Example: input at 2.0 and base at
				// 1.0 give a ratio of 2.0.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Check boxes just came on so determine
					// the difference in scale between the base Image to the
					// input image.
					setInputOverBaseMagnification(getInputMagBox().getMag()
							/ getBaseMagBox().getMag());
				}
			}
		});

		// Initialize ScrollPanes
		setInputScrollPane(new CPScrollPane(inputIC, null, getInputMagBox()));
		// Images start as null and are supplied later through setInputImage and setBaseImage.
		// inputIC and baseIC must be CPPanels, because CPScrollPane casts its client.
		setBaseScrollPane(new CPScrollPane(baseIC, null, getBaseMagBox()));

		// One shared listener serves both panes; it tells them apart by the event source.
		MagChangeListener magChangeListener = new MagChangeListener();
		getInputScrollPane().addMagChangeListener(magChangeListener);
		getBaseScrollPane().addMagChangeListener(magChangeListener);

		// The 3-pixel inner margins on each pane give a 6-pixel gap between the two images.
		getInputScrollPane().setBorder(new EmptyBorder(0, 0, 0, 3));
		getBaseScrollPane().setBorder(new EmptyBorder(0, 3, 0, 0));

		MatteBorder borderLinearPair = BorderFactory.createMatteBorder(3, 0, 0,
				0, Color.black);
		Border borderInset = BorderFactory.createEmptyBorder(2, 0, 0, 0);

		// A 2-pixel gap, a 3-pixel black line along the top, then another 2-pixel gap.
		this.setBorder(BorderFactory.createCompoundBorder(borderInset,
				BorderFactory.createCompoundBorder(borderLinearPair, borderInset)));

		// 
		// Layout constraints for component placement.
		this.setLayout(new BorderLayout());
		southPanel.setLayout(new MWTwoColumnLayout());

		imagePanel.setLayout(new GridLayout(1, 2));
		inputPanel.setLayout(new BorderLayout());
		basePanel.setLayout(new BorderLayout());

		southPanel.setBorder(new EmptyBorder(0, 20, 0, 20));

		inputPanel.add(fInputMagBox, BorderLayout.EAST);
		inputPanel.add(fInputLabel, BorderLayout.WEST);

		basePanel.add(fBaseMagBox, BorderLayout.WEST);
		basePanel.add(fBaseLabel, BorderLayout.EAST);

		// Constrain check box image panel.
		southPanel.add(tempPanel, BorderLayout.CENTER);
		// Constrain input image panel.
		southPanel.add(inputPanel, BorderLayout.WEST);
		// Constrain base image panel.
		southPanel.add(basePanel, BorderLayout.EAST);

		// Place the two CPS's left to right.
		imagePanel.add(getInputScrollPane());
		imagePanel.add(getBaseScrollPane());
		// Put the CPS panel in the center of the panel.
		this.add(imagePanel, BorderLayout.CENTER);

		// Put the labels and mag boxes in the top of the panel.
		this.add(southPanel, BorderLayout.NORTH);

		// Attach listsners to the mag boxes.
		MagnificationComboBoxListener inputBoxListener = new MagnificationComboBoxListener(
				getInputScrollPane());
		// Each box drives only its own pane; keeping the two panes linked is left to
		// MagChangeListener.
		getInputMagBox().addActionListener(inputBoxListener);

		MagnificationComboBoxListener baseBoxListener = new MagnificationComboBoxListener(
				getBaseScrollPane());
		getBaseMagBox().addActionListener(baseBoxListener);
	}


    /**
     * Retrieves the ratio between the magnification
     * between the two image panels by diving the two
     * of them.
     * @return Returns the ratio of the two magnifications
     * as a double.
     */
	public double getInputOverBaseMagnification() {
		return fInputOverBaseMagnification;
	}

	
	 private void setInputScrollPane( CPScrollPane sp ) {
	        fInputScrollPane = sp;
	        fInputScrollPane.setName("Input ScrollPane");
	    }

	    public CPScrollPane getInputScrollPane() {
	        return fInputScrollPane;
	    }

	    private void setBaseScrollPane( CPScrollPane sp ) {
	        fBaseScrollPane = sp;
	        fBaseScrollPane.setName("Base ScrollPane");
	    }

	    public CPScrollPane getBaseScrollPane() {
	        return fBaseScrollPane;
	    }

	    public MagnificationComboBox getInputMagBox() {
	        return fInputMagBox;
	}

	    public MagnificationComboBox getBaseMagBox() {
	        return fBaseMagBox;
	    }
	    
	    
    /**
     * Retrieve the value of the magnification.
     * 
     * @return the value of the magnification.
     */
	public double getInputMagBoxMag() {
		return getInputMagBox().getMag();
	}

	/**
     * Retrieve the value of the magnification.
     * 
     * @return the value of the magnification.
     */
	public double getBaseMagBoxMag() {
		return getBaseMagBox().getMag();
	}

	// Getters
    /**
     * Retrieve the check box used to see
     * whether or not the user wants
     * to lock the ratio between the two picture
     * panels' magnifications.
     * @return the reference to the MJCheckBox object.
     */
	public MJCheckBox getLinkCheckBox() {
		return fLinkCheckBox;
	}


    /**
     * Sets the input image.
     * @param inputIm where the image is placed.
     */
	public void setInputImage(BufferedImage inputIm) {
		getInputScrollPane().setBufImage(inputIm);
	}

	
    /**
     * Sets the base image.
	* @param baseIm where the image is placed.
	*/
	public void setBaseImage(BufferedImage baseIm) {
		getBaseScrollPane().setBufImage(baseIm);
	}

	public double getInputScreenPerImagePixel() {
		return getInputScrollPane().getScreenPerImagePixel();
	}

	public double getBaseScreenPerImagePixel() {
		return getBaseScrollPane().getScreenPerImagePixel();

	}


    /**
     * Sets the input label
     * @param name the name of the input label.
     */
	public void setInputLabelString(String name) {

		// Produces "<label.input> <scope>: <name>", for example "Input Image: a.tif" when the
		// bundle text is "Input" and the scope is "Image".
		fInputLabelString = new StringBuffer(
				fCPBundle.getString("label.input"))
				.append(" ")
				.append(fScopeString)
				.append(": ").append(name).toString();

		fInputLabel.setText(fInputLabelString);
		fInputLabel.setToolTipText(fInputLabelString);
	}


    /**
     * Sets the base label
     * @param name the name of the base label.
     */
	public void setBaseLabelString(String name) {
        fBaseLabelString = new StringBuffer(
                fCPBundle.getString("label.base"))
                .append(" ").append(fScopeString)
                .append(": ").append(name).toString();

		fBaseLabel.setText(fBaseLabelString);
		fBaseLabel.setToolTipText(fBaseLabelString);
	}
	
    /**
     * Returns the input label
     * @return the name of the input label.
     */
	public String getInputLabelString() {
	    return fInputLabelString;
	}
	
	/**
     * Returns the base label
     * @return the name of the base label.
     */	
	public String getBaseLabelString() {
	    return fBaseLabelString;
	}

	// Listeners

	/**
	 * The ChangeListener used for the magnification boxes. Upon recognizing a
	 * change in mag box, it updates the other with the correct value if the
	 * link feature is enabled.
	 *  
	 */
	class MagChangeListener implements ChangeListener {

		/**
		 * Does nothing unless the lock box is checked, so unlinked panes zoom independently.
		 */
		public void stateChanged(ChangeEvent ce) {

			if (fLinkCheckBox.isSelected()) {

			    CPScrollPane updateScroll;
			    MagnificationComboBox updateMagBox;
			    double newMag;

			    // The source must be a CPScrollPane or the cast throws. Any source other than the
			    // input pane is treated as the base pane.
			    if ( ( (CPScrollPane) ce.getSource()).equals(getInputScrollPane()) ) {
					updateScroll = getBaseScrollPane();
					updateMagBox = getBaseMagBox();
					// Keeps input / base equal to the recorded ratio. With a ratio of 2.0, input
					// zoomed to 4.0 sets base to 2.0, and base set to 1.5 sets input to 3.0.
					newMag = getInputMagBox().getMag() / getInputOverBaseMagnification();
				}
				else {
					updateScroll = getInputScrollPane();
					updateMagBox = getInputMagBox();
					// updateView(double, ChangeListener) does not fire this listener again, so the
					// other pane's update does not echo back.
					newMag = getBaseMagBox().getMag() * getInputOverBaseMagnification();
				}
					// Update the viewing scale on the appropriate pan
					updateScroll.updateView(newMag, this);

					// Update the magnification in the combo box
					updateMagBox.setMag(newMag);

				
			}
		}
	}



	/**
	 * PRE:
	 * 
	 * POST: Sets the defult scale mode for the two CP Panels
	 */
	void initializeView(int mode) {
		// Both panes are initialized with the same mode.
		getInputScrollPane().initializeView(mode);
		getBaseScrollPane().initializeView(mode);

	}

	/**
     * Sets the ratio between the two picture panel magnifications it is 
     * needed for the lock ratio feature.
     * @param ratio the ratio between the two magnifications.
     */
	private void setInputOverBaseMagnification(double ratio) {
		// Written only from the lock check box listener.
		fInputOverBaseMagnification = ratio;
	}

}
