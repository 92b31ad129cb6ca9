/*
 * Immutable event that carries the scene node handle given at construction.
 */
package com.mathworks.hg.peer.event;

public class SceneNodeEnterEvent
{
    private long fSceneNodeHandle;

    public SceneNodeEnterEvent(long sceneNodeHandle)
    {
	fSceneNodeHandle = sceneNodeHandle;
    }

    public long getSceneNodeHandle()
    {
	return fSceneNodeHandle;
    }
}
