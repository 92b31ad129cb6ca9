/*
 * Creates a help button whose click runs cfswitchyard in MATLAB with "cfcshelpviewer", a help
 * topic and an error text, through the shared CFMatlab.matlab instance.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CFHelpButton extends CFButton {

    CFHelpButton(String matlabHelpTopic) {
        // With one argument, the topic is also used as the error text.
        this (matlabHelpTopic, matlabHelpTopic);
    }

    CFHelpButton(String matlabHelpTopic, String matlabHelpErrorText) {
        super ("button.help");
        // The super call has already labelled the button from "button.help". Installing the action
        // sets the text again from the action's identical Name and routes clicks to it.
        setAction (new Help (this, matlabHelpTopic, matlabHelpErrorText));
    }

    private static class Help extends AbstractAction {
        String tag;
        String error;
        private final CFHelpButton button;

        Help(CFHelpButton button, String tag, String error) {
            this.button = button;
            this.tag = tag;
            this.error = error;
            putValue  (AbstractAction.NAME, "button.help" );
        }

        public void actionPerformed(ActionEvent e) {
            CFMatlab.matlab.fevalConsoleOutput ("cfswitchyard", 
                                                new Object[] {"cfcshelpviewer", tag, error}, 
                                                0, 
                                                (CompletionObserver) null);
        }
    }
}
