/*
 * Describes SceneViewerPeer for JavaBeans introspection as four event sets, each giving its
 * listener interface, listener method and add/remove method names. Class objects are found by name
 * through classForName and cached in static fields on first use.
 */
package com.mathworks.hg.peer;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

public class SceneViewerPeerBeanInfo extends SimpleBeanInfo 
{
    static Class sceneViewerPeerClass;
    static Class figurePeerMouseListenerClass;
    static Class sceneNodeHitListenerClass;
    static Class sceneNodeEnterListenerClass;
    static Class sceneNodeExitListenerClass;

    /**
     * Resolved during class initialisation; a missing class surfaces there as NoClassDefFoundError
     * from classForName.
     */
    private static final Class BEAN_CLASS = 
	sceneViewerPeerClass == null ?
	(sceneViewerPeerClass = classForName("com.mathworks.hg.peer.SceneViewerPeer")) :
	sceneViewerPeerClass;

    private static final String DISPLAY_NAME = "SceneViewerPeer";
    
    public EventSetDescriptor[] getEventSetDescriptors() 
    {
	// Any descriptor whose add/remove methods or listener method cannot be matched throws
	// IntrospectionException; all four are then dropped and the superclass result is returned,
	// which for SimpleBeanInfo is null and leaves event discovery to the introspector.
	try {
            // addFigurePeerMouseListener
	    String[] mouseListeners = { "figurePeerMouseEvent" };
	    EventSetDescriptor esd0 = new EventSetDescriptor(BEAN_CLASS, 
		"figurePeerMouse", 
		figurePeerMouseListenerClass == null ?
		(figurePeerMouseListenerClass = classForName(
		 "com.mathworks.hg.peer.FigurePeerMouseListener")) : 
		figurePeerMouseListenerClass, 
		mouseListeners, 
		"addFigurePeerMouseListener", 
		"removeFigurePeerMouseListener");

	    // addSceneNodeHitListener
	    String[] sceneNodeListeners = { "sceneNodeHitEvent" };
	    EventSetDescriptor esd1 = new EventSetDescriptor(BEAN_CLASS, 
		"sceneNodeHit", 
		sceneNodeHitListenerClass == null ?
		(sceneNodeHitListenerClass = classForName(
		 "com.mathworks.hg.peer.event.SceneNodeHitListener")) : 
		sceneNodeHitListenerClass, 
		sceneNodeListeners, 
		"addSceneNodeHitListener", 
		"removeSceneNodeHitListener");
	    
	    // addSceneNodeEnterListener
	    String[] sceneNodeEnterListeners = { "sceneNodeEnterEvent" };
	    EventSetDescriptor esd2 = new EventSetDescriptor(BEAN_CLASS, 
		"sceneNodeEnter", 
		sceneNodeEnterListenerClass == null ?
		(sceneNodeEnterListenerClass = classForName(
		 "com.mathworks.hg.peer.event.SceneNodeEnterListener")) : 
		sceneNodeEnterListenerClass, 
		sceneNodeEnterListeners, 
		"addSceneNodeEnterListener", 
		"removeSceneNodeEnterListener");
	    
	    // addSceneNodeExitListener
	    String[] sceneNodeExitListeners = { "sceneNodeExitEvent" };
	    EventSetDescriptor esd3 = new EventSetDescriptor(BEAN_CLASS, 
		"sceneNodeExit", 
		sceneNodeExitListenerClass == null ?
		(sceneNodeExitListenerClass = classForName(
		 "com.mathworks.hg.peer.event.SceneNodeExitListener")) : 
		sceneNodeExitListenerClass, 
		sceneNodeExitListeners, 
		"addSceneNodeExitListener", 
		"removeSceneNodeExitListener");
	    
	    return new EventSetDescriptor[] { esd0, esd1, esd2, esd3 };
	} catch(IntrospectionException e) {
	    System.err.println(new StringBuffer().
                    append("SceneViewerPeerBeanInfo.getEventSetDescriptors threw ").
                    append(e).toString());
	}
	return super.getEventSetDescriptors();
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error so it can be called inside field
     * initialisers and expressions without a try block.
     */
    static Class classForName(String name) 
    {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
