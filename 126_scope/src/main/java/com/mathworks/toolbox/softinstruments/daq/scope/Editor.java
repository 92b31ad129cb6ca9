/*
 * Base panel for modal editor dialogs on a Scope. The constructor first lets a subclass fill the
 * centre through the layoutFrame hook, then adds the OK/Cancel/Apply/Help row and opens the
 * dialog. Each button carries an Integer command under a client property, and actionPerformed
 * dispatches on it to the overridable callbacks. Help is asynchronous: the editor queues itself
 * with Matlab.whenMatlabReady, and run then calls daqguisgate with the help topic.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class Editor extends JPanel implements ActionListener, Runnable {

    /**
     * Client-property key under which each button stores its command Integer; actionPerformed
     * reads it back to choose the branch.
     */
    private static final String ACTION = "ACTION";
    private static final int CANCEL = 0;
    private static final int OK = 1;
    private static final int HELP = 2;
    private static final int APPLY = 3;

    private static final Integer ICANCEL = new Integer(CANCEL);
    private static final Integer IOK = new Integer(OK);
    private static final Integer IHELP = new Integer(HELP);
    private static final Integer IAPPLY = new Integer(APPLY);

    protected JPanel outerPanel;
    protected JButton applyButton;
    protected JButton helpButton;

    private JPanel buttonRow;
    protected MJDialog dialog;
    protected Scope scope;

    public Editor(Scope scope, Vector channelObjs, Vector activeChannels, ChannelSet ddSource, ObjectRegistry regObject, String label) {
        this.scope = scope;
        setLayout(new BorderLayout());
        outerPanel = new JPanel(new BorderLayout());
        outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
        add(outerPanel, BorderLayout.CENTER);

        // Runs from the base constructor, before the button row exists and before any subclass
        // constructor body, so an override cannot rely on subclass fields set there.
        layoutFrame(scope, channelObjs, activeChannels, ddSource, regObject);

        createButtonPanel();
        // The dialog is modal, so show blocks and this constructor returns only after the dialog
        // is disposed.
        showAsDialog(label, scope.getLocation());
    }

    protected void layoutFrame(Scope scope, Vector channelObjs, Vector activeChannels, ChannelSet ddSource, ObjectRegistry regObject) {
    }

    private void createButtonPanel() {

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        // With the row count fixed at one, GridLayout makes as many equal cells as there are
        // buttons, so four buttons fit despite the column argument of 3.
        buttonRow = new JPanel(new GridLayout(1, 3, 5, 0));

        JButton button;
        button = new JButton("OK");
        button.addActionListener(this);
        button.putClientProperty(ACTION, IOK);

        JButton cbut = new JButton("Cancel");
        cbut.addActionListener(this);
        cbut.putClientProperty(ACTION, ICANCEL);

        applyButton = new JButton("Apply");
        applyButton.setMnemonic('A');
        applyButton.addActionListener(this);
        applyButton.putClientProperty(ACTION, IAPPLY);

        helpButton = new JButton("Help");
        helpButton.setMnemonic('H');
        helpButton.addActionListener(this);
        helpButton.putClientProperty(ACTION, IHELP);

        buttonRow.add(button);
        buttonRow.add(cbut);
        buttonRow.add(applyButton);
        buttonRow.add(helpButton);
        bp.add(buttonRow);
        outerPanel.add(bp, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent ev) {
        // The cast assumes the event source is one of the buttons built in createButtonPanel.
        Integer cmd = (Integer) ((JComponent) ev.getSource()).getClientProperty(ACTION);
        switch (cmd.intValue()) {
            case CANCEL: {
                closeCallback();
                // Each callback runs before dispose, so subclasses still see the open dialog while
                // handling Cancel or OK.
                dialog.dispose();
                break;
            }
            case OK: {
                okCallback();
                dialog.dispose();
                break;
            }
            case HELP: {
                // MATLAB is not called directly here; this Runnable is queued so that run executes
                // once MATLAB is ready.
                Matlab.whenMatlabReady(this);
                break;
            }
            case APPLY: {
                applyCallback();
                break;
            }
        }
    }

    public void run() {
        try {
            Object[] args = {"privateShowHelp", getHelpTopic(), this};
            // Exceptions are swallowed, so a failed help request leaves the editor open and
            // unchanged.
            Matlab.mtFeval("daqguisgate", args, 0);
        } catch (Exception exp) {
        }
    }

    public String getHelpTopic() {
        return "";
    }

    public void addApplyButton(boolean okay) {
        if (okay) {
            // Help is removed and re-added after Apply so it stays last in the row.
            buttonRow.add(applyButton);
            buttonRow.remove(helpButton);
            buttonRow.add(helpButton);
        } else {
            buttonRow.remove(applyButton);
        }
    }

    public void okCallback() {
        return;
    }

    public void applyCallback() {
    }

    public void closeCallback() {
    }

    public void showAsDialog(String title, Point where) {
        // Sets dialog, which actionPerformed and getDialogLocation use afterwards.
        dialog = new MJDialog(scope.getScopeFrame(), title, true /* modal*/
        );
        dialog.getContentPane().add(this);
        dialog.setSize(404, 436);
        dialog.setLocation(where.x, where.y);
        dialog.show();
    }

    public Point getDialogLocation() {
        return dialog.getLocation();
    }

}
