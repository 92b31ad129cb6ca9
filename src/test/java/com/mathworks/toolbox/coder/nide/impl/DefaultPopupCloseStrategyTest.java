package com.mathworks.toolbox.coder.nide.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.coder.nide.PopupController;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class DefaultPopupCloseStrategyTest {

    @Test
    void clickInsideKeepsThePopupAndClickOutsideClosesIt() {
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger outside = new AtomicInteger();
        JTextArea text = new JTextArea("x = 1;");

        new DefaultPopupCloseStrategy().mousePositionChanged(popup(inside), click(text), new Point(1, 1), text, true);
        new DefaultPopupCloseStrategy().mousePositionChanged(popup(outside), click(text), new Point(1, 1), text, false);

        assertEquals(0, inside.get(), "a click inside the popup closed it");
        assertEquals(1, outside.get(), "a click outside the popup did not close it at once");
    }

    private static MouseEvent click(JTextArea source) {
        return new MouseEvent(source, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false);
    }

    private static PopupController.Popup popup(AtomicInteger closes) {
        return (PopupController.Popup) Proxy.newProxyInstance(PopupController.Popup.class.getClassLoader(),
            new Class<?>[] {PopupController.Popup.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "close": closes.incrementAndGet(); return null;
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return null;
                }
            });
    }
}
