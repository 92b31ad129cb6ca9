/*
 * Acts as both registrar and inspector, since getInspector hands back this same object, and routes
 * each call to Inspector's static members, which keep one shared window and panel. Calls that go
 * through Inspector.getInspector build that window first if it is missing, so selectProperty or
 * closeWindow on a never-opened inspector creates one.
 */
package com.mathworks.ide.inspector;

import com.mathworks.mlservices.MLInspector;
import com.mathworks.mlservices.MLInspectorRegistrar;
import com.mathworks.services.ObjectRegistry;

/** 
 * Gives access to the Inspector through the MLInspectorRegistrar and
 * MLInspector interfaces, forwarding each call to the Inspector.
 */
public final class InspectorRegistrar implements MLInspectorRegistrar, MLInspector {
	public MLInspector getInspector() { return this; }

	public void invoke() {
		Inspector.activateInspector();
	}

	/**
	 * The refresh flag is not used; the window is brought to front and the object selected in the
	 * registry either way.
	 */
	public void inspectObject(Object o, boolean bRefresh) {
		inspectObject(o);
	}

	public void inspectObjectArray(Object[] o, boolean bRefresh) {
		inspectObjectArray(o);
	}

	public void inspectObject(Object object) {
		Inspector.inspectObject(object);
	}

	public void inspectObjectArray(Object[] objects) {
		Inspector.inspectObjectArray(objects);
	}

	public ObjectRegistry getRegistry() {
		return Inspector.getInspector().getRegistry();
	}
  public void selectProperty(String inName)
    {
    Inspector.getInspector().selectProperty(inName);
    }

	public void refreshIfOpen() {
		Inspector.refreshIfOpen();
	}

  public void inspectIfOpen( Object objectToInspect ) {
    Inspector.inspectIfOpen( objectToInspect );
  }

	public void activateInspector() {
		Inspector.activateInspector();
	}

  /**
   * True only while both the static window and panel exist; closeWindow on the shared instance
   * clears them.
   */
  public boolean isInspectorOpen() {
    return Inspector.isInspectorOpen();
  }

  public void closeWindow()
    {
    Inspector.getInspector().closeWindow();
    }

  public void toFront()
    {
    Inspector.getInspector().getFrame().toFront();
    }
    
  public void setShowReadOnly(boolean inShowState)
    {
    Inspector.getInspector().setShowReadOnly(inShowState);
    }

}
