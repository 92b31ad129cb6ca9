/*
 * Builds a Swing frame for editing a signal's properties. It has a documentation section (name,
 * description, link and a propagation popup) and a Logging tab, plus an RTW tab with storage class
 * and qualifier fields when the constructor flag is true. The constructor places every control on
 * GridBagLayout panels through the shared addComponent helper. It then wires listeners that keep
 * dependent controls enabled only while their controlling checkbox or popup allows it, and that
 * switch the Apply button back on after any edit. Apply, OK, Help, the log-name popup and a click
 * on the doc link each call the MATLAB function slsigpropdlg with an action string, and all but
 * Help also pass the frame itself. Cancel, OK and the window's close box hide the frame rather
 * than dispose of it.
 */
package com.mathworks.toolbox.simulink.signalproperty;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SLSigProp extends MJFrame implements ActionListener {

	/**
	 * Loaded once when the class initializes, and every label and popup item is looked up here. A
	 * missing key fails with MissingResourceException during class or instance creation. It must
	 * stay declared above the static item arrays, which read it during the same static
	 * initialization.
	 */
	private static ResourceBundle sRes =
		// Load properties from the Resource bundle
		ResourceBundle.getBundle("com.mathworks.toolbox.simulink.signalproperty.resources.RES_sigprop");

	/**
	 * MATLAB handle used for every slsigpropdlg callback made by the dialog.
	 */
	private Matlab fMatlab = Simulink.getSimulinkInstance();

	private MJPanel docPane = new MJPanel(new GridBagLayout());

	private MJLabel sigNameLabel	  = new MJLabel(sRes.getString("label.sigName"));
	private MJLabel descriptionLabel   = new MJLabel(sRes.getString("label.description"));
	public	MJTextField sigName		   = new MJTextField();
	public	MJTextArea  description    = new MJTextArea();
	public	MJLabel  docLinkLabel	   = new MJLabel(sRes.getString("label.docLink"));
	public	MJTextField	docLink		   = new MJTextField();
	/**
	 * The scroll pane, not the text area itself, is what gets placed in the layout.
	 */
	private MJScrollPane descriptionSP = new MJScrollPane(description);

	private MJPanel   propagatedSigPanel   = new MJPanel(new BorderLayout(5, 0));
	private MJLabel   propagatedSigLabel   = new MJLabel(sRes.getString("label.prop"));
	private static String[] propagatedSigItems = {sRes.getString("items.off"),
												  sRes.getString("items.on"),
												  sRes.getString("items.all")};
	public 	  MJComboBox propagatedSigPopup = new MJComboBox(propagatedSigItems);

    /**
     * Enables its target while the listened checkbox is selected and disables it otherwise, so the
     * target follows each toggle of the checked state.
     */
    class LocalItemListener implements ItemListener {
        JComponent local;
        public LocalItemListener(JComponent local) {
            this.local = local;
        }
        public void itemStateChanged(ItemEvent e) {
            if ( e.getStateChange() == ItemEvent.SELECTED )
                local.setEnabled(true);
            else
                local.setEnabled(false);
        }
    }
    /**
     * Acts only on the "enabled" property of the source, which the unchecked cast requires to be
     * an MJCheckBox. The target is enabled only when the box is both enabled and checked, which
     * covers the case item events miss: a box that is disabled while still checked. Example: with
     * logging checked, disabling logDataCheckbox disables limitDataCheckbox.
     */
    class LocalPropertyChangeListener implements PropertyChangeListener {
        JComponent local;
        public LocalPropertyChangeListener(JComponent local) {
            this.local = local;
        }
        public void propertyChange(PropertyChangeEvent e) {
            Object source = e.getSource();
            String propName = e.getPropertyName();
            if ( propName.equalsIgnoreCase("enabled") ) {
                MJCheckBox c = (MJCheckBox) source;
                // For the enabled property the new value is a Boolean, so equals(Boolean.TRUE) is
                // the enabled test.
                if ( c.isSelected() && e.getNewValue().equals(Boolean.TRUE) )
                    local.setEnabled(true);
                else
                    local.setEnabled(false);
            }
        }
    }

	//The logPane group (Logging in Sig Prop Dialog)
	public MJTabbedPane tabPane = new MJTabbedPane();
    private MJPanel	  logPane   = new MJPanel(new GridBagLayout());
    public MJCheckBox logDataCheckbox = new MJCheckBox(sRes.getString("label.logSigData"));
    /**
     * Adds a remembered selection to the checkbox so the user's own choice survives while logging
     * forces the box on; only the test point listener in the constructor sets and reads it.
     */
    class TestPointCheckbox extends MJCheckBox {

        private boolean testPointCachedValue = false;

        public TestPointCheckbox() {
            super(sRes.getString("label.tp"));
        }
        public boolean getTestPointCachedValue() {
            return testPointCachedValue;
        }
        public void setTestPointCachedValue(boolean b) {
            testPointCachedValue = b;
        }
    }
    public TestPointCheckbox testPointCheckbox = new TestPointCheckbox();

    /**
     * Index 0 is the entry for which logNameEdit is disabled and made to mirror the signal name
     * (see custTextItemListener and updateSigName); any other index lets the user type a name.
     */
    private static String[] varName = {sRes.getString("items.useSigName"),
									   sRes.getString("items.custom")};
	private MJPanel				  varNamePane = new MJPanel(new GridBagLayout());
	public	MJComboBox			  logNamePopup = new MJComboBox(varName);
	public	MJTextField			  logNameEdit = new MJTextField();

	private MJPanel				  dataPane		  = new MJPanel(new GridBagLayout());
	public	MJCheckBox			  limitDataCheckbox = new MJCheckBox(sRes.getString("label.limit"));
	public  MJTextField			  limitDataEdit	= new MJTextField();
	public  MJCheckBox			  decimationCheckbox    = new MJCheckBox(sRes.getString("label.dec"));
	public 	MJTextField			  decimationEdit = new MJTextField();
	public  MJCheckBox			  frameCheckbox = new MJCheckBox(sRes.getString("label.frame"));

	//RTW-group (Real-Time Workshop in Sig Prop Dialog)
	private MJPanel				  rtwPane   = new MJPanel(new GridBagLayout());

	/**
	 * Index 0 is the entry for which sTQItemListener disables the qualifier label and field.
	 */
	private static String[] rtwSCStr = { sRes.getString("items.Auto"),
										 sRes.getString("items.ExportedGlobal"),
										 sRes.getString("items.ImportedExtern"),
										 sRes.getString("items.ImportedExternPointer") };
	private MJLabel               rtwSCLabel = new MJLabel(sRes.getString("label.rtwSC"));
	private MJLabel			      rtwSTQLabel = new MJLabel(sRes.getString("label.rtwST"));
	public	MJComboBox            rtwSCPopup = new MJComboBox(rtwSCStr);
	public	MJTextField 	      rtwSTQEdit = new MJTextField();

	// Button Panel
	private MJPanel				  buttonPanel = new MJPanel(new GridLayout(1,4,10,0));
	public  MJButton okButton   = new MJButton(sRes.getString("label.ok"));
	public  MJButton clButton   = new MJButton(sRes.getString("label.cl"));
	public  MJButton hpButton   = new MJButton(sRes.getString("label.hp"));
	public  MJButton apButton   = new MJButton(sRes.getString("label.ap"));

	// Size info
	private Dimension screenDim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());


    /**
     * rtwFlag only decides whether the RTW panel is laid out and added as a tab. With false, its
     * controls still exist and their listeners are still registered, but they are never shown.
     */
    public  SLSigProp(boolean rtwFlag) {

		super(sRes.getString("label.title"));

		// Hide the window on close
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// Layout components
		// Content pane has a grid bag layout
		getContentPane().setLayout(new GridBagLayout());
		// gridx stays 0 while gridy walks the content pane rows: docPane on row 0, tabPane on row
		// 1, buttons on row 2.
		int gridx = 0;
		int gridy = 0;

		// Doc Panel
		int c_gridx = 0;
		int c_gridy = 0;
		TitledBorder titledBorder1 =
		BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
										 sRes.getString("label.doc"),
										 TitledBorder.LEFT,
										 TitledBorder.DEFAULT_POSITION);
		docPane.setBorder(titledBorder1);

		// The name, description and link rows fill rows 0 to 5 of column 0, with all but the first
		// label spanning two columns, so column 1 of row 0 is left for propagatedSigPanel.
		addComponent(docPane,sigNameLabel,c_gridx,c_gridy++,1.0                ,0.0                  ,1,1,GridBagConstraints.NONE        ,new Insets(5,5,0,0),GridBagConstraints.NORTHWEST);
		addComponent(docPane,sigName	 ,c_gridx,c_gridy++,1.0                ,0.0                  ,2,1,GridBagConstraints.HORIZONTAL  ,new Insets(0,5,0,5),GridBagConstraints.NORTHWEST);
		addComponent(docPane,descriptionLabel,  c_gridx,c_gridy++,1.0                ,0.0                  ,2,1,GridBagConstraints.NONE        ,new Insets(5,5,0,0),GridBagConstraints.NORTHWEST);
		addComponent(docPane,descriptionSP    , c_gridx,c_gridy++,1.0                ,1.0                  ,2,1,GridBagConstraints.BOTH        ,new Insets(0,5,0,5),GridBagConstraints.CENTER);
		addComponent(docPane,docLinkLabel     , c_gridx,c_gridy++,1.0                ,0.0                  ,2,1,GridBagConstraints.NONE        ,new Insets(5,5,0,0),GridBagConstraints.NORTHWEST);
		addComponent(docPane,docLink		  , c_gridx,c_gridy  ,1.0                ,0.0                  ,2,1,GridBagConstraints.HORIZONTAL  ,new Insets(0,5,5,5),GridBagConstraints.NORTHWEST);
		//Adjust docs Panel for propagated signals.
		propagatedSigPanel.add(propagatedSigLabel, BorderLayout.CENTER);
		propagatedSigPanel.add(propagatedSigPopup, BorderLayout.EAST  );

		// Column 1, row 0 puts the propagation label and popup beside the name label, anchored at
		// the top right of the section.
		addComponent(docPane,propagatedSigPanel,1,0,1.0,0.0,1,1,GridBagConstraints.NONE,new Insets(0,0,3,5),GridBagConstraints.NORTHEAST);
		// docPane gets weighty 1.0 and tabPane 0.0, so extra height goes to the documentation
		// section (the description area fills it) when the frame grows.
		addComponent(getContentPane(),docPane,gridx,gridy++,1.0 ,1.0, 1,1,GridBagConstraints.BOTH      ,new Insets(5,5,5,5), GridBagConstraints.CENTER);

		// Logging Panel
		c_gridx = 0;
		c_gridy = 0;
		// c_gridx++ places the test point box in column 1 of the same row; the c_gridy++ calls
		// that follow move varNamePane to row 1 and dataPane to row 2.
		addComponent(logPane,logDataCheckbox,c_gridx++,c_gridy  , 0.0                 ,0.0             ,1,1,GridBagConstraints.NONE ,new Insets(5,5,0,0), GridBagConstraints.NORTHWEST);
		addComponent(logPane,testPointCheckbox,c_gridx,c_gridy++, 1.0                 ,0.0             ,1,1,GridBagConstraints.NONE ,new Insets(5,5,0,0), GridBagConstraints.NORTHWEST);

		//Variable Name Panel.
		c_gridx = 0;

		TitledBorder titledBorder2 =
		BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
										 sRes.getString("label.varName"),
										 TitledBorder.LEFT,
										 TitledBorder.DEFAULT_POSITION);
		varNamePane.setBorder(titledBorder2);
		// The popup keeps its natural width in column 0, while the name field takes the remaining
		// width in column 1.
		addComponent(varNamePane,logNamePopup,0,0,0.0,0.0,1,1, GridBagConstraints.NONE       ,new Insets(0,5,0,0),GridBagConstraints.WEST);
		addComponent(varNamePane,logNameEdit ,1,0,1.0,0.0,1,1, GridBagConstraints.HORIZONTAL ,new Insets(0,5,0,5), GridBagConstraints.WEST);
		addComponent(logPane,varNamePane,c_gridx    ,c_gridy++,1.0 ,0.0, 2,1,GridBagConstraints.HORIZONTAL ,new Insets(5,5,0,5),GridBagConstraints.WEST);

		// Data History Panel
		TitledBorder titledBorder3 =
		BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
										 sRes.getString("label.data"),
										 TitledBorder.LEFT,
										 TitledBorder.DEFAULT_POSITION);

		dataPane.setBorder(titledBorder3);

		// Each checkbox sits in column 0 with its edit field stretching in column 1; the frame
		// checkbox takes row 2 across both columns.
		addComponent(dataPane,limitDataCheckbox,0,0 , 0.0,0.0,1,1, GridBagConstraints.NONE ,new Insets(0,5,0,0),GridBagConstraints.WEST);
		addComponent(dataPane,limitDataEdit	   ,1,0 , 1.0,0.0,1,1, GridBagConstraints.HORIZONTAL ,new Insets(0,5,0,5), GridBagConstraints.WEST);
		addComponent(dataPane,decimationCheckbox    ,0,1 , 0.0,0.0,1,1, GridBagConstraints.NONE ,new Insets(0,5,0,0),GridBagConstraints.WEST);
		addComponent(dataPane,decimationEdit   ,1,1 , 1.0,0.0,1,1, GridBagConstraints.HORIZONTAL ,new Insets(0,5,0,5), GridBagConstraints.WEST);
		addComponent(dataPane,frameCheckbox	   ,0,2, 0.0,0.0,2,1, GridBagConstraints.NONE ,new Insets(0,5,0,5), GridBagConstraints.WEST);
		addComponent(logPane,dataPane,c_gridx,c_gridy,1.0 ,1.0, 2,1,GridBagConstraints.HORIZONTAL ,new Insets(5,5,5,5),GridBagConstraints.NORTHWEST);

		tabPane.addTab(sRes.getString("label.logging"), logPane);

		// RTW Panel
		c_gridx = 0;
		c_gridy = 0;
		if ( rtwFlag ) {
			// Traced: the label lands at (0,0), the popup at (1,0) and gridy becomes 1; then
			// c_gridx-1 puts the qualifier label at (0,1) and its field at (0,2), both spanning
			// two columns.
			addComponent(rtwPane,rtwSCLabel  ,c_gridx++,c_gridy ,0.0,0.0,1,1, GridBagConstraints.NONE ,new Insets(10,5,0,0),GridBagConstraints.WEST);
			addComponent(rtwPane,rtwSCPopup ,c_gridx ,c_gridy++,1.0,0.0,1,1, GridBagConstraints.NONE ,new Insets(10,5,0,5),GridBagConstraints.WEST);
			addComponent(rtwPane,rtwSTQLabel,c_gridx-1,c_gridy++,1.0,0.0,2,1, GridBagConstraints.NONE ,new Insets( 5,5,0,0),GridBagConstraints.WEST);
			addComponent(rtwPane,rtwSTQEdit,c_gridx-1,c_gridy  ,1.0,1.0,2,1, GridBagConstraints.HORIZONTAL ,new Insets( 0,5,0,5),GridBagConstraints.NORTHWEST);
			tabPane.addTab(sRes.getString("label.rtw"), rtwPane);
		}
		addComponent(getContentPane(), tabPane, gridx, gridy++, 0.0, 0.0, 1, 1,
					 GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
					 GridBagConstraints.CENTER);

		// Button Panel
		buttonPanel.add(okButton);
		buttonPanel.add(clButton);
		buttonPanel.add(hpButton);
		buttonPanel.add(apButton);
		addComponent(getContentPane(),buttonPanel,gridx,gridy,1.0,0.0,1,1,
					 GridBagConstraints.NONE ,new Insets(10,5,10,10),GridBagConstraints.SOUTHEAST);
		// Pressing Enter in the frame triggers OK, which applies and then hides the dialog.
		getRootPane().setDefaultButton(okButton);

		// Register action listeners for buttons.
		okButton.addActionListener(this);
		clButton.addActionListener(this);
		hpButton.addActionListener(this);
		apButton.addActionListener(this);

        // Tabbing out of Apply, Cancel or Help moves focus to OK.
        apButton.setNextFocusableComponent(okButton);
        clButton.setNextFocusableComponent(okButton);
        hpButton.setNextFocusableComponent(okButton);

		// Register the item listeners
		logDataCheckbox.addItemListener(new LocalItemListener(limitDataCheckbox));
        logDataCheckbox.addItemListener(new LocalItemListener(decimationCheckbox));
        logDataCheckbox.addItemListener(new LocalItemListener(frameCheckbox));
        limitDataCheckbox.addItemListener(new LocalItemListener(limitDataEdit));
        decimationCheckbox.addItemListener(new LocalItemListener(decimationEdit));

        // logNamePopup is registered only here, so it follows the enabled state of the logging box
        // but not its checked state.
        logDataCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(limitDataCheckbox));
        logDataCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(decimationCheckbox));
        logDataCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(frameCheckbox));
        logDataCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(logNamePopup));
        limitDataCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(limitDataEdit));
        decimationCheckbox.addPropertyChangeListener(
            new LocalPropertyChangeListener(decimationEdit));

		// While logging is on, the test point box is forced checked and locked; turning logging
		// off restores whatever the user had chosen.
		ItemListener testPointItemListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if ( e.getStateChange() == ItemEvent.SELECTED ) {
                    // protect current cached state of test point checkbox
                    testPointCheckbox.setTestPointCachedValue(testPointCheckbox.isSelected());
                    testPointCheckbox.setEnabled(false);
                    testPointCheckbox.setSelected(true);
                } else {
                    // Restores the choice saved when logging was switched on.
                    testPointCheckbox.setSelected(testPointCheckbox.getTestPointCachedValue());
                    testPointCheckbox.setEnabled(true);
                }
                apButton.setEnabled(true);
            }
        };
		logDataCheckbox.addItemListener(testPointItemListener);

		// A single shared listener: any toggle of these boxes or change in these popups makes
		// Apply available.
		ItemListener applyItemListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                apButton.setEnabled(true);
            }
        };
        logDataCheckbox.addItemListener(applyItemListener);
        testPointCheckbox.addItemListener(applyItemListener);
        limitDataCheckbox.addItemListener(applyItemListener);
        decimationCheckbox.addItemListener(applyItemListener);
        frameCheckbox.addItemListener(applyItemListener);
        propagatedSigPopup.addItemListener(applyItemListener);
        rtwSCPopup.addItemListener(applyItemListener);

		ItemListener sTQItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Index 0 of rtwSCPopup disables the qualifier, and any other storage class
				// enables it.
				boolean b = true;
				if (rtwSCPopup.getSelectedIndex() == 0) b = false;
				rtwSTQLabel.setEnabled(b);
				rtwSTQEdit.setEnabled(b);
			}
		};
        rtwSCPopup.addItemListener(sTQItemListener);

		ItemListener custTextItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Action string telling slsigpropdlg that the log-name choice changed; the frame
				// is passed with it.
				Object helpPage = "LogNamePopupChanged";

				if (logNamePopup.getSelectedIndex() == 0)
					logNameEdit.setEnabled(false);
				else logNameEdit.setEnabled(true);

                apButton.setEnabled(true);

				// Call back to Simulink
				if (helpPage != null) {
					Object[] args = { helpPage, SLSigProp.this };
					// No completion observer is passed, so nothing here waits on or reacts to the
					// MATLAB result.
					fMatlab.feval("slsigpropdlg", args, (CompletionObserver) null);
				}
			}
		};
		logNamePopup.addItemListener(custTextItemListener);

		MouseAdapter dlinkMouseAdapter = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A click on the link label sends the "DocLink" action with the frame to
				// slsigpropdlg.
				Object helpPage = "DocLink";

				// Call back to Simulink
				if (helpPage != null) {
					Object[] args = { helpPage, SLSigProp.this };
					fMatlab.feval("slsigpropdlg", args, (CompletionObserver) null);
				}
			}
		};

        docLinkLabel.addMouseListener(dlinkMouseAdapter);

		// Any insert, removal or attribute change in the text fields below enables Apply.
		DocumentListener documentListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {apButton.setEnabled(true);}
			public void removeUpdate(DocumentEvent e) {apButton.setEnabled(true);}
			public void changedUpdate(DocumentEvent e) {apButton.setEnabled(true);}
		};

		sigName.getDocument().addDocumentListener(documentListener);
		description.getDocument().addDocumentListener(documentListener);
		docLink.getDocument().addDocumentListener(documentListener);
		logNameEdit.getDocument().addDocumentListener(documentListener);
		limitDataEdit.getDocument().addDocumentListener(documentListener);
        decimationEdit.getDocument().addDocumentListener(documentListener);
		rtwSTQEdit.getDocument().addDocumentListener(documentListener);

        FocusListener focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            // Leaving the name field refreshes the mirrored log name and the title, rather than
            // doing so on every keystroke.
            public void focusLost(FocusEvent e) {
                updateSigName();
            }
        };
        sigName.addFocusListener(focusListener);

		// pack computes preferred sizes, and setSize then replaces the packed size with a fixed
		// 400 by 550.
		pack();
		setSize(400,550);

	}

    /**
     * Example: with the popup at index 0 and the name "x", logNameEdit becomes "x" and the title
     * "Signal Properties: x". Setting logNameEdit's text fires its document listener, which
     * enables Apply. The title prefix is a literal, not taken from the resource bundle.
     */
    private void updateSigName() {
        String newName = sigName.getText();
        if ( logNamePopup.getSelectedIndex() == 0 ) {
            logNameEdit.setText(newName);
        }
        this.setTitle("Signal Properties: " + newName);
    }

    /**
     * Hides the label and popup instead of disabling them; the surrounding panel stays in the
     * layout.
     */
    public void setPropagatedSigPanelItemsEnabled(boolean b) {
        propagatedSigLabel.setVisible(b);
        propagatedSigPopup.setVisible(b);
    }
    public void setLoggingTabEnabled(boolean b) {
        // Disabling logDataCheckbox also disables its dependent controls through the property
        // listeners. The test point box is switched with it, and stays locked while logging is on.
        logPane.setEnabled(b);
		testPointCheckbox.setEnabled(b && !logDataCheckbox.isSelected());
        // Swing fires the enabled property change only when the value actually changes, so calling
        // this with the box already in that state does not re-evaluate its dependents.
        logDataCheckbox.setEnabled(b);
    }
	/**
	 * Sets the qualifier group directly; the next item change in rtwSCPopup recomputes it from the
	 * selected index.
	 */
	public void setSTQGroupEnabled(boolean b) {
		rtwSTQLabel.setEnabled(b);
		rtwSTQEdit.setEnabled(b);
	}

    /**
     * Apply is disabled before the callback so that any later edit re-enables it; slsigpropdlg
     * receives the "Apply" action together with the frame.
     */
    public void applyCalled() {
        apButton.setEnabled(false);
        Object helpPage = "Apply";
        Object[] args = { helpPage, SLSigProp.this };
        fMatlab.feval("slsigpropdlg", args, (CompletionObserver) null);
    }
    /**
     * Same result as the OK button path in actionPerformed: apply, then hide.
     */
    public void okCalled() {
        applyCalled();
        setVisible(false);

    }
    /**
     * Only hides the frame and disables Apply; control values are left as they are.
     */
    public void cancelCalled() {
        apButton.setEnabled(false);
        setVisible(false);
    }
    public void helpCalled() {
        Object helpPage = "Help";
        // Unlike the other callbacks, Help passes only the action string and not the frame.
        Object[] args = { helpPage };
        fMatlab.feval("slsigpropdlg", args, (CompletionObserver) null);
    }

	/**
	 * OK and Apply share applyCalled, and OK additionally hides the frame; events from any other
	 * source are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == okButton || source == apButton ) {
            applyCalled();
            if ( source == okButton )
                setVisible(false);
		} else if (source ==  clButton ) {
            cancelCalled();
        } else if (source == hpButton ) {
            helpCalled();
        }
	}

	/**
	 * The container's layout must be a GridBagLayout, or the cast throws ClassCastException, which
	 * is why the constructor sets the content pane's layout before its first call. A fresh
	 * GridBagConstraints is built per call, so settings never carry over from one component to the
	 * next.
	 */
	private static void addComponent(Container container, Component component,
									 int gridx, int gridy, double weightx,
									 double weighty, int gridwidth,
									 int gridheight, int fill, Insets insets,
									 int anchor) {
		GridBagLayout gridbag	   = (GridBagLayout) container.getLayout();
		GridBagConstraints c	   = new GridBagConstraints();
		c.gridx						 = gridx;
		c.gridy						 = gridy;
		c.gridwidth					 = gridwidth;
		c.gridheight				 = gridheight;
		c.weightx					 = weightx;
		c.weighty					 = weighty;
		c.fill						 = fill;
		c.insets					 = insets;
		c.anchor					 = anchor;
		container.add(component, c);
	}

}
