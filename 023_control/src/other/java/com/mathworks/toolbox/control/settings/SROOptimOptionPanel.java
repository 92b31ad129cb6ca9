/*
 * Builds the Swing panel for optimizer settings. It has a method group with algorithm and
 * model-size combos. It also has an options group with tolerance, iteration and restart text
 * fields, a checkbox, a display combo, and a card area that switches between a gradient card and a
 * pattern-search card. The constructor reads string lists from resources, createWidgets builds and
 * lays out every widget, and initWidgets picks the default selections. Combo listeners send events
 * to widgetChanged, which switches cards and enables or disables dependent widgets. Widget state
 * moves in and out as fixed-position arrays, and the setters run on the event thread through the
 * inherited utils.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Relies on the inherited gbl layout, resources bundle and utils helper, which must be ready once
 * super() returns.
 */
public class SROOptimOptionPanel extends OptimOptionPanel {
	private static final long serialVersionUID = 24362462L;
    private MJPanel                 typesPanel;
	private MJCheckBox              interiorpointCheckBox;
	private MJComboBox              algorithmsCombo;
	private MJComboBox              costCombo;
	private MJComboBox              displayCombo;
	private MJComboBox              gradientCombo;
	private MJComboBox              modelSizeCombo;
	private MJComboBox              searchMethodsCombo;
	private MJTextField             maxIterField;
	private MJTextField             restartsField;
	private MJTextField             searchLimitField;
	private MJTextField             tolConField;
	private MJTextField             tolFunField;
	private MJTextField             tolXField;
	/**
	 * Titles for the two bordered groups: entry 0 is the method group and entry 1 is the options
	 * group.
	 */
	private String[]                groupstrs;
	/**
	 * The full algorithm list from resources, including entry 1, which the combo drops;
	 * widgetChanged tests the selection against entries 2 and 3 of this array.
	 */
	private String[]                algorithms;
	/**
	 * The full search-method list; selecting entry 4 is the only case that enables
	 * searchLimitField.
	 */
	private String[]                searchmethods;
	
	
	
	public SROOptimOptionPanel() {
		super();
		setLayout(gbl);
		
        // These arrays must be filled before createWidgets, because the combos are built from them
        // and the panel borders take their titles from groupstrs.
        groupstrs = ExplorerUtilities.tokenize(resources.getString("optimoption.grouplabels"), "|");
        algorithms = ExplorerUtilities.tokenize(resources.getString("optimoption.algorithms"), "|");
        searchmethods= ExplorerUtilities.tokenize(resources.getString("optimoption.searchmethods"),"|");
		
        createWidgets();
        // Runs after createWidgets because it selects items on combos that must already exist, and
        // the listeners it triggers reach into typesPanel and the fields.
        initWidgets();
        
	}

	/**
	 * Each selection can fire the combo's listener and so call widgetChanged. Index 4 on
	 * searchMethodsCombo is searchmethods[4], which leaves searchLimitField enabled. Index 0 on
	 * algorithmsCombo is algorithms[0], which keeps the gradient card shown.
	 */
	public void initWidgets(){
	    algorithmsCombo.setSelectedIndex(0);
	    modelSizeCombo.setSelectedIndex(1);
	    displayCombo.setSelectedIndex(3);
	    searchMethodsCombo.setSelectedIndex(4);
	}

