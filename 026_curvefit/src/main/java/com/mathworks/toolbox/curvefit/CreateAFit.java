package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The fit editor of the Fitting window: the fit's name, its data set, exclusion rule and type,
 * the Apply and Cancel buttons and the results box. Apply hands the fit to the engine, which
 * answers with the results text; the fit's row in the table then follows.
 */
class CreateAFit extends CFPanel {

    private static final String NONE = "(none)";

    private final Fitting fFitting;

    UDDObject currentFit = null;
    boolean moreThanNameChanged = false;

    MJTextField fitName = new MJTextField(20);
    MJComboBox dataSet = new MJComboBox();
    MJComboBox exclusionRule = new MJComboBox();
    MJComboBox fitType = new MJComboBox(new Object[] {"poly1", "poly2", "poly3", "exp1", "exp2",
                                                      "power1", "sin1", "gauss1", "smoothingspline",
                                                      "custom"});
    CFCheckBox immediateApply = new CFCheckBox("immediateApply");
    SplineParameterPanel splineParameter = new SplineParameterPanel(this);
    Apply apply = new Apply(this);
    CancelFitting cancel = new CancelFitting(this);
    MJTextArea results = new MJTextArea(10, 40);

    CreateAFit(Fitting fitting) {
        super(new BorderLayout());
        fFitting = fitting;
        setName("CreateAFit");
        setBorder(new EmptyBorder(5, 5, 5, 5));

        CFPanel top = new CFPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new CFLabel("label.fitName"));
        top.add(fitName);
        top.add(new CFLabel("label.dataSet"));
        top.add(dataSet);
        top.add(new CFLabel("label.exclusionRule"));
        top.add(exclusionRule);
        top.add(new CFLabel("label.typeOfFit"));
        top.add(fitType);
        CFPanel buttons = new CFPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(splineParameter);
        buttons.add(immediateApply);
        buttons.add(apply);
        buttons.add(cancel);
        CFPanel rows = new CFPanel(new BorderLayout());
        rows.add(top, BorderLayout.NORTH);
        rows.add(buttons, BorderLayout.SOUTH);
        add(rows, BorderLayout.NORTH);

        results.setEditable(false);
        add(new MJScrollPane(results), BorderLayout.CENTER);

