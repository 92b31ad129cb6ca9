/*
 * Edits a Boolean parameter that chooses between character input and native MATLAB input for
 * command-line arguments, using two grouped radio buttons above a panel of two example labels. The
 * value is the selected state of the native-input button, and any change to that button notifies
 * the widget's listeners. Choosing either button sets both example labels to text that matches
 * that kind of input. All parts sit in one BorderLayout panel, which is what getComponent and
 * getPanel return.
 */
package com.mathworks.toolbox.compiler.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements the command-line arguments widget.
 */
public class CommandLineArgumentsWidget extends AbstractParamWidget<Boolean> {
    /**
     * Sole source of the widget's value: selected means true.
     */
    private MJRadioButton fNativeMatlabRadioButton;
    private MJPanel fCommandLinePanel;

    public CommandLineArgumentsWidget(Param param) {
        // Add radio buttons to enable/disable native matlab data types
        final MJRadioButton characterInputRadioButton = new MJRadioButton(CompilerResourceUtils.getString("option.string.input"), true);

        fNativeMatlabRadioButton = new MJRadioButton(CompilerResourceUtils.getString("option.native.input"));
        // A ChangeListener runs on every model change of the button, such as press, arm or
        // rollover as well as selection, so fireListeners may run several times for one click.
        fNativeMatlabRadioButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireListeners();
            }
        });

        // The name is the param key plus ".radiobutton", for example key "x" gives
        // "x.radiobutton".
        fNativeMatlabRadioButton.setName(param.getKey() + ".radiobutton");

        // Group radio buttons to enforce limits on selections
        MJButtonGroup methodButtonGroup = new MJButtonGroup();
        // The group keeps the two buttons mutually exclusive; character input starts selected
        // because its constructor passed true.
        methodButtonGroup.add(characterInputRadioButton);
        methodButtonGroup.add(fNativeMatlabRadioButton);

        // Add example text
        CellConstraints cc = new CellConstraints();
        // Columns are a 10dlu indent, a default-width label column and a 40dlu margin; rows are a
        // 5dlu gap, a label row, a 5dlu gap and a label row.
        MJPanel examplePanel = new MJPanel(
                new FormLayout("10dlu:none, d:none, 40dlu:none", // columns
                               "5dlu:none, center:pref:none, 5dlu:none, center:pref:none")); // rows
        examplePanel.setOpaque(true);

        final MJLabel characterExampleLabel = new MJLabel(CompilerResourceUtils.getString("example.character.input"));
        final MJLabel stringExampleLabel = new MJLabel(CompilerResourceUtils.getString("example.string.input"));

        // Both labels go in column 2, on rows 2 and 4, and start with the character-input text to
        // match the initial selection.
        examplePanel.add(characterExampleLabel, cc.xywh(2, 2, 1, 1));
        examplePanel.add(stringExampleLabel, cc.xywh(2, 4, 1, 1));

        // Build panel for return
        MJPanel methodRadioButtonPanel = new MJPanel(new FormLayout("5dlu:none, fill:pref:none", // columns
                                                                    "5dlu:none, center:pref:none, 2dlu:none, center:pref:none, 5dlu:none")); // rows
        methodRadioButtonPanel.setOpaque(true);

        // The buttons sit on rows 2 and 4 of the five-row form, with the 2dlu gap row between
        // them.
        methodRadioButtonPanel.add(characterInputRadioButton, cc.xy(2, 2));
        methodRadioButtonPanel.add(fNativeMatlabRadioButton, cc.xy(2, 4));

        // These listeners run on button actions such as clicks, not on setSelected calls from
        // setData, so the labels keep their text when the value is set in code.
        characterInputRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                characterExampleLabel.setText(CompilerResourceUtils.getString("example.character.input"));
                stringExampleLabel.setText(CompilerResourceUtils.getString("example.string.input"));
            }
        });
        fNativeMatlabRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                characterExampleLabel.setText(CompilerResourceUtils.getString("example.scalar.input"));
                stringExampleLabel.setText(CompilerResourceUtils.getString("example.matrix.input"));
            }
        });

        // Initialize command line panel
        fCommandLinePanel = new MJPanel(new BorderLayout());
        fCommandLinePanel.setOpaque(true);
        fCommandLinePanel.add(methodRadioButtonPanel, BorderLayout.NORTH);
        fCommandLinePanel.add(examplePanel, BorderLayout.CENTER);

    }

    /**
     * Swing's setEnabled does not cascade to child components, so this changes only the outer
     * panel's own state.
     */
    public void setEnabled(boolean enabled) {
        fCommandLinePanel.setEnabled(enabled);
    }

    @Override
    public void setData(Boolean data) {
        // A null argument throws NullPointerException when it is unboxed.
        fNativeMatlabRadioButton.setSelected(data);
    }

    @Override
    public Boolean getData() {
        return fNativeMatlabRadioButton.isSelected();
    }

    @Override
    public Component getComponent() {
        return fCommandLinePanel;
    }

    /**
     * Returns the same panel as getComponent, typed as MJPanel.
     */
    public MJPanel getPanel() {
        return fCommandLinePanel;
    }
}
