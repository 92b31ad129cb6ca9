/*
 * Tells JavaBeans introspection which seven event sets the import proxy fires, pairing each with
 * its listener interface, listener method and the proxy's add and remove methods. The bean and
 * listener classes are looked up by name when first needed and cached in static fields. The three
 * variable-list sets share one listener class, as do the finish and cancel sets. If a descriptor
 * cannot be built, the error is printed and the SimpleBeanInfo default is returned.
 */
package com.mathworks.mde.dataimport;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for 'com.mathworks.mde.dataimport.ImportProxy', describing the
 * event sets that the proxy fires for data import.
 *
 */
public class ImportProxyBeanInfo extends SimpleBeanInfo {
    /**
     * This initializer runs during class initialization, while importProxyClass is still null, so
     * it always loads the proxy class and stores it in that cache field.
     */
    private static final Class BEAN_CLASS = ImportProxyBeanInfo.importProxyClass==null ? 
		(ImportProxyBeanInfo.importProxyClass = loadClass("com.mathworks.mde.dataimport.ImportProxy")) :
			 ImportProxyBeanInfo.importProxyClass;
	private static final String DISPLAY_NAME = "ImportProxy";
    /**
     * Lazy class caches, each null until a ternary below loads and stores it; later calls reuse
     * the stored Class.
     */
    static Class importProxyClass;
    static Class filePreviewListenerClass;
    static Class multimediaListenerClass;
    static Class variableListListenerClass;
	static Class importCompletionListenerClass;

    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // variablePreview and variableListDelimiter name the same add and remove methods as
            // variableList, because the proxy keeps one listener list for all three event kinds.
            EventSetDescriptor[] result = new EventSetDescriptor[] {
                new EventSetDescriptor(BEAN_CLASS, "filePreview",
                    (filePreviewListenerClass==null ? (filePreviewListenerClass = loadClass("com.mathworks.mde.dataimport.FilePreviewListener")) : filePreviewListenerClass), 
                    new String[] { "filePreviewEvent" }, "addFilePreviewListener", "removeFilePreviewListener"),
                new EventSetDescriptor(BEAN_CLASS, "multimedia",
                    (multimediaListenerClass==null ? (multimediaListenerClass = loadClass("com.mathworks.mde.dataimport.MultimediaListener")) : multimediaListenerClass), 
                    new String[] { "multimediaEvent" }, "addMultimediaListener", "removeMultimediaListener"),
                new EventSetDescriptor(BEAN_CLASS, "variableList",
                    (variableListListenerClass==null ? (variableListListenerClass = loadClass("com.mathworks.mde.dataimport.VariableListListener")) : variableListListenerClass), 
		    		new String[] { "variableListEvent" }, "addVariableListListener", "removeVariableListListener"),
                new EventSetDescriptor(BEAN_CLASS, "variablePreview",
                    (variableListListenerClass==null ? (variableListListenerClass = loadClass("com.mathworks.mde.dataimport.VariableListListener")) : variableListListenerClass), 
			    	new String[] { "variablePreviewEvent" }, "addVariableListListener", "removeVariableListListener"),
                new EventSetDescriptor(BEAN_CLASS, "variableListDelimiter",
                    (variableListListenerClass==null ? (variableListListenerClass = loadClass("com.mathworks.mde.dataimport.VariableListListener")) : variableListListenerClass), 
			    	new String[] { "variableListDelimiterEvent" }, "addVariableListListener", "removeVariableListListener"),
                new EventSetDescriptor(BEAN_CLASS, "finish",
                    (importCompletionListenerClass==null ? (importCompletionListenerClass = loadClass("com.mathworks.mde.dataimport.ImportCompletionListener")) : importCompletionListenerClass), 
			    		new String[] { "finishEvent" }, "addImportCompletionListener", "removeImportCompletionListener"),
                new EventSetDescriptor(BEAN_CLASS, "cancel",
                    (importCompletionListenerClass==null ? (importCompletionListenerClass = loadClass("com.mathworks.mde.dataimport.ImportCompletionListener")) : importCompletionListenerClass), 
			    		new String[] { "cancelEvent" }, "addImportCompletionListener", "removeImportCompletionListener")
            };
            return result;
        } catch (final IntrospectionException e) {
            // Thrown when a named method cannot be found on the bean or listener class.
            System.out.println(e);
        }
        return super.getEventSetDescriptors();
    }
    
    static Class loadClass(String s) {
	    try {
	    	return Class.forName(s);
	    } catch (final ClassNotFoundException e) {
	    	// Wrapping the checked exception in an Error lets it be thrown from the static
	    	// initializer and the inline ternaries, which cannot declare checked exceptions.
	    	throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
