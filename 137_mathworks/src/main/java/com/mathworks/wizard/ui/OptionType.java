/*
 * Defines the button sets for option-pane dialogs and which button is the default. configure asks
 * the factory for a ButtonFactory over the constant's buttons, creates one component per button in
 * declared order, installs them as the pane's options and selects the default one. Each button's
 * action writes its Response into the pane as its value. getDefaultResponse gives the default
 * button's Response without showing anything, and the automated UI returns it instead of asking.
 */
package com.mathworks.wizard.ui;

import com.mathworks.wizard.ui.components.ButtonFactory;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This Enumeration specifies the options, notably the buttons by using {@link ButtonProperties} and the default button. It will also
 * ensure buttons provide a response when clicked.
 */
public enum OptionType {
    YES_NO(OptionPaneButtonProperties.YES, OptionPaneButtonProperties.NO),
    OK_CANCEL(OptionPaneButtonProperties.OK, OptionPaneButtonProperties.CANCEL),
    DEFAULT(OptionPaneButtonProperties.OK),    
    YESTOALL_NOTOALL(OptionPaneButtonProperties.YES, OptionPaneButtonProperties.YESTOALL, OptionPaneButtonProperties.NO, OptionPaneButtonProperties.NOTOALL, OptionPaneButtonProperties.CANCEL),
    YES_NO_CANCEL(OptionPaneButtonProperties.YES, OptionPaneButtonProperties.NO, OptionPaneButtonProperties.CANCEL),
    /**
     * Index 1 makes No the default here, so getDefaultResponse returns Response.NO.
     */
    DEFAULT_NO_YES_NO_CANCEL(1, OptionPaneButtonProperties.YES, OptionPaneButtonProperties.NO, OptionPaneButtonProperties.CANCEL),
    DEFAULT_NO_YES_NO(1, OptionPaneButtonProperties.YES, OptionPaneButtonProperties.NO),
    
    /**
     * Index 1 picks RECOMMEND, the second button, so the default response is Response.YES even
     * though ACCEPT comes first.
     */
    DEFAULT_RECOMMEND_ACCEPT_RECOMMEND_CANCEL(1, OptionPaneButtonProperties.ACCEPT, OptionPaneButtonProperties.RECOMMEND, OptionPaneButtonProperties.CANCEL);

    /**
     * Position in buttonProperties of the default button, used by both configure and
     * getDefaultResponse.
     */
    private final int idx;
    private final OptionPaneButtonProperties[] buttonProperties;

    private OptionType(OptionPaneButtonProperties... buttons) {
        this(0, buttons);
    }

    private OptionType(final int on, OptionPaneButtonProperties... buttons) {
        // Clamps the requested index into the button range: DEFAULT passes 0 with one button,
        // giving min(max(0,0),0)=0; a value of 5 with two buttons would become min(5,1)=1.
        this.idx = Math.min(Math.max(0, on), buttons.length - 1);
        // Cloned so the enum keeps its own copy of the varargs array.
        this.buttonProperties = buttons.clone();
    }

    /**
     * Configure the {@code pane} with buttons and the appropriate default button
     */
    public void configure(SwingComponentFactory factory, JOptionPane pane) {
        final Component[] options = getOptions(factory, pane);
        pane.setOptions(options);
        // getOptions keeps declared order, so options[idx] is the component for
        // buttonProperties[idx].
        pane.setInitialValue(options[idx]);
    }

    /**
     * Get the default value for this {@link OptionType}
     * 
     * @return Response
     */
    public Response getDefaultResponse() {
        return buttonProperties[idx].getResponse();
    }

    private Component[] getOptions(SwingComponentFactory factory, JOptionPane pane) {
        final ButtonFactory bf = factory.createButtonFactory(buttonProperties);
        Collection<Component> options = new ArrayList<>();
        for (OptionPaneButtonProperties properties : this.buttonProperties) {
            options.add(bf.createButton(properties, new OptionPaneAction(pane, properties.getResponse()), properties.getName()));
        }
        return options.toArray(new Component[options.size()]);
    }

    private static final class OptionPaneAction extends AbstractAction {
        
        private final JOptionPane fPane;
        private final Response fValue;
        
        OptionPaneAction(JOptionPane pane, Response value) {
            fPane = pane;
            fValue = value;
        }
        
        @Override
        public final void actionPerformed(ActionEvent event) {
            // Setting the value makes the pane report this Response, not the clicked component, as
            // its result.
            fPane.setValue(fValue);
        }
    };

}
