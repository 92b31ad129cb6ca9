/*
 * Shows a MessageCompositionPanel in the center and a right-aligned row of OK, Cancel, Help and
 * Apply buttons at the bottom, and passes each button press on to registered ActionListeners with
 * that button's action command. OK and Apply first call ApplyPressed on the panel and then notify;
 * Cancel and Help only notify. None of the button handlers hides the dialog, so a listener does
 * that, for example through mCloseDialog. Closing the window from its frame sends a CANCEL_ACTION
 * event and then disposes the dialog directly. getMessage reads the edited message back from the
 * panel.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.mwswing.MJDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The dialog to create messages
 * 
 * @see MJDialog
 */
public class FrameBuilderMask extends MJDialog {
    private JPanel jPanel1;

    private JButton okButton;

    private JButton cancelButton;

    private JButton helpButton;

    private JButton applyButton;

    private MessageCompositionPanel messageCompositionPanel1;

    /**
     * Created lazily by the first addActionListener call; until then it is null, and firing or
     * removing simply returns.
     */
    private EventListenerList listenerList = null;

    private String MATLAB_pwd;

    private String library_block_name;

    private String comment;

    /**
     * Indicates the OK_BUTTON was pressed
     */
    public static final String OK_ACTION = "OK_ACTION";

    /**
     * Indicates the CANCEL_ACTION button was pressed
     */
    public static final String CANCEL_ACTION = "CANCEL_ACTION";

    /**
     * Indicates the HELP_ACTION button was pressed
     */
    public static final String HELP_ACTION = "HELP_ACTION";

    /**
     * Indicates the APPLY button was pressed
     */
    public static final String APPLY_ACTION = "APPLY_ACTION";

    /**
     * Creates a new FrameBuilderMask dialog
     * 
     * @param p_parent the owner frame
     * @param p_new whether the dialog is modal
     */
    public FrameBuilderMask(Frame p_parent, boolean p_new,
            String pwd_MATLAB, String block_name, String comments) {
        super(p_parent, p_new);
        // These must be assigned before initComponents, because the composition panel is built
        // from them there.
        MATLAB_pwd = pwd_MATLAB;
        library_block_name = block_name;
        comment = comments;
        initComponents();
        pack();
    }

    public FrameBuilderMask(Frame p_parent, boolean p_new, Message messg,
            String pwd_MATLAB, String block_name, String comments)
            throws IOException {
        this(p_parent, p_new, pwd_MATLAB, block_name, comments);
        // initComponents gave the panel an empty new Message; this replaces it with the supplied
        // one, which is only possible once the panel exists.
        messageCompositionPanel1.setMessage(messg);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();
        applyButton = new JButton();
        messageCompositionPanel1 = new MessageCompositionPanel(new Message(),
                this, MATLAB_pwd, library_block_name, comment);
        // Routes the window's close box through closeDialog, so listeners get a cancel event
        // rather than the window just vanishing.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        // Listeners tell the buttons apart by this command string, since every button fires the
        // same listener list.
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        helpButton.setText("Help");
        helpButton.setActionCommand(HELP_ACTION);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        jPanel1.add(helpButton);

        applyButton.setText("Apply");
        applyButton.setActionCommand(APPLY_ACTION);
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        jPanel1.add(applyButton);

        // The button row goes in SOUTH and the composition panel in CENTER, so the panel takes any
        // extra space when the dialog is resized.
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        getContentPane().add(messageCompositionPanel1, BorderLayout.CENTER);

    }

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The panel's edits are applied before listeners are told, so a listener calling
        // getMessage during the event sees the applied values.
        messageCompositionPanel1.ApplyPressed();
        fireActionListenerActionPerformed(evt);
    }

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
        fireActionListenerActionPerformed(evt);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        fireActionListenerActionPerformed(evt);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        messageCompositionPanel1.ApplyPressed();
        fireActionListenerActionPerformed(evt);
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        // Listeners see a window close as a CANCEL_ACTION, the same command the Cancel button
        // sends, with the window as the event source.
        fireActionListenerActionPerformed(new ActionEvent(evt.getSource(),
                ActionEvent.ACTION_PERFORMED, CANCEL_ACTION));
        // Unlike the button paths, this one hides and disposes the dialog itself after notifying.
        internalDispose();
    }

    private void internalDispose() {
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    public void mCloseDialog() {
        // Deferred with invokeLater so disposal runs on the event thread after the current event,
        // such as a listener call inside the fire loop, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                internalDispose();
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        JFrame frame;
        // The demo dialog is modal; any button press or a window close reaches the listener below,
        // which prints the event and ends the process.
        FrameBuilderMask dialog = new FrameBuilderMask(frame = new JFrame(),
                true, "d:\\", "Generic Library Block Name", "Generic Comment");
        dialog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println(e);
                System.exit(0);
            }
        });
        dialog.setSize(650, 700);
        dialog.show();
    }

    /**
     * Returns the message being edited in the dialog.
     * 
     * @return Message A CAN message property
     */
    public Message getMessage() {
        return messageCompositionPanel1.getMessage();
    }

    /**
     * @param l the ActionListener to add
     */
    public synchronized void addActionListener(ActionListener l) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // The ActionListener class is loaded once and cached in a static field; it is the key
        // under which every listener is stored and matched.
        listenerList.add(actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener"))
                : actionListenerClass, l);
    }

    /**
     * @param listener the ActionListener to remove
     */
    public synchronized void removeActionListener(ActionListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener"))
                : actionListenerClass, listener);
    }

    /**
     * Notifies all registered ActionListeners, most recently added first.
     * 
     * @param actionEvent the event to pass on
     */
    private void fireActionListenerActionPerformed(ActionEvent actionEvent) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // The listener list is a flat array of class and listener pairs, so the loop steps by two
        // from the last pair back to the first. With two listeners the array has 4 slots and i
        // takes 2, then 0, so the newest listener runs first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener"))
                    : actionListenerClass)) {
                ((ActionListener) listeners[i + 1])
                        .actionPerformed(actionEvent);
            }
        }
    }

    /**
     * Only Cancel, OK and Apply are toggled; Help stays usable, and the dialog's own enabled state
     * is left unchanged because super is not called.
     */
    public void setEnabled(boolean b) {
        cancelButton.setEnabled(b);
        okButton.setEnabled(b);
        applyButton.setEnabled(b);
    }

    /** Cached Class object for ActionListener. */
    static Class actionListenerClass;

    /**
     * Loads a class by name, turning a missing class into NoClassDefFoundError.
     * 
     * @param string the fully qualified class name
     * @return the loaded class
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an error so that classForName can be used
            // inline in the conditional expressions above without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
