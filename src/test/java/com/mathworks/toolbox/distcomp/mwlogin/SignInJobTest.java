package com.mathworks.toolbox.distcomp.mwlogin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.widgets.login.ValidationWorkFlow;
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
}
