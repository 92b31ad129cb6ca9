package com.mathworks.toolbox.sldo.toolstripdialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mwswing.MJLabel;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The response optimisation requirement panel, with its texts from the sldo:dialogs catalogue:
 * the panel opens with its texts, and its second step opens on its toggle.
 */
class CreateRequirementPanelTest {
    @Test
    void opensWithItsTextsAndOpensTheSourceStep() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CreateRequirementPanel panel = new CreateRequirementPanel("lblRequirementDescription_Generic",
                    "lblRequirementTitle_Generic");
            assertEquals("Cancel", panel.getCancelButton().getText());
            panel.getSourceEditorPanel().add(new MJLabel("Source Editor"));
            panel.getSourceTogglePanel().getToggleButton().doClick();
            assertTrue(panel.getSourceTogglePanel().getToggleButton().isSelected());
        });
    }
}
