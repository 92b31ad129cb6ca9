/*
 * Builds a find dialog with a search field, Find Next and Cancel buttons, and match-case,
 * whole-word and wrap-around checkboxes preset from a flag word. The constructor lays the dialog
 * out, places it over the parent and shows it. actionPerformed stores the search text and hides
 * the dialog. After that, getText and getOptions report what the user chose.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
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
 * MWFindDialog<br>
 * Builds the dialog box for the find in the editor
 */

public class MWFindDialog extends MWDialog implements ActionListener {
    /**
     * Bit values shared by the constructor's flags argument and by getOptions.
     */
    public static final int MATCH_CASE = 1;
    public static final int WRAP_AROUND = 2;
    public static final int WHOLE_WORD = 4;
    public static final int REVERSE = 8;
    private String fFindString;
    private MWButton fFindButton;
    private MWButton fCancel;

    private MWCheckbox fMatchCase;
    private MWCheckbox fWrapAround;
    private MWCheckbox fWholeWord;
    private MWTextField fText;
    private Label fLabel;
    private int fWidth;


    /**
     * The dialog is built with gbc, one reused GridBagConstraints. Row 0 holds the label and a
     * text field spanning two columns, row 1 holds the checkboxes, and column 3 holds the buttons.
     */
    public MWFindDialog(Frame aParent, String aText, int flags) {
        super(aParent, MWTranslate.intlString("labelFind"), true); 

        fFindString = aText;

        setLayout(new BorderLayout());
        setBackground(Decorations.getColor(1));
        
        MWPanel panel = new MWPanel();
        panel.setOpaque(false);
        panel.setInsets(new Insets(7,3,3,3));
        add(panel, BorderLayout.CENTER);
        
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2,5,3,5);

        fFindButton = new MWButton(MWTranslate.intlString("labelFindNext"));
        fFindButton.addActionListener(this);
        fFindButton.setDefault(true);
        gbc.gridx = 3;
        gbc.gridy = 0;
        panel.add(fFindButton, gbc);

        fCancel = new MWButton(MWTranslate.intlString("labelCancel"));
        fCancel.addActionListener(this);
        gbc.gridx = 3;
        gbc.gridy = 1;
        panel.add(fCancel, gbc);


        fMatchCase = new MWCheckbox(MWTranslate.intlString("labelMatchCase"));
        fMatchCase.setState((flags & MATCH_CASE) != 0);
        gbc.gridx = 0;
        gbc.gridy = 1;
        panel.add(fMatchCase, gbc);
         
        
        fWholeWord = new MWCheckbox(MWTranslate.intlString("labelWholeWord"));
        fWholeWord.setState((flags & WHOLE_WORD) != 0);
        gbc.gridx = 1;
        gbc.gridy = 1;
        panel.add(fWholeWord, gbc);

        fWrapAround = new MWCheckbox(MWTranslate.intlString("labelWrapAround"));
        fWrapAround.setState((flags & WRAP_AROUND) != 0);
        gbc.gridx = 2;
        gbc.gridy = 1;
        panel.add(fWrapAround, gbc);

        MWLabel label = new MWLabel(MWTranslate.intlString("labelFindWhat"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(label, gbc);

        // These settings stay on gbc, so they affect only the text field, which is the last
        // component added.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 2;
        fText = new MWTextField(fFindString, 20);
        // Selecting the preset text lets the first keystroke replace it.
        fText.selectAll();
        fText.addActionListener(this);
        gbc.gridx = 1;
        gbc.gridy = 0;
        panel.add(fText,gbc);

        addWindowListener(new WindowEventHandler());
        addWindowListener(new MWWindowActivater(this));

        pack();

        // Centres the dialog horizontally and puts its middle one third of the way down the
        // parent. For example, a parent at (0,0) sized 600x300 with a 300x100 dialog gives the
        // location (150, 50).
        Rectangle pframe = aParent.getBounds();
        pframe.x += pframe.width / 2 - getSize().width / 2;
        pframe.y += pframe.height / 3 - getSize().height / 2;
        setLocation( pframe.x , pframe.y);
        
        setResizable(false);
        
        if (PlatformInfo.isUnix()) {
            // The packed width and height are passed for both size pairs of the resizer.
            addComponentListener(new MWWindowResizer( getSize().width, getSize().height, getSize().width, getSize().height, false));
        }
        // Shown last, after packing and placement, so the dialog appears already sized and
        // positioned.
        setVisible(true);
    }


    public void actionPerformed (ActionEvent e) {
        // Pressing Enter in the text field acts like Find Next.
        if (e.getSource() instanceof MWTextField){
            fFindString = fText.getText();
            setVisible(false);
        } else {
            // The buttons are told apart by comparing the action command with the translated
            // labels they were created with.
            String s = e.getActionCommand();
            if (s.equals(MWTranslate.intlString("labelFindNext"))) {
                fFindString = fText.getText();
                setVisible(false);
            }
            else if (s.equals(MWTranslate.intlString("labelCancel"))) {
                // Cancel clears the text, so getText returns an empty string.
                fFindString = "";
                setVisible(false);
            }
        }
    }

    public String getText() { return fFindString; }

    /**
     * Rebuilds the flag word from the checkboxes only. For example, match case plus whole word
     * gives 1 + 4 = 5.
     */
    public int getOptions() {
         int value = 0;
         if (fMatchCase.getState()) { value++; }
         if (fWrapAround.getState())  { value+= 2; }
         if (fWholeWord.getState())  { value+= 4; }
         return value;
     }

    class WindowEventHandler extends WindowAdapter
    {

        /**
         * Puts the keyboard focus back in the search field each time the dialog is activated.
         */
        public void windowActivated (WindowEvent evt){
            fText.requestFocus();

        }
    }


    /**
     * Small demo: opens an empty frame and shows the dialog over it with "findstring" preset and
     * all options off.
     */
    public static void main(String[] args) {
        Frame f = new Frame("MATLAB Editor");
        f.setVisible(true);
        f.setBounds(500,500,500,500); 

        new MWFindDialog(f, "findstring", 0);
    }

}
