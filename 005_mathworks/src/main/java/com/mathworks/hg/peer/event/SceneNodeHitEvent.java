/*
 * Mouse event that adds a scene node handle to the FigurePeerMouseEvent fields. Every other
 * constructor argument goes unchanged to the superclass constructor.
 */
package com.mathworks.hg.peer.event;

import com.mathworks.hg.peer.FigurePeerMouseEvent;

import java.awt.Component;

public class SceneNodeHitEvent extends FigurePeerMouseEvent
{
    private long fSceneNodeHandle;
    
    public SceneNodeHitEvent(long sceneNodeHandle, Component component, int id, int modifiers, long when, int x, int y, int clickCount, int button, boolean popupTrigger)
    {
	super(component, id, modifiers, when, x, y, clickCount, button, popupTrigger);
	
	fSceneNodeHandle = sceneNodeHandle;
    }

    public long getSceneNodeHandle()
    {
	return fSceneNodeHandle;
    }
}