        OptionsChangeListener changed = new OptionsChangeListener(this);
        dataSet.addActionListener(changed);
        exclusionRule.addActionListener(changed);
        fitType.addActionListener(changed);
        fitName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { setApplyEnabled(currentFit != null); }
            public void removeUpdate(DocumentEvent e) { setApplyEnabled(currentFit != null); }
            public void changedUpdate(DocumentEvent e) { }
        });
        clear();
    }

    /**
     * No fit in the editor: every field empty and Apply off.
     */
    void clear() {
        currentFit = null;
        moreThanNameChanged = false;
        fitName.setText("");
        fillChoices(NONE, NONE);
        results.setText("");
        splineParameter.enableSmoothingParam(false);
        setApplyEnabled(false);
    }

    /**
     * Shows the given fit; null clears the editor.
     */
    void open(UDDObject fit) {
        if (fit == null) {
            clear();
            return;
        }
        currentFit = null;
        fitName.setText((String) fit.getPropertyValue("name"));
        Object outlier = fit.getPropertyValue("outlier");
        fillChoices((String) fit.getPropertyValue("dataset"), outlier instanceof String ? (String) outlier : NONE);
        fitType.setSelectedItem(fit.getPropertyValue("type"));
        currentFit = fit;
        Object text = fit.getPropertyValue("results");
        results.setText(text instanceof String ? (String) text : "");
        splineParameter.enableSmoothingParam("smoothingspline".equals(fitType.getSelectedItem()));
        moreThanNameChanged = false;
        setApplyEnabled(false);
    }

    private void fillChoices(String dataSetName, String ruleName) {
        dataSet.removeAllItems();
        dataSet.addItem(NONE);
        String[] names = DataSetsManager.getDataSetsManager().getNames();
        for (int i = 0; names != null && i < names.length; i++)
            dataSet.addItem(names[i]);
        dataSet.setSelectedItem(dataSetName);
        exclusionRule.removeAllItems();
        exclusionRule.addItem(NONE);
        String[] rules = OutliersManager.getOutliersManager().getNames();
        for (int i = 0; rules != null && i < rules.length; i++)
            exclusionRule.addItem(rules[i]);
        exclusionRule.setSelectedItem(ruleName);
    }

    /**
     * The label the fit table shows for an engine type name: the resource's text where it has
     * one, else the name itself.
     */
    String getInternationalItem(String typeName) {
        try {
            return CurveFitting.fRes.getString("type." + typeName);
        } catch (Exception e) {
            return typeName;
        }
    }

    /**
     * A changed data set, rule or type needs a new fit; with immediate apply it runs at once.
     */
    void optionsChanged() {
        if (currentFit == null)
            return;
        moreThanNameChanged = true;
        splineParameter.enableSmoothingParam("smoothingspline".equals(fitType.getSelectedItem()));
        setApplyEnabled(true);
        if (immediateApply.isSelected())
            apply.actionPerformed(null);
    }

    void setApplyEnabled(boolean enabled) {
        apply.setEnabled(enabled);
        cancel.setEnabled(!enabled && currentFit != null && moreThanNameChanged);
    }

    /**
     * Sends the fit as the editor shows it to the engine; ApplyResultListener takes the answer.
     */
    static class Apply extends CFButton implements ActionListener {
        final CreateAFit createAFit;

        Apply(CreateAFit createAFit) {
            super("button.apply");
            this.createAFit = createAFit;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            CreateAFit c = createAFit;
            if (c.currentFit == null)
                return;
            c.cancel.setEnabled(c.moreThanNameChanged);
            CFMatlab.matlab.fevalConsoleOutput("cfswitchyard", new Object[] {"cftoolapplyfit", c.currentFit,
                    c.fitName.getText(), c.dataSet.getSelectedItem(), c.exclusionRule.getSelectedItem(),
                    c.fitType.getSelectedItem(), new Double(c.splineParameter.getParameter()),
                    Boolean.valueOf(c.moreThanNameChanged)}, 1, new ApplyResultListener(this));
        }
    }

    /**
     * Stops the fit that is running: the engine is busy with it, so the stop request goes from
     * a thread of its own.
     */
    static class CancelFitting extends CFButton implements ActionListener {
        final CreateAFit createAFit;

        CancelFitting(CreateAFit createAFit) {
            super("button.cancel");
            this.createAFit = createAFit;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            setEnabled(false);
            new Thread(new CancelFittingRunnable(this)).start();
            // Queued behind the running fit, so its answer comes once the fit has stopped.
            CFMatlab.matlab.fevalConsoleOutput("drawnow", new Object[0], 0, new CancelFittingListener(this));
        }
    }

    /**
     * The smoothing spline's parameter p, from 0 (a straight line) to 1 (the interpolating
     * spline). The arrows move p one decade of p/(1-p) up or down.
     */
    static class SplineParameterPanel extends CFPanel {
        final CreateAFit createAFit;
        private final MJTextField fValue = new MJTextField("0.99", 6);
        private final CFButton fUp = new CFButton("button.increment");
        private final CFButton fDown = new CFButton("button.decrement");

        SplineParameterPanel(CreateAFit createAFit) {
            super(new FlowLayout(FlowLayout.LEFT, 2, 0));
            this.createAFit = createAFit;
            add(new CFLabel("label.smoothingParameter"));
            add(fValue);
            add(fDown);
            add(fUp);
            fUp.addActionListener(new IncrementParameterAction(this));
            fDown.addActionListener(new DecrementParameterAction(this));
            fValue.addActionListener(new ApplyParameterAction(this));
        }

        void enableSmoothingParam(boolean enable) {
            fValue.setEnabled(enable);
            fUp.setEnabled(enable);
            fDown.setEnabled(enable);
        }

        double getParameter() {
            try {
                double p = Double.parseDouble(fValue.getText().trim());
                return Math.max(0, Math.min(1, p));
            } catch (NumberFormatException e) {
                return 0.99;
            }
        }

        void adjustParameter(double step) {
            double p = getParameter();
            if (p <= 0)
                p = 1e-6;
            if (p >= 1)
                p = 1 - 1e-6;
            double odds = p / (1 - p) * Math.pow(10, step);
            fValue.setText(new com.mathworks.toolbox.gads.PrintfFormat("%g").sprintf(odds / (1 + odds)));
            createAFit.moreThanNameChanged = true;
            createAFit.setApplyEnabled(true);
            if (createAFit.immediateApply.isSelected())
                createAFit.apply.actionPerformed(null);
        }
    }
}
