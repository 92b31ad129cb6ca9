package com.mathworks.toolbox.images.cpselect;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWTwoColumnLayout;
import com.mathworks.toolbox.images.ImageScrollPane;
import com.mathworks.toolbox.images.MagnificationComboBox;
import com.mathworks.toolbox.images.MagnificationComboBoxListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <p>Implements a panel containing input and base images, each in its own scroll pane with
 * individual controls.
 */
public class InputBasePanel
    extends MJPanel
{
    private CPScrollPane  fInputScrollPane;
    private CPScrollPane  fBaseScrollPane;

    private MagnificationComboBox fInputMagBox;
    private MagnificationComboBox fBaseMagBox;

    private String fInputLabelString;
    private String fBaseLabelString;
    private String fScopeString;

    private MJLabel fInputLabel;
    private MJLabel fBaseLabel;

    private double fInputOverBaseMagnification;

    private MJCheckBox fLinkCheckBox;

    /**
     * Loaded once for the class. getString throws MissingResourceException if a key is absent from
     * the bundle.
     */
    private static java.util.ResourceBundle fCPBundle = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");
    /**
     * <p>Initialize an InputBasePanel with the provided images.
     * @param inputImage Input image.
     * @param baseImage Base image.
     * @param scopeString Text shown in the image labels before the label value.
     *
     * It is Important to create the labels first so that they are available for the subsequent
     * method calls that follow and use them
     *
     */
    public InputBasePanel(JComponent inputImage,
                          JComponent baseImage,
                          String scopeString)
    {
        MJPanel labelPanel      = new MJPanel();
        MJPanel scrollPanel     = new MJPanel();
        MJPanel inputLabelPanel = new MJPanel();
        MJPanel baseLabelPanel  = new MJPanel();

        fScopeString = scopeString;
        fInputLabel  = new MJLabel();
        fBaseLabel   = new MJLabel();

        fInputMagBox = new MagnificationComboBox();
        fBaseMagBox  = new MagnificationComboBox();

        fInputMagBox.setName("Input Mag Box");
        fBaseMagBox.setName("Base Mag Box");

        /*
         * Instantiate new checkbox with the correct message, add it to a panel of type etched
         * border and add a listener
         * to ensure that if this checkbox is enabled we update the ratio
         * of input to base magnifications
         */
        fLinkCheckBox = new MJCheckBox(fCPBundle.getString("checkbox.lock_ratio"));

        fLinkCheckBox.setName("Link Check Box");

        MJPanel linkPanel = new MJPanel();

        linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.X_AXIS));

        // The next lines add space to allow the etched border.

        Dimension d = fLinkCheckBox.getPreferredSize();
        // The 4 extra pixels make room for the etched border, which takes 2 pixels on each side.
        d.width = d.width + 4;
        linkPanel.setPreferredSize(d);

        linkPanel.setBorder(BorderFactory.createEtchedBorder());
        linkPanel.add(fLinkCheckBox);

        fLinkCheckBox.addItemListener(new java.awt.event.ItemListener()
                {
                    public void itemStateChanged(java.awt.event.ItemEvent ie)
                    {
                        // If fLinkCheckbox is checked, resynchronize the magnification options.
                        if(ie.getStateChange() == ItemEvent.SELECTED)
                        {
                            // The ratio is captured only when the box becomes checked. For
                            // example, input 2.0 and base 0.5 give 4.0. Zoom changes made while
                            // the box is unchecked do not update it.
                            setInputOverBaseMagnification(getInputMagBox().getMag() / getBaseMagBox().getMag());
                        }
                    }
                });

        // The magnification boxes must exist first because each scroll pane is given its box.
        setInputScrollPane(new CPScrollPane(inputImage, null, getInputMagBox()));
        setBaseScrollPane(new CPScrollPane(baseImage, null, getBaseMagBox()));

        MagChangeListener magChangeListener = new MagChangeListener();
        // One listener serves both panes and tells them apart by the event source.
        getInputScrollPane().addMagChangeListener(magChangeListener);
        getBaseScrollPane().addMagChangeListener(magChangeListener);

        //The next lines add a small border around the two scrollpanes to avoid overwriting the grooved border separator
        //that separates the scrollpanes vertically.

        getInputScrollPane().setBorder(new EmptyBorder(0, 0, 0, 3));
        // A 3-pixel gap on the inner side of each pane leaves room for the separator between them.
        getBaseScrollPane().setBorder(new EmptyBorder(0, 3, 0, 0));

        // A black line on top, with 2 pixels of space above and below it
        Border emptyBorder       = BorderFactory.createEmptyBorder(2, 0, 0, 0);
        Border matteBorder       = BorderFactory.createMatteBorder(3, 0, 0, 0, Color.black);
        Border compoundBorder    = BorderFactory.createCompoundBorder(matteBorder,emptyBorder);
        // The outer empty border gives 2 pixels above, then the 3-pixel black line, then 2 pixels
        // below, for a total top inset of 7.
        Border compoundBorder2   = BorderFactory.createCompoundBorder(emptyBorder,compoundBorder);
        
        this.setBorder(compoundBorder2);
        this.setLayout(new java.awt.BorderLayout());

        labelPanel.setLayout(new MWTwoColumnLayout());
        // One row of two equal cells, so the first pane added (input) is on the left and base is
        // on the right.
        scrollPanel.setLayout(new GridLayout(1,2));
        inputLabelPanel.setLayout(new BorderLayout());
        baseLabelPanel.setLayout(new BorderLayout());

        /*
         * This panel had a slightly larger border than others
         */
        labelPanel.setBorder(new EmptyBorder(0, 20, 0, 20)); //labelPanel has a slightly large border than others do.

        // The input magnification box sits on the inner side, next to the lock checkbox.
        inputLabelPanel.add(fInputMagBox, BorderLayout.EAST);
        inputLabelPanel.add(fInputLabel, BorderLayout.WEST);

        // Mirrored from the input side, so this box also sits next to the checkbox in the middle.
        baseLabelPanel.add(fBaseMagBox, BorderLayout.WEST);
        baseLabelPanel.add(fBaseLabel, BorderLayout.EAST);

        labelPanel.add(linkPanel, BorderLayout.CENTER);
        labelPanel.add(inputLabelPanel, BorderLayout.WEST);
        labelPanel.add(baseLabelPanel, BorderLayout.EAST);

        scrollPanel.add(getInputScrollPane());
        scrollPanel.add(getBaseScrollPane());

        // The labels and magnification controls go above both images.
        this.add(scrollPanel, BorderLayout.CENTER);
        this.add(labelPanel, BorderLayout.NORTH);

        (getInputMagBox()).addActionListener(new MagnificationComboBoxListener(getInputScrollPane()));
        (getBaseMagBox()).addActionListener(new MagnificationComboBoxListener(getBaseScrollPane()));
    }

    /**
     * @param inputOverBaseMagnification How much the input image is magnified,
     * compared with base.
     */
    private void setInputOverBaseMagnification(double inputOverBaseMagnification)
    {
        // This stays 0.0 until the link checkbox is first checked.
        fInputOverBaseMagnification = inputOverBaseMagnification;
    }

    /**
     * @return Ratio of input magnification to base.
     */
    public double getInputOverBaseMagnification()
    {
        return fInputOverBaseMagnification;
    }

    /**
     * @param inputScrollPane Scroll pane displaying input image.
     */
    private void setInputScrollPane(CPScrollPane inputScrollPane)
    {
        fInputScrollPane = inputScrollPane;
        fInputScrollPane.setName("Input ScrollPane");
    }

    /**
     * @return Scroll pane displaying input image.
     */
    public CPScrollPane getInputScrollPane()
    {
        return fInputScrollPane;
    }

    /**
     * @param baseScrollPane Scroll pane displaying base image.
     */
    private void setBaseScrollPane(CPScrollPane baseScrollPane)
    {
        fBaseScrollPane = baseScrollPane;
        fBaseScrollPane.setName("Base ScrollPane");
    }

    /**
     * @return Scroll pane displaying base image.
     */
    public CPScrollPane getBaseScrollPane()
    {
        return fBaseScrollPane;
    }

    /**
     * @return Magnification ComboBox associated with input scrollPanel.
     */
    public MagnificationComboBox getInputMagBox()
    {
        return fInputMagBox;
    }

    /**
     * @return Magnification ComboBox associated with base scrollPanel.
     */
    public MagnificationComboBox getBaseMagBox()
    {
        return fBaseMagBox;
    }

    /**
     * @return the magnification of the Input Mag Box
     */
    public double getInputMagBoxMag()
    {
        return getInputMagBox().getMag();
    }

    /**
     * @return the magnification of the Base Mag Box
     */
    public double getBaseMagBoxMag()
    {
        return getBaseMagBox().getMag();
    }

    /**
     * @return the checkBox
     */
    public MJCheckBox getLinkCheckBox()
    {
        return fLinkCheckBox;
    }

    /**
     * <p>Load a new image into the input scrollpane.
     * @param inputImage Image to load into input scroll pane.
     */
    public void setInputImage(BufferedImage inputImage)
    {
        ((ImageScrollPane)getInputScrollPane()).setBufImage(inputImage);
    }

    /**
     * <p>Load a new image into the base scrollpane.
     * @param baseImage  Image to load into base scroll pane.
     */
    public void setBaseImage(BufferedImage baseImage)
    {
        ((ImageScrollPane)getBaseScrollPane()).setBufImage(baseImage);
    }

    /**
     * <p>Return the number of screen pixels per image pixel in the input scroll pane.
     */
    public double getInputScreenPerImagePixel()
    {
        return ((ImageScrollPane)getInputScrollPane()).getScreenPerImagePixel();
    }

    /**
     * <p>Return the number of screen pixels per image pixel in the base scroll pane.
     */
    public double getBaseScreenPerImagePixel()
    {
        return ((ImageScrollPane)getBaseScrollPane()).getScreenPerImagePixel();
    }

    /**
     * <p>Set the input image label in the format used by the input image.
     */
    public void setInputLabelString(String s)
    {
        // The result is the bundle's "label.input" text, a space, the scope string, a colon, a
        // space and s. For example, scope "Frame" and s "3" end in "Frame: 3". The tool tip
        // repeats the text so a clipped label can still be read.
        fInputLabelString = new StringBuffer(fCPBundle.getString("label.input")).append(" ").append(fScopeString).append(": ").append(s).toString();
        this.fInputLabel.setText(fInputLabelString);
        this.fInputLabel.setToolTipText(fInputLabelString);
    }

    /**
     * <p>Set the base image label in the format used by the base image.
     */
    public void setBaseLabelString(String s)
    {
        // Built the same way as the input label, but with the bundle's "label.base" text.
        fBaseLabelString = new StringBuffer(fCPBundle.getString("label.base")).append(" ").append(fScopeString).append(": ").append(s).toString();
        this.fBaseLabel.setText(fBaseLabelString);
        this.fBaseLabel.setToolTipText(fBaseLabelString);
    }

    /**
     * <p>Get the input image label in the format used by the input image.
     */
    public String getInputLabelString()
    {
        // Null until setInputLabelString has been called.
        return fInputLabelString;
    }

    /**
     * <p>Get the base image label in the format used by the base image.
     */
    public String getBaseLabelString()
    {
        return fBaseLabelString;
    }

    /**
     * Initializes the view of both the input and base scroll panes.
     */
    void initializeView(int choice)
    {
        ((ImageScrollPane)getInputScrollPane()).initializeView(choice);
        ((ImageScrollPane)getBaseScrollPane()).initializeView(choice);
    }


    /**
     * Handles when the user changes the magnification value of this scrollpane
     * via the combobox.
     */
    class MagChangeListener
        implements javax.swing.event.ChangeListener
    {
        /**
         * When the magnifications are locked, zooms the other scroll pane so the
         * input to base magnification ratio is kept.
         */
        public void stateChanged(javax.swing.event.ChangeEvent changeEvent)
        {
            // When the magnifications are not locked, each pane zooms on its own and nothing
            // happens here.
            if (fLinkCheckBox.isSelected())
            {
                CPScrollPane sPane = null;
                MagnificationComboBox mBox = null;
                double newInputMag = 0.0;

                // The cast fails for any source that is not a CPScrollPane. Any source other than
                // the input pane is treated as the base pane.
                Object source = ((CPScrollPane)changeEvent.getSource());

                if (source.equals(InputBasePanel.this.getInputScrollPane()))
                {
                    sPane = InputBasePanel.this.getBaseScrollPane();
                    mBox = InputBasePanel.this.getBaseMagBox();
                    // The input pane changed, so the base pane follows. With a ratio of 4.0 and
                    // input set to 2.0, the base becomes 0.5.
                    newInputMag = InputBasePanel.this.getInputMagBox().getMag()/InputBasePanel.this.getInputOverBaseMagnification();
                }
                else
                {
                    sPane = InputBasePanel.this.getInputScrollPane();
                    mBox = InputBasePanel.this.getInputMagBox();
                    // The base pane changed, so the input pane follows. With a ratio of 4.0 and
                    // base set to 0.5, the input becomes 2.0.
                    newInputMag = InputBasePanel.this.getBaseMagBox().getMag() * InputBasePanel.this.getInputOverBaseMagnification();
                }
                sPane.updateView(newInputMag, this); // Zoom the appropriate ScrollPane.
                // The other box is set as well so that its displayed value matches the new zoom.
                mBox.setMag(newInputMag);
            }
        }
    }

}
