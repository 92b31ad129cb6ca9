/*
 * Stand-in for the host desktop's base sign-in strategy: no desktop component asks for the sign-in,
 * and no sign-in token is kept (the sign-in service never hands one out here).
 */
package com.mathworks.mde.login;

import com.mathworks.widgets.login.LoginPersistenceStrategy;
import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.widgets.login.ValidationStrategy;

public abstract class AbstractMatlabValidationStrategy implements ValidationStrategy {
    @Override
    public ValidationConsumer getValidationConsumer() {
        return null;
    }

    @Override
    public LoginPersistenceStrategy getLoginPersistenceStrategy() {
        return () -> "";
    }
}
