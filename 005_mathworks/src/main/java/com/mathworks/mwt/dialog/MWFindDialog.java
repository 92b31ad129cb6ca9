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
import java.awt.Dimension;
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
 * MWFindDialog presents a dialog for the user to enter a string
 * to look for in a text editor.
 */
public class MWFindDialog extends MWDialog implements ActionListener
{

   /** Should search be case sensitive **/
   public static final int MATCH_CASE = 1;

   /** Should search wrap around to top **/
   public static final int WRAP_AROUND = 2;

   /** Should search be for whole matching words only **/
   public static final int WHOLE_WORD = 4;

   /** Should search be in reverse direction **/
   public static final int REVERSE = 8;


   /** The dialogs found string e.g. the thing the user is searching for **/
   private String fFindString;

   /** The Find button **/
   private MWButton fFindButton;

   /** The Cancel button **/
   private MWButton fCancel;

   /** The Match case checkbox **/
   private MWCheckbox fMatchCase;

   /** The wrap entire file checkbox **/
   private MWCheckbox fWrapAround;

   /** The whole word checkbox **/
   private MWCheckbox fWholeWord;

   /** The text field **/
   private MWTextField fText;

   /** A label for fText **/
   private Label fLabel;

   private int fWidth;

/**
 * The dialog is shown at the end of this constructor, after all fields and listeners are set.
 */
public MWFindDialog(Frame parent, String defaultFind, int options)
{
   super(parent, MWTranslate.intlString("labelFind"), true);
   fFindString = defaultFind;
   this.setLayout(new BorderLayout());
   this.setBackground(Decorations.getColor(1));
   MWPanel inside = new MWPanel();
   inside.setOpaque(false);
   inside.setInsets(new Insets(7,3,3,3));
   add(inside, java.awt.BorderLayout.CENTER);
   inside.setLayout(new GridBagLayout());
   GridBagConstraints gbc = new GridBagConstraints();
   gbc.gridwidth = 1;
   gbc.fill = GridBagConstraints.HORIZONTAL;
   gbc.insets = new Insets(2,5,3,5);

   fFindButton = new MWButton(MWTranslate.intlString("labelFindNext"));
   fFindButton.addActionListener(this);
   fFindButton.setDefault(true);
   gbc.gridx = 3;
   gbc.gridy = 0;
   inside.add(fFindButton, gbc);
   fCancel = new MWButton(MWTranslate.intlString("labelCancel"));
   fCancel.addActionListener(this);
   gbc.gridx = 3;
   gbc.gridy = 1;
   inside.add(fCancel, gbc);
   // The checkboxes start out as given by the options flags
   fMatchCase = new MWCheckbox(MWTranslate.intlString("labelMatchCase"));
   fMatchCase.setState((options & MATCH_CASE) != 0);
   gbc.gridx = 0;
   gbc.gridy = 1;
   inside.add(fMatchCase, gbc);
   fWholeWord = new MWCheckbox(MWTranslate.intlString("labelWholeWord"));
   fWholeWord.setState((options & WHOLE_WORD) != 0);
   gbc.gridx = 1;
   gbc.gridy = 1;
   inside.add(fWholeWord, gbc);
   fWrapAround = new MWCheckbox(MWTranslate.intlString("labelWrapAround"));
   fWrapAround.setState((options & WRAP_AROUND) != 0);
   gbc.gridx = 2;
   gbc.gridy = 1;
   inside.add(fWrapAround, gbc);
   MWLabel findWhat = new MWLabel(MWTranslate.intlString("labelFindWhat"));
   gbc.gridx = 0;
   gbc.gridy = 0;
   inside.add(findWhat, gbc);
   gbc.anchor = GridBagConstraints.WEST;
   gbc.gridwidth = 2;
   fText = new MWTextField(fFindString, 20);
   fText.selectAll();
   fText.addActionListener(this);
   gbc.gridx = 1;
   gbc.gridy = 0;
   inside.add(fText, gbc);

   addWindowListener(new WindowEventHandler());
   addWindowListener(new MWWindowActivater(this));
   this.pack();
   // Centres the dialog horizontally over the parent, with its middle a third of the way down. For
   // example, with a parent at x 500 and width 500, a dialog 300 wide gets x = 250 - 150 + 500 =
   // 600.
   Rectangle parentBounds = parent.getBounds();
   parentBounds.x = (parentBounds.width/2 - this.getSize().width/2) + parentBounds.x;
   parentBounds.y = (parentBounds.height/3 - this.getSize().height/2) + parentBounds.y;
    this.setLocation(parentBounds.x, parentBounds.y);
   setResizable(false);
   // On Unix a resizer pins the size to the packed width and height.
   if (PlatformInfo.isUnix())
   {
      Dimension sd = getSize();
      addComponentListener(new MWWindowResizer(sd.width, sd.height, sd.width,
                                               sd.height, false));
   }
   this.setVisible(true);
}

public void actionPerformed(ActionEvent ae)
{
   // Enter in the text field acts like Find Next
   if (ae.getSource() instanceof MWTextField) {
      fFindString = fText.getText();
      this.setVisible(false);
   }
   else {
      String command = ae.getActionCommand();
      // Buttons are told apart by their translated label, so these strings must match the labels
      // the buttons were given.
      if (command.equals(MWTranslate.intlString("labelFindNext"))) {
         fFindString = fText.getText();
         this.setVisible(false);
      }
      else {
         if (command.equals(MWTranslate.intlString("labelCancel"))) {
            // Cancel leaves the empty string, which getText documents as the cancel result.
            fFindString = "";
            this.setVisible(false);
         }
      }
   }
}

/**
 * Return the string the user wants to search for, or the empty string if
 * if the user hit cancel.
 */
public String getText()
{
   return fFindString;
}

/**
 * Only the three checkbox flags are reported. For example, Match case plus Whole word gives 1 + 4
 * = 5.
 */
public int getOptions()
{
   int op = 0;
   if (fMatchCase.getState())
      op += MATCH_CASE;
   if (fWrapAround.getState())
      op += WRAP_AROUND;
   if (fWholeWord.getState())
      op += WHOLE_WORD;
   return op;
}

class WindowEventHandler extends WindowAdapter
{
   public void windowActivated(WindowEvent e)
   {
      // Focus returns to the text field each time the window is activated.
      fText.requestFocus();
   }
}

/**
 * Shows the dialog over a plain frame when run on its own.
 */
public static void main(String [] args)
{
   Frame f = new Frame("MATLAB Editor");
   f.setVisible(true);
   f.setBounds(500,500,500,500);
   new MWFindDialog(f, "findstring",0);
}

}
