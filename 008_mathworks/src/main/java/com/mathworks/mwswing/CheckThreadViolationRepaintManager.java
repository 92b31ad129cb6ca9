/*
 * Reports Swing work done off the event dispatch thread: both repaint-manager hooks run
 * checkThreadViolations before delegating to RepaintManager. The check inspects the current call
 * stack, returns quietly for listed classes or for calls that came only through thread-safe method
 * names, and otherwise prints a message, the component and the stack to standard error. A weak
 * reference to the last reported component stops back-to-back reports for the same component.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Validate that Swing is invoked on the Event Dispatch Thread.
 */
final class CheckThreadViolationRepaintManager extends RepaintManager  {
    /**
     * MessageFormat pattern: {0} receives the thread name, and each doubled single quote prints as
     * one literal quote.
     */
    private static final String MESSAGE =
        "A Swing component is being accessed on a thread ({0}) other than\n" + 
	    "the Event Dispatch Thread. Please update this code to use the correct thread\n" +
	    "(e.g., via java.awt.EventQueue.invokeLater() or ''javaObjectEDT'', ''javaMethodEDT''\n" +
	    "from MATLAB).";

    static String createViolationMessage() {
        String threadName = Thread.currentThread().getName();
        return MessageFormat.format(MESSAGE, threadName);
    }
    
    /**
     * When false, only components that are currently showing are checked.
     */
    private boolean fCheckWhenNotVisible;
    /**
     * Held weakly so that remembering the last reported component does not keep it from being
     * garbage collected.
     */
    private WeakReference<Component> fLastComponent;
    
	private static final Set<String> THREAD_SAFE_METHODS =
		new HashSet<String>(Arrays.asList(
			"repaint",
			"revalidate",
			"replaceSelection",
			"remove",
			"append",
			"insert",
			"insertString",
			"replaceRange",
			"setText",
			"insertIcon",
			"insertLogicalStyle",
			"setCharacterAttributes",
			"setParagraphAttributes"));
	
	private static final Set<String> IGNORED_SWING_CLASSES =
		new HashSet<String>(Arrays.asList(
			"javax.swing.text.html.ImageView$ImageHandler",
			"javax.swing.colorchooser.SyntheticImageGenerator",
			"ice.storm.LoadThread",
			"sun.awt.image.ImageFetcher",
			"com.sun.java.accessibility.AccessBridge",
			"com.wildcrest.j2printerworks.J2TreePrinter",
			"org.openscience.jmol.app.ScriptWindow$ExecuteCommandThread"));


    CheckThreadViolationRepaintManager(boolean pCheckWhenNotVisible) {
        fCheckWhenNotVisible = pCheckWhenNotVisible;
    }

     public synchronized void addInvalidComponent(JComponent pComponent) {
    	 checkThreadViolations(pComponent);
         super.addInvalidComponent(pComponent);
     }

     public void addDirtyRegion(JComponent pComponent, int pX, int pY, int pW, int pH) {
    	 checkThreadViolations(pComponent);
         super.addDirtyRegion(pComponent, pX, pY, pW, pH);
     }

     private void checkThreadViolations(JComponent pComponent) {
    	 if (!MJUtilities.threadingChecksEnabled()) {
    		 return;
    	 }
         if(!SwingUtilities.isEventDispatchThread() && (fCheckWhenNotVisible || pComponent.isShowing())) {
             boolean mParentMethodsSafe = false;
             boolean javaExecutedOffEDT = false;

             //Capture the current call stack.
	         StackTraceElement[] stackTrace = new Exception().getStackTrace();
	         // Frames run from innermost to outermost, so only javax.swing frames found outward of
	         // the outermost thread-safe method name count. For example, a trace reaching repaint
	         // and then user code returns quietly, while repaint called from
	         // javax.swing.JLabel.setIcon is reported.
	         for (StackTraceElement ste : stackTrace) {
	        	 String clazz = ste.getClassName();
	        	 if (IGNORED_SWING_CLASSES.contains(clazz)) {
	        		 return;
	        	 }
	        	 if (mParentMethodsSafe && ste.getClassName().startsWith("javax.swing.")) {
	        		 javaExecutedOffEDT = true;
	        	 }
	        	 if (THREAD_SAFE_METHODS.contains(ste.getMethodName())) {
	        		 mParentMethodsSafe = true;
	        		 javaExecutedOffEDT = false;
	        	 }
	         }
	         // A thread-safe method was seen and no javax.swing frame lay outside it.
	         if (mParentMethodsSafe && !javaExecutedOffEDT) {
	        	 return;
	         }
             // avoid double-reporting the same component
             if(fLastComponent != null && pComponent == fLastComponent.get()) {
            	 return;
             }
             fLastComponent = new WeakReference<Component>(pComponent);
             
             System.err.println(createViolationMessage());
             System.err.println("Component: " + pComponent);
             if (!MJUtilities.threadSafetyWarningStackTraceSuppressed()) {
            	 // Starting at index 3 skips this checker, the overridden RepaintManager hook that
            	 // called it, and the frame that called that hook.
            	 for (int x = 3; x < stackTrace.length; x++) {
            		 System.err.println("    at " + stackTrace[x]);
            	 }
             }
         }
     }
}
