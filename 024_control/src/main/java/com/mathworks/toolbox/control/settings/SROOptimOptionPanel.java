/*
 * Builds a Swing panel of optimization settings, and callers read and write its choices and texts
 * as positional arrays. The constructor loads the choice lists from the inherited resource bundle,
 * lays out the widgets and then applies default selections. Every combo listener calls
 * widgetChanged, which keeps the algorithm list, the enabled states and the visible card of
 * typesPanel in step with the chosen method. The ht table keeps state across method switches, so
 * an algorithm chosen earlier comes back when its method is picked again. getFields/setFields and
 * getIndices/setIndices exchange values in fixed orders, and the setters are handed to
 * utils.invokeInEventThread.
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

public class SROOptimOptionPanel extends OptimOptionPanel {
    private static final long serialVersionUID = 24362462L;

    private MJPanel typesPanel;
    private MJCheckBox interiorpointCheckBox;
    private MJComboBox methodsCombo, displayCombo, gradientCombo, algorithmsCombo, searchMethodsCombo;
    private MJTextField maxIterField, restartsField, searchLimitField, tolConField, tolFunField, tolXField;
    private String[] groupstrs;
    private String[] algorithms;
    private String[] methods;
    private String[] searchmethods;
    private String[] display;
    /**
     * Maps a methodsCombo position to the algorithmsCombo position last chosen while that method
     * was selected. The algorithmsCombo branch of widgetChanged writes it, and the methodsCombo
     * branch reads it. Keys are combo positions, not positions in methods.
     */
    private Hashtable<Integer, Integer> ht = new Hashtable<Integer, Integer>();

    /**
     * The tokenized arrays must exist before createWidgets builds combos from them. initWidgets
     * must come last because its selections fire listeners that reach widgetChanged, which uses
     * every combo.
     */
    public SROOptimOptionPanel() {
        groupstrs = ExplorerUtilities.tokenize(resources.getString("optimoption.grouplabels"), "|");
        methods = ExplorerUtilities.tokenize(resources.getString("optimoption.methods"), "|");
        algorithms = ExplorerUtilities.tokenize(resources.getString("optimoption.algorithms"), "|");
        searchmethods = ExplorerUtilities.tokenize(resources.getString("optimoption.searchmethods"), "|");
        display = ExplorerUtilities.tokenize(resources.getString("optimoption.display"), "|");

        setLayout(gbl);
        setName("pnlOptimOptions");

        createWidgets();
        initWidgets();
    }

    /**
     * Order matters here. Selecting method 0 first runs widgetChanged, and because combo position
     * 0 holds methods[0], algorithms[2] is dropped from the list. Index 2 then selects
     * algorithms[3], so the bundle must list at least four algorithms, and ht records 0 -> 2.
     * Index 4 selects searchmethods[4], which enables searchLimitField.
     */
    public void initWidgets() {
        methodsCombo.setSelectedIndex(0);
        algorithmsCombo.setSelectedIndex(2);
        displayCombo.setSelectedIndex(1);
        searchMethodsCombo.setSelectedIndex(4);
    }

    /**
     * All combo listeners call this one dispatcher. Events from gradientCombo and displayCombo
     * match no branch and change nothing.
     */
    public void widgetChanged(JComponent src) {
        if (src == methodsCombo) {
            // Items are compared rather than indices because methodsCombo lacks methods[1], so its
            // positions after 0 are shifted from those in methods.
            boolean isFmins = methodsCombo.getSelectedItem().equals(methods[0]);
            // A fresh model is built from the full algorithms array on every method change, so
            // algorithms[2] returns whenever the method is not methods[0]. While methods[0] is
            // chosen, entries from algorithms[3] on move down one position.
            DefaultComboBoxModel dcbm = new DefaultComboBoxModel(algorithms);
            if (isFmins) {
                dcbm.removeElement(algorithms[2]);
            }
            algorithmsCombo.setModel(dcbm);

            // Restores the algorithm remembered for this method. Setting the index fires the
            // algorithms listener, which stores the same pair in ht again. With no entry, the new
            // model's first item stays selected.
            int i = methodsCombo.getSelectedIndex();
            if (ht.containsKey(i)) {
                algorithmsCombo.setSelectedIndex(ht.get(i).intValue());
            }

            // methods[2] shows the pattern-search card and disables the algorithm combo, and every
            // other method shows the gradient card. These card names must match the ones used when
            // typesPanel is filled in createWidgets.
            boolean visible = methodsCombo.getSelectedItem().equals(methods[2]);

            CardLayout cl = (CardLayout) (typesPanel.getLayout());
            cl.show(typesPanel, (visible ? "Pattern Search Options" : "Gradient Options"));

            // methods[3] disables both the algorithm and gradient combos. For example, with
            // methods[2] only the algorithm combo is disabled, and the gradient combo stays
            // enabled on its hidden card.
            boolean fse = methodsCombo.getSelectedItem().equals(methods[3]);
            algorithmsCombo.setEnabled(!fse && !visible);
            gradientCombo.setEnabled(!fse);
        } else if (src == algorithmsCombo) {
            // Stores the choice under the current method's combo position, so switching away and
            // back reselects it.
            ht.put(methodsCombo.getSelectedIndex(), algorithmsCombo.getSelectedIndex());
        } else if (src == searchMethodsCombo) {
            // The search limit can be edited only while searchmethods[4] is the chosen search
            // method.
            boolean enabled = searchMethodsCombo.getSelectedItem().equals(searchmethods[4]);
            searchLimitField.setEnabled(enabled);
        }
    }

    public void createWidgets() {
        String[] items = ExplorerUtilities.tokenize(resources.getString("optimoption.gradient"), "|");
        String str = resources.getString("optimoption.stopiffeasible");

        // Default texts for the fields, each 10 columns wide. Nothing here parses them, and
        // getFields returns them as typed.
        maxIterField = new MJTextField("100", 10);
        maxIterField.setName("edtMaxIter");
        tolConField = new MJTextField("0.001", 10);
        tolConField.setName("edtTolCon");
        tolFunField = new MJTextField("0.01", 10);
        tolFunField.setName("edtTolFun");
        tolXField = new MJTextField("0.01", 10);
        tolXField.setName("edtTolX");
        restartsField = new MJTextField("0", 10);
        restartsField.setName("edtRestarts");
        searchLimitField = new MJTextField("3", 10);
        searchLimitField.setName("edtSearchLimit");

        interiorpointCheckBox = new MJCheckBox(str);
        interiorpointCheckBox.setName("chkInteriorpoint");

        methodsCombo = new MJComboBox(methods);
        methodsCombo.setName("cmbMethods");
        // The item is removed before any listener is attached, so this edit cannot reach
        // widgetChanged while algorithmsCombo is still null. Afterwards, combo position k of 1 or
        // more holds methods[k+1].
        methodsCombo.removeItem(methods[1]);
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

        gradientCombo = new MJComboBox(items);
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

        searchMethodsCombo = new MJComboBox(searchmethods);
        searchMethodsCombo.setName("cmbSearchMethods");
        searchMethodsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                widgetChanged(searchMethodsCombo);
            }
        });

        // Building both cards here needs gradientCombo and searchMethodsCombo to exist already.
        // typesPanel in turn must exist before createOptionsPanel, which places it in the grid.
        typesPanel = new MJPanel(new CardLayout());
        typesPanel.setName("pnlTypes");
        typesPanel.add(createGradientOptionsPanel(), "Gradient Options");
        typesPanel.add(createPatternOptionsPanel(), "Pattern Search Options");

        // The method row keeps its preferred height (weighty 0), while the options panel below
        // gets all extra vertical space.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 0.0;
        add(createMethodPanel(), c);

        c.weighty = 1.0;
        add(createOptionsPanel(), c);
    }

    private MJPanel createMethodPanel() {

        // Only labels[0] and labels[1] are used, so methodlabels must yield at least two labels.
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.methodlabels"));

        MJPanel p = new MJPanel();
        p.setLayout(gbl);
        // groupstrs[0] titles this box, and groupstrs[1] titles the options box.
        p.setBorder(BorderFactory.createTitledBorder(groupstrs[0]));
        p.setName("pnlAlgorithms");

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0.0;
        c.weightx = 0.0;

        // Forms one row: a label, the stretching methods combo, a 10-pixel gap, a label, and the
        // stretching algorithms combo, which ends the row with REMAINDER.
        p.add(labels[0], c);

        c.weightx = 1.0;
        p.add(methodsCombo, c);

        c.weightx = 0.0;
        p.add(Box.createHorizontalStrut(10), c);

        p.add(labels[1], c);

        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(algorithmsCombo, c);

        return p;
    }

    private MJPanel createOptionsPanel() {
        MJPanel p = new MJPanel();
        p.setLayout(gbl);
        p.setBorder(BorderFactory.createTitledBorder(groupstrs[1]));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 5, 0, 5);
        c.weightx = 1.0;
        c.weighty = 1.0;
        p.add(createSroOptionsPanel(), c);

        return p;
    }

    private MJPanel createSroOptionsPanel() {
        // Rows are placed relatively: tolX with tolFun, tolCon with maxIter, the check box, a
        // separator, display, restarts, then vertical glue. Labels 3, 4, 5, 6, 9 and 10 are used,
        // so optimlabels needs at least eleven entries; the pattern card needs fourteen.
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));

        MJPanel p = new MJPanel();
        p.setLayout(gbl);

        GridBagConstraints c = new GridBagConstraints();
        // Lay them out in the north-west corner, by default
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0.0;

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[4], c);
        c.weightx = 1.0;
        p.add(tolXField, c);

        c.weightx = 0.0;
        p.add(Box.createHorizontalStrut(10), c);

        p.add(labels[5], c);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(tolFunField, c);

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[9], c);
        c.weightx = 1.0;
        p.add(tolConField, c);

        c.weightx = 0.0;
        p.add(Box.createHorizontalStrut(10), c);

        p.add(labels[3], c);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(maxIterField, c);

        // Interior point algorithm check box
        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(interiorpointCheckBox, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        // This blank label ends the check-box row with REMAINDER, so the separator starts a new
        // row.
        p.add(new MJLabel("              "), c);

        // Separator between the termination options and the display box.
        c.insets = new Insets(5, 5, 10, 5);
        p.add(new JSeparator(), c);
        c.insets = new Insets(0, 5, 5, 5);

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[6], c);

        c.weightx = 1.0;
        p.add(displayCombo, c);

        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(Box.createHorizontalStrut(10), c);

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[10], c);
        c.weightx = 1.0;
        p.add(restartsField, c);

        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(Box.createHorizontalStrut(10), c);

        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(Box.createVerticalGlue(), c);

        // Gradient or pattern search specific options.
        c.gridx = 3;
        // Absolute coordinates override the relative placement used so far. typesPanel starts at
        // column 3, the second label column, on row 4, the display row, and spans three rows
        // through the glue row. Insets drop to zero because each card sets its own.
        c.gridy = 4;
        c.gridheight = 3;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 0);
        p.add(typesPanel, c);

        return p;
    }

    private MJPanel createGradientOptionsPanel() {
        // Only labels[7] is used. The glue row takes spare height, so the gradient row stays at
        // the top of its card.
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));
        MJPanel p = new MJPanel();
        p.setLayout(gbl);
        p.setName("pnlGradientOptions");

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0.0;

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[7], c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        p.add(gradientCombo, c);

        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(Box.createVerticalGlue(), c);

        return p;
    }

    private MJPanel createPatternOptionsPanel() {
        MJLabel[] labels = ExplorerUtilities.createLabels(resources.getString("optimoption.optimlabels"));
        MJPanel p = new MJPanel();
        p.setLayout(gbl);
        p.setName("pnlPatternOptions");

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0.0;

        c.gridwidth = 1;
        c.weightx = 0.0;
        // The search-method row comes first, then a row with the search-limit field followed by
        // labels[13].
        p.add(labels[11], c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        p.add(searchMethodsCombo, c);

        c.gridwidth = 1;
        c.weightx = 0.0;
        p.add(labels[12], c);
        c.weightx = 1.0;
        p.add(searchLimitField, c);

        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(labels[13], c);

        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        p.add(Box.createVerticalGlue(), c);

        return p;
    }

    /**
     * The positional order is tol_con, tol_fun, tol_x, max_iter, no_restart, search_limit, the
     * same order setFields expects. Values are raw text and are not checked.
     */
    public String[] getFields() {
        String tol_con = tolConField.getText();
        String tol_fun = tolFunField.getText();
        String tol_x = tolXField.getText();
        String max_iter = maxIterField.getText();
        String no_restart = restartsField.getText();
        String search_limit = searchLimitField.getText();

        String[] info = {tol_con, tol_fun, tol_x, max_iter, no_restart, search_limit};

        return info;
    }

    /**
     * info must hold at least six entries in getFields order. The array is read when the runnable
     * runs, not when setFields is called, so later changes by the caller can show up.
     */
    public void setFields(final String[] info) {
        Runnable r = new Runnable() {
            public void run() {
                tolConField.setText(info[0]);
                tolFunField.setText(info[1]);
                tolXField.setText(info[2]);
                maxIterField.setText(info[3]);
                restartsField.setText(info[4]);
                searchLimitField.setText(info[5]);
            }
        };
        utils.invokeInEventThread(r);
    }

    /**
     * meth is a methodsCombo position, not a methods position, so 1 means methods[2]. alg indexes
     * the algorithm list as filtered for that method; with methods[0], position 2 means
     * algorithms[3]. The check box is encoded as 1 or 0.
     */
    public int[] getIndices() {
        int meth = methodsCombo.getSelectedIndex();
        int alg = algorithmsCombo.getSelectedIndex();
        int disp = displayCombo.getSelectedIndex();
        int grad = gradientCombo.getSelectedIndex();
        int ip = interiorpointCheckBox.isSelected() ? 1 : 0;
        int sm = searchMethodsCombo.getSelectedIndex();

        int[] indices = {meth, alg, disp, grad, ip, sm};
        return indices;
    }

    /**
     * The method is set first because it rebuilds the algorithm list that indices[1] then indexes,
     * and that selection also overwrites the ht entry for the method. Any nonzero indices[4] ticks
     * the check box, and indices must hold six values.
     */
    public void setIndices(final int[] indices) {
        Runnable r = new Runnable() {
            public void run() {
                // set encapsulated components to the indices
                methodsCombo.setSelectedIndex(indices[0]);
                algorithmsCombo.setSelectedIndex(indices[1]);
                displayCombo.setSelectedIndex(indices[2]);
                gradientCombo.setSelectedIndex(indices[3]);
                interiorpointCheckBox.setSelected(indices[4] != 0);
                searchMethodsCombo.setSelectedIndex(indices[5]);
            }
        };
        utils.invokeInEventThread(r);
    }

}
