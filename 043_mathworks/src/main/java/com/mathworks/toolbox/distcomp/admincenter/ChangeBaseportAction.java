/*
 * Shows a modal dialog for changing the baseport reported by the ClientMonitor, and then applies
 * the chosen value. actionPerformed first marks the action as cancelled, then builds the labels, a
 * digit-only entry field, a default-value checkbox and the OK/Cancel/Help buttons, and shows the
 * dialog. Only the OK button clears fCancelled before disposing. Once show() returns, the field
 * text is parsed and passed to fMonitor.setBaseport. The checkbox listener and the initial setup
 * keep the field disabled whenever the checkbox is selected.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//Package: com.mathworks.toolbox.distcomp.admincenter

/**
 * Action which provides a dialog for changing the monitor's baseport.
 */
public class ChangeBaseportAction extends MJAbstractAction {
    /**
     * Help topic key handed to the ACHelpButton.
     */
    private final String HELP = "AC_CHANGE_BASEPORT";

    /* Application monitor */
    private final ClientMonitor fMonitor;
    
    /* Whether user cancelled the action */
    private boolean fCancelled;

    /**
     * Constructs an instance of ChangeBaseportAction.
     * 
     * @param monitor  Application monitor
     */
    public ChangeBaseportAction(ClientMonitor monitor) {
        super(ResourceStatics.sRes.getString("file.changebaseport.action"));
        
        fMonitor = monitor;
    }
    
