/*
 * Immutable event that holds the scene node handle passed to its constructor.
 */
package com.mathworks.hg.peer.event;

public class SceneNodeExitEvent
{
    private long fSceneNodeHandle;

    public SceneNodeExitEvent(long sceneNodeHandle)
    {
	fSceneNodeHandle = sceneNodeHandle;
    }

    public long getSceneNodeHandle()
    {
	return fSceneNodeHandle;
    }
}
