/*
 * Collects a comment and a keep-checked-out choice from a modal panel and, when the user presses
 * OK, calls the MATLAB function checkin on the given files. The constructor does all the work: it
 * builds the panel, blocks in JOptionPane.showConfirmDialog, and runs doOk only for OK, so Cancel
 * or closing the dialog sends nothing. doOk passes fileNames and the reload flag to an
 * SCtrl_CompletionObsvr, which acts once checkin completes.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
* Dialog to get check in information and then call 'checkin'.
*/

public class CheckInDlg
{
    private static        final ResourceBundle  fResources = ResourceBundle.getBundle( "com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC" );
    private               MJTextArea    commentText =  new MJTextArea( 10, 50 );
    private               String[]      fileNames = null;
    private               MJCheckBox    lockOption = new MJCheckBox( fResources.getString( "KEEPCHECKOUT_ACTION_LABEL" ) );
    private               boolean       reload = false;
    /**
     * Creating an instance is what shows the dialog, and the caller gets the object back only
     * after the dialog closes.
     */
    public CheckInDlg( String[] fileNames, boolean reload )
    {
        this.fileNames = fileNames;
        this.reload = reload;
        MJPanel panel = new MJPanel();
        panel.setLayout( new GridBagLayout() );
        addComponent( panel, new MJLabel ( fResources.getString( "COMMENT_LABEL" ) ),
            0, 0, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), GridBagConstraints.WEST );
        // The comment area is the only row with weighty 1.0, so it takes all extra height when the
        // dialog grows; every row spans two columns.
        addComponent( panel, new JScrollPane(commentText),
            0, 1, 1.0, 1.0, 2, 1, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), GridBagConstraints.WEST );
        addComponent( panel, lockOption,
            0, 2, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), GridBagConstraints.WEST );
        int option = JOptionPane.showConfirmDialog(null, panel, fResources.getString( "CHECKIN_DIALOG_TITLE" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
        if( option == JOptionPane.OK_OPTION )
        {
            doOk();
        }
    }
    /**
     * Copies the given grid position, span, weights, fill, insets and anchor into fresh
     * GridBagConstraints. cont must already use a GridBagLayout, or the cast throws
     * ClassCastException.
     */
    private static void addComponent( Container cont,Component comp,
       int gridx, int gridy, double weightx, double weighty, int gridwidth,
       int gridheight, int fill, Insets insets, int anchor )
    {
        GridBagLayout gbl = (GridBagLayout) (cont.getLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        gbc.insets = insets;
        gbc.anchor = anchor;
        cont.add( comp, gbc );
    }
    public void doOk()
    {
        String comment = commentText.getText();
        boolean unlock = lockOption.isSelected();
        // After the file list the arguments are name/value pairs. For example, the comment "fix
        // typo" with the box ticked gives {fileNames, "comments", "fix typo", "lock", "on"}.
        Object[] arg_array = new Object[5];
        arg_array[0] = fileNames;
        arg_array[1] = "comments";
        arg_array[2] = comment;
        arg_array[3] = "lock";
        arg_array[4] = (unlock?"on":"off");
        Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput( "checkin", arg_array, 0, new SCtrl_CompletionObsvr(fileNames, reload) );
    }
}
