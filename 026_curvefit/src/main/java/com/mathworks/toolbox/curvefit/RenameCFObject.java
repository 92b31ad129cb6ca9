/*
 * Shows a modal rename dialog, prefilled with the old name, and passes the new name to the data
 * sets manager or the outliers manager, chosen by the manager string. The constructor builds the
 * dialog and then blocks in show() until the dialog is disposed, because the dialog is modal. OK,
 * Enter in the text field, Cancel, Escape and a tool-clear notification each end it by disposing
 * the dialog. When a manager's rename returns false, the dialog stays open so the user can enter
 * another name.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

public class RenameCFObject implements ActionListener, CFToolClearListener {


   public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
   public static final int OK_OPTION = JOptionPane.OK_OPTION;
   public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;
   private static ResourceBundle  fRes        = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_StoWS");
   private CFButton fOKButton = new CFButton("button.OK");
   private CFButton fCancelButton = new CFButton("button.cancel");
   private MJDialog fDialog;
   private MJTextField fNameField = new MJTextField(20);
   private CFFrame fParentFrame;
   private String fManager;
   private String fOldName;

  /**
   * <p>Constructor for RenameCFObject.
   *
   * @param c a {@link javax.swing.JComponent} object.
   * @param title a {@link java.lang.String} object.
   * @param oldName a {@link java.lang.String} object.
   * @param manager a {@link java.lang.String} object.
   */
  public RenameCFObject(JComponent c, String title, String oldName, String manager) {
        // The cast assumes the component sits inside a CFFrame; any other frame throws
        // ClassCastException here, before the dialog is built.
        fParentFrame = (CFFrame) MJOptionPane.getFrameForComponent(c);
        // Registering with the clear manager lets cfToolClearing dispose this dialog when the tool
        // is cleared.
        CFToolClearManager.getCFToolClearManager().addListener(this);
        fManager = manager;
        fOldName = oldName;

       // Key listener to dispose dialog on Escape
        EscapeKeyHandler escapeKeyHandler = new EscapeKeyHandler(this);
        fNameField.setText(oldName);
        fCancelButton.addActionListener(this);
        fOKButton.addActionListener(this);
        fNameField.addActionListener(this); //takes care of enter key in TextField

        // Being modal, the dialog's show() call blocks, so every listener must be attached before
        // show() is reached.
        fDialog = new MJDialog(fParentFrame, title, true);
        fDialog.setName("Rename");
        Container dialogContentPane = fDialog.getContentPane();
        fDialog.addKeyListener(escapeKeyHandler);
        dialogContentPane.setLayout(new BorderLayout());

        // Text box for name

        MJPanel mjpTextBox = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        mjpTextBox.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
        mjpTextBox.add(fNameField);

        MJPanel mjpButtonBox = new MJPanel(new FlowLayout(FlowLayout.RIGHT ));
        mjpButtonBox.add(fOKButton);
        mjpButtonBox.add(fCancelButton);

        dialogContentPane.add(mjpTextBox, BorderLayout.CENTER);
        dialogContentPane.add(mjpButtonBox, BorderLayout.SOUTH);
        fDialog.pack();
        fDialog.setLocationRelativeTo(fParentFrame);
        // Enter triggers OK through the root pane's default button even when the text field does
        // not have focus.
        fOKButton.getRootPane().setDefaultButton(fOKButton);
        fDialog.show();

        fDialog.requestFocus();


  }

    /**
     * Disposes the dialog when the tool is cleared.
     */
    public void cfToolClearing() {
        fDialog.dispose();
    }

    /**
     * <p>actionPerformed.</p>
     *
     * @param event a {@link java.awt.event.ActionEvent} object.
     */
    public void actionPerformed(ActionEvent event) {
      if (event.getSource() == fOKButton || event.getSource() == fNameField)  {
         // The trimmed text is used only for the no-change test; the rename calls below receive
         // the untrimmed field text. For example, old name "fit1" and typed " fit1 " close the
         // dialog without renaming.
         String newName = fNameField.getText().trim();
         if (fOldName.equals(newName)) {
             //No change so cancel
             fDialog.dispose();
             return;
         }
         // The manager string is compared with equals, so it must not be null.
         if (fManager.equals("DATASET")) {
            if (DataSetsManager.getDataSetsManager().rename(fOldName,fNameField.getText())) {
                fDialog.dispose();
            }
         }
         else if (fManager.equals("OUTLIER")) {
            if (OutliersManager.getOutliersManager().rename(fOldName,fNameField.getText())) {
                fDialog.dispose();
            }
         }
         else{
           // For an unknown manager nothing is renamed and the dialog stays open.
           System.out.println("Unknown manager type.");
         }
      }
      else {
          // Any other event source, in practice the Cancel button, closes the dialog without
          // renaming.
          fDialog.dispose();
          return;
      }
    }

    // Escape key listener on the dialog that closes it.
    private static class EscapeKeyHandler extends KeyAdapter {
        private final RenameCFObject owner;

        private EscapeKeyHandler(RenameCFObject owner) {
            this.owner = owner;
        }

        public void keyPressed(KeyEvent evt) {
            // Only Escape is handled; every other key is ignored.
            if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                owner.fDialog.dispose();
            }
        }
    }


}
