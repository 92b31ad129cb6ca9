package com.mathworks.toolbox.slprojectsharing.email;

import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 3 of the plug-ins (issue 28), sharing by email: the project's Share menu finds the email
 * extension, under its name.
 */
class EmailShareRegistrationTest {

    @Test
    void theShareMenuFindsTheEmailExtension() throws Exception {
        assertTrue(ShareExtensionFinder.getFactories().stream()
                .anyMatch(f -> "Email".equals(f.create().getCustomization().getName())));
    }
}
