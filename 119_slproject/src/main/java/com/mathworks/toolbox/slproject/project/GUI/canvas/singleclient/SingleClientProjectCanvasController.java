/*
 * Keeps at most one project canvas and a stack of its children, with an empty placeholder child at
 * the bottom. The canvas is built lazily on first show, component request or setChild, and the
 * placeholder is pushed at that time. setChild pushes a child and moves the canvas's child
 * listener onto it. removeCurrentChild pops back to the previous child but never below the bottom
 * entry. Hiding clears the stack, disposes the canvas and drops it, so the next use builds a fresh
 * one.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.canvas.EmptyProjectCanvas;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.Desktop;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JComponent;

public class SingleClientProjectCanvasController implements ProjectCanvasController
{
	private ProjectCanvas fProjectCanvas = null;
	/**
	 * The top of the deque is the child on display. The bottom is the EmptyProjectCanvas pushed by
	 * createCanvasIfNecessary.
	 */
	private final Deque<ProjectCanvasChild> fChildren = new ArrayDeque<ProjectCanvasChild>();

	@ThreadCheck( access = OnlyEDT.class )
	private void createCanvasIfNecessary()
	{
		if ( fProjectCanvas == null ) {
			fProjectCanvas = ProjectCanvas.newInstance( new ProjectGroup() );
			// Calls setChild re-entrantly. fProjectCanvas is already assigned by then, so the
			// inner createCanvasIfNecessary does nothing.
			setChild( new EmptyProjectCanvas() );
		}
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public void setVisible( boolean visible )
	{
		if ( visible ) {
			createCanvasIfNecessary();
			giveCanvasFocus();
		} else if ( fProjectCanvas != null ) {
			// Children above the placeholder are popped and disposed first. The placeholder stays
			// in fChildren until the clear that follows disposing the canvas.
			clearChildren();
			fProjectCanvas.dispose();
			fChildren.clear();
			fProjectCanvas = null;
		} 
	}
	
	public JComponent getComponent()
	{
		createCanvasIfNecessary();
		return fProjectCanvas;
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public ProjectCanvasChild getChild()
	{
		return fChildren.peek();
	}

	
	@ThreadCheck( access = OnlyEDT.class )
	public int getChildCount()
	{
		return fChildren.size();
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public void clearChildren()
	{
		while ( fChildren.size() > 1 ) {
			removeCurrentChild();
		}
	}
	
	public void setID(String id){}
	
	public void close()
	{
		clearChildren();
	}
	
	private void giveCanvasFocus()
	{
		if ( fProjectCanvas != null ) {
			if ( PlatformInfo.isMacintosh() ) {
				NativeJava.macActivateIgnoringOtherApps();
			}
			Desktop desktop = MatlabDesktopServices.getDesktop();
			desktop.setClientSelected( fProjectCanvas.getTitle(), true );
			desktop.toFront( fProjectCanvas.getTitle() );
		}
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public void setChild( ProjectCanvasChild canvasChild )
	{
		createCanvasIfNecessary();
		giveCanvasFocus();
		// If the child is the same instance as the current one, nothing happens. If it has the
		// same class, the new child is disposed and the current one stays, so the top two entries
		// never share a class.
		if ( !fChildren.isEmpty() ) {
			ProjectCanvasChild previousChild = fChildren.peek();
			
			if ( previousChild == canvasChild ) {
				return;
			} else if ( previousChild.getClass().equals( canvasChild.getClass() ) ) {
					canvasChild.dispose();
					return;
			} 

			previousChild.removeListener( fProjectCanvas.getCanvasChildListener() );
		}
		
		fChildren.push( canvasChild );
		fProjectCanvas.setChild( canvasChild );
		canvasChild.addListener( fProjectCanvas.getCanvasChildListener() );
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public void removeCurrentChild()
	{
		// With one entry left nothing is removed, so the placeholder always remains. The popped
		// child is disposed only after the next child is shown and has the listener.
		if ( fChildren.size() > 1 ) {
			ProjectCanvasChild child = fChildren.pop();
			child.removeListener( fProjectCanvas.getCanvasChildListener() );
			
			ProjectCanvasChild nextChild = fChildren.peek();
			fProjectCanvas.setChild( nextChild );
			nextChild.addListener( fProjectCanvas.getCanvasChildListener() );
			child.dispose();
		} 
	}
}
