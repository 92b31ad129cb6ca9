package com.mathworks.toolbox.bioinfo.jmol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The viewer's start checks the toolbox licence first; the licence stand-in refuses, so no panel. */
class MolViewerPanelTest {

    @Test
    void refusesThePanelWithoutALicence() {
        assertEquals(1, MolViewerPanel.getMolViewerPanel());
    }
}