    /**
     * @see com.mathworks.mwswing.MJAbstractAction
     *          #actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent aArgs) {
        // Initialize as cancelled
        fCancelled = true;
        
        // Create dialog with summary message, blurb, and editable field
        final MJDialog dialog = new MJDialog(getFrame(aArgs),
            ResourceStatics.sRes.getString("file.changebaseport.title"),
            true);
        // Closing with the window's close control disposes the dialog without touching fCancelled,
        // so it counts as a cancel just like the Cancel button does.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // The resource string is a String.format template that receives the monitor's current
        // baseport.
        MJLabel summary = new MJLabel(String.format(
                ResourceStatics.sRes.getString("file.changebaseport.summary"),
                   fMonitor.getBaseport()));
        MJLabel blurb = new MJLabel("<html>" +
                ResourceStatics.sRes.getString("file.changebaseport.blurb") +
        "</html>");
        MJLabel change = new MJLabel(ResourceStatics.sRes.getString(
                "file.changebaseport.change"));
        final MJCheckBox defaultBaseport = new MJCheckBox(
                ResourceStatics.sRes.getString("file.changebaseport.default"));
        MJLabel or = new MJLabel(ResourceStatics.sRes.getString(
                "file.changebaseport.or"));
        MJLabel enter = new MJLabel(ResourceStatics.sRes.getString(
                "file.changebaseport.enter"));
        // This text exists only to size the field: its preferred width is captured as the minimum,
        // preferred and maximum sizes below, and the text is then replaced by the current baseport
        // before the dialog is shown.
        final MJTextField valueField = new MJTextField("065535");
        
        // Set size of text field
        valueField.setMaximumSize(valueField.getPreferredSize());
        valueField.setPreferredSize(valueField.getPreferredSize());
        valueField.setMinimumSize(valueField.getPreferredSize());
        
        // Allow only numbers
        valueField.setDocument(new PlainDocument() {
            public void insertString (int offset,
                                      String  str,
                                      AttributeSet attr)
                throws BadLocationException {
                // Every non-digit character is stripped from inserted text, so pasting "27a35"
                // inserts "2735". An insert that contains no digits inserts an empty string, which
                // means the field can still end up empty.
                super.insertString(offset, str.replaceAll("[^\\d]", ""), attr);
            }
        });
            
        
        // Note shown beside the entry field
        MJLabel enterNote = new MJLabel(ResourceStatics.sRes.getString(
                "file.changebaseport.enternote"));
        
        // Create buttons
        ACHelpButton help = new ACHelpButton(HELP);
        
        MJButton cancel = new MJButton(
            ResourceStatics.sRes.getString("services.dialog.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent aArgs) {
                // Disposes the dialog without clearing fCancelled, so the baseport is left
                // unchanged.
                dialog.dispose();
            }
        });
        
        final MJButton okay = new MJButton(
            ResourceStatics.sRes.getString("services.dialog.okay"));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent aArgs) {
                // The flag must be cleared before dispose(), because dispose() ends the modal
                // show() call, and the code after show() reads this flag.
                fCancelled = false;
                dialog.dispose();
            }
        });
        // Pressing Enter anywhere in the dialog fires OK, which applies whatever the field
        // currently holds.
        dialog.getRootPane().setDefaultButton(okay);
        dialog.setFocusTarget(okay);
        
        
        int baseport = fMonitor.getBaseport();
        // 27350 is the same value that the checkbox listener writes into the field, so a monitor
        // already on that port opens with the checkbox selected.
        final boolean isDefaultBaseport = (baseport == 27350);

        
        // Listen to checkbox and update value if user checks 
        // and disable text field
        defaultBaseport.addActionListener(new ActionListener() {
           public void actionPerformed(final ActionEvent aEvent) {
               // Selecting the checkbox overwrites the field with 27350 and locks it. Deselecting
               // only re-enables the field and leaves 27350 in place until the user edits it.
               if (defaultBaseport.isSelected()) {
                   valueField.setText("27350");
                   valueField.setEnabled(false);
               } else {
                   valueField.setEnabled(true);
               }
           }
        });
        
        // Initialize entry field with current baseport
        valueField.setText((new Integer(baseport)).toString());
        // Check off checkbox
        defaultBaseport.setSelected(isDefaultBaseport);
        // The field starts disabled exactly when the checkbox starts selected, which matches the
        // state the listener would produce.
        valueField.setEnabled(!isDefaultBaseport);
        
        // Initialize panels
        MJPanel pOr = new MJPanel();
        MBoxLayout vBoxOreLayout = new MBoxLayout(pOr, MBoxLayout.Axis.X_AXIS);
        pOr.setLayout(vBoxOreLayout);
        
        vBoxOreLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM); 
        pOr.add(or);    

        MJPanel pEntry = new MJPanel();
        MBoxLayout vBoxEntryLayout = new MBoxLayout(pEntry, MBoxLayout.Axis.X_AXIS,
                MBoxLayout.Justify.CENTER);
        pEntry.setLayout(vBoxEntryLayout);
        pEntry.add(enter);
        vBoxEntryLayout.addSpacer(MBoxLayout.SpacerSize.SMALL); 
        pEntry.add(valueField);
        
        MJPanel pMessage = new MJPanel();
        MBoxLayout vBoxMessageLayout = new MBoxLayout(pMessage, MBoxLayout.Axis.Y_AXIS,
                MBoxLayout.Justify.LEFT);
        pMessage.setLayout(vBoxMessageLayout);
        pMessage.add(defaultBaseport);
        vBoxMessageLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM); 
        pMessage.add(pOr);
        vBoxMessageLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM); 
        pMessage.add(pEntry);
        // Capping pMessage at its preferred size keeps the enclosing box layout from stretching
        // the checkbox and entry rows.
        pMessage.setMaximumSize(pMessage.getPreferredSize());
        
        MJPanel pMain = new MJPanel();
        MBoxLayout vBoxMainLayout = new MBoxLayout(pMain, MBoxLayout.Axis.X_AXIS, 
                MBoxLayout.Justify.RIGHT);
        pMain.setLayout(vBoxMainLayout);
        vBoxMainLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM); 
        pMain.add(pMessage);
        vBoxMainLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM); 
        pMain.add(enterNote);
        vBoxMainLayout.addGlue();
        
        // Layout dialog
        MBoxLayout vBoxLayout = new MBoxLayout(dialog.getContentPane(),
                MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
        dialog.setLayout(vBoxLayout);
        dialog.add(summary);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        dialog.add(change);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.SMALL); 
        dialog.add(pMain);
        vBoxLayout.addGlue();
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
        dialog.add(blurb);
        vBoxLayout.addGlue();
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        // Add button panel
        JComponent buttons = ButtonBarFactory.buildOKCancelHelpBar(okay, cancel,
                help);
        vBoxLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        // The width of Short.MAX_VALUE lets the button bar stretch across the dialog, while its
        // height stays at the preferred height.
        buttons.setMaximumSize(new Dimension(Short.MAX_VALUE, buttons.
                getPreferredSize().height));
        dialog.add(buttons);

        // Add border
        final int spacer = MBoxLayout.SpacerSize.MEDIUM.getPixels();
        ((JComponent) dialog.getContentPane()).setBorder(new EmptyBorder(spacer,
                spacer, spacer, spacer));

        // Set component names
        dialog.setName("changeBaseportDialog");
        defaultBaseport.setName("defaultCheckbox");
        valueField.setName("valueField");
        okay.setName("okayButton");
        cancel.setName("cancelButton");
        
        // Show dialog
        dialog.pack();
        // This fixed size replaces the size computed by pack(), and the dialog is then made
        // non-resizable, so the layout must fit within 400 by 350 pixels.
        dialog.setSize(400, 350);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(getFrame(aArgs));
        // The dialog was created modal, so show() blocks here until one of the buttons or the
        // close control disposes it.
        dialog.show();
        
        // This is reached only after the dialog has closed. fCancelled is false only if OK was
        // pressed, either by a click or by Enter.
        if (!fCancelled) {
            try {
                // An empty field, or digits beyond the int range, makes parseInt throw
                // NumberFormatException. Any other digit string is handed to the monitor as is.
                fMonitor.setBaseport((Integer.parseInt(valueField.getText())),
                        false);
            } catch (ServiceRequestException exception) {
                // Failures raised by the monitor while applying the change go to the shared system
                // error handler.
                new DefaultSystemErrorHandler().handleError(exception);
            } catch (NumberFormatException exception) {
                // A parse failure reuses the note text shown beside the entry field as the error
                // message, with the dialog title as the caption.
                JOptionPane.showMessageDialog(getFrame(aArgs),
                        enterNote.getText(),
                        ResourceStatics.sRes.getString("file.changebaseport.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
