package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.MixedComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.util.QueueEvent;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.CellEditorListener;

/**
 * A concrete implementation of AbstractSeriesPropPanel which provides an
 * implementation for specifying the appearance for a Contour plot.
 */
public class ContourGroupPropPanel extends AbstractSeriesPropPanel {

    /**
     * Kept as a field so setObject can hand it to each LevelStepModeChangeListener. It is null
     * until createAndLayoutAppearanceControls runs.
     */
    private TextControl fLevelStepTextControl;
    /**
     * Listeners currently attached to the edited beans; each setObject call replaces them.
     */
    private List<LevelStepModeChangeListener> fLevelStepModeChangeListeners = new ArrayList<LevelStepModeChangeListener>();

    /**
     * Constructor, constructs Contour Series specific controls.
     */
    public ContourGroupPropPanel() {
        super();
    }

    /**
     * Returns the plot type name of this panel.
     * @return the plot type name "Contour".
     */
    @Override
    protected String  getPlotType() {
        return "Contour";
    }

    /**
     * Get the PlotSignature object for the contour plot command.
     * @return PlotSignature representing a contour type plot.
     */
    @Override
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.CONTOUR);
    }

    /**
     * Sets the object being edited by this panel. Input may be a single object or an
     * array. For an array, a LevelStepMode change listener is registered on each element,
     * replacing the listeners of the previous input.
     * @param input object to set in this property panel.
     */
    @Override
    public void setObject(Object input) {
        super.setObject(input);

        // Detach from the previous beans first, so they no longer refresh the LevelStep control.
        for(LevelStepModeChangeListener listener : fLevelStepModeChangeListeners)
            listener.remove();
        fLevelStepModeChangeListeners.clear();        
        
        // Listeners are created only for array input; a single non-array object gets none.
        if (input instanceof Object[]) {
            Object[] lObjs = (Object[]) input;
            
            for(Object lObj : lObjs) {                            
                // fLevelStepTextControl may still be null here if the appearance controls have not
                // been created yet.
                LevelStepModeChangeListener lListener = new LevelStepModeChangeListener(lObj, fLevelStepTextControl);
                lListener.add();
                fLevelStepModeChangeListeners.add(lListener);
            }
        }
    }
    
    /**
     * Method used to create and layout appearance controls
     *
     * @param pane - A MJPanel in which to layout controls
     */
    @Override
    protected void createAndLayoutAppearanceControls(MJPanel pane) {

        fLevelStepTextControl =
                new PositiveScalarTextControl("LevelStep", this, getGroupName());

        BooleanControl fLevelStepModeControl =
                new BooleanControl("LevelStepMode", this,
                        PropertyEditorResources.getBundle().getString("label.auto"), getGroupName());
        // Checking Auto writes 0 to LevelStepMode; unchecking writes 1.
        fLevelStepModeControl.setTrueValue(0);
        fLevelStepModeControl.setFalseValue(1);
        MixedComboControl fTextStepControl = 
            new MixedComboControl("TextStep", this, getGroupName());
        // TextStepMode is the mode property paired with TextStep.
        fTextStepControl.setModePropertyName("TextStepMode");
        BooleanControl fFillControl = 
                new BooleanControl("Fill", this, 
                PropertyEditorResources.getBundle().getString("label.fill"), getGroupName());
        BooleanControl fShowTextControl = 
                new BooleanControl("ShowText", this,
                PropertyEditorResources.getBundle().getString("label.showtext"), getGroupName());
        CategoricalVariableComboControl fLineStyle =
            new CategoricalVariableComboControl("LineStyle", this, getGroupName());
        fLineStyle.setPrototypeDisplayValue("no line");
        SizeControl fLineWidth =
            new SizeControl("LineWidth", this, getGroupName());
        
        protectSizeFromGridBag(fLevelStepTextControl);
        protectSizeFromGridBag(fTextStepControl);
        protectSizeFromGridBag(fFillControl);
        protectSizeFromGridBag(fShowTextControl);
        protectSizeFromGridBag(fLineStyle);
        protectSizeFromGridBag(fLineWidth);
        
        // Create layout constraints objects
        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints controlGBC = createControlGBC();        // LevelStep row

        // Row 0 holds level step, Auto and show text in columns 1-3. Row 1 holds line style, line
        // width and Fill.
        controlGBC.weightx = 0;
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;

        labelGBC.gridx = 0;
        pane.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.levelstep")), labelGBC);

        controlGBC.gridx = 1;
        pane.add(fLevelStepTextControl, controlGBC);
        controlGBC.gridwidth = 1;
        controlGBC.gridx = 2;
        pane.add(fLevelStepModeControl, controlGBC);
        controlGBC.gridx = 3;
        pane.add(fShowTextControl, controlGBC);
        
        // Line sub-panel
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 0;
        pane.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.lines")), labelGBC);

        controlGBC.gridwidth = 1;
        // Only the line style combo stretches; fill goes back to NONE for the width and Fill
        // controls.
        controlGBC.fill = GridBagConstraints.HORIZONTAL;
        controlGBC.gridx = 1;
        pane.add(fLineStyle, controlGBC);
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.gridx = 2;
        pane.add(fLineWidth, controlGBC);
        controlGBC.gridx = 3;
        pane.add(fFillControl, controlGBC);        
    }

    /**
     * Refreshes the LevelStep text control whenever the LevelStepMode
     * property of the observed bean changes.
     */
    public static class LevelStepModeChangeListener extends MatlabWorker<Object> implements PropertyChangeListener {

        /**
         * Only a UDDObject bean actually gets this listener attached; see add().
         */
        private Object iBean = null;
        private TextControl iLevelTextControl;

        public LevelStepModeChangeListener(Object aBean, TextControl aCombo) {
            iBean = aBean;
            iLevelTextControl = aCombo;
        }

        /**
         * Reads the current LevelStep from the bean on the MATLAB thread. The result is handed to
         * runOnAWTEventDispatchThread.
         */
        @Override
        public Object runOnMatlabThread() {
            return BeanManager.getPropertyValue(iBean, BeanManager.getProperty(iBean, "LevelStep"));
        }

        /**
         * Implementation of the MatlabWorker method,
         * this is here to process the information retrieved within the
         * runOnMatlabThread() method.
         * <p/>
         * NOTE: this runs on the event dispatch thread.
         */
        @Override
        public void runOnAWTEventDispatchThread(Object result) {
            // Null when the listener was built before the text control existed; the update is then
            // skipped.
            if (iLevelTextControl != null) {
                iLevelTextControl.setValue(result);
            }            
        }

        /**
         * Property change listener, called when a child UDDObject
         * fires a property change event.
         */
        @Override
        public void propertyChange(PropertyChangeEvent aEvent) {
            // Events where LevelStepMode did not actually change cause no refresh.
            if (aEvent.getNewValue().equals(aEvent.getOldValue()))
                return;
            
            // start() runs when the posted queue event is dispatched, not inside this callback.
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    LevelStepModeChangeListener.this.start();
                }
            });
        }

        /**
         * Beans that are not UDDObject are not registered, and no error is raised.
         */
        public void add() {
            if (iBean instanceof UDDObject) {
                ((UDDObject) iBean).addObjectPropertyChangeListener("LevelStepMode", this);
            }            
        }
        
        /**
         * Detaches from the same bean that add() used; non-UDDObject beans are a no-op.
         */
        public void remove() {
            if (iBean instanceof UDDObject) {
                ((UDDObject) iBean).removeObjectPropertyChangeListener("LevelStepMode", this);
            }            
        }
    }

    // LevelStep needs positive scalar requirement, ensure that we
    // catch issues in the control.
    public static class PositiveScalarTextControl extends TextControl {

        /**
         * Text control for LevelStep that accepts only numbers greater than zero.
         */
        public PositiveScalarTextControl(String newPropName,
                                         CellEditorListener newListener,
                                         String newObjName) {
            super(newPropName, newListener, newObjName);
        }

        /**
         * Parses the text as a positive scalar; on failure an error is
         * reported, the previous text restored and null returned.
         */
        @Override
        public Object getDisplayedValue() {
            // Returns a Double greater than 0. On any rejected input it returns null.
            String textString = fText.getText();

            Object currentObject = null;

            if (textString.isEmpty()) {
                // Empty text is rejected with its own message; the previous text is restored.
                errorAndCleanup(textString, "PropertyControl.error.empty");
                return null;
            } else if (textString.trim().equalsIgnoreCase("nan")) {
                // "NaN" would parse and pass the <= 0 test, since NaN comparisons are false, so it
                // is caught here. The case-insensitive match also catches "nan".
                errorAndCleanup(textString, "PropertyControl.error.parse");
                return null;
            } else {
                // User has typed in something
                // Protect against text that does not parse as a number
                try {
                    // Double.valueOf trims surrounding whitespace and accepts exponent forms; for
                    // example, " 1e-3 " gives 0.001.
                    Double doubleValue = Double.valueOf(textString);

                    // Rejects zero as well as negatives; -0.0 also fails, since -0.0 <= 0.
                    if (doubleValue <= 0){
                        errorAndCleanup(textString, "PropertyControl.error.negative");
                        return null;
                    }
                    currentObject = doubleValue;
                } catch (NumberFormatException ex) {
                    errorAndCleanup(textString, "PropertyControl.error.parse");
                    return null;
                }
            }

            return currentObject;
        }

        /**
         * The error dialog appears only when MATLAB is available. The previous text is restored
         * and focus returned in every case.
         */
        protected void errorAndCleanup(String textString, String errorKey) {
            if (Matlab.isMatlabAvailable()) {
                String errorMessageFormat = PropertyEditorResources.getBundle().getString(errorKey);
                // The rejected text fills the first placeholder of the message.
                String errorText = MessageFormat.format(errorMessageFormat, new Object[]{textString});

                ErrorHandler.showSimpleError(errorText, this.getTopLevelAncestor());
            }

            fText.setText(fPrevText);
            fText.requestFocus();
        }

    } // PositiveScalarTextControl
}
