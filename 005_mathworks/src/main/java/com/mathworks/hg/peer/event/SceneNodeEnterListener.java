/*
 * Callback that receives a SceneNodeEnterEvent through its single method.
 */
package com.mathworks.hg.peer.event;

public interface SceneNodeEnterListener
{
    public void sceneNodeEnterEvent(SceneNodeEnterEvent e);
}
