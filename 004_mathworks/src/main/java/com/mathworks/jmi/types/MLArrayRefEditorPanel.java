/*
 * Builds a panel that shows an array reference in an array view loaded by reflection, above which
 * sit a toolbar with an expression field and height and width fields. Every call to the view goes
 * through the class object held in fArrayViewClass, so when that class cannot be loaded or set up,
 * a label panel is shown instead and the accessors return null or 0. The expression field hands
 * its text to MLArrayRefEditorLooper, and expressionEvaluated installs the resulting reference.
 * The size fields and the view share one handler type: typed sizes are pushed into the view, and
 * action events from the view refresh the fields and their enabled state.
 */
package com.mathworks.jmi.types;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

class MLArrayRefEditorPanel extends MWPanel {
    /**
     * Holds the label strings used for the toolbar and for the fallback panel.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.jmi.types.resources.RES_Types");
    // dynamic class lookup constants..
    private static final int STATUS_OK = 1;
    private static final int STATUS_TOO_LARGE = 4;
    private static final int STATUS_EMPTY = 7;
    private static final String ARRAYVIEW = "com.mathworks.ide.arrayeditor.ArrayView";
    private static final String SETREF = "setVariableRef";
    private static final String GETREF = "getVariableRef";
    private static final String SETWIDTH = "setVarWidth";
    private static final String GETWIDTH = "getVarWidth";
    private static final String SETHEIGHT = "setVarHeight";
    private static final String GETHEIGHT = "getVarHeight";
    private static final String ADDLISTENER = "addArrayViewListener";
    private static final String SETTABLESIZE = "setPreferredTableSize";
    private static final String GETSTATUS = "getStatus";

    // ..dynamic class lookup constants    

    private static final Class[] LISTENARG = new Class[]{(MLArrayRefEditorPanel.actionListenerClass == null ? MLArrayRefEditorPanel.actionListenerClass = MLArrayRefEditorPanel.classForName("java.awt.event.ActionListener") : MLArrayRefEditorPanel.actionListenerClass)};
    private static final Class[] NOARGS = new Class[]{};
    /**
     * Parameter type lists for the reflective lookups; the two class fields at the end of the
     * class cache the looked-up classes, so each name is resolved once, and an absent class
     * surfaces as a NoClassDefFoundError from classForName.
     */
    private static final Class[] REFARG = new Class[]{(MLArrayRefEditorPanel.mlArrayRefClass == null ? MLArrayRefEditorPanel.mlArrayRefClass = MLArrayRefEditorPanel.classForName("com.mathworks.jmi.types.MLArrayRef") : MLArrayRefEditorPanel.mlArrayRefClass)};
    private static final Class[] INT1ARG = new Class[]{int.class};
    private static final Class[] INT2ARGS = new Class[]{int.class, int.class};

    /**
     * Either the reflectively built view or the fallback label panel; either way it is added to
     * the centre of the layout.
     */
    private Component fArrayView;
    /**
     * Stays null when the view could not be built, which turns every reflective accessor below
     * into a no-op.
     */
    private Class fArrayViewClass;
    private MWTextField fHeightField;
    private MWTextField fWidthField;
    private MWTextField fExpressionField;

    /**
     * The view is built first because newArrayView sets fArrayViewClass, and the accessors used
     * later by the handlers depend on it.
     */
    MLArrayRefEditorPanel(MLArrayRef mlArrayRef) {
        setLayout(new BorderLayout());

        fArrayView = newArrayView(mlArrayRef);

        // set up the toolbar
        MWToolbar toolbar = new MWToolbar();

        // build the expression panel
        ExpressionHandler exprHandler = new ExpressionHandler(this);
        MWPanel exprPanel = new MWPanel(new FlowLayout());
        fExpressionField = new MWTextField(12);
        fExpressionField.addActionListener(exprHandler);
        fExpressionField.addFocusListener(exprHandler);
        exprPanel.add(new MWLabel(fRes.getString("label.enter_expression")));
        exprPanel.add(fExpressionField);

        // build the size panel
        MWPanel sizePanel = new MWPanel(new FlowLayout());
        sizePanel.add(new MWLabel(fRes.getString("label.size")));
        fHeightField = new MWTextField(6);
        // Each size field gets its own EventHandler instance, registered as both its action and
        // focus listener, so Enter and leaving the field both apply the typed value.
        EventHandler aActionListener = new EventHandler(this);
        fHeightField.addActionListener(aActionListener);
        fHeightField.addFocusListener(aActionListener);
        sizePanel.add(fHeightField);
        sizePanel.add(new MWLabel(fRes.getString("label.by")));
        fWidthField = new MWTextField(6);
        EventHandler aFocusListener = new EventHandler(this);
        fWidthField.addActionListener(aFocusListener);
        fWidthField.addFocusListener(aFocusListener);
        sizePanel.add(fWidthField);

        toolbar.addComponent(exprPanel);
        toolbar.addSpacer();
        toolbar.addComponent(sizePanel);

        add(fArrayView, BorderLayout.CENTER);
        add(toolbar, BorderLayout.NORTH);
    }

