package com.mathworks.deployment.widgets.validation;

import com.mathworks.project.api.ConfigurationValidator;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.ValidationMessage;
import java.util.ArrayList;
import java.util.List;

/* Stand-in for the host's deployment widgets (not in any part): the base of a target's validator; its own list of
 * messages, which the subclass adds to (the host's authoring checks are not rebuilt). */
public class AuthoringValidator implements ConfigurationValidator {
    public List<ValidationMessage> validate(ReadableConfiguration config) {
        return new ArrayList<ValidationMessage>();
    }
}
