package com.mathworks.toolbox.distcomp.mwlogin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.widgets.login.ValidationWorkFlow;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import com.mathworks.widgets.login.WorkFlowReturn;
import org.junit.jupiter.api.Test;

/** Sign-in: the login token validation reaches the sign-in service, which refuses; no user/token pair comes back or is kept. */
class SignInJobTest {

    @Test
    void aRefusedSignInGivesNoTokenAndKeepsNone() throws Exception {
        final int[] workFlows = {0};
        final MJSValidationStrategy strategy = new MJSValidationStrategy(true) {
            @Override
            public void workFlowComplete(final WorkFlowReturn workFlowReturn) {
                workFlows[0]++;
                super.workFlowComplete(workFlowReturn);
            }
        };
        final LoginTokenValidation validation = new LoginTokenValidation(strategy, new ValidationWorkFlow(strategy));

        assertNull(validation.validate());
        // Nothing was cached: the next validation asks the sign-in service again.
        final MJSValidationStrategy again = new MJSValidationStrategy(false) {
            @Override
            public void workFlowComplete(final WorkFlowReturn workFlowReturn) {
                workFlows[0]++;
                super.workFlowComplete(workFlowReturn);
            }
        };
        assertNull(new LoginTokenValidation(again, new ValidationWorkFlow(again)).validate());
        assertTrue(workFlows[0] == 2);
    }

    @Test
    void theSignInRequiredDialogAsksAndOnContinueTheServiceRefuses() throws Exception {
        final FutureTask<UserTokenPair> result = new FutureTask<>(() -> new LoginTokenValidation(true).validate());
        new Thread(result).start();
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible() && "Sign-in required".equals(((JDialog) w).getTitle())) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog, "the sign-in required dialog shows");
        final JDialog shown = dialog;
        final AbstractButton proceed = onEdt(() -> find(shown, "Continue"));
        SwingUtilities.invokeAndWait(proceed::doClick);
        assertNull(result.get(20, TimeUnit.SECONDS));
    }

    private static AbstractButton find(final java.awt.Container parent, final String text) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof java.awt.Container) {
                final AbstractButton found = find((java.awt.Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
