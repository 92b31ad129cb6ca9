package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * NewDialog pops up a dialog box that allows you to choose a new
 * workspace item and a class on which to base that item.
 */
public class NewDialog extends MWDialog {
    /** Resource bundle for database browser text. */
    private static ResourceBundle sRes =
          ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources." +
                                   "RES_databrowser");
    /** Title for this Dialog box. */
    private static final String TITLE = sRes.getString("string.NewObject");

    /** Width of the Dialog box. */
    private static final int Width = 400;
    /** Height of the Dialog box.*/
    private static final int Height = 145;

    /** Pop-up menu of available classes */
    private MWChoice fTypeSelector = new MWChoice();
    /** TextField for specifying the name of the new item. */
    private MWTextField fNameField = new MWTextField();
    /** Button to accept the selected new items */
    private MWButton fOKButton = new MWButton(sRes.getString("button.ok"));
    /** Button to cancel creation of the selected new items */
    private MWButton fCancelButton = new MWButton(sRes.getString("button.cancel"));

    // *fParent   The parent frame of this Dialog box.
    private Frame fParent;

    // *fCCenter  Pointer to the callback
    private MWCommandCenter fCCenter;

    /**
     * Stays null until the class list arrives through localObserver, and stays null if that call
     * returns no list.
     */
    private String[] fTypeChoices;

    /**
     * Constructor for NewDialog.
     * @param par Frame of parent
     * @param centerPtr MWCommandCenter associated with this options dialog
     *
     */

    public NewDialog(Frame par, MWCommandCenter centerPtr) {
        // The dialog is modal; while shown, it blocks input to the parent frame.
        super(par, TITLE, true);
        this.fParent = par;
        this.fCCenter = centerPtr;
        // construct() uses fParent and fCCenter, so both must be assigned before it runs.
        construct();
    }


    /**
     * closeDialog()  -  destroy this dialog
     */
    public void closeDialog(){
        dispose();
    }


    /**
     * String getTypeSelection()  -  return the text of the selected menu item
     * @returns String  the classid that the user has selected
     */
    public String getTypeSelection() {
        // The first entry always yields "double", whatever text the menu shows there; any other
        // entry yields its own text.
        switch (fTypeSelector.getSelectedIndex()) {
            case 0:
                return "double";
        }
        return fTypeSelector.getSelectedItem();
    }


    /**
     * String getNameSelection() - return the text in the fNameField
     * @returns String  the user input which specifies the base name of this item
     */
    public String getNameSelection() {
        return fNameField.getText();
    }

    private void configureTypeChoices() {
        // This call is asynchronous. The menu stays empty until localObserver.completed runs, so
        // the dialog can appear before any class is listed.
        Simulink.getSimulinkInstance().feval("find_valid_user_classes",
                                             null, new localObserver());
    }

    private class localObserver implements CompletionObserver {
        public localObserver() {
        }

        /**
         * The result must be a String array. A null result leaves the menu empty; otherwise every
         * entry is appended and the first is selected.
         */
        public void completed(int nRet, java.lang.Object aResult) {
            String[] types = (String[]) aResult;
            fTypeChoices = types;
            if (types != null) {
                for (int i=0; i<types.length; i++) {
                    fTypeSelector.add(types[i]);
                }
                fTypeSelector.select(0);
            }
        }
    }


    /**
     * void construct()  -  construct the dialog box
     */
    private void construct(){
        MWPanel mainPanel = new MWPanel(new BorderLayout());
        MWPanel okCancelPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        mainPanel.setInsets(new Insets(0, 5, 0, 5));
        //==-========================================================
        // Labels (left)
        //==-========================================================
        MWPanel labelPanel = new MWPanel(new GridLayout(2,1,1, 1));
        labelPanel.setInsets(new Insets(5, 0, 5, 3));
        labelPanel.add(new MWLabel(sRes.getString("label.class"), 0));
        labelPanel.add(new MWLabel(sRes.getString("label.names"), 0));
        mainPanel.add(labelPanel, BorderLayout.WEST);
        //==-========================================================
        // Add the Type ComboBox and the Name Field
        //==-========================================================
        MWPanel fieldPanel = new MWPanel(new GridLayout(2,1, 5, 8));
        fieldPanel.setInsets(new Insets(10, 3, 10, 0));
        fieldPanel.add(fTypeSelector);
        fieldPanel.add(fNameField);
        mainPanel.add(fieldPanel, BorderLayout.CENTER);

        //==-========================================================
        // Add Buttons and a Command Source specifier
        //==-========================================================
        okCancelPanel.add(fOKButton);
        okCancelPanel.add(fCancelButton);
        // The OK button is bound to command 4 of the command center. Pressing Enter in the name
        // field at line 167 sends the same command, so both act alike.
        fCCenter.addCommandSource(fOKButton, 4);

        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }});

        // Starts the class lookup now, so the menu may fill while the rest of the layout is built.
        configureTypeChoices();

        fNameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fCCenter.doCommand(4);
            }});

        //==-========================================================
        // Lay it all out
        //==-========================================================
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(okCancelPanel, BorderLayout.SOUTH);

        // Closing the window from its title bar disposes it, the same as Cancel.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closeDialog();
                }});

        // Centres the dialog on the parent. A parent at (100,100) of size 800x600 gives x = 100 +
        // 400 - 200 = 300 and y = 100 + 300 - 72 = 328, since 145/2 truncates to 72.
        Rectangle parRect = fParent.getBounds();
        setLocation(parRect.x + (parRect.width/2 - Width/2),
                    parRect.y + (parRect.height/2 - Height/2));
        setResizable(false);
        setSize(Width, Height);
    }
}
