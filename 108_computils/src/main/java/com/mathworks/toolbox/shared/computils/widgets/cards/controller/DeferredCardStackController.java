package com.mathworks.toolbox.shared.computils.widgets.cards.controller;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A card stack controller handed to the cards' buttons before the stack that they move exists:
 * the stack, once built, sets itself as the controller that the calls go on to. Until then the
 * calls do nothing.
 */
public class DeferredCardStackController implements CardStackController {

    private final AtomicReference<CardStackController> fController = new AtomicReference<>();

    public void setController(CardStackController controller) {
        fController.set(controller);
    }

    @Override
    public void next() {
        CardStackController controller = fController.get();
        if (controller != null) {
            controller.next();
        }
    }

    @Override
    public void previous() {
        CardStackController controller = fController.get();
        if (controller != null) {
            controller.previous();
        }
    }
}
