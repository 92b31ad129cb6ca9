/*
 * Shows a modal dialog for picking a new base port, either by ticking the default box or by typing
 * digits, and applies the choice through the ClientMonitor once the dialog closes. The fCancelled
 * flag is set to true before the dialog opens, and only the OK button clears it, so Cancel or the
 * window's close box leaves it true. Because the dialog is modal, setVisible blocks until the
 * dialog is disposed; the code after it then reads the final flag and the field text. A failed
 * service request goes to a DefaultSystemErrorHandler, and text that is not a valid int shows the
 * entry note as an error.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButtonFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Action to change the base port of a session.
 *
 */
public class ChangeBaseportAction extends MJAbstractAction {

    // Help topic key.

    private static final String HELP = "AC_CHANGE_BASEPORT";
    
    /**
     * Supplies the current port shown in the summary and the checkbox state, and receives the new
     * port through setBaseport.
     */
    private final ClientMonitor fMonitor;
    /**
     * Written by the OK listener and read by actionPerformed after the modal dialog returns; true
     * means no change is applied.
     */
    private boolean fCancelled;
    
    // Dialog size.
    private static final int UI_WIDTH = 400;
    private static final int UI_HEIGHT = 300;
    
    /**
     * Create an action for changing base port.
     * 
     * @param monitor
     *      The client monitor that supplies the current base port, and 
     *      implements the service request to change the base port.
     */
    public ChangeBaseportAction(final ClientMonitor monitor) {
        super(ResourceStatics.sRes.getString("file.changebaseport.action"));
        fMonitor = monitor;
    }
    
    public void actionPerformed(final ActionEvent ae) {
        // Assume cancel until OK is pressed; closing the window disposes the dialog without
        // touching this flag.
        fCancelled = true;
        
        final MJDialog dialog = new MJDialog(getFrame(ae), 
                                             ResourceStatics.sRes.getString("file.changebaseport.title"), 
                                             true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // The summary resource string is a format pattern that is filled with the current base
        // port.
        final MJLabel summaryLabel = new MJLabel(String.format(
                                                               ResourceStatics.sRes.getString("file.changebaseport.summary"), fMonitor.getBaseport()));
        final MJLabel blurbLabel = new MJLabel("<html>" + 
                                               ResourceStatics.sRes.getString("file.changebaseport.blurb") + 
                                               "</html>");
        
        final MJLabel changeLabel = new MJLabel(ResourceStatics.sRes.getString("file.changebaseport.change"));
        
        final MJCheckBox defaultCheckBox = new MJCheckBox(ResourceStatics.sRes.getString("file.changebaseport.default"));
        
        final MJLabel orLabel = new MJLabel(ResourceStatics.sRes.getString("file.changebaseport.or"));
        final MJLabel enterLabel = new MJLabel(ResourceStatics.sRes.getString("file.changebaseport.enter"));
        
        final MJTextField valueField = new MJTextField();
        
        // Accept digits only.
        valueField.setDocument(new PlainDocument() {
            public void insertString(final int offs, 
                                     final String str, 
                                     final AttributeSet a) 
            throws BadLocationException 
            {      
                // Every insertion, whether typed, pasted or made through setText, drops non-digit
                // characters first, so "27,350" is stored as "27350". The field can still end up
                // empty or hold a number too large for an int; parseInt rejects both later.
                super.insertString(offs, str.replaceAll("[^\\d]", ""), a);
            }
        });
        
        final MJLabel enterNoteLabel = new MJLabel(ResourceStatics.sRes.getString("file.changebaseport.enternote"));
        
        final JButton helpButton = 
            ACHelpButtonFactory.createHelpButton(HELP, "ChangeBasePortDialog.HelpButton");

        final MJButton cancelButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.cancel"));
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                dialog.dispose();
            }
        });
        
        final MJButton okayButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.okay"));
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                fCancelled = false;
                dialog.dispose();
            }
        });
        // Pressing Enter anywhere in the dialog acts as OK.
        dialog.getRootPane().setDefaultButton(okayButton);
        dialog.setFocusTarget(okayButton);
        
        int basePort = fMonitor.getBaseport();
        // This is the same value the checkbox writes into the field, so a port already equal to it
        // starts with the box ticked.
        final boolean defaultPort = 
            basePort == 27350;
        
        // Listen to default checking at appropriate times. 
        
        defaultCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                // Ticking the box writes that value and locks the field. Unticking only re-enables
                // the field and leaves the value there for editing.
                if (defaultCheckBox.isSelected()) {
                    valueField.setText("27350");
                    valueField.setEnabled(false);
                } else {
                    valueField.setEnabled(true);
                }
            }
        });
        
        // Init port info and default checkbox.
        valueField.setText(String.valueOf(basePort));
        
        // setSelected fires no ActionEvent, so the listener above does not run here; the next line
        // sets the field's enabled state by hand to match.
        defaultCheckBox.setSelected(defaultPort);
        valueField.setEnabled(!defaultPort);

        final AbstractStyleGuidePanel spg = new StyleGuidePanel();
        spg.addLine(summaryLabel);
        spg.addLine(changeLabel);
        spg.addLine(defaultCheckBox);
        spg.addLine(orLabel);
        spg.addLine(new JComponent[][] {{enterLabel, valueField, enterNoteLabel}});
        spg.addLine(blurbLabel, 8);
        spg.addLine(new JComponent[][] {{null, okayButton, cancelButton, helpButton}},
                    0, 0);
        
        dialog.setContentPane(spg);
        
        dialog.setName("changeBaseportDialog");
        defaultCheckBox.setName("defaultCheckbox");
        valueField.setName("valueField");
        okayButton.setName("okayButton");
        cancelButton.setName("cancelButton");
        dialog.pack();
        // The size is set after pack, so this fixed size replaces the packed one.
        dialog.setSize(UI_WIDTH, UI_HEIGHT);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(getFrame(ae));
        // Modal, so this blocks until OK, Cancel or the close box disposes the dialog.
        dialog.setVisible(true);
        
        if (!fCancelled) {
            try {
                // An empty field or an out-of-range value such as "99999999999" makes parseInt
                // throw NumberFormatException before setBaseport is called.
                fMonitor.setBaseport(Integer.parseInt(valueField.getText()), false);
            } catch (ServiceRequestException ex) {
                (new DefaultSystemErrorHandler()).handleError(ex);
            } catch (NumberFormatException ex) {
                // The entry-note label text doubles as the error message for unparseable input.
                JOptionPane.showMessageDialog(getFrame(ae),
                                              enterNoteLabel.getText(),
                                              ResourceStatics.sRes.getString("file.changebaseport.title"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
