/*
 * Builds the semianalytic parameter editor as a vertical stack of rows: Eb/N0 entry, modulation
 * type, order and differential-encoding controls, samples per symbol, transmitted and received
 * signal fields, filter numerator and denominator, and a plot panel, with gaps and separators
 * between them. setObject binds a SemiAnalytic model and must run before any user event, because
 * every listener writes into that field. Combo boxes and the checkbox push each change to the
 * model, and each text field pushes its text when it loses focus. A shared textFieldEdited flag
 * decides whether changing the modulation type may overwrite the signal and numerator fields with
 * per-type defaults.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JSeparator;

class SemiAnalyticEditor extends AbstractEditor {
   
    /**
     * Maps a modulation type to its order list. The type combo's selected string is the lookup
     * key, so every entry in the type list needs a matching key here, or getStringArray throws
     * MissingResourceException.
     */
    private final ResourceBundle modMap = 
            ResourceBundle.getBundle("com.mathworks.toolbox.comm.SemiAnalyticResources");

    private SemiAnalytic semiAnalytic;
    private final MJComboBox modTypeComboBox = new MJComboBox(new String[] {"PSK", "QAM", "DPSK", 
                "OQPSK", "MSK"});
    /**
     * Starts with the PSK orders because PSK is the first entry of the type list, so both boxes
     * agree before any type event fires.
     */
    private final MJComboBox modOrderComboBox = new MJComboBox(modMap.getStringArray("PSK"));
    private final MJCheckBox diffEncodingCheckBox = new MJCheckBox(AbstractEditor.resources.getString("diffEncoding"));
    private final MJTextField samplesPerSymbolTextField = new MJTextField();
    private final MJTextField txSignalTextField = new MJTextField();
    private final MJTextField rxSignalTextField = new MJTextField();
    private final MJTextField numeratorTextField = new MJTextField();
    private final MJTextField denominatorTextField = new MJTextField();
    /**
     * Set to true once any of the five text fields loses focus, even if its text did not change.
     * While it is true, switching modulation type keeps the user's signal and numerator text
     * instead of loading defaults. setTextFieldEdited lets a caller reset it.
     */
    private boolean textFieldEdited = false;
    private PlotPanel plotPanel;
    
    SemiAnalyticEditor(ResourceBundle resources, Dimension widthMax) {

        super(resources);
        
        // Holds the listeners registered through addPropertyChangeListener and
        // removePropertyChangeListener below.
        support = new PropertyChangeSupport(this);
        
        ebnoPanel = new EbnoPanel(resources, widthMax);
        plotPanel = new PlotPanel(resources);
        
        ebnoPanel.setTextFieldName("semianalyticEbN0TextField");
        modTypeComboBox.setName("semianalyticModTypeComboBox");
        modOrderComboBox.setName("semianalyticModOrderComboBox");
        diffEncodingCheckBox.setName("semianalyticDiffEncodingCheckBox");
        samplesPerSymbolTextField.setName("samplesPerSymbolTextField");
        txSignalTextField.setName("txSignalTextField");
        rxSignalTextField.setName("rxSignalTextField");
        numeratorTextField.setName("numeratorTextField");
        denominatorTextField.setName("denominatorTextField");
        plotPanel.setButtonName("semianalyticPlotButton");
               
        samplesPerSymbolTextField.setColumns(10);
        numeratorTextField.setColumns(16);
        numeratorTextField.setMaximumSize(new Dimension(1000, 21));
        denominatorTextField.setColumns(16);
        denominatorTextField.setMaximumSize(new Dimension(1000, 21));

        Dimension sepMax = new Dimension(2000, 10);
        JSeparator sep1 = new JSeparator();
        JSeparator sep2 = new JSeparator();
        JSeparator sep3 = new JSeparator();
        JSeparator sep4 = new JSeparator();
        JSeparator sep5 = new JSeparator();
        JSeparator sep6 = new JSeparator();
        sep1.setMaximumSize(sepMax);
        sep2.setMaximumSize(sepMax);
        sep3.setMaximumSize(sepMax);
        sep4.setMaximumSize(sepMax);
        sep5.setMaximumSize(sepMax);
        sep6.setMaximumSize(sepMax);

        //first row
        ebnoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

	plotPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Nine rows fit the longest order list, QAM with nine entries, so that list opens without
        // scrolling.
        modOrderComboBox.setMaximumRowCount(9);

        //second row
        MJLabel channel = new MJLabel(resources.getString("sa.channel"));

        //third row
        modTypeComboBox.setMinimumSize( modTypeComboBox.getPreferredSize()); //NOTE: BoxLayout props force
        modTypeComboBox.setMaximumSize( modTypeComboBox.getPreferredSize()); //correct sizing in mode-order t.f.
        // Caps the order box at 1.4 times its preferred width, rounded. A preferred width of 50
        // pixels gives a maximum of 70, so BoxLayout can widen the box a little for longer orders
        // but cannot stretch it across the row.
        Dimension modOrderMax = new Dimension(Math.round((float) modOrderComboBox
                .getPreferredSize().width * 1.4f), 
                modOrderComboBox.getPreferredSize().height);
        modOrderComboBox.setMaximumSize(modOrderMax);
        
        //set up spacing between these
        final Dimension spacer = new Dimension(5, 0);
        MJPanel hPanel = new MJPanel();
        hPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
        hPanel.add(new MJLabel(resources.getString("modType")));
        hPanel.add(Box.createRigidArea(spacer));
        hPanel.add(modTypeComboBox);
        hPanel.add(Box.createRigidArea(new Dimension(18, 0)));
        hPanel.add(new MJLabel(resources.getString("modOrder")));
        hPanel.add(Box.createRigidArea(spacer));
        hPanel.add(modOrderComboBox);
        hPanel.add(Box.createRigidArea(new Dimension(18, 0)));
        hPanel.add(diffEncodingCheckBox);
        // A zero-width strut as tall as the checkbox keeps the row's height when the checkbox is
        // hidden for QAM.
        hPanel.add(Box.createRigidArea(new Dimension(0, 
                diffEncodingCheckBox.getPreferredSize().height)));
        
        //fourth row
        MJPanel spps = new MJPanel();
        spps.setLayout(new GridBagLayout());
        spps.setAlignmentX(Component.LEFT_ALIGNMENT);   
        spps.add(new MJLabel(resources.getString("samplesPerSymbol")),
                new GridBagConstraints(0, 0, 1, 1, 0., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 10), 0, 0));
        spps.add(samplesPerSymbolTextField,
                new GridBagConstraints(1, 0, 1, 1, 1., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        
        //fifth row
        MJPanel io = new MJPanel();
        io.setAlignmentX(Component.LEFT_ALIGNMENT);
        io.setLayout(new GridBagLayout());
        io.add(new MJLabel(resources.getString("txSignal")),
                new GridBagConstraints(0, 0, 1, 1, 0., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, widthMax.width), 0, 0));
        io.add(txSignalTextField,
                new GridBagConstraints(1, 0, 1, 1, 1., 0.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        io.add(new MJLabel(resources.getString("rxSignal")),
                new GridBagConstraints(0, 1, 1, 1, 0., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 0, 0, 10), 0, 0));
        io.add(rxSignalTextField,
                new GridBagConstraints(1, 1, 1, 1, 1., 0.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 0, 0, 0), 0, 0));
        
        //sixth row
        MJPanel filter = new MJPanel();
        filter.setAlignmentX(Component.LEFT_ALIGNMENT);
        filter.setLayout(new BoxLayout(filter, BoxLayout.X_AXIS));
        filter.add(new MJLabel(resources.getString("filter")));
        
        //seventh row
        MJPanel numden = new MJPanel();
        numden.setAlignmentX(Component.LEFT_ALIGNMENT);
        numden.setLayout(new BoxLayout(numden, BoxLayout.X_AXIS));
	numden.add(Box.createRigidArea(new Dimension(5, 0)));
        numden.add(new MJLabel(resources.getString("numerator")));
        // Uses widthMax as the gap between each label and its field, the same width the tx label
        // uses as its right inset.
        numden.add(Box.createRigidArea(widthMax));
        numden.add(numeratorTextField);
        numden.add(Box.createRigidArea(new Dimension(20, 0)));
        numden.add(new MJLabel(resources.getString("denominator")));
        numden.add(Box.createRigidArea(widthMax));
        numden.add(denominatorTextField);
        
        //add all panels and rigid areas
        MJPanel container = new MJPanel();
        container.setAlignmentX(Component.LEFT_ALIGNMENT);    
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
 	container.add(filter);
	container.add(Box.createRigidArea(new Dimension(0, 10)));
	container.add(numden);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(ebnoPanel);
        final Dimension panelSpacer = new Dimension(0, 10);	
        add(Box.createRigidArea(panelSpacer));
        add(sep1);
        add(Box.createRigidArea(panelSpacer));
        add(channel);
	add(Box.createRigidArea(panelSpacer));
        add(sep2);
        add(Box.createRigidArea(panelSpacer));
	add(hPanel);
        add(Box.createRigidArea(panelSpacer));
        add(sep3);
        add(Box.createRigidArea(panelSpacer));
	add(spps);
        add(Box.createRigidArea(panelSpacer)); 
        add(sep4);
        add(Box.createRigidArea(panelSpacer)); 
	add(io);
        add(Box.createRigidArea(panelSpacer)); 
        add(sep5);
        add(Box.createRigidArea(panelSpacer)); 
	add(container); 
        add(Box.createRigidArea(panelSpacer)); 
        add(sep6);
        add(Box.createRigidArea(panelSpacer)); 
	// Vertical glue takes the leftover height, so the plot panel sits at the bottom and the rows
	// above stay packed at the top.
	add(Box.createVerticalGlue());
	add(plotPanel);	
        
        // Listeners are attached after layout. Each one uses semiAnalytic, which is null until
        // setObject runs.
        modTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modTypeComboBox_actionPerformed(e);
            }
        });

        modOrderComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modOrderComboBox_actionPerformed(e);
            }
        });

        // Maps the box to the model's "diff" or "nondiff" encoding. It also fires when code calls
        // setSelected with a new state, as the type handler and setParams do, so forced states
        // reach the model too.
        diffEncodingCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e){
                if (e.getStateChange() == ItemEvent.SELECTED ){
                     semiAnalytic.setDataEnc("diff");
                } else { //deselected=DESELECTED      
                    semiAnalytic.setDataEnc("nondiff");
                }
            }
        });

	samplesPerSymbolTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Writes the text on every focus loss, whether or not it was edited, and sets
            // textFieldEdited so later type changes keep it. The tx, rx, numerator and denominator
            // fields below follow the same pattern.
            public void focusLost(FocusEvent e) {
                semiAnalytic.setSamplesPerSymbol(samplesPerSymbolTextField.getText());
                textFieldEdited = true;
            }
        });

	txSignalTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                semiAnalytic.setTxSignal(txSignalTextField.getText());
                textFieldEdited = true;
            }
        });
	
	rxSignalTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                semiAnalytic.setRxSignal(rxSignalTextField.getText());
                textFieldEdited = true;
            }
        });
	
	numeratorTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                semiAnalytic.setNumerator(numeratorTextField.getText());
                textFieldEdited = true;
            }
        });

	denominatorTextField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                semiAnalytic.setDenominator(denominatorTextField.getText());
                textFieldEdited = true;
            }
        });	
    }
    
    /**
     * Exposes the plot button that setObject wires to the current SemiAnalytic.
     */
    MJButton getPlotButton() {
        return plotPanel.getButton();
    }
    
    void setTextFieldEdited(boolean f){
        textFieldEdited = f;
    }

    /**
     * Casts to SemiAnalytic, so any other type throws ClassCastException. Links the plot button
     * and the Eb/N0 panel to the model, then loads its nine values into the controls through
     * setParams.
     */
    public void setObject(Object o) {
        
        semiAnalytic = (SemiAnalytic)o;
        semiAnalytic.setPlotButton(plotPanel.getButton());
        ebnoPanel.setEstimator(semiAnalytic);
        
        // Removes only the first registered action listener (null when there is none) before
        // adding the new model. With one listener per bind, the button then drives just the latest
        // SemiAnalytic.
        ActionListener actionListeners[] = plotPanel.getButton().getActionListeners();
        plotPanel.getButton().removeActionListener(
                actionListeners.length > 0 ? actionListeners[0] : null);
        plotPanel.getButton().addActionListener(semiAnalytic);
        
        // This order must match what setParams reads: Eb/N0, type, order, encoding, samples per
        // symbol, tx, rx, numerator, denominator.
        setParams(new String[] {
            semiAnalytic.getEbno(), semiAnalytic.getModType(), 
            semiAnalytic.getModOrder(), semiAnalytic.getDataEnc(), 
            semiAnalytic.getSamplesPerSymbol(), semiAnalytic.getTxSignal(), 
            semiAnalytic.getRxSignal(), semiAnalytic.getNumerator(), 
            semiAnalytic.getDenominator(), 
        });

    }
    
    /**
     * Expects nine values in the order setObject builds them, with semiAnalytic already set.
     * Selecting the type fires the type handler, which swaps the order list and may fill default
     * tx, rx and numerator text. The order is selected only after that swap, and the text fields
     * come last, so the passed values replace those defaults. Each text value goes to both its
     * field and the model, since no focus event runs here.
     */
    public void setParams(Object[] params) {
        
        int i = 0;
        //assert params.length = 9
        ebnoPanel.setEbno((String)params[i++], semiAnalytic);
        modTypeComboBox.setSelectedItem(params[i++]);
	modOrderComboBox.setSelectedItem(params[i++]);
	// "diff" checks the box, and any other encoding string clears it.
	diffEncodingCheckBox.setSelected(params[i++].equals("diff"));
	// params[i] is read twice, once for the field and once for the model, before i advances.
	samplesPerSymbolTextField.setText((String)params[i]);	
	semiAnalytic.setSamplesPerSymbol((String)params[i++]);
	txSignalTextField.setText((String)params[i]);
	semiAnalytic.setTxSignal((String)params[i++]);
	rxSignalTextField.setText((String)params[i]);
	semiAnalytic.setRxSignal((String)params[i++]);	
	numeratorTextField.setText((String)params[i]);	
	semiAnalytic.setNumerator((String)params[i++]);
	denominatorTextField.setText((String)params[i]);
	semiAnalytic.setDenominator((String)params[i++]);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        support.removePropertyChangeListener(pcl);
    }
   
    /**
     * Passes focus to the Eb/N0 text field inside ebnoPanel.
     */
    void focusOnEbnoTextField() {
        ebnoPanel.focusOnTextField();
    }
    
    /**
     * Rebuilds the order list for the new type and selects its first order. setSelectedIndex fires
     * the order box's action event, so modOrderComboBox_actionPerformed runs before the type is
     * stored at the end. Each branch then sets the order box and checkbox states. Unless a text
     * field was edited, it also loads that type's defaults: element 0 into both tx and rx, and
     * element 1 into the numerator. Samples per symbol and denominator are left unchanged.
     */
    private void modTypeComboBox_actionPerformed(ActionEvent e) {

        String modType = (String)modTypeComboBox.getSelectedItem();
        modOrderComboBox.setModel(new DefaultComboBoxModel(modMap.getStringArray(modType)));
        modOrderComboBox.setSelectedIndex(0);
        
	if (modType.equals("PSK"))
        {
            modOrderComboBox.setEnabled(true);
            diffEncodingCheckBox.setVisible(true);

            // Differential encoding is offered only for orders 2 and 4. The PSK list's index 0 is
            // "2", so after a type switch the else branch runs and enables the box.
            if (!(modOrderComboBox.getSelectedItem().equals("2")) && !(modOrderComboBox.getSelectedItem().equals("4")))
            {
                diffEncodingCheckBox.setEnabled(false);
                diffEncodingCheckBox.setSelected(false);
            }
            else
            {
                diffEncodingCheckBox.setEnabled(true);
            }
            if( ! textFieldEdited ){
                txSignalTextField.setText(Util.getDefaultParams().getStringArray("pskSemiDefault")[0]);
                semiAnalytic.setTxSignal(Util.getDefaultParams().getStringArray("pskSemiDefault")[0]);
                rxSignalTextField.setText(Util.getDefaultParams().getStringArray("pskSemiDefault")[0]);
                semiAnalytic.setRxSignal(Util.getDefaultParams().getStringArray("pskSemiDefault")[0]);
                numeratorTextField.setText(Util.getDefaultParams().getStringArray("pskSemiDefault")[1]);
                semiAnalytic.setNumerator(Util.getDefaultParams().getStringArray("pskSemiDefault")[1]);
            } 
        } else if (modType.equals("QAM")) {
            modOrderComboBox.setEnabled(true);
            // QAM hides the checkbox but leaves its state and the model's encoding as they were.
            diffEncodingCheckBox.setVisible(false);
            if( ! textFieldEdited ){
                txSignalTextField.setText(Util.getDefaultParams().getStringArray("qamSemiDefault")[0]);
                semiAnalytic.setTxSignal(Util.getDefaultParams().getStringArray("qamSemiDefault")[0]);
                rxSignalTextField.setText(Util.getDefaultParams().getStringArray("qamSemiDefault")[0]);
                semiAnalytic.setRxSignal(Util.getDefaultParams().getStringArray("qamSemiDefault")[0]);
                numeratorTextField.setText(Util.getDefaultParams().getStringArray("qamSemiDefault")[1]);
                semiAnalytic.setNumerator(Util.getDefaultParams().getStringArray("qamSemiDefault")[1]);
            }
        } else if (modType.equals("DPSK")) {
            modOrderComboBox.setEnabled(true);
	    // DPSK forces the box on and locks it. If the box was off, the item listener sends "diff"
	    // to the model.
	    diffEncodingCheckBox.setEnabled(false);
	    diffEncodingCheckBox.setSelected(true);
	    diffEncodingCheckBox.setVisible(true);
            
            if( ! textFieldEdited ){
                txSignalTextField.setText(Util.getDefaultParams().getStringArray("dpskSemiDefault")[0]);
                semiAnalytic.setTxSignal(Util.getDefaultParams().getStringArray("dpskSemiDefault")[0]);
                rxSignalTextField.setText(Util.getDefaultParams().getStringArray("dpskSemiDefault")[0]);
                semiAnalytic.setRxSignal(Util.getDefaultParams().getStringArray("dpskSemiDefault")[0]);
                numeratorTextField.setText(Util.getDefaultParams().getStringArray("dpskSemiDefault")[1]);
                semiAnalytic.setNumerator(Util.getDefaultParams().getStringArray("dpskSemiDefault")[1]);
            }
	} else if (modType.equals("OQPSK")) {
            // OQPSK has a single order, so the order box is disabled, and encoding is forced off
            // and locked.
            modOrderComboBox.setEnabled(false);        	    
	    diffEncodingCheckBox.setEnabled(false);
	    diffEncodingCheckBox.setSelected(false);
	    diffEncodingCheckBox.setVisible(true);
            if( ! textFieldEdited ){
                txSignalTextField.setText(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[0]);
                semiAnalytic.setTxSignal(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[0]);
                rxSignalTextField.setText(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[0]);
                semiAnalytic.setRxSignal(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[0]);
                numeratorTextField.setText(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[1]);
                semiAnalytic.setNumerator(Util.getDefaultParams().getStringArray("oqpskSemiDefault")[1]);
            }
	} else if (modType.equals("MSK")) {
            // MSK also has a single order but keeps the current checkbox state and lets the user
            // toggle it.
            modOrderComboBox.setEnabled(false);
	    diffEncodingCheckBox.setEnabled(true);
	    diffEncodingCheckBox.setVisible(true);
            if( ! textFieldEdited ){
                txSignalTextField.setText(Util.getDefaultParams().getStringArray("mskSemiDefault")[0]);
                semiAnalytic.setTxSignal(Util.getDefaultParams().getStringArray("mskSemiDefault")[0]);
                rxSignalTextField.setText(Util.getDefaultParams().getStringArray("mskSemiDefault")[0]);
                semiAnalytic.setRxSignal(Util.getDefaultParams().getStringArray("mskSemiDefault")[0]);  
                numeratorTextField.setText(Util.getDefaultParams().getStringArray("mskSemiDefault")[1]);
                semiAnalytic.setNumerator(Util.getDefaultParams().getStringArray("mskSemiDefault")[1]);
            }
	}
        // Stored last, after the order handler has already compared against the model's old order.
        semiAnalytic.setModType(modType);
    }
    
   /**
    * Runs on order changes from the user and from the list swap in the type handler.
    */
   private void modOrderComboBox_actionPerformed(ActionEvent e) {

        String modOrder = (String)modOrderComboBox.getSelectedItem();
        
        // Skips a null selection and an order equal to the model's. Switching from PSK to DPSK
        // with "2" already stored therefore changes nothing here, and the type handler sets the
        // checkbox itself.
        if ((modOrder != null) && !(semiAnalytic.getModOrder().equals(modOrder))) {

            // Only PSK ties the checkbox to the order; the other types set it in the type handler.
            if (modTypeComboBox.getSelectedItem().equals("PSK"))
            {
                if ((modOrder.equals("2")) || (modOrder.equals("4")))
                {
                    diffEncodingCheckBox.setEnabled(true);
                }
                else
                {
                    diffEncodingCheckBox.setEnabled(false);
                    diffEncodingCheckBox.setSelected(false);
                }
            }
            semiAnalytic.setModOrder(modOrder); 
        }
    }
}
