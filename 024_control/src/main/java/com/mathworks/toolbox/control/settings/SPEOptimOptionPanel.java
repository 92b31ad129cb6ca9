/*
 * Builds a Swing panel for choosing an optimization method and algorithm and editing its numeric
 * settings, and exchanges those settings as string and index arrays. The constructor splits
 * resource strings on "|" into choice arrays, createWidgets builds and lays out the controls, and
 * initWidgets picks the starting choices. Every combo box's action listener calls widgetChanged,
 * which enables or disables dependent controls, rebuilds the algorithm list for the chosen method,
 * flips the card shown in typesPanel and remembers the algorithm picked for each method.
 * getFields/setFields and getIndices/setIndices use fixed array orders that must match each other.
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JSeparator;

public class SPEOptimOptionPanel extends OptimOptionPanel {
	private static final long serialVersionUID = 24362462L;

	/**
	 * Holds two cards, "Gradient Options" and "Pattern Search Options"; widgetChanged shows one of
	 * them by these exact names.
	 */
	private MJPanel typesPanel;

	private MJCheckBox robustCheckBox;

	private MJComboBox methodsCombo, costCombo, displayCombo, gradientCombo,
			algorithmsCombo, searchMethodsCombo;

	private MJTextField diffMaxChangeField, diffMinChangeField,
			maxFunEvalsField, maxIterField, searchLimitField, tolFunField,
			tolXField;

	private String[] groupstrs, algorithms, methods, searchmethods, display;

	/**
	 * Maps a method index to the algorithm index last picked while that method was active. The
	 * algorithm index refers to the filtered list built for that method, not to the full
	 * algorithms array.
	 */
	private Hashtable<Integer, Integer> selection = new Hashtable<Integer, Integer>();

	public SPEOptimOptionPanel() {
		// The choice arrays must be filled before createWidgets, because the combo boxes are built
		// from them.
		groupstrs = ExplorerUtilities.tokenize(resources
				.getString("optimoption.grouplabels"), "|");
		methods = ExplorerUtilities.tokenize(resources
				.getString("optimoption.methods"), "|");
		algorithms = ExplorerUtilities.tokenize(resources
				.getString("optimoption.algorithms"), "|");
		searchmethods = ExplorerUtilities.tokenize(resources
				.getString("optimoption.searchmethods"), "|");
		display = ExplorerUtilities.tokenize(resources
				.getString("optimoption.display"), "|");

		setLayout(gbl);

		setName("pnlOptimOptions");
		createWidgets();
		// Runs after createWidgets because widgetChanged, reached through the listeners, uses
		// every widget field.
		initWidgets();
	}

	/**
	 * Each setSelectedItem call fires the combo's action listener, so widgetChanged runs for each
	 * one. Setting the method to methods[1] first drops algorithms[0] and algorithms[1] from the
	 * list. algorithms[3] is then still present and ends up at index 1 of the reduced list, and
	 * that is what gets stored in selection under key 1.
	 */
	public void initWidgets() {
		methodsCombo.setSelectedItem(methods[1]);
		algorithmsCombo.setSelectedItem(algorithms[3]);
		displayCombo.setSelectedItem(display[0]);
		// Selecting searchmethods[4] also enables searchLimitField through widgetChanged.
		searchMethodsCombo.setSelectedItem(searchmethods[4]);

	}

	/**
	 * Called from each combo's listener with the combo that fired. Combos with no branch here,
	 * such as display, cost and gradient, fall through and change nothing.
	 */
	public void widgetChanged(JComponent component) {
		if (component == methodsCombo) {
            boolean lineSearch = methodsCombo.getSelectedItem().equals(methods[0]);
            boolean linePatternSearch = methodsCombo.getSelectedItem().equals(methods[1]);
            
            // The cost and robust controls are re-enabled on every method change unless methods[1]
            // is chosen.
            costCombo.setEnabled(!linePatternSearch);
            robustCheckBox.setEnabled(!linePatternSearch);
            // A fresh model is built from the full algorithms array on every method change, and
            // the first remaining entry is selected. For example, with four algorithms, methods[0]
            // gives [a0, a1, a3], methods[1] gives [a2, a3], and any other method gives all four.
            DefaultComboBoxModel model = new DefaultComboBoxModel(algorithms);
            if (linePatternSearch) {
            	model.removeElement(algorithms[0]);
            	model.removeElement(algorithms[1]);
            } else if (lineSearch) {
            	model.removeElement(algorithms[2]);
            }
            algorithmsCombo.setModel(model);
            
            // Restore the algorithm last chosen for this method
            int key = methodsCombo.getSelectedIndex();
            // With no stored entry for this method, the first item of the new model stays
            // selected.
            if (selection.containsKey(key)) {
            	// Setting the index fires the algorithms listener, which stores the same pair back
            	// into selection.
            	algorithmsCombo.setSelectedIndex(selection.get(key));
            }
            
			boolean patternSearch = methodsCombo.getSelectedItem().equals(
					methods[2]);
			((CardLayout) typesPanel.getLayout()).show(typesPanel, patternSearch ? "Pattern Search Options" :"Gradient Options");
			
			boolean canOptimize = methodsCombo.getSelectedItem()
					.equals(methods[3]);
			// The algorithm choice is disabled for methods[2] and methods[3], and the gradient
			// choice only for methods[3]. A method change therefore always sets these flags,
			// whichever method was chosen before.
			algorithmsCombo.setEnabled(!(canOptimize || patternSearch));
			gradientCombo.setEnabled(!canOptimize);
			diffMaxChangeField.setEnabled(!(canOptimize || patternSearch));
			diffMinChangeField.setEnabled(!(canOptimize || patternSearch));
		} else if (component == algorithmsCombo) {
			// Records the pick under the current method, so that switching away and back restores
			// it.
			selection.put(methodsCombo.getSelectedIndex(), algorithmsCombo.getSelectedIndex());
		} else if (component == searchMethodsCombo) {
			boolean limitSearchMethod = searchMethodsCombo.getSelectedItem().equals(
					searchmethods[4]);
			// The search limit field is editable only while searchmethods[4] is chosen.
			searchLimitField.setEnabled(limitSearchMethod);
		}
	}

	public void createWidgets() {

		String[] costTypes = ExplorerUtilities.tokenize(resources
				.getString("optimoption.costtype"), "|");
		String[] gradientTypes = ExplorerUtilities.tokenize(resources
				.getString("optimoption.gradient"), "|");
		String robustString = resources.getString("optimoption.robust");

		// These strings are the initial contents shown in the numeric fields; getFields returns
		// whatever text they hold, unparsed.
		diffMaxChangeField = new MJTextField("0.1", 10);
		diffMaxChangeField.setName("edtDiffMaxChange");
		diffMinChangeField = new MJTextField("1e-008", 10);
		diffMinChangeField.setName("edtDiffMinChange");
		maxFunEvalsField = new MJTextField("400", 10);
		maxFunEvalsField.setName("edtMaxFunEvals");
		maxIterField = new MJTextField("100", 10);
		maxIterField.setName("edtMaxIter");
		tolFunField = new MJTextField("0.001", 10);
		tolFunField.setName("edtTolFun");
		tolXField = new MJTextField("0.001", 10);
		tolXField.setName("edtTolX");
		searchLimitField = new MJTextField("3", 10);
		searchLimitField.setName("edtSearchLimit");

		robustCheckBox = new MJCheckBox(robustString);
		robustCheckBox.setName("chkRobust");

		// The listeners are added before any selection is set, so creating the combos calls no
		// widgetChanged. The first such calls come from initWidgets.
		methodsCombo = new MJComboBox(methods);
		methodsCombo.setName("cmbMethods");
		methodsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(methodsCombo);
			}
		});
		algorithmsCombo = new MJComboBox(algorithms);
		algorithmsCombo.setName("cmbAlgorithms");
		algorithmsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(algorithmsCombo);
			}
		});
		gradientCombo = new MJComboBox(gradientTypes);
		gradientCombo.setName("cmbGradient");
		gradientCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(gradientCombo);
			}
		});
		displayCombo = new MJComboBox(display);
		displayCombo.setName("cmbDisplay");
		displayCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(displayCombo);
			}
		});

		costCombo = new MJComboBox(costTypes);
		costCombo.setName("cmbCost");
		costCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(costCombo);
			}
		});
		
		searchMethodsCombo = new MJComboBox(searchmethods);
		searchMethodsCombo.setName("cmbSearchMethods");
		searchMethodsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(searchMethodsCombo);
			}
		});

		// The cards must be added before createOptionsPanel runs, because createSpeOptionsPanel
		// places typesPanel in its grid.
		typesPanel = new MJPanel(new CardLayout());
		typesPanel.setName("pnlTypes");
		typesPanel.add(createGradientOptionsPanel(), "Gradient Options"); //$NON-NLS-1$
		typesPanel.add(createPatternOptionsPanel(), "Pattern Search Options"); //$NON-NLS-1$

		// Add everything to the layout
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		add(createMethodPanel(), gbc);
		// Only the options panel gets vertical weight, so it takes all extra height and the method
		// row keeps its preferred height.
		gbc.weighty = 1.0;
		add(createOptionsPanel(), gbc);

	}

	/**
	 * Lays out a single row: method label, method combo, a 10-pixel strut, algorithm label, then
	 * algorithm combo. The combos get weightx 1 and the labels get 0, so only the combos widen.
	 */
	private MJPanel createMethodPanel() {

		MJLabel[] methodLabels = ExplorerUtilities.createLabels(resources
				.getString("optimoption.methodlabels"));

		MJPanel p = new MJPanel();
		p.setLayout(gbl);

		p.setBorder(BorderFactory.createTitledBorder(groupstrs[0]));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		
		p.add(methodLabels[0], gbc);
		gbc.weightx = 1.0;
		p.add(methodsCombo, gbc);
		gbc.weightx = 0.0;
		p.add(Box.createHorizontalStrut(10), gbc);
		p.add(methodLabels[1], gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(algorithmsCombo, gbc);

		return p;
	}

	/**
	 * Wraps the settings grid in a titled border taken from groupstrs[1].
	 */
	private MJPanel createOptionsPanel() {
		MJPanel p = new MJPanel();
		p.setLayout(gbl);

		p.setBorder(BorderFactory.createTitledBorder(groupstrs[1]));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 5, 0, 5);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		p.add(createSpeOptionsPanel(), gbc);

		return p;
	}

	/**
	 * Builds three rows of paired label and field, a separator, and then the display and cost
	 * rows. gridwidth is switched to REMAINDER to end each row and set back to 1 for the next.
	 * typesPanel is then placed at column 3, row 4, spanning three rows, so the active card sits
	 * beside the display and cost rows.
	 */
	private MJPanel createSpeOptionsPanel() {

		MJLabel[] optimLabels = ExplorerUtilities.createLabels(resources
				.getString("optimoption.optimlabels"));
		MJPanel p = new MJPanel();
		p.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		
		p.add(optimLabels[0], gbc);
		gbc.weightx = 1.0;
		p.add(diffMaxChangeField, gbc);
		gbc.weightx = 0.0;
		p.add(Box.createHorizontalStrut(10), gbc);
		p.add(optimLabels[1], gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(maxFunEvalsField, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[2], gbc);
		gbc.weightx = 1.0;
		p.add(diffMinChangeField, gbc);
		gbc.weightx = 0.0;
		p.add(Box.createHorizontalStrut(10), gbc);
		p.add(optimLabels[3], gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(maxIterField, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[4], gbc);
		gbc.weightx = 1.0;
		p.add(tolXField, gbc);
		gbc.weightx = 0.0;
		p.add(Box.createHorizontalStrut(10), gbc);
		p.add(optimLabels[5], gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(tolFunField, gbc);
		gbc.insets = new Insets(5, 5, 10, 5);
		// The separator gets its own insets, and the normal insets are restored right after it so
		// the following rows keep their spacing.
		p.add(new JSeparator(), gbc);
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[6], gbc);
		gbc.weightx = 1.0;
		p.add(displayCombo, gbc);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(Box.createHorizontalStrut(10), gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[8], gbc);
		gbc.weightx = 1.0;
		p.add(costCombo, gbc);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(Box.createHorizontalStrut(10), gbc);
				
		// The glue row takes the leftover height and keeps the rows above packed at the top.
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(Box.createVerticalGlue(), gbc);
		
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.gridheight = 3;
		gbc.weighty = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 0, 0);
		
		p.add(typesPanel, gbc);

		return p;
	}

	private MJPanel createGradientOptionsPanel() {
		// Each panel creates its own label set because a Swing component can belong to only one
		// container at a time.
		MJLabel[] optimLabels = ExplorerUtilities.createLabels(resources
				.getString("optimoption.optimlabels"));
		MJPanel p = new MJPanel();
		p.setLayout(gbl);
		p.setName("pnlGradientOptions");
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weighty = 0.0;
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[7], gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		p.add(gradientCombo, gbc);
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(robustCheckBox, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		// This blank label takes the row's extra width (weightx 1) beside the checkbox.
		p.add(new MJLabel("              "), gbc);
		
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(Box.createVerticalGlue(), gbc);	

		return p;
	}
	
	/**
	 * Lays out the search-method combo, and on the next row a label, the search limit field and a
	 * trailing label.
	 */
	private MJPanel createPatternOptionsPanel() {
		MJLabel[] optimLabels = ExplorerUtilities.createLabels(resources
				.getString("optimoption.optimlabels"));
		MJPanel p = new MJPanel();
		p.setLayout(gbl);
		p.setName("pnlPatternOptions");
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weighty = 0.0;
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[11], gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		p.add(searchMethodsCombo, gbc);
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		p.add(optimLabels[12], gbc);
		gbc.weightx = 1.0;
		p.add(searchLimitField, gbc);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(optimLabels[13], gbc);
		
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		p.add(Box.createVerticalGlue(), gbc);	

		return p;
	}

	/**
	 * The order is diffMax, diffMin, tolFun, tolX, maxFunEvals, maxIter, searchLimit; setFields
	 * reads info in this same order and needs at least seven entries.
	 */
	public String[] getFields() {
		return new String[] { diffMaxChangeField.getText(),
				diffMinChangeField.getText(), tolFunField.getText(),
				tolXField.getText(), maxFunEvalsField.getText(),
				maxIterField.getText(), searchLimitField.getText() };
	}

	public void setFields(final String[] info) {
		// The text writes are packed into a Runnable and handed to utils.invokeInEventThread
		// rather than done directly.
		Runnable task = new Runnable() {
			public void run() {
				diffMaxChangeField.setText(info[0]);
				diffMinChangeField.setText(info[1]);
				tolFunField.setText(info[2]);
				tolXField.setText(info[3]);
				maxFunEvalsField.setText(info[4]);
				maxIterField.setText(info[5]);
				searchLimitField.setText(info[6]);
			}
		};
		utils.invokeInEventThread(task);

	}

	/**
	 * The robust checkbox is stored as 1 when selected and 0 otherwise; setIndices treats any
	 * nonzero value as selected.
	 */
	public int[] getIndices() {
		return new int[] { methodsCombo.getSelectedIndex(),
				algorithmsCombo.getSelectedIndex(),
				displayCombo.getSelectedIndex(),
				gradientCombo.getSelectedIndex(),
				costCombo.getSelectedIndex(),
				robustCheckBox.isSelected() ? 1 : 0,
				searchMethodsCombo.getSelectedIndex() };
	}

	/**
	 * The method must be set before the algorithm. Setting the method rebuilds the algorithm model
	 * and may restore a stored pick, and indices[1] is then applied to that filtered list and
	 * overwrites it. Each index setter fires widgetChanged, so the enabled states and the
	 * selection map follow the new values.
	 */
	public void setIndices(final int[] indices) {
		Runnable task = new Runnable() {
			public void run() {
				methodsCombo.setSelectedIndex(indices[0]);
				algorithmsCombo.setSelectedIndex(indices[1]);
				displayCombo.setSelectedIndex(indices[2]);
				gradientCombo.setSelectedIndex(indices[3]);			
				costCombo.setSelectedIndex(indices[4]);
				robustCheckBox.setSelected(indices[5] != 0);
				searchMethodsCombo.setSelectedIndex(indices[6]); 
			}
		};
		utils.invokeInEventThread(task);
	}

}
