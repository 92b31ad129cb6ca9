/*
 * Gives a diagram view a zoom toolbar: an editable combo box of percentages and fit commands, a
 * slider, and zoom out and zoom in buttons. Choices from the combo box and the slider go to
 * DiagramScrollPane.zoomToKeepingCenter. The panel also registers as a ScaleChangedListener on the
 * diagram view, so any scale change, from here or elsewhere, is written back into both controls.
 * scaleChanged detaches the panel's own listeners while it updates the controls, so that update
 * does not start another zoom.
 */
package com.mathworks.bde.components;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.FitAction;
import com.mathworks.bde.actions.ZoomInAction;
import com.mathworks.bde.actions.ZoomOutAction;
import com.mathworks.bde.actions.ZoomToFitAction;
import com.mathworks.bde.components.widgets.Slider;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomControlPanel extends MJPanel implements ActionListener, ChangeListener, ScaleChangedListener {

    private MJComboBox scaleBox = null;
    private Slider slider = null;
    /**
     * Last scale text accepted, put back into the combo box when the user enters something
     * unusable.
     */
    private String lastValidValue = "100%";
    /**
     * Slider value at the last stateChanged, truncated to int, used to skip repeated events for an
     * unchanged position.
     */
    private int oldValue = 0;
    /**
     * Formats percentages with no fraction digits; for example, a scale of 0.456 shows as "46%".
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private DiagramScrollPane scrollPane;
    private BDEAppContext context;
    private FitAction fitAllAction;
    private ZoomToFitAction fitSelectedAction;    

    public ZoomControlPanel(DiagramScrollPane scrollPane, BDEAppContext context) {
        this.scrollPane = scrollPane;
        this.context = context;
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
        layoutPanel();
        scrollPane.getDiagramView().addScaleChangedListener(this);
    }

    private void layoutPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        scaleBox = new MJComboBox();
        scaleBox.addItem("Fit All");
        scaleBox.addItem("Fit Selected");
        scaleBox.addItem("500%");
        scaleBox.addItem("200%");
        scaleBox.addItem("100%");
        scaleBox.addItem("50%");
        scaleBox.addItem("25%");
        scaleBox.addItem("10%");
        scaleBox.setEditable(true);
        scaleBox.setSelectedItem("100%");
        scaleBox.addActionListener(this);

        slider = new Slider();
        // The range -200 to 100 maps through 10^(value/100) to scales 0.01 to 10, that is 1% to
        // 1000%; the value 0 gives 100%.
        slider.setMinimum(-200.0);
        slider.setMaximum(100.0);
        slider.setValue(0.0);
        slider.addChangeListener(this);

        ZoomOutAction zoomOutAction = new ZoomOutAction(context);
        MJButton zoomOutButton = createButton((ImageIcon) zoomOutAction.getValue(Action.SMALL_ICON), "Zoom out");
        // An empty action name leaves these buttons showing only their icons after setAction.
        zoomOutAction.setName("");
        zoomOutButton.setAction(zoomOutAction);

        ZoomInAction zoomInAction = new ZoomInAction(context);
        MJButton zoomInButton = createButton((ImageIcon) zoomInAction.getValue(Action.SMALL_ICON), "Zoom out");
        zoomInAction.setName("");
        zoomInButton.setAction(zoomInAction);

        add(scaleBox);
        add(zoomOutButton);
        add(slider);
        add(zoomInButton);

        fitAllAction = new FitAction(context);
        fitSelectedAction = new ZoomToFitAction(context);

        scaleBox.setName("Diagram_Scale_ComboBox");
        slider.setName("Diagram_Scale_Slider");
        zoomOutButton.setName("Diagram_ZoomOut_Button");
        zoomInButton.setName("Diagram_ZoomIn_Button");
    }

    public void actionPerformed(ActionEvent e) {
        String selected = (String) scaleBox.getSelectedItem();
        if (selected.equals("Fit All")) {
            fitToDiagram();
        } else if (selected.equals("Fit Selected")) {
            fitSelected();
        } else if (selected.endsWith("%")) {
            selected = selected.substring(0, selected.length() - 1);
        }
        // A trailing "%" has been removed, so "50%" becomes 50 / 100 = 0.5; plain numbers such as
        // "75" are accepted too. Zero, negatives and non-numbers restore lastValidValue. After
        // "Fit All" or "Fit Selected" runs its action, that text fails to parse here, and the
        // catch reselects lastValidValue.
        try {
            double scaleValue = new Double(selected).doubleValue() / 100.0;
            if (scaleValue > 0.0) {
                scrollPane.zoomToKeepingCenter(scaleValue);
            } else {
                scaleBox.setSelectedItem(lastValidValue);
            }
        } catch (NumberFormatException ex) {
            scaleBox.setSelectedItem(lastValidValue);
        }

    }

    private void fitToDiagram() {
        // The fit actions are invoked directly with a null event.
        fitAllAction.actionPerformed(null);      
    }

    private void fitSelected() {
        fitSelectedAction.actionPerformed(null);
    }

    public void stateChanged(ChangeEvent e) {
        if (oldValue != slider.getValue()) { // shouldn't call this multiple times
            // if the value is still the same
            // the slider maps logarithmically to the scale: 10^(value / 100)
            double newScaleValue = Math.pow(10, slider.getValue() / 100.0);
            scrollPane.zoomToKeepingCenter(newScaleValue);
        }
        oldValue = (int) slider.getValue();

    }

    public void scaleChanged(double scale) {
        // Example: a scale of 2.0 becomes "200%".
        lastValidValue = String.valueOf(numberFormat.format(scale * 100)) + "%";

        // removing the action listener from the combo box will prevent the infinite recursion
        // caused by this call
        // then add the action listener back once we are done
        scaleBox.removeActionListener(this);
        scaleBox.setSelectedItem(lastValidValue);
        scaleBox.addActionListener(this);

        slider.removeChangeListener(this);
        // log10(scale) * 100, using log10(e) = 0.43429448190325
        double val = Math.log(scale) * 0.43429448190325 * 100;
        // Example: a scale of 0.5 gives log10(0.5) × 100 ≈ -30.1, truncated to -30.
        slider.setValue((int) val);
        slider.addChangeListener(this);
    }

    private MJButton createButton(ImageIcon image, String tooltip) {
        MJButton button = new MJButton(image);
        // The dismiss delay is set on the shared ToolTipManager, so it applies to every tooltip in
        // the application, not just this button.
        ToolTipManager.sharedInstance().setDismissDelay(3000);
        button.setToolTipText(tooltip);
        MJToolBar.configureButton(button);
        return button;
    }

}
