package com.mathworks.widgets.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.widgets.login.AuthenticationListener;
import com.mathworks.widgets.login.AuthenticationRegistrar;
import com.mathworks.widgets.login.AuthenticationResponse;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Controls (run under Xvfb): the wizard frame steps through contents of my own with its Back,
 * Next and Finish buttons, enabled as the contents say, and closes when the contents finish; the
 * sign-in listener hears the response handed on to all listeners but the one that signed in.
 */
class WizardFrameTest {

    static class Pages extends AbstractSimpleWizardContents {
        int page;
        boolean finished;
        final JPanel[] panels = { new JPanel(), new JPanel() };

        Pages() {
            panels[0].add(new JLabel("Page 1"));
            panels[1].add(new JLabel("Page 2"));
        }

        public String getName() { return "Wizard"; }
        public Dimension getPreferredSize() { return new Dimension(300, 150); }
        public JPanel getStartupPanel() { return panels[0]; }
        public JPanel getNextPanel() { page = 1; notifyNavigationListeners(); return panels[1]; }
        public JPanel getPreviousPanel() { page = 0; notifyNavigationListeners(); return panels[0]; }
        public boolean isNextAvailable() { return page == 0; }
        public boolean isBackAvailable() { return page == 1; }
        public boolean isFinishAvailable() { return page == 1; }
        public boolean needsBothNextAndFinish() { return true; }
        public boolean isHelpAvailable() { return false; }
        public void showHelp() { }
        public void cancel() { }
        public boolean finish() { finished = true; return true; }
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    void wizardStepsAndFinishesAndSignInIsHandedOn() throws Exception {
        Pages pages = new Pages();
        WizardFrame[] frame = new WizardFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new WizardFrame(pages);
            frame[0].setVisible(true);
            assertFalse(button(frame[0], "< Back").isEnabled());
            assertFalse(button(frame[0], "Finish").isEnabled());
            button(frame[0], "Next >").doClick();
            assertEquals(1, pages.page);
            assertTrue(button(frame[0], "< Back").isEnabled());
            assertFalse(button(frame[0], "Next >").isEnabled());
            button(frame[0], "Finish").doClick();
        });
        assertTrue(pages.finished);
        assertFalse(frame[0].isVisible());

        List<String> heard = new ArrayList<>();
        AuthenticationListener signedIn = new AuthenticationListener() {
            public void authenticated(AuthenticationResponse r) { heard.add("self " + r.getMwaUserName()); }
            public void notAuthenticated() { }
        };
        AuthenticationListener other = new AuthenticationListener() {
            public void authenticated(AuthenticationResponse r) { heard.add("other " + r.getMwaUserName() + " " + r.getToken()); }
            public void notAuthenticated() { }
        };
        AuthenticationRegistrar.addAuthenticationListener(signedIn);
        AuthenticationRegistrar.addAuthenticationListener(other);
        AuthenticationRegistrar.notifyOtherAuthenticationListeners(new AuthenticationResponse("t1", "user1"), signedIn);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("other user1 t1"), heard);
    }
}
