package com.mathworks.toolbox.matlab.guide.lowidgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

/** A card panel that loses the panel it shows shows the last one left. */
class LOCardPanelTest {

    @Test
    void fewerPanelsThanTheShownOneSelectTheLastPanelLeft() throws Exception {
        int[] index = new int[2];
        EventQueue.invokeAndWait(() -> {
            LOCardPanel cards = new LOCardPanel();
            cards.setSubpanelCount(4);
            cards.setSubpanelIndex(3);
            cards.setSubpanelCount(2);
            index[0] = cards.getSubpanelIndex();
            cards.previousPanel();
            index[1] = cards.getSubpanelIndex();
        });
        assertEquals(1, index[0]);
        assertEquals(0, index[1]);
    }
}
