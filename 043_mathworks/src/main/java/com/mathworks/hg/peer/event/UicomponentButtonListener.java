package com.mathworks.hg.peer.event;

import com.mathworks.hg.peer.UIComponentMouseEvent;

import java.util.EventListener;

/** Listens for the mouse buttons on a uicomponent container (its ButtonDownFcn). */
public interface UicomponentButtonListener extends EventListener {
    void UicomponentButton(UIComponentMouseEvent event);
}
