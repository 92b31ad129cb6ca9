package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Builds and shows a modal dialog listing the files an SCC command acts on. Depending on the
 * command and the capability bits, it adds a keep-checked-out option or a comment area. The
 * getters report the user's input after showDialog returns, and the comment area and checkbox
 * persist across calls on one instance.
 */
public class SccDialogBuilder {

    //  Capabilities constants
    public static final long SCC_CAP_REMOVE = 0x0001;
    /**
     * Each capability is a single bit tested with (caps & FLAG) == FLAG. For example, caps 0x1800
     * carries both COMMENTCHECKOUT (0x0800) and COMMENTCHECKIN (0x1000).
     */
    public static final long SCC_CAP_RENAME = 0x0002;
    public static final long SCC_CAP_DIFF = 0x0004;
    public static final long SCC_CAP_HISTORY = 0x0008;
    public static final long SCC_CAP_PROPERTIES = 0x0010;
    public static final long SCC_CAP_RUNSCC = 0x0020;
    public static final long SCC_CAP_GETCOMMANDOPTIONS = 0x0040;
    public static final long SCC_CAP_QUERYINFO = 0x0080;
    public static final long SCC_CAP_GETEVENTS = 0x0100;
    public static final long SCC_CAP_GETPROJPATH = 0x0200;
    public static final long SCC_CAP_ADDFROMSCC = 0x0400;
    public static final long SCC_CAP_COMMENTCHECKOUT = 0x0800;
    public static final long SCC_CAP_COMMENTCHECKIN = 0x1000;
    public static final long SCC_CAP_COMMENTADD = 0x2000;
    public static final long SCC_CAP_COMMENTREMOVE = 0x4000;
    public static final long SCC_CAP_TEXTOUT = 0x8000;

    //----------- Additional capabilities
    public static final long SCC_CAP_ADD_STORELATEST = 0x200000; // add "store latest revision"
    /**
     * The additional flags start at 0x200000, above every basic flag, so the two sets never share
     * a bit.
     */
    public static final long SCC_CAP_HISTORY_MULTFILE = 0x400000; // single-select history
    public static final long SCC_CAP_IGNORECASE = 0x800000; // "ignore case" in merges
    public static final long SCC_CAP_IGNORESPACE = 0x1000000; // ignore whitespace in merges
    public static final long SCC_CAP_POPULATELIST = 0x2000000; // populate Project menu
    public static final long SCC_CAP_COMMENTPROJECT =   0x4000000; // comment project args
    public static final long SCC_CAP_DIFFALWAYS =   0x10000000; // always displays diff list, even if only one file selected
    public static final long SCC_CAP_GET_NOUI =   0x20000000; // dialogless GET
    public static final long SCC_CAP_REENTRANT =   0x40000000; // scc is reentrant

    //  Dialog result
    public static final int OK = 1;
    /**
     * CANCEL is also fSelection's starting value.
     */
    public static final int CANCEL = 0;

