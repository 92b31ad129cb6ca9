/*
 * Asks for a positive line number in a dialog and keeps the answer in a static field that every
 * instance shares. The constructor stores the starting number, lays out a label, a text field and
 * OK and Cancel buttons in a grid, places the dialog over its parent frame and shows it.
 * actionPerformed handles OK and Enter by parsing and checking the text, and handles Cancel by
 * storing NO_LINE; both hide the dialog rather than dispose it.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog that asks for a line number to go to.
 */ 
public class MWGotoDialog extends MWDialog implements ActionListener {

    public static final int NO_LINE = -1;
        // Holds the line number. This is static
        // so that each time the dialog opens, it
        // will default to the last entered line
        // number
    private static int fLineNumber = 1;
    private MWButton fOK;
    private MWButton fCancel;
    private MWTextField fText;
       private Label fLabel;
    private Frame fFrame;
    private int fWidth;
        
    public MWGotoDialog(Frame theFrame) {
            this(theFrame, 1);
    }
    
    public MWGotoDialog(Frame theFrame, int theLineNumber) {
        super(theFrame, MWTranslate.intlString("labelGoto"), true); //$NON-NLS-1$ ;
        fFrame = theFrame;
        // This overwrites the shared value, so the one-argument constructor resets it to 1, and
        // the text field starts from whatever value is passed here.
        fLineNumber = theLineNumber;

        setLayout(new BorderLayout());
        
        this.setBackground(Decorations.getColor(1));
                
            MWPanel lTextPanel = new MWPanel();
            lTextPanel.setOpaque(false);
            lTextPanel.setInsets(new Insets(7,3,3,3));
        
        add(lTextPanel,BorderLayout.CENTER);
        
        lTextPanel.setLayout(new GridBagLayout());        
        GridBagConstraints lTextPanelGridBagConstraints = new GridBagConstraints();
           // add the gridbag constraints...
        lTextPanelGridBagConstraints.gridwidth = 1;
            // One constraints object is reused for every cell, so the fill applies to all four
            // components, while the WEST anchor, set last, affects only the text field. Row 0
            // holds the label, the text field and OK; Cancel sits alone under OK.
            lTextPanelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            lTextPanelGridBagConstraints.insets = new Insets(2, 5, 3, 5);

            MWLabel label = new MWLabel(MWTranslate.intlString("labelLineNumber")); //$NON-NLS-1$
            lTextPanelGridBagConstraints.gridx = 0;
            lTextPanelGridBagConstraints.gridy = 0;
            lTextPanel.add(label, lTextPanelGridBagConstraints);
            
        fOK = new MWButton(MWTranslate.intlString("labelOK")); //$NON-NLS-1$
            fOK.addActionListener(this);
            fOK.setDefault(true);
            lTextPanelGridBagConstraints.gridx = 2;
            lTextPanelGridBagConstraints.gridy = 0;
            lTextPanel.add(fOK, lTextPanelGridBagConstraints);
        
        fCancel = new MWButton(MWTranslate.intlString("labelCancel")); //$NON-NLS-1$
            fCancel.addActionListener(this);
            lTextPanelGridBagConstraints.gridx = 2;
            lTextPanelGridBagConstraints.gridy = 1;
            lTextPanel.add(fCancel, lTextPanelGridBagConstraints);
        
        
        fText = new MWTextField(String.valueOf(fLineNumber), 10);
        // Selecting the initial text, together with the focus request when the window opens, lets
        // typing replace the shown number.
        fText.selectAll();
        fText.addActionListener(this);
            lTextPanelGridBagConstraints.gridx = 1;
            lTextPanelGridBagConstraints.gridy = 0;
            lTextPanelGridBagConstraints.anchor = GridBagConstraints.WEST;
            lTextPanel.add(fText, lTextPanelGridBagConstraints);

        addWindowListener(new WindowEventHandler());
        addWindowListener(new MWWindowActivater(this));
        
        pack();
        
                // place the dialog horizontally centered, in the upper third of the parent frame
                Rectangle parent = fFrame.getBounds();
                // Parent bounds of (500, 500, 500, 500) and a packed 300x100 dialog give x = 500 +
                // 250 - 150 = 600 and y = 500 + 166 - 50 = 616; pack must run first so that
                // getSize is real.
                parent.x += parent.width / 2 - this.getSize().width / 2;
                parent.y += parent.height / 3 - this.getSize().height / 2;
                this.setLocation(parent.x, parent.y);

        setResizable(false);
        if (PlatformInfo.isUnix()) {
            // On Unix, the packed width and height are passed as both size pairs of the resizer.
            addComponentListener(new MWWindowResizer(getSize().width, getSize().height, getSize().width, getSize().height, false));
        }
        setVisible(true);
    }

    public void actionPerformed(ActionEvent theEvent) {
        String lValue = theEvent.getActionCommand();
        
        // Dispatch compares the action command with the translated labels; Enter in the text
        // field acts as OK. Any other command matching neither label does nothing.
        if (theEvent.getSource() == fText || lValue.equals(MWTranslate.intlString("labelOK"))) { //$NON-NLS-1$
    
            String number = fText.getText();
            
                try {
                        // The parsed value is stored before the check, so text such as 0 leaves
                        // the shared field at 0 while the dialog stays open; unparsable text
                        // leaves the previous value untouched.
                        fLineNumber = Integer.parseInt(number);
                        
                        if (fLineNumber <= 0) {
                            // Invalid input shows an alert, then refocuses and reselects the text
                            // and returns without hiding the dialog, so the user can retry.
                            new MWAlert(fFrame, MWTranslate.intlString("labelEditor"), MWTranslate.intlString("labelError1"), 1); //$NON-NLS-1$ //$NON-NLS-2$
                                fText.requestFocus();
                                fText.selectAll();
                                return;
                        }
                    } catch (NumberFormatException nume) {
                    new MWAlert(fFrame, MWTranslate.intlString("labelEditor"), MWTranslate.intlString("labelError1"), 1); //$NON-NLS-1$ //$NON-NLS-2$
                            fText.requestFocus();
                            fText.selectAll();
                            return;
                    }                           
                setVisible(false);
                
        } else if (lValue.equals(MWTranslate.intlString("labelCancel"))){ //$NON-NLS-1$
            // Storing NO_LINE (-1) lets callers tell Cancel apart from any number accepted by OK,
            // which is at least 1.
            fLineNumber = MWGotoDialog.NO_LINE;
            setVisible(false);
        }
        } 
        
    /**
     * Returns the number accepted by OK, NO_LINE after Cancel, or the constructor's value
     * otherwise; because the field is static, any instance reports the latest value.
     */
    public int getLineNumber() {
        return fLineNumber;

    }
        
    class WindowEventHandler extends WindowAdapter {
        public void windowOpened(WindowEvent theEvent) {
            fText.requestFocus();
        }
    }
    /**
     * Opens a sample frame and shows the dialog over it.
     */
    public static void main(String[] args) {
        Frame f = new Frame("MATLAB Editor");
        f.setVisible(true);
        f.setBounds(500, 500, 500, 500);
        new MWGotoDialog(f);
        
        
    }
}
