/*
 * Shows a loading view with an indeterminate progress bar until setMode switches the panel to a
 * form. The form has an object-type combo box, a configuration panel supplied by the subclass, and
 * OK/Cancel buttons. A showAsDialog overload wraps the panel in a modal dialog, packs and places
 * it. makeVisible then fills the combo from getObjectTypes and shows the panel that getPanel
 * returns for the selected index. The buttons, the combo and any registered property fields all
 * send events to one actionPerformed, which tells them apart by an integer stored as the ACTION
 * client property. OK passes the selected index to createObject and closes the dialog only when
 * that returns true; Cancel closes it outright.
 */
package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.toolbox.instrument.util.ICUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Subclasses supply the type names, a configuration panel per type and the creation step; the
 * createType passed to getPanel and createObject is the combo's selected index into the
 * getObjectTypes array.
 */
public abstract class ObjectCreationDialog extends MJPanel
    implements ActionListener, FocusListener {

    protected static final ResourceBundle sResources =
        ResourceBundle.getBundle("com.mathworks.toolbox.instrument."+
                                 "guiutil.resources.RES_GUIUTIL");

    /**
     * Client-property key holding the Integer code that actionPerformed switches on; a component
     * sending events here without it fails with a NullPointerException when the code is unboxed.
     */
    private static final String ACTION = "ACTION";
    /**
     * CANCEL and OK share one switch with TYPE and PROPERTY, so all four codes must stay distinct.
     */
    public static final int CANCEL = 0;
    public static final int OK = 1;

    private static final int TYPE     = 3;
    private static final int PROPERTY = 4;
    /**
     * Modes for setMode; any value other than WAITING_FOR_DATA is treated as data ready.
     */
    protected static final int WAITING_FOR_DATA = 0;
    protected static final int DATA_IS_READY    = 1;

    private MJDialog dialog    = null;
    private MJPanel initializationPanel;
    private MJLabel initializationLabel;
    private MJPanel outerPanel;
    private MJComboBox objTypeComboBox;
    private MJPanel configureObjectCreatePanel;

    /**
     * Starts true and is set again by field edits, type changes and focus loss; OK calls
     * createObject only while it is true.
     */
    private boolean needsToBeAdded = true;
    private MJButton okButton;
    
    /**
     * Created at field initialization so createDefineObjectBox can place it; its text is filled in
     * later by makeVisible.
     */
    private MJLabel objTypeLabel = new MJLabel();
    /**
     * Set only by the frame-parent showAsDialog overloads; the dialog-parent overloads leave it as
     * it was.
     */
    private MJFrame frame;
    private MJProgressBar fProgressBar;

    public ObjectCreationDialog() {
        setLayout(new BorderLayout(0,0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // This runs during construction, so getObjectTypes is called before any subclass field
        // initializers have run; implementations must not rely on subclass fields.
        createComponents();
    }

    protected void createComponents() {

        createInitializationComponents();

        createObjectCreationComponents();
        
        // With no constraint, BorderLayout puts the loading view in the center, which is where
        // setMode swaps the two views.
        add(initializationPanel);
    }

    private void createInitializationComponents() {
        initializationPanel = new MJPanel(new BorderLayout());
        initializationPanel.add(new FillPanel(400, 50), BorderLayout.NORTH);
        initializationLabel = new MJLabel(sResources.getString("ObjectCreate.Loading"));
        initializationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        initializationPanel.add(initializationLabel, BorderLayout.CENTER);
        
        MJPanel internalPanel = new MJPanel(new BorderLayout());
        internalPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        fProgressBar = new MJProgressBar();
        fProgressBar.setIndeterminate(true);
        fProgressBar.setPreferredSize(new Dimension(350, 10));
        internalPanel.add(fProgressBar, BorderLayout.CENTER);
        internalPanel.add(new FillPanel(400, 50), BorderLayout.SOUTH);
        initializationPanel.add(internalPanel, BorderLayout.SOUTH);


    }
    
    private void createObjectCreationComponents() {
        outerPanel = new MJPanel(new BorderLayout(0, 0));
        outerPanel.add(createDefineObjectBox(), BorderLayout.NORTH);
        configureObjectCreatePanel = new MJPanel(new BorderLayout(0,0));
        outerPanel.add(configureObjectCreatePanel, BorderLayout.CENTER);
        outerPanel.add(createButtonPanel(), BorderLayout.SOUTH);
    }
    
    /**
     * Swaps the loading view and the form in place; a request for the mode already shown returns
     * early without repacking.
     */
    public void setMode(int mode) {
        if (mode == WAITING_FOR_DATA) {
            if (outerPanel.getParent() == null) return;
            remove(outerPanel);
            add(initializationPanel, BorderLayout.CENTER);
        } else {
            if (outerPanel.getParent() != null) return;
            remove(initializationPanel);
            add(outerPanel, BorderLayout.CENTER);
        }
        // Repacks because the two views have different preferred sizes; before a dialog exists
        // there is nothing to resize.
        if (dialog != null) dialog.pack();
    }

    public void showAsDialog(MJFrame frame) {
        this.frame = frame;
        dialog = new MJDialog(frame, sResources.getString("ObjectCreate.Title"),true);
        internalShowAsDialog(frame,false);
    }

    public void showAsDialog(MJFrame frame, boolean center) {
        this.frame = frame;
        dialog = new MJDialog(frame, sResources.getString("ObjectCreate.Title"),true);
        internalShowAsDialog(frame,center);
    }

    public void showAsDialog(MJDialog parentDlg) {
        dialog = new MJDialog(parentDlg, sResources.getString("ObjectCreate.Title"), true);
        internalShowAsDialog(parentDlg,false);
    }

    public void showAsDialog(MJDialog parentDlg, boolean center) {
        dialog = new MJDialog(parentDlg, sResources.getString("ObjectCreate.Title"), true);
        internalShowAsDialog(parentDlg,center);
    }

    public void showAsDialog(MJDialog parentDlg, int deltaX, int deltaY) {
        dialog = new MJDialog(parentDlg, sResources.getString("ObjectCreate.Title"), true);
        internalShowAsDialog(parentDlg,deltaX,deltaY);
    }

    /**
     * Places the dialog relative to the parent's top-left corner, e.g. a parent at (100, 50) with
     * deltas (20, 30) puts the dialog at (120, 80).
     */
    protected void internalShowAsDialog(java.awt.Window parent, int deltaX, int deltaY) {
        dialog.getContentPane().add(this);
        dialog.pack();
        Point p = parent.getLocation();
        dialog.setLocation((int)p.getX()+deltaX, (int)p.getY()+deltaY);
        makeVisible();
    }

    protected void internalShowAsDialog(java.awt.Window parent, boolean center) {
        dialog.getContentPane().add(this);
        dialog.pack();
        if (center)
            ICUtil.centerWindow(parent, dialog);
        makeVisible();                    
    }

    /**
     * Everything is prepared before show because the dialog is modal and show blocks until the
     * dialog is disposed.
     */
    protected void makeVisible() {
        // Closing the window disposes it, as Cancel does. It never calls createObject.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        dialog.getRootPane().setDefaultButton(okButton);
        objTypeLabel.setText(getObjectTypeLabel());
        // Refills the combo even though construction already filled it, so type lists that changed
        // since then are picked up.
        update();
        dialog.show();
    }

    public Dimension getDialogDefaultSize() {
        return(new Dimension(400, 200));
    }

    public abstract String getObjectTypeLabel();

    public abstract MJPanel getPanel(int createType);

    public abstract boolean createObject(int createType);

    public abstract String[] getObjectTypes();

    public MJDialog getDialog() {
        return(dialog);
    }

    public MJFrame getFrame() {
        return(frame);
    }

    /**
     * Builds a titled two-column block with labels on the left and components on the right, naming
     * each component and hooking text fields and combos into the change tracking; hgap is the gap
     * between the columns.
     */
    public MJPanel createPanel(String labels[], JComponent objs[], String names[], int hgap) {
	final MJPanel parentPanel = new MJPanel(new BorderLayout(hgap,0));
        parentPanel.setBorder(BorderFactory.createTitledBorder(sResources.getString("ObjectCreate.ConfigureCreation.Border")));

	// The two grids size their rows independently, so labels line up with components only when
	// both arrays have the same length.
	final MJPanel panel_label = new MJPanel(new GridLayout(labels.length, 1, 0 ,2));
	for (int i = 0; i < labels.length; i++) {
            panel_label.add(new MJLabel(labels[i]));
        }

	final MJPanel panel_object = new MJPanel(new GridLayout(objs.length, 1, 0 ,2));
	for (int i = 0; i < objs.length; i++) {
            final JComponent obj = objs[i];
            panel_object.add(obj);
            // names must be at least as long as objs, or an ArrayIndexOutOfBoundsException is
            // thrown here.
            obj.setName(names[i]);
            configureListeners(obj);
        }
        parentPanel.add(panel_label, BorderLayout.WEST);
        parentPanel.add(panel_object, BorderLayout.CENTER);
        return (parentPanel);
    }

    private MJPanel createDefineObjectBox() {
	MJPanel parentPanel = new MJPanel(new BorderLayout(8,0));
        parentPanel.setBorder(BorderFactory.createTitledBorder(sResources.getString("ObjectCreate.DefineObject.Border")));

        MJPanel panel_text = new MJPanel(new GridLayout(1,1,0,2));
        panel_text.add(objTypeLabel);
        parentPanel.add(panel_text, BorderLayout.WEST);

        MJPanel panel_obj_combo = new MJPanel(new GridLayout(1,1,0,2));
        // getObjectTypes is first called here, from the constructor; makeVisible fills the list
        // again through update.
        objTypeComboBox = new MJComboBox(getObjectTypes());
        objTypeComboBox.setName("Object Type ComboBox");
        panel_obj_combo.add(objTypeComboBox);
        objTypeComboBox.addActionListener(this);
        objTypeComboBox.putClientProperty(ACTION, new Integer(TYPE));

        parentPanel.add(panel_obj_combo, BorderLayout.CENTER);
	return (parentPanel);
    }

    private MJPanel createButtonPanel() {

	MJPanel button_panel = new MJPanel(new BorderLayout());
        button_panel.add(new FillPanel(400, 1), BorderLayout.NORTH);

	MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT,0,5));
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));

        // Because the row count is nonzero, GridLayout derives the column count from the two
        // buttons, giving OK and Cancel cells of equal width.
        MJPanel hold_buttons = new MJPanel(new GridLayout(1,4,5,0));

        okButton = new MJButton(sResources.getString("ObjectCreate.Button.Ok"));
        okButton.addActionListener(this);
        okButton.putClientProperty(ACTION, new Integer(OK));
        okButton.setName("OK Button");

        MJButton cancelButton = new MJButton(sResources.getString("ObjectCreate.Button.Cancel"));
        cancelButton.addActionListener(this);
        cancelButton.putClientProperty(ACTION, new Integer(CANCEL));
        cancelButton.setName("Cancel Button");

        hold_buttons.add(okButton);
        hold_buttons.add(cancelButton);
        buttons.add(hold_buttons);
	button_panel.add(buttons, BorderLayout.CENTER);

	return (button_panel);
    }

    /**
     * Only JTextField and JComboBox get the listener and the PROPERTY code; other components are
     * placed but not tracked. Text fields report both Enter and focus loss.
     */
    protected void configureListeners(JComponent comp) {
        if (comp instanceof JTextField) {
            ((JTextField)comp).addActionListener(this);
            comp.addFocusListener(this);
            comp.putClientProperty(ACTION, new Integer(PROPERTY));
        }
        else if (comp instanceof JComboBox) {
            ((JComboBox)comp).addActionListener(this);
            comp.putClientProperty(ACTION, new Integer(PROPERTY));
        }
    }

    public void actionPerformed(ActionEvent e) {
        final int id = ((Integer)((JComponent)e.getSource()).getClientProperty(ACTION)).intValue();

        switch (id) {
	  case PROPERTY:
	    needsToBeAdded = true;
	    break;
          case OK:
            boolean status = true;
	    // The selected combo index is the same createType index that getPanel received for the
	    // visible panel.
	    if (needsToBeAdded) {
                status = createObject(objTypeComboBox.getSelectedIndex());
            }
            // A false result leaves the dialog open so the entries can be corrected and OK pressed
            // again.
            if (status) {
                dialog.dispose();
            }
	    break;
	  case TYPE:
	    // Shows the configuration panel for the newly selected type.
	    updateObjectCreationPanel();
	    needsToBeAdded = true;
	    break;
	  case CANCEL:
            dialog.dispose();
	    break;
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
	needsToBeAdded = true;
    }

    /**
     * Rebuilds the combo from getObjectTypes, selects the first entry and shows its panel.
     */
    public void update() {
        objTypeComboBox.removeAllItems();
        String list[] = getObjectTypes();
        for (int i=0; i < list.length; i++) {
            objTypeComboBox.addItem(list[i]);
        }
        // Requires at least one type: on an empty combo, setSelectedIndex(0) throws an
        // IllegalArgumentException.
        objTypeComboBox.setSelectedIndex(0);
        updateObjectCreationPanel();
    }

    protected void updateObjectCreationPanel() {
        final MJPanel panel = getPanel(objTypeComboBox.getSelectedIndex());
        // A null panel keeps whatever configuration panel was already shown.
        if (panel == null) return;
        configureObjectCreatePanel.removeAll();
        configureObjectCreatePanel.add(panel, BorderLayout.NORTH);
	// Contents change while the panel may already be on screen, so layout and painting are redone;
	// the dialog is not repacked, so its size stays the same.
	validate();
	repaint();
    }

    public int getObjTypeIndex() {
        return(objTypeComboBox.getSelectedIndex());
    }

}
