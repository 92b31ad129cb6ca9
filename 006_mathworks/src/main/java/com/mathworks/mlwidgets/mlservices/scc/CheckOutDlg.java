/*
 * Asks whether to check out the latest version, optionally locked, or a specific revision typed by
 * the user, and on OK calls the MATLAB function checkout on the given files. Two radio buttons in
 * a ButtonGroup pick the mode, and a ChangeListener keeps the lock box and the version field
 * enabled only for the mode that uses them. As in the check-in dialog, the constructor shows a
 * blocking confirm dialog and calls doOk only for OK. Completion is handled by an
 * SCtrl_CompletionObsvr built from fileNames and the reload flag.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CheckOutDlg
{
    private static        final ResourceBundle  fResources = ResourceBundle.getBundle( "com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC" );
    /**
     * In the starting state, latest is selected and lock is ticked, which matches the version
     * field being disabled in the constructor.
     */
    private        MJRadioButton latest = new MJRadioButton( fResources.getString( "LATEST_VERSION_LABEL" ), true );
    private        MJCheckBox    lock =   new MJCheckBox( fResources.getString( "LOCK_LATEST_VERSION_LABEL" ), true);
    private        MJRadioButton specific = new MJRadioButton( fResources.getString( "VERSION_LABEL" ), false);
    private        MJTextField   version = new MJTextField();
    private        String[]      fileNames = null;
    private        boolean       reload = false;
    public CheckOutDlg( String[] fileNames, boolean reload )
    {
        this.fileNames = fileNames;
        this.reload = reload;
        CheckboxItemListener listener = new CheckboxItemListener();
        ButtonGroup group = new ButtonGroup();
        group.add( latest );
        group.add( specific );
        // The field is disabled here because latest starts selected; the listener changes it only
        // on later selection events.
        version.setEnabled( false );
        latest.addChangeListener( listener );
        specific.addChangeListener( listener );
        MJPanel panel = new MJPanel();

        panel.setLayout( new GridBagLayout() );
        // The panel is a two-by-two grid: row 0 holds latest and lock, row 1 holds specific and
        // the version field, and only the version field stretches horizontally.
        addComponent( panel, latest,
            0, 0, 1.0, 0.0, 1, 1, GridBagConstraints.NONE, new Insets( 3, 0, 3, 0 ), GridBagConstraints.WEST );
        addComponent( panel, lock,
            1, 0, 1.0, 0.0, 1, 1, GridBagConstraints.NONE, new Insets( 3, 0, 3, 0), GridBagConstraints.WEST );
        addComponent( panel, specific,
            0, 1, 1.0, 0.0, 1, 1, GridBagConstraints.NONE, new Insets( 3, 0, 3, 0 ), GridBagConstraints.WEST );
        addComponent( panel, version,
            1, 1, 1.0, 1.0, 1, 1, GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 3, 0), GridBagConstraints.WEST );
        int option = JOptionPane.showConfirmDialog(null, panel, fResources.getString( "CHECKOUT_DIALOG_TITLE" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
        if( option == JOptionPane.OK_OPTION )
        {
            doOk();
        }
    }
    private static void addComponent( Container cont,Component comp,
       int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight, int fill, Insets insets, int anchor )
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
    /**
     * Acts only when a button becomes selected. Change events that arrive while the button is not
     * selected, such as hover or press changes, fall through both branches and alter nothing.
     */
    class CheckboxItemListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent evt)
        {
            JRadioButton src = (JRadioButton)(evt.getSource());
            boolean value = src.isSelected();
            if( src.equals( latest ) && value )
            {
                lock.setEnabled( true );
                version.setEnabled( false );
                version.setEditable( false );
                specific.setSelected( false );
            }
            else if( src.equals( specific ) && value )
            {
                lock.setEnabled( false );
                version.setEnabled( true );
                version.setEditable( true );
                latest.setSelected( false );
            }
        }
    }
    public void doOk()
    {
        Object[] arg_array;
        // Latest mode sends only the lock pair, with the box giving "on" or "off". Specific mode
        // always sends lock "off" and passes the field text as typed, even if it is empty; for
        // example, "1.3" gives {fileNames, "lock", "off", "revision", "1.3"}.
        if( latest.isSelected() )
        {
            boolean unlock = lock.isSelected();
            arg_array = new Object[3];
            arg_array[0] = fileNames;
            arg_array[1] = "lock";
            arg_array[2] = (unlock?"on":"off");
        }
        else
        {
            String revision = version.getText();
            arg_array = new Object[5];
            arg_array[0] = fileNames;
            arg_array[1] = "lock";
            arg_array[2] = "off";
            arg_array[3] = "revision";
            arg_array[4] = revision;
        }
        Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput( "checkout", arg_array, 0, new SCtrl_CompletionObsvr(fileNames, reload) );
    }
}
