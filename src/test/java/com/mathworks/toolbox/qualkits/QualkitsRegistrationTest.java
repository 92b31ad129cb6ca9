package com.mathworks.toolbox.qualkits;

import com.mathworks.toolbox.slproject.project.extensions.OsgiProjectExtensionProvider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The project tool finds the qualification kit extension's factory. */
class QualkitsRegistrationTest {

    @Test
    void theProjectToolFindsTheQualificationKitFactory() {
        assertTrue(OsgiProjectExtensionProvider.getInstance().getExtensionFactories().stream()
                .anyMatch(f -> f instanceof QualkitsProjectExtensionFactory));
    }
}
