package com.mathworks.toolbox.slprojectsharing.email;

import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sharing by email: the project's Share menu finds the email
 * extension, under its name.
 */
class EmailShareRegistrationTest {

    @Test
    void theShareMenuFindsTheEmailExtension() throws Exception {
        assertTrue(ShareExtensionFinder.getFactories().stream()
                .anyMatch(f -> "Email".equals(f.create().getCustomization().getName())));
    }
}