	// Updates the card shown and the enabled state of dependent widgets
	public void widgetChanged(JComponent ref) {
		if (ref == algorithmsCombo) {
			// Compares by item, not by combo index, because removing algorithms[1] shifts
			// positions. Combo index 1 holds algorithms[2], so choosing it shows the pattern card,
			// disables model size and keeps gradient enabled. Combo index 2 holds algorithms[3],
			// which shows the gradient card and disables both model size and gradient.
			boolean isPatternSearch = algorithmsCombo.getSelectedItem().equals(algorithms[2]);
			CardLayout cl = (CardLayout)(typesPanel.getLayout());
			// The card names must match the names used when the cards were added to typesPanel; an
			// unknown name makes CardLayout leave the current card showing.
			cl.show(typesPanel, isPatternSearch ? "Pattern Search Options" : "Gradient Options");
			
			boolean isFourthAlgorithm = algorithmsCombo.getSelectedItem().equals(algorithms[3]);
            boolean isPatternAlgorithm = algorithmsCombo.getSelectedItem().equals(algorithms[2]);
			modelSizeCombo.setEnabled(!isFourthAlgorithm && !isPatternAlgorithm);
			gradientCombo.setEnabled(!isFourthAlgorithm);
		} else if (ref == searchMethodsCombo) {
			// Model size, gradient and display combos also call this method, but no branch matches
			// them, so their changes alter nothing here.
			boolean isLimitMethod = searchMethodsCombo.getSelectedItem().equals(searchmethods[4]);
			searchLimitField.setEnabled(isLimitMethod);
		}
	}

	
	
	
	/**
	 * Builds the fields first, then the two cards, and only then the outer panels. The layout
	 * helpers place widgets that must already exist, and typesPanel must be filled before
	 * createSroOptionsPanel adds it.
	 */
	public void createWidgets() {
	    // Get all the strings from resources
        String[] modelSizes = ExplorerUtilities.tokenize(resources.getString("optimoption.modelsize"), "|");
        String[] displayItems = ExplorerUtilities.tokenize(resources.getString("optimoption.display"), "|");
        String[] gradientItems = ExplorerUtilities.tokenize(resources.getString("optimoption.gradient"), "|");
        String stopIfFeasibleLabel = resources.getString("optimoption.stopiffeasible");

        
	    // Create all the widgets
		maxIterField       = new MJTextField("200",10);
		
		tolConField        = new MJTextField("1e-006",10);
		
		tolFunField        = new MJTextField("1e-006",10);

		tolXField      	   = new MJTextField("1e-006",10);

		restartsField      = new MJTextField("1",10);
		
		searchLimitField   = new MJTextField("3",10);
		
		interiorpointCheckBox  = new MJCheckBox(stopIfFeasibleLabel);
		
		algorithmsCombo    = new MJComboBox(algorithms);
		// The second resource algorithm is never offered, so every later combo index is one less
		// than its array index.
		algorithmsCombo.removeItem(algorithms[1]);
		algorithmsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widgetChanged(algorithmsCombo);
			}
		});
		modelSizeCombo     = new MJComboBox(modelSizes);
		modelSizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widgetChanged(modelSizeCombo);
			}
		});
		
		gradientCombo        = new MJComboBox(gradientItems);
		gradientCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widgetChanged(gradientCombo);
			}
		});
		
		
		displayCombo       = new MJComboBox(displayItems);
		displayCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widgetChanged(displayCombo);
			}
		});
		
		searchMethodsCombo = new MJComboBox(searchmethods);
		searchMethodsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widgetChanged(searchMethodsCombo);
			}
		});
		
		// Card names given here are the keys widgetChanged uses to switch cards. The first card
		// added, gradient, shows by default.
		typesPanel = new MJPanel(new CardLayout());
		typesPanel.add(createGradientOptionsPanel(), "Gradient Options");
		typesPanel.add(createPatternOptionsPanel(), "Pattern Search Options");

		GridBagConstraints gbc = new GridBagConstraints();
		// Main pane widgets
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 1.0;
		// The method group gets no extra height; weighty 1 on the options group gives it all spare
		// vertical space.
		gbc.weighty = 0.0;
		add(createMethodPanel(),gbc);
		gbc.weighty = 1.0;
		add(createOptionsPanel(),gbc);
	}

	
    private MJPanel createMethodPanel() {
        // Create the labels from the resource string
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.methodlabels"));

        MJPanel methodPanel = new MJPanel();
        methodPanel.setLayout(gbl);
        methodPanel.setBorder(BorderFactory.createTitledBorder(groupstrs[0]));
        GridBagConstraints gbc2 = new GridBagConstraints();

        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.gridwidth = 1;
        // Every widget goes on one row, and only the last widget closes it with REMAINDER. The row
        // holds label, algorithm combo, a 10-pixel strut, label, and model size combo.
        gbc2.insets = new Insets(0, 5, 5, 5);
        gbc2.weighty = 0.0;
        gbc2.weightx = 0.0;
        methodPanel.add(labels[0], gbc2);
        gbc2.weightx = 1.0;
        methodPanel.add(algorithmsCombo, gbc2);

        // Add some spacing
        gbc2.weightx = 0.0;
        methodPanel.add(Box.createHorizontalStrut(10), gbc2);

        // Add model size combobox and label
        methodPanel.add(labels[1], gbc2);
        gbc2.weightx = 1.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        methodPanel.add(modelSizeCombo, gbc2);
        return methodPanel;
    }
    
	
    /**
     * Wraps the inner options grid in a titled border and lets it stretch in both directions.
     */
    private MJPanel createOptionsPanel() {
    	MJPanel optionsPanel = new MJPanel();
    	optionsPanel.setLayout(gbl);
    	optionsPanel.setBorder(BorderFactory.createTitledBorder(groupstrs[1]));
    	
    	GridBagConstraints gbc2 = new GridBagConstraints();
    	
    	gbc2.anchor = GridBagConstraints.NORTHWEST;
    	gbc2.fill = GridBagConstraints.BOTH;
    	gbc2.gridwidth = GridBagConstraints.REMAINDER;
    	gbc2.insets = new Insets(0,5,0,5);
    	gbc2.weightx = 1.0;
    	gbc2.weighty = 1.0;
    	optionsPanel.add(createSroOptionsPanel(),gbc2);
       return  optionsPanel;
    	
    }
    
    
    private MJPanel createSroOptionsPanel() {
    	
        // This panel and both card panels index this same label list up to entry 13, so it must
        // yield at least 14 labels.
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));
        
        MJPanel optionsPanel = new MJPanel();
        optionsPanel.setLayout(gbl);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.gridwidth = 1;
        gbc2.insets = new Insets(0, 5, 5, 5);
        gbc2.weighty = 0.0;	
        
	    // Rows follow a two-pair pattern: label, field, a 10-pixel strut, label, then a field
	    // marked REMAINDER, which ends the row. The first two rows set five columns, numbered 0 to
	    // 4.
	    gbc2.gridwidth = 1;
	    gbc2.weightx = 0.0;
	    optionsPanel.add(labels[4], gbc2);
	    gbc2.weightx = 1.0;
	    optionsPanel.add(tolXField, gbc2);
	    gbc2.weightx = 0.0;
	    optionsPanel.add(Box.createHorizontalStrut(10), gbc2);
	    
	    optionsPanel.add(labels[5], gbc2);
	    gbc2.weightx = 1.0;
	    gbc2.gridwidth = GridBagConstraints.REMAINDER;
	    optionsPanel.add(tolFunField, gbc2);
	    
	    
        gbc2.gridwidth = 1;
	    gbc2.weightx = 0.0;
	    optionsPanel.add(labels[9], gbc2);
	    gbc2.weightx = 1.0;
	    optionsPanel.add(tolConField, gbc2);
	    gbc2.weightx = 0.0;
	    optionsPanel.add(Box.createHorizontalStrut(10), gbc2);
	    
	    optionsPanel.add(labels[3], gbc2);
	    gbc2.weightx = 1.0;
	    gbc2.gridwidth = GridBagConstraints.REMAINDER;
	    optionsPanel.add(maxIterField, gbc2);
	    


        gbc2.gridwidth = 1;
        gbc2.weightx = 0.0;
        optionsPanel.add(interiorpointCheckBox, gbc2);
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.weightx = 1.0;
        // A blank label fills the rest of the checkbox row so the checkbox stays at its own width
        // in column 0.
        optionsPanel.add(new MJLabel("              "),gbc2);
        
        
        // Larger top and bottom insets give the separator space, and the next step restores the
        // normal insets for the rows below.
        gbc2.insets = new Insets(5,5,10,5);
        optionsPanel.add(new JSeparator(), gbc2);
        
        
	    gbc2.insets = new Insets(0, 5, 5, 5);
	    gbc2.gridwidth = 1;
	    
        gbc2.weightx = 0.0;
        optionsPanel.add(labels[6], gbc2);
        gbc2.weightx = 1.0;
        optionsPanel.add(displayCombo, gbc2);
        gbc2.weightx = 0.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanel.add(Box.createHorizontalStrut(10), gbc2);
	    
	    gbc2.gridwidth = 1;
	    gbc2.weightx = 0.0;
	    optionsPanel.add(labels[10],gbc2);
	    gbc2.weightx = 1.0;
	    optionsPanel.add(restartsField, gbc2);
	    gbc2.weightx = 0.0;
	    gbc2.gridwidth = GridBagConstraints.REMAINDER;
	    optionsPanel.add(Box.createHorizontalStrut(10),gbc2);
	    
        gbc2.weighty = 1.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        // Vertical glue with weighty 1 takes any extra height so the rows above stay at the top.
        optionsPanel.add(Box.createVerticalGlue(), gbc2);
        

        // Absolute placement puts the card area in column 3 at row 4 and spans three rows.
        // Counting from zero, the rows are tolX, tolCon, checkbox, separator, display, restarts,
        // glue, so the cards sit beside the display row, the restarts row and the glue.
        gbc2.gridx = 3;
        gbc2.gridy = 4;
        gbc2.gridheight = 3;
        gbc2.weighty = 0.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.insets = new Insets(0,0,0,0);
        optionsPanel.add(typesPanel, gbc2);
        
	    
        return optionsPanel;
    }

     /**
      * Reads its own copy of the label list and uses entry 7 as the gradient label; glue at the
      * bottom keeps this card top-aligned when the pattern card is taller.
      */
     private MJPanel createGradientOptionsPanel() {
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));
    	
        MJPanel gradientPanel = new MJPanel();
        gradientPanel.setLayout(gbl);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.insets = new Insets(0, 5, 5, 5);
        gbc2.weighty = 0.0;
        gbc2.gridwidth = 1;
        gbc2.weightx = 0.0;
        gradientPanel.add(labels[7],gbc2);
    	gbc2.gridwidth = GridBagConstraints.REMAINDER;
    	gbc2.weightx = 1.0;
    	gradientPanel.add(gradientCombo, gbc2);
    	
    	
        gbc2.weighty = 1.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gradientPanel.add(Box.createVerticalGlue(), gbc2);
		
		return gradientPanel;
			
	}

     
    
    /**
     * One row holds the search method combo. The next row holds label 12, the search limit field
     * and label 13 after it.
     */
    private MJPanel createPatternOptionsPanel() {
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));
    	
        MJPanel patternPanel = new MJPanel();
        patternPanel.setLayout(gbl);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.insets = new Insets(0, 5, 5, 5);
        gbc2.weighty = 0.0;
        gbc2.gridwidth = 1;
        gbc2.weightx = 0.0;
        patternPanel.add(labels[11], gbc2);
    	gbc2.gridwidth = GridBagConstraints.REMAINDER;
    	gbc2.weightx = 1.0;
    	patternPanel.add(searchMethodsCombo, gbc2);
    	gbc2.gridwidth = 1;
    	gbc2.weightx = 0.0;
    	patternPanel.add(labels[12],gbc2);
    	gbc2.weightx = 1.0;
    	patternPanel.add(searchLimitField, gbc2);
    	gbc2.weightx = 0.0;
    	gbc2.gridwidth = GridBagConstraints.REMAINDER;
    	patternPanel.add(labels[13],gbc2);
        gbc2.weighty = 1.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        patternPanel.add(Box.createVerticalGlue(), gbc2);
		return patternPanel;
			
	}

    @Override
    public String[] getFields() {
    	// Positions are fixed: tolCon, tolFun, tolX, maxIter, restarts, searchLimit. setFields
    	// reads the same order.
    	return new String[] {tolConField.getText(),
		                     tolFunField.getText(),
		                     tolXField.getText(),
		                     maxIterField.getText(),
		                     restartsField.getText(),
		                     searchLimitField.getText()};

    }

	@Override
	public void setFields(final String[] info) {
		Runnable meth = new Runnable() {
			public void run() {
				tolConField.setText(info[0]);
				tolFunField.setText(info[1]);
				tolXField.setText(info[2]);
				maxIterField.setText(info[3]);
				restartsField.setText(info[4]);
				searchLimitField.setText(info[5]);
			}
		};
		// Queues the text updates through utils so the Swing fields are changed on the event
		// thread.
		utils.invokeInEventThread(meth);
	}
	
	@Override
	public int[] getIndices() {
		// The algorithm index is the position in the trimmed combo, not in the algorithms array.
		// The checkbox is encoded as 1 when selected and 0 otherwise.
		return new int[] {algorithmsCombo.getSelectedIndex(),
		                  modelSizeCombo.getSelectedIndex(),
		                  displayCombo.getSelectedIndex(),
		                  gradientCombo.getSelectedIndex(),
		                  interiorpointCheckBox.isSelected() ? 1 : 0,
		                  searchMethodsCombo.getSelectedIndex()};	    
	}
	
	@Override
	public void setIndices(final int[] indices) {
		Runnable meth = new Runnable() {
			public void run() {
				// Setting the algorithm first fires widgetChanged, which switches the card and
				// updates enabling before the remaining values load. The search method is set
				// last, so searchLimitField ends up enabled to match it.
				algorithmsCombo.setSelectedIndex(indices[0]);
		        modelSizeCombo.setSelectedIndex(indices[1]);
		        displayCombo.setSelectedIndex(indices[2]);
		        gradientCombo.setSelectedIndex(indices[3]);
		        // Any nonzero value selects the checkbox, matching the 1 or 0 that getIndices
		        // produces.
		        interiorpointCheckBox.setSelected(indices[4] != 0);
		        searchMethodsCombo.setSelectedIndex(indices[5]);
			}
		};
		utils.invokeInEventThread(meth);
	}

	/**
	 * These getters hand out the live widgets, so callers can attach listeners or read the current
	 * state directly.
	 */
	public MJCheckBox getInteriorpointCheckBox() {
		return interiorpointCheckBox;
	}

	public MJComboBox getAlgorithmsCombo() {
		return algorithmsCombo;
	}

	public MJComboBox getModelSizeCombo() {
		return modelSizeCombo;
	}

	
	public MJComboBox getDisplayCombo() {
		return displayCombo;
	}

	public MJComboBox getSearchMethodsCombo() {
		return searchMethodsCombo;
	}

	public MJComboBox getGradientCombo() {
		return gradientCombo;
	}

}