    /**
     * Looks up and calls the view's getter by name on each call; returns null when no view class
     * is present or the call throws for any reason.
     */
    MLArrayRef getRef() {
        MLArrayRef mlArrayRef = null;

        if (fArrayViewClass != null) {
            try {
                Object[] NO_ARGS = {};
                mlArrayRef = (MLArrayRef) fArrayViewClass.getMethod(GETREF, NOARGS).invoke(fArrayView, NO_ARGS);
            } catch (Exception e) {
                mlArrayRef = null;
            }
        }

        return mlArrayRef;
    }

    /**
     * Failures are swallowed, so a missing view or a rejected reference leaves the display
     * unchanged without notice.
     */
    void setRef(MLArrayRef mlArrayRef) {
        if (fArrayViewClass != null) {
            try {
                Object[] REF_ARGS = {mlArrayRef};
                fArrayViewClass.getMethod(SETREF, REFARG).invoke(fArrayView, REF_ARGS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null result beeps and keeps the typed text so it can be edited. Clearing the field on
     * success means a later focus loss finds it empty and does not evaluate again.
     */
    void expressionEvaluated(MLArrayRef mlArrayRef) {
        if (mlArrayRef != null) {
            fExpressionField.setText("");
            setRef(mlArrayRef);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Returns 0 when the view is unavailable or the call fails; 0 is not one of the accepted
     * statuses, so the size fields end up disabled.
     */
    private int getStatus() {
        int status = 0;

        if (fArrayViewClass != null) {
            try {
                Object[] NO_ARGS = {};
                status = ((Integer) fArrayViewClass.getMethod(GETSTATUS, NOARGS).invoke(fArrayView, NO_ARGS)).intValue();
            } catch (Exception e) {
                status = 0;
            }
        }
        return status;
    }

    /**
     * Like getVarHeight, falls back to 0 on any failure, so callers cannot tell a zero width from
     * a missing view.
     */
    private int getVarWidth() {
        int varWidth = 0;
        if (fArrayViewClass != null) {
            try {
                Object[] NO_ARGS = {};
                varWidth = ((Integer) fArrayViewClass.getMethod(GETWIDTH, NOARGS).invoke(fArrayView, NO_ARGS)).intValue();
            } catch (Exception e) {
                varWidth = 0;
            }
        }
        return varWidth;
    }

    /**
     * The int is boxed because reflective invoke takes an Object array; the int.class parameter
     * type lets the lookup match the primitive signature.
     */
    private void setVarWidth(int width) {
        if (fArrayViewClass != null) {
            try {
                Object[] REF_ARGS = {new Integer(width)};
                fArrayViewClass.getMethod(SETWIDTH, INT1ARG).invoke(fArrayView, REF_ARGS);
            } catch (Exception e) {
            }
        }
    }

    private int getVarHeight() {
        int varHeight = 0;

        if (fArrayViewClass != null) {
            try {
                Object[] NO_ARGS = {};
                varHeight = ((Integer) fArrayViewClass.getMethod(GETHEIGHT, NOARGS).invoke(fArrayView, NO_ARGS)).intValue();
            } catch (Exception e) {
                varHeight = 0;
            }
        }
        return varHeight;
    }

    private void setVarHeight(int height) {
        if (fArrayViewClass != null) {
            try {
                Object[] REF_ARGS = {new Integer(height)};
                fArrayViewClass.getMethod(SETHEIGHT, INT1ARG).invoke(fArrayView, REF_ARGS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any exception in any of the three steps (construction, setting the preferred size to 10 and
     * 6, adding the listener) discards the view. So a view that was built but could not be set up
     * also falls back to the label panel.
     */
    private Component newArrayView(MLArrayRef mlArrayRef) {
        Component arrayView = null;
        try {
            fArrayViewClass = Class.forName(ARRAYVIEW);
            Object[] REF_ARGS = {mlArrayRef};
            arrayView = (Component) fArrayViewClass.getConstructor(REFARG).newInstance(REF_ARGS);

            Object[] SIZE_ARGS = {new Integer(10), new Integer(6)};
            fArrayViewClass.getMethod(SETTABLESIZE, INT2ARGS).invoke(arrayView, SIZE_ARGS);

            // A fresh EventHandler becomes the view's listener; its actionPerformed sees a
            // non-MWTextField source and refreshes the size fields.
            Object[] LISTENER_ARGS = {new EventHandler(this)};
            fArrayViewClass.getMethod(ADDLISTENER, LISTENARG).invoke(arrayView, LISTENER_ARGS);
        } catch (Exception e) {
            arrayView = null;
        }

        if (arrayView == null) {
            MWPanel componentPanel = new MWPanel();
            componentPanel.add(new MWLabel(fRes.getString("label.array_view_not_available")));
            arrayView = componentPanel;
            // Cleared so that the accessors treat the fallback panel as having no view.
            fArrayViewClass = null;
        }
        return arrayView;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used inside static field
     * initializers.
     */
    static Class classForName(String className) {
        Class result = null;

        try {
            result = Class.forName(className);

        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return result;
    }

    private static class ExpressionHandler extends FocusAdapter implements ActionListener {
        /**
         * Guards against the same handler starting a second evaluation while one is still running
         * on it.
         */
        private boolean fDealingWithIt;
        private final MLArrayRefEditorPanel owner;

        private ExpressionHandler(MLArrayRefEditorPanel owner) {
            this.owner = owner;
            fDealingWithIt = false;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            evaluate(owner.fExpressionField.getText());
        }

        public void focusLost(FocusEvent focusEvent) {
            evaluate(owner.fExpressionField.getText());
        }

        private void evaluate(String expression) {
            if (!fDealingWithIt) {
                fDealingWithIt = true;
                // Null or empty text is ignored, so leaving an empty field does nothing.
                if (expression != null && expression.length() > 0) {
                    MLArrayRefEditorLooper.evaluateExpression(expression, owner);
                }
                fDealingWithIt = false;
            }
        }
    }

    private static class EventHandler extends FocusAdapter implements ActionListener {
        private boolean fDealingWithIt;
        private final MLArrayRefEditorPanel owner;

        private EventHandler(MLArrayRefEditorPanel owner) {
            this.owner = owner;
            fDealingWithIt = false;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // The source tells the two uses apart: a text field means the user edited a size, and
            // any other source is the array view reporting a change.
            if (actionEvent.getSource() instanceof MWTextField) {
                updateViaTextField((MWTextField) actionEvent.getSource());
            } else {
                // we are here because the array view told us about an action
                owner.fHeightField.setText(Integer.toString(owner.getVarHeight()));
                owner.fWidthField.setText(Integer.toString(owner.getVarWidth()));

                int status = owner.getStatus();

                // Only these three statuses leave the size fields editable; any other value,
                // including 0 from a failed call, disables both.
                if (status == STATUS_OK || status == STATUS_TOO_LARGE || status == STATUS_EMPTY) {
                    owner.fHeightField.setEnabled(true);
                    owner.fWidthField.setEnabled(true);
                } else {
                    owner.fHeightField.setEnabled(false);
                    owner.fWidthField.setEnabled(false);
                }

                owner.fArrayView.repaint();
            }
        }

        public void focusLost(FocusEvent focusEvent) {
            // The cast assumes this handler is registered for focus events only on the two size
            // fields, as the constructor does.
            updateViaTextField((MWTextField) focusEvent.getSource());
        }

        private void updateViaTextField(MWTextField textField) {
            if (!fDealingWithIt) {
                fDealingWithIt = true;
                String text = textField.getText();
                // -1 stays when parsing fails, so non-numeric text takes the same path as a
                // negative number.
                int val = -1;

                try {
                    val = Integer.parseInt(text);
                } catch (Exception e) {
                }
                int oldVal;

                // A handler that is not attached to the width field is assumed to serve the height
                // field.
                if (textField == owner.fWidthField) {
                    oldVal = owner.getVarWidth();
                } else {
                    oldVal = owner.getVarHeight();
                }

                // Invalid input restores the view's current value. With a width of 5, typing "abc"
                // or "-2" puts "5" back, typing "8" calls setVarWidth(8), and typing "5" changes
                // nothing.
                if (val < 0) {
                    textField.setText(Integer.toString(oldVal));
                } else {
                    if (val != oldVal) {
                        if (textField == owner.fWidthField) {
                            owner.setVarWidth(val);
                        } else {
                            owner.setVarHeight(val);
                        }
                    }
                }

                fDealingWithIt = false;
            }
        }
    }

    /**
     * Start as null and are filled in by the ternaries in the parameter type arrays during class
     * initialization.
     */
    static Class actionListenerClass;
    static Class mlArrayRefClass;
}
