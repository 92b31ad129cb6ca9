/*
 * Builds a side-by-side pair of zoomable image views, input on the left and base on the right,
 * each under a label and a magnification combo box, with a checkbox between them that locks the
 * ratio of their zoom levels. Each combo box drives its own scroll pane through a
 * MagnificationComboBoxListener, and both scroll panes report zoom changes to one shared
 * MagChangeListener. When the checkbox is selected, the input/base ratio captured at that moment
 * is reapplied to the other pane whenever either one zooms. Label text is composed from a bundle
 * prefix, the scope string fixed at construction and caller-supplied text.
 */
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

/*
 * see MagnificationComboBox and MagnificationComboBoxListener.
 */

public class InputBasePanel extends MJPanel
{
  private CPScrollPane fInputScrollPane;
  private CPScrollPane fBaseScrollPane;
  
  private MagnificationComboBox fInputMagBox, fBaseMagBox; 

  private MagnificationComboBoxListener fInputMagBoxListener;
  private MagnificationComboBoxListener fBaseMagBoxListener;

  private String fInputLabelString;
  private String fBaseLabelString;

  private String fScopeString;
  
  private MJLabel fInputLabel;
  private MJLabel fBaseLabel;

  /**
   * Input magnification divided by base magnification, recorded only when the link checkbox
   * becomes selected; it stays 0.0 until then, which is harmless because MagChangeListener reads
   * it only while the box is selected.
   */
  private double fInputOverBaseMagnification;
  
  private MJCheckBox fLinkCheckBox;

  /**
   * Loaded once for the class; the checkbox caption and both label prefixes come from this bundle.
   */
  private static ResourceBundle fCPBundle = 
                       ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");
  
  
/******************************************************************************************
 @constructor
 ******************************************************************************************/
public InputBasePanel(JComponent inputComponent, 
                      JComponent baseComponent,
                      String scopeString)

