package com.mathworks.toolbox.stats;

import java.awt.CardLayout;

/**
 * Panel that shows one of its components at a time; each is added under a name that showCard
 * brings to the front.
 */
class CardPanel extends DFPanel {

    private final CardLayout fLayout;

    CardPanel() {
        super(new CardLayout());
        fLayout = (CardLayout) getLayout();
    }

    void showCard(String name) {
        fLayout.show(this, name);
    }
}
