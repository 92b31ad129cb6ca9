/*
 * Callback that receives a SceneNodeHitEvent through its single method.
 */
package com.mathworks.hg.peer.event;

public interface SceneNodeHitListener
{
    public void sceneNodeHitEvent(SceneNodeHitEvent e);
}