    //  Stuff which is shared by all instances of SccDialogBuilder.
    private static ListCellRenderer sRenderer = new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            //  We use a cell renderer which does not paint with the focus
            //  border.
            noFocusBorder = new EmptyBorder(0, 0, 0, 0);
            // The list's own colors are used whatever isSelected is, so a selected row looks the
            // same as any other.
            setForeground(list.getForeground());
            setBackground(list.getBackground());
            if (value instanceof String) {
                setText((String )value);
            } else {
                setText(value.toString());
            }
            return this;
        }
    };

    private static ResourceBundle sResources;
    static {
        // Loaded once per class; a missing bundle throws MissingResourceException during class
        // initialization.
        sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
    }

    //  The list of files
    private MJList fList = new MJList() {
        // Overriding getCellRenderer instead of calling setCellRenderer means the shared sRenderer
        // is used even if someone sets another renderer.
        public ListCellRenderer getCellRenderer() {
            return sRenderer;
        }
    };

    //  Used to track user activity.
    private int fSelection = CANCEL;

    //  The comment field
    private MJTextArea fCommentTextArea = new MJTextArea(3, 2);


    //  Keep the item checked out option
    private MJCheckBox fKeepCheckedOut = new MJCheckBox(sResources.getString("KEEPCHECKOUT_ACTION_LABEL"));

    //  Option to keep file checked out
    private boolean fKeepCheckOutOption = false;

    //  Tracks the keep checked out checkbox; attached at most once.
    private final ItemListener fKeepCheckedOutListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            fKeepCheckOutOption = (e.getStateChange() == ItemEvent.SELECTED);
        }};


    /**
     * Only the checkbox's item events change this value, so it stays false until one fires.
     */
    public boolean getKeepCheckoutOption() {
        return fKeepCheckOutOption;
    }


    /**
     * Returns whatever the comment area holds, even when this command showed no comment area.
     */
    public String getCommentText() {
        return fCommentTextArea.getText();
    }



    /**
     * Show the dialog. The dialog has no owner.
     *
     * @param command   The SCC command being executed. One of get, checkout,
     *                  checkin, uncheckout, add, remove or showDiff.
     * @param selected  The files shown in the dialog's list.
     * @param sccCaps   The sccCaps of the SCC DLL.
     * @return SccDialogBuilder.OK or SccDialogBuilder.CANCEL.
     */
    public int showDialog(String command, String[] selected, long sccCaps) {
        // With a null owner the dialog is centered on the screen instead of over a window.
        return showDialog(command, selected, sccCaps, null);
    }


    /**
     * Show the dialog.
     *
     * @param command   The SCC command being executed. One of get, checkout,
     *                  checkin, uncheckout, add, remove or showDiff.
     * @param selected  The files shown in the dialog's list.
     * @param sccCaps   The sccCaps of the SCC DLL.
     * @param owner     The window to own the dialog.
     * @return SccDialogBuilder.OK or SccDialogBuilder.CANCEL.
     */
    public int showDialog(final String command,
                          final String[] selected,
                          final long sccCaps,
                          final Frame owner) {
        fSelection = CANCEL;

        //  Load the list model with file names.
        DefaultListModel listModel = new DefaultListModel();
        // The list keeps the order of selected; an empty array still opens the dialog with an
        // empty list.
        for (int i = 0; i < selected.length; i++) {
            listModel.add(i, selected[i]);
        }
        fList.setModel(listModel);

        //  The list does not take focus when items are navigated.
        fList.setRequestFocusEnabled(false);

        //  The top level container. This is the current window.
        final MJDialog topDialog = new MJDialog(owner);
        // Modal, so the setVisible(true) call at the end blocks until the dialog is hidden,
        // and only then is fSelection read and returned.
        topDialog.setModal(true);

        //  Container is the content pane, not the container of the root pane.
        Container topContainer = topDialog.getContentPane();
        // Column 0 holds the label, list and any extra rows; column 1 holds OK and Cancel. The
        // list spans rows 1 to 3, so the buttons at rows 1 and 2 sit beside it.
        topContainer.setLayout(new GridBagLayout());

        //  Set up the comment area.
        fCommentTextArea.setLineWrap(true);
        fCommentTextArea.setWrapStyleWord(true);

        //  Set the keep checked out actions and mnemonics.
        String action = sResources.getString("KEEPCHECKOUT_ACTION_SHORTCUT");
        KeyStroke keepCheckedOutActionShortcut = KeyStroke.getKeyStroke(action);
        // The resource must be in KeyStroke.getKeyStroke format, for example "alt K"; only its key
        // code becomes the mnemonic. A string that does not parse gives null here.
        fKeepCheckedOut.setMnemonic(keepCheckedOutActionShortcut.getKeyCode());

        //  Place the list in a scroll pane.
        MJScrollPane listScrollPane = new MJScrollPane(fList);
        // Like the list itself, clicking the scroll pane does not pull focus.
        listScrollPane.setRequestFocusEnabled(false); // see above

        //  The label for the file list.
        MJLabel messageLabel = new MJLabel();
        addComponent(topContainer, messageLabel, 0, 0, 0., 0., 2, 1,
                     GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5));
        messageLabel.setLabelFor(listScrollPane);

        //  List goes below the label.
        addComponent(topContainer, listScrollPane, 0, 1, 1., 0.8, 1, 3,
                     GridBagConstraints.BOTH, new Insets(0, 5, 5, 3));

        //  The OK button.
        final MJButton okButton = new MJButton(sResources.getString("OK_ACTION_LABEL"));
        action = sResources.getString("OK_ACTION_SHORTCUT");
        KeyStroke okActionShortcut = KeyStroke.getKeyStroke(action);
        okButton.setMnemonic(okActionShortcut.getKeyCode());
        // Enter anywhere in the dialog presses OK.
        topDialog.getRootPane().setDefaultButton(okButton);
        addComponent(topContainer, okButton, 1, 1, 0., 0., 1, 1,
                     GridBagConstraints.HORIZONTAL,
                         new Insets(0, 0, 3, 5));
        // Each button records its result before hiding, since hiding is what lets the blocked
        // setVisible call return. The fields outlive dispose, so the getters still work.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fSelection = OK;
                topDialog.setVisible(false);
                topDialog.dispose();
            }});

        //  The Cancel button.
        final MJButton cancelButton = new MJButton(sResources.getString("CANCEL_ACTION_LABEL"));
        action = sResources.getString("CANCEL_ACTION_SHORTCUT");
        KeyStroke cancelActionShortcut = KeyStroke.getKeyStroke(action);
        cancelButton.setMnemonic(cancelActionShortcut.getKeyCode());
        addComponent(topContainer, cancelButton, 1, 2, 0., 0., 1, 1, 
                     GridBagConstraints.HORIZONTAL,
                         new Insets(0, 0, 3, 5));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fSelection = CANCEL;
                topDialog.setVisible(false);
                topDialog.dispose();
            }});

        // Commands match case-insensitively. A command matching no branch shows only the list and
        // buttons, with no title and an empty label.
        if(command.equalsIgnoreCase("GET")) {
            messageLabel.setText(sResources.getString("GET_FILES_LABEL"));
            topDialog.setTitle(sResources.getString("GET_DIALOG_TITLE"));
        }

        else if(command.equalsIgnoreCase("CHECKOUT")) {

            //         ---------------------------------------------------------
            //        -  Files to be checked out                 -OK-  -cancel-
            //       ---------------------------------------------------------
            //    -  Comment                                                      -
            //   ---------------------------------------------------------
            //  -                                                          -
            // -                                                            -
            // --------------------------------------------------------------

            //  Add comment text area if appropriate.
            if (((sccCaps & SCC_CAP_COMMENTCHECKOUT) ==
                                        SCC_CAP_COMMENTCHECKOUT)) {
                // One comment area is reused across commands and calls, wrapped in a fresh scroll
                // pane each time; it appears only when the provider sets the matching capability
                // bit.
                MJLabel commentLabel =
                    new MJLabel(sResources.getString("COMMENT_LABEL"));
                MJScrollPane sp = new MJScrollPane(fCommentTextArea);
                action = sResources.getString("COMMENT_SHORTCUT");
                KeyStroke commentKeyStroke = KeyStroke.getKeyStroke(action);
                commentLabel.setDisplayedMnemonic(commentKeyStroke.getKeyCode());
                commentLabel.setLabelFor(sp);
                // RELATIVE rows stack the extra controls below the list and buttons in the order
                // they are added, so the order of these addComponent calls sets the vertical
                // order.
                addComponent(topContainer, commentLabel, 0, GridBagConstraints.RELATIVE,  1., 0., 1, 1,
                             GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5));
                addComponent(topContainer, sp, 0, GridBagConstraints.RELATIVE, 1., 0.4, 2, 1,
                             GridBagConstraints.BOTH, new Insets(0, 5, 5, 5));
             }
            topDialog.setTitle(sResources.getString("CHECKOUT_DIALOG_TITLE"));
            messageLabel.setText(sResources.getString("CHECKOUT_FILES_LABEL"));
        }

        else if(command.equalsIgnoreCase("CHECKIN")) {

            //         ---------------------------------------------------------------
            //        -  Files to be checked in                        -OK-  -cancel-
            //       ---------------------------------------------------------------
            //      - [x] Keep checked out                                           -
            //     ---------------------------------------------------------------
            //    -  Comment                                                      -
            //   ---------------------------------------------------------
            //  -                                                          -
            // -                                                            -
            // --------------------------------------------------------------
            //  Make it initially unselected with the user setting this.
            fKeepCheckedOut.setSelected(false);
            fKeepCheckedOut.removeItemListener(fKeepCheckedOutListener);
            fKeepCheckedOut.addItemListener(fKeepCheckedOutListener);
            addComponent(topContainer, fKeepCheckedOut, 0,
                         GridBagConstraints.RELATIVE, 0., 0., 1, 1,
                         GridBagConstraints.NONE, new Insets(0, 5, 3, 5));

            //  Add comment text area if appropriate.
            if (((sccCaps & SCC_CAP_COMMENTCHECKIN) ==
                                     SCC_CAP_COMMENTCHECKIN)) {

                MJLabel commentLabel =
                    new MJLabel(sResources.getString("COMMENT_LABEL"));
                MJScrollPane sp = new MJScrollPane(fCommentTextArea);
                action = sResources.getString("COMMENT_SHORTCUT");
                KeyStroke commentKeyStroke = KeyStroke.getKeyStroke(action);
                commentLabel.setDisplayedMnemonic(commentKeyStroke.getKeyCode());
                commentLabel.setLabelFor(sp);
                addComponent(topContainer, commentLabel, 0, GridBagConstraints.RELATIVE, 1., 0., 2, 1,
                             GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5));
                addComponent(topContainer, sp, 0, GridBagConstraints.RELATIVE, 1., 0.4, 2, 1,
                             GridBagConstraints.BOTH, new Insets(0, 5, 5, 5));
            }

            topDialog.setTitle(sResources.getString("CHECKIN_DIALOG_TITLE"));
            messageLabel.setText(sResources.getString("CHECKIN_FILES_LABEL"));
        }

        else if(command.equalsIgnoreCase("UNCHECKOUT")) {

            //         ---------------------------------------------------------------
            //        -  Get current version of these files? (will undo edits)-OK- -cancel-
            //       ---------------------------------------------------------------
            //      -                                                              -
            //     ---------------------------------------------------------------

            topDialog.setTitle(sResources.getString("UNCHECKOUT_DIALOG_TITLE"));

        }
        else if(command.equalsIgnoreCase("ADD")) {

            //         -------------------------------------------------------------------
            //        -  Files to be added                                        -OK- -cancel-
            //       -------------------------------------------------------------------
            //      - [ x ]      Keep checked out                                              -
            //     ---------------------------------------------------------------
            //    -  Comment                                                      -
            //   ---------------------------------------------------------
            //  -                                                          -
            // -                                                            -
            // --------------------------------------------------------------
            fKeepCheckedOut.removeItemListener(fKeepCheckedOutListener);
            fKeepCheckedOut.addItemListener(fKeepCheckedOutListener);
            // Selected after the listener is attached so the resulting item event reaches
            // fKeepCheckOutOption; for ADD the option starts out true.
            fKeepCheckedOut.setSelected(true);
            addComponent(topContainer, fKeepCheckedOut, 0,
                         GridBagConstraints.RELATIVE, 1., 0., 1, 1,
                         GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 0));

            //  Add comment text area if appropriate.
            if (((sccCaps & SCC_CAP_COMMENTADD) == SCC_CAP_COMMENTADD)) {

                MJLabel commentLabel =
                    new MJLabel(sResources.getString("COMMENT_LABEL"));
                MJScrollPane sp = new MJScrollPane(fCommentTextArea);
                commentLabel.setLabelFor(sp);
                action = sResources.getString("COMMENT_SHORTCUT");
                KeyStroke commentKeyStroke = KeyStroke.getKeyStroke(action);
                commentLabel.setDisplayedMnemonic(commentKeyStroke.getKeyCode());
                addComponent(topContainer, commentLabel, 0,
                             GridBagConstraints.RELATIVE, 0., 0., 1, 1, 
                             GridBagConstraints.NONE, new Insets(0, 5, 0, 0));
                addComponent(topContainer, sp, 0, GridBagConstraints.RELATIVE, 1., 0.4, 2, 1,
                             GridBagConstraints.BOTH, new Insets(0, 5, 5, 5));
            }

            topDialog.setTitle(sResources.getString("ADD_DIALOG_TITLE"));
            messageLabel.setText(sResources.getString("ADD_FILES_LABEL"));
        }
        else if(command.equalsIgnoreCase("REMOVE")) {

            //         ---------------------------------------------------------
            //        -  Files to be removed                     -OK-  -cancel-
            //       ---------------------------------------------------------
            //      -                                                          -
            //     ---------------------------------------------------------------
            //    -  Comment                                                      -
            //   ---------------------------------------------------------
            //  -                                                          -
            // -                                                            -
            // --------------------------------------------------------------

            if (((sccCaps & SCC_CAP_COMMENTREMOVE) ==
                                        SCC_CAP_COMMENTREMOVE)) {

                MJLabel commentLabel =
                 new MJLabel(sResources.getString("COMMENT_LABEL"));
                MJScrollPane sp = new MJScrollPane(fCommentTextArea);
                commentLabel.setLabelFor(sp);
                action = sResources.getString("COMMENT_SHORTCUT");
                KeyStroke commentKeyStroke = KeyStroke.getKeyStroke(action);
                commentLabel.setDisplayedMnemonic(commentKeyStroke.getKeyCode());
                addComponent(topContainer, commentLabel, 0, GridBagConstraints.RELATIVE, 0., 0., 1, 1,
                             GridBagConstraints.NONE, new Insets(0, 5, 0, 0));
                addComponent(topContainer, sp, 0, GridBagConstraints.RELATIVE, 1., 0.4, 2, 1,
                             GridBagConstraints.BOTH, new Insets(0, 5, 5, 5));
            }

            topDialog.setTitle(sResources.getString("REMOVE_DIALOG_TITLE"));
            messageLabel.setText(sResources.getString("REMOVE_FILES_LABEL"));

        }
        else if(command.equalsIgnoreCase("showDiff")) {
            messageLabel.setText(sResources.getString("DIFF_FILES_LABEL"));
            topDialog.setTitle(sResources.getString("GET_DIALOG_TITLE"));

            MJLabel diffHelpLabel;
            diffHelpLabel = new MJLabel(sResources.getString("DIFF_HELP_LABEL"));
            addComponent(topContainer, diffHelpLabel, 0, GridBagConstraints.RELATIVE, 1., 0., 2, 1,
                             GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5));

            // Read-only and painted in the label's background so the help reads as static text,
            // not as an input field.
            MJTextArea diffHelpText = new MJTextArea(sResources.getString("DIFF_HELP_TEXT"));
            diffHelpText.setEditable(false);
            diffHelpText.setBackground(diffHelpLabel.getBackground());

            JScrollPane diffHelpScrollPane = new JScrollPane(diffHelpText);
            // Without a border the scroll pane blends into the dialog.
            diffHelpScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

            addComponent(topContainer, diffHelpScrollPane, 0, GridBagConstraints.RELATIVE, 1., 0.4, 2, 1,
                 GridBagConstraints.BOTH, new Insets(0, 5, 5, 5));
        }

        //  Nothing should be initially selected.
        fList.getSelectionModel().clearSelection();

        //  Size the dialog.
        topDialog.setSize(425, 325);
        // Read back after setSize so centering uses 425x325. On a 1920x1080 screen that gives
        // (1920-425)/2 = 747 and (1080-325)/2 = 377.
        Dimension dlgSize = topDialog.getSize();

        //  Center the dialog
        if( owner == null ) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            topDialog.setLocation((screenSize.width - dlgSize.width) / 2,
                    (screenSize.height - dlgSize.height) / 2);
        } else {
            //  Center over the owner.
            Point ownerLoc = owner.getLocationOnScreen();
            // getLocationOnScreen needs the owner to be showing on screen, or it throws
            // IllegalComponentStateException.
            Dimension ownerSize = owner.getSize();
            // Math.max clamps only the left and top edges. For example, an owner at (0,0) sized
            // 300x200 gives 150-212 = -62 for x and 100-162 = -62 for y, so both become 0.
            topDialog.setLocation(Math.max(0, ownerLoc.x + (ownerSize.width / 2) - (dlgSize.width / 2)),
                    Math.max(0, ownerLoc.y + (ownerSize.height / 2) - (dlgSize.height / 2)));

        }

        //  Make it visible and return which button was pressed.
        topDialog.setVisible(true);
        // Reached once the dialog is hidden; closing it without a button leaves CANCEL.
        return fSelection;

    }


    /**
     * Add a component to the container using a GridBagConstraints constraint.
     *
     * @param container The container to add the component to. The layout manager
     *                  of the container must be a GridBagLayout.
     * @param component The component to add.
     * @param x         The x grid position.
     * @param y         The y grid position.
     * @param weightx   The x weight.
     * @param weighty   The y weight.
     * @param colCount  The column count.
     * @param rowCount  The row count.
     * @param fillMode  The fill style.
     * @param margins   Extra space around the component.
     */

    private static void addComponent(Container container,
                                     Component component,
                                     int x, int y,
                                     double weightx,
                                     double weighty,
                                     int colCount,
                                     int rowCount,
                                     int fillMode,
                                     Insets margins)
    {
        // The cast enforces the GridBagLayout precondition: any other layout throws
        // ClassCastException.
        GridBagLayout layout = (GridBagLayout )container.getLayout();
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = x;
        gbConstraints.gridy = y;
        gbConstraints.gridwidth = colCount;
        gbConstraints.gridheight = rowCount;
        gbConstraints.weightx = weightx;
        gbConstraints.weighty = weighty;
        gbConstraints.fill = fillMode;
        gbConstraints.insets = margins;
        // NORTHWEST keeps components that do not fill their cell, such as the checkbox with NONE,
        // at the cell's top left.
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        container.add(component, gbConstraints);
    }
}