  {
  super();
  
  MJPanel mainPanel       = new MJPanel();
  MJPanel scrollPanePanel = new MJPanel();
  MJPanel inputLabelPanel = new MJPanel();
  MJPanel baseLabelPanel  = new MJPanel();
  

   // Create the labels.
     
    fScopeString = scopeString;
    fInputLabel  = new MJLabel();
    fBaseLabel   = new MJLabel();

    fInputMagBox = new MagnificationComboBox();
    fBaseMagBox  = new MagnificationComboBox();

    fInputMagBox.setName("Input Mag Box");
    fBaseMagBox.setName("Base Mag Box");

  // Create the view link panel
    
    fLinkCheckBox = new MJCheckBox(fCPBundle.getString("checkbox.lock_ratio"));
    fLinkCheckBox.setName("Link Check Box");
    
    MJPanel tmpCenter = new MJPanel();
    tmpCenter.setLayout(new BoxLayout(tmpCenter, BoxLayout.X_AXIS));
    // The holder panel is sized to the checkbox's preferred size plus 4 pixels of width, leaving
    // room for the etched border set just below.
    Dimension tmpSize = fLinkCheckBox.getPreferredSize();
    tmpSize.width += 4;
    tmpCenter.setPreferredSize(tmpSize);
    Border tmpBorder = BorderFactory.createEtchedBorder(); 
    tmpCenter.setBorder(tmpBorder);
    tmpCenter.add(fLinkCheckBox);
    // Only the transition to SELECTED captures the ratio, e.g. input at 2.0 and base at 1.0 store
    // 2.0; deselecting keeps the old value, and the next selection overwrites it.
    fLinkCheckBox.addItemListener(new ItemListener() {
    	public void itemStateChanged(ItemEvent e) {
    		if (e.getStateChange() == ItemEvent.SELECTED) 
    			fInputOverBaseMagnification = 
    			    getInputMagBox().getMag() / getBaseMagBox().getMag();  	
    	}    	
    });
    
  // Create the scroll panes.

    setInputScrollPane(new CPScrollPane(inputComponent, null, getInputMagBox()));
    // The magnification boxes must already exist here, because each scroll pane is constructed
    // with its box.
    setBaseScrollPane( new CPScrollPane(baseComponent, null, getBaseMagBox()));
    
    // A single listener instance serves both panes; it tells them apart by the event source.
    MagChangeListener mChangeListener = new MagChangeListener();
	getInputScrollPane().addMagChangeListener(mChangeListener);
	getBaseScrollPane().addMagChangeListener(mChangeListener);
	
    // The 3-pixel gaps on the adjoining sides add up to a 6-pixel gutter between the two panes.
    getInputScrollPane().setBorder(new EmptyBorder(0, 0, 0, 3));
    getBaseScrollPane().setBorder(new EmptyBorder(0, 3, 0, 0));
    
  // Make the border.
    
    MatteBorder edgeBorder = BorderFactory.createMatteBorder(3, 0, 0, 0, Color.black);
    Border padding = BorderFactory.createEmptyBorder(2, 0, 0, 0);
    Border compoundBorder = BorderFactory.createCompoundBorder(edgeBorder, padding);
    // The result, from outside in, is 2 pixels of padding, a 3-pixel black line along the top,
    // then another 2 pixels of padding.
    compoundBorder = BorderFactory.createCompoundBorder(padding, compoundBorder);
    setBorder(compoundBorder);
    
  // Design the layout of this panel.
    
    setLayout(new BorderLayout());

    mainPanel.setLayout(new MWTwoColumnLayout());
    // A one-row, two-column grid gives both panes equal width; adding the input pane first puts it
    // on the left.
    scrollPanePanel.setLayout(new GridLayout(1, 2));
    inputLabelPanel.setLayout(new BorderLayout());
    baseLabelPanel.setLayout(new BorderLayout());

    mainPanel.setBorder(new EmptyBorder(0, 20, 0, 20));

    // Each magnification box sits on the side facing the center checkbox, while its label sits on
    // the outer edge.
    inputLabelPanel.add(fInputMagBox, BorderLayout.EAST);
    inputLabelPanel.add(fInputLabel,  BorderLayout.WEST);
    
    baseLabelPanel.add(fBaseMagBox, BorderLayout.WEST);
    baseLabelPanel.add(fBaseLabel,  BorderLayout.EAST);

    mainPanel.add(tmpCenter,      BorderLayout.CENTER);
    mainPanel.add(inputLabelPanel, BorderLayout.WEST);
    mainPanel.add(baseLabelPanel,  BorderLayout.EAST);
    
    scrollPanePanel.add(getInputScrollPane());
    scrollPanePanel.add(getBaseScrollPane());

    add(scrollPanePanel, BorderLayout.CENTER);
    add(mainPanel,       BorderLayout.NORTH);

  // Add listeners
    
	fInputMagBoxListener = new MagnificationComboBoxListener(getInputScrollPane());
    // The same listener receives both popup and action events from the box and applies them to the
    // input pane it was built with.
    getInputMagBox().addPopupMenuListener(fInputMagBoxListener);
    getInputMagBox().addActionListener(fInputMagBoxListener);

    fBaseMagBoxListener = new MagnificationComboBoxListener(getBaseScrollPane());
    getBaseMagBox().addPopupMenuListener(fBaseMagBoxListener);
    getBaseMagBox().addActionListener(fBaseMagBoxListener);
  }

private void setInputOverBaseMagnification(double md) {
	fInputOverBaseMagnification = md;
}
public double getInputOverBaseMagnification() {
	return fInputOverBaseMagnification;
}

private void setInputScrollPane(CPScrollPane scrollPane) {
	fInputScrollPane = scrollPane;
	fInputScrollPane.setName("Input ScrollPane");
}

public CPScrollPane getInputScrollPane() {
	return fInputScrollPane;
}

private void setBaseScrollPane(CPScrollPane scrollPane) {
	fBaseScrollPane = scrollPane;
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

public double getInputMagBoxMag() {
	return getInputMagBox().getMag();
}

public double getBaseMagBoxMag() {
	return getBaseMagBox().getMag();
}

public MJCheckBox getLinkCheckBox() {
	return fLinkCheckBox;
}

/*************************************************************************************
                   Images.
 *************************************************************************************/

/***********************************
 * Set the input image.
 ***********************************/
public void setInputImage(BufferedImage image) {
	getInputScrollPane().setBufImage(image);
}

/***********************************
 *  Set the base image.
 ***********************************/	
public void setBaseImage(BufferedImage image) {
	getBaseScrollPane().setBufImage(image);
}

/**
 * Screen pixels per image pixel, as reported by the pane at its current zoom.
 */
public double getInputScreenPerImagePixel() {
	return getInputScrollPane().getScreenPerImagePixel();
}

public double getBaseScreenPerImagePixel() {
	return getBaseScrollPane().getScreenPerImagePixel();
}

/*************************************************************************************
                             Label Strings
 *************************************************************************************/

/**************************************
 * Set the label text 
 * NOTE: Locale dependent strings.
 **************************************/
public void setInputLabelString(String text)
{
  // With scope "S" and text "T", the label reads as the bundle prefix followed by " S: T"; the
  // tooltip repeats it so the whole string stays readable if the label is cut off.
  fInputLabelString = 
    new StringBuffer().append(fCPBundle.getString("label.input")).append(" ").
                       append(fScopeString).append(": ").append(text).toString();
  fInputLabel.setText(fInputLabelString);
  fInputLabel.setToolTipText(fInputLabelString);
}

public void setBaseLabelString(String text)
{
  fBaseLabelString = 
    new StringBuffer().append(fCPBundle.getString("label.base")).append(" ").
                       append(fScopeString).append(": ").append(text).toString();
  fBaseLabel.setText(fBaseLabelString);
  fBaseLabel.setToolTipText(fBaseLabelString);
}

/**
 * Returns null until setInputLabelString has been called.
 */
public String getInputLabelString()
{
  return(fInputLabelString);
}

public String getBaseLabelString()
{
  return(fBaseLabelString);
}

/**
 * The same mode is passed to both panes, input first.
 */
void initializeView(int mode)
{
	getInputScrollPane().initializeView(mode);
	getBaseScrollPane().initializeView(mode);
}

/**
 * Keeps the two panes at the locked ratio; it is registered as the change listener on both scroll
 * panes.
 */
class MagChangeListener implements ChangeListener {
	
	// Go ahead and update the zoom info
	public void stateChanged(ChangeEvent e) {
		double f;
		MagnificationComboBox mb;
		CPScrollPane cpsp;
		
		// With the link unchecked, zooming one pane has no effect on the other.
		if (fLinkCheckBox.isSelected()) {
			
			// Apply the locked ratio to the pane that did not change
			if (((CPScrollPane)e.getSource()).equals(getInputScrollPane())) {
				// With a stored ratio of 2.0, zooming the input to 4.0 sets the base to 4.0 / 2.0
				// = 2.0.
				f = getInputMagBox().getMag() / getInputOverBaseMagnification(); 
				cpsp = getBaseScrollPane();
				mb = getBaseMagBox();
			} else {
				// With a stored ratio of 2.0, zooming the base to 1.5 sets the input to 1.5 * 2.0
				// = 3.0.
				f = getBaseMagBox().getMag() * getInputOverBaseMagnification(); 
				cpsp = getInputScrollPane();
				mb = getInputMagBox();
			}
			// The other pane's view is updated before its combo box, so the box then shows the
			// computed magnification.
			cpsp.updateView(f, this);
			mb.setMag(f);
		}
	}
}


}
