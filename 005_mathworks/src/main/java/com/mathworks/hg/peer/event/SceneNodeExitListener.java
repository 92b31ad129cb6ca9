/*
 * Callback that receives a SceneNodeExitEvent through its single method.
 */
package com.mathworks.hg.peer.event;

public interface SceneNodeExitListener
{
    public void sceneNodeExitEvent(SceneNodeExitEvent e);
}
