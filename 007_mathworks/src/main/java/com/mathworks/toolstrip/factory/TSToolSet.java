package com.mathworks.toolstrip.factory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A tool set that can contain programmatically created ToolSupplier, Action, decorator
 * and listener objects for the tools described by its contents.
 * The init code of the contents, if any, is run when the init method is called.
 */
public class TSToolSet
{
    public static final String DISPOSABLE_PROPERTY_KEY = "disposable";
    
    /** Describes the location of a tool in the UI. */
    public enum ToolLocation{
        /** The tool is displayed on the toolstrip tab */
        TOOLSTRIP_TAB,
        
        /** The tool is displayed in the Quick Access Bar */
        QUICK_ACCESS_BAR;
    }
    
    /**
     * A listener for Action objects being added to or removed from the tool set.
     * 
     * @see #addListener(com.mathworks.toolstrip.factory.TSToolSet.Listener)
     * @see #addListener(com.mathworks.toolstrip.factory.TSToolSet.Listener, java.lang.String) 
     */
    public static interface Listener
    {
        /**
         * Fired after an Action has been added for a tool.
         * @param set  the tool set, not null
         * @param id  the id of the tool, not null
         */
        public void actionAdded(TSToolSet set, String id);
        /**
         * Fired after the Action of a tool has been removed.
         * @param set  the tool set, not null
         * @param id  the id of the tool, not null
         */
        public void actionRemoved(TSToolSet set, String id);
    }
    
    /** Supplies the component of a toolstrip tool. */
    public interface ToolSupplier
    {
        /** Create the tool. */
        public JComponent createTool(ToolLocation types);
    }
    
    /**
     * Modifies a tool component.
     * Use this with {@link #addDecorator(java.lang.String, com.mathworks.toolstrip.factory.TSToolSet.ToolDecorator)}.
     */
    public interface ToolDecorator
    {
        /**
         * Modifies the presentation of a tool component.
         * @param c  the tool component, not null
         * @param types  the location of the tools in the UI, not null
         */
        public void decorateTool(JComponent c, ToolLocation types);
    }
    
    /**
     * Modifies the items in a PopupList.
     * Use this with {@link #addListDecorator(java.lang.String, com.mathworks.toolstrip.factory.TSToolSet.ListDecorator)}. 
     */
    public interface ListDecorator
    {
        /**
         * Modifies the contents of a PopupList.
         */
        public void decorateList(PopupList l);
    }
    
    /** Creates a GalleryModel */
    public interface GalleryModelCreator
    {
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private final TSToolSetContents fContents;

    /**
     * One Action per tool id. Adding another Action under the same id replaces the earlier one.
     */
    private final Map<String,Action> fActionMap = new HashMap<>();
    
    private final Map<String,ToolSupplier> fSupplierMap = new HashMap<>();
    
    /**
     * Keeps every decorator for an id in insertion order, duplicates included, so a decorator
     * added twice runs twice.
     */
    private final ListMultimap<String,ToolDecorator> fDecoratorMap = ArrayListMultimap.create();
    
    private final Map<String,ListDecorator> fListDecoratorMap = new HashMap<>();
    
    /**
     * Holds only one tool-specific listener per id. A second addListener call for the same id
     * replaces the first.
     */
    private final Map<String,Listener> fToolSpecificListenerMap = new HashMap<>();
    private final List<Listener> fListeners = new ArrayList<>();
    /**
     * Set only once a matching method was found, so init() retries after a failed lookup but not
     * after an invocation that threw.
     */
    private boolean fInitCalled;
    private String fProductName;
    private String fProductVersion;
    
    /** Creates a tool set for the given contents. */
    public TSToolSet(
        final TSToolSetContents xml)
    {
        fContents = xml;
    }
    
    /** Creates a tool set for the given contents, product name and product version. */
    public TSToolSet(
        final TSToolSetContents xml,
        final String productName,
        final String productVersion)
    {
        fContents = xml;
        fProductName = productName;
        fProductVersion = productVersion;
    }
    
    /** Creates a copy of a tool set with its contents, actions, suppliers and product info. */
    public TSToolSet(
        final TSToolSet other)
    {
        // The copy refers to the same contents object and gets shallow copies of the action and
        // supplier maps. Decorators, list decorators, listeners and the init flag are not copied,
        // so init() can run again on the copy.
        fContents = other.fContents;
        fActionMap.putAll(other.fActionMap);
        fSupplierMap.putAll(other.fSupplierMap);
        fProductName = other.fProductName;
        fProductVersion= other.fProductVersion;
    }

    /**
     * Invokes the init code of the contents once, if it is a public static
     * Java method taking this tool set as its only parameter.
     * Nothing is invoked if no init code is configured.
     */
    public void init()
    {
        // Runs only when init code is present and its type is absent or JAVA_METHOD. Any other
        // code type is ignored.
        if (!fInitCalled && fContents.getInitCode()!=null && (fContents.getInitCodeType()==null ||
            fContents.getInitCodeType()==TSToolSetContents.CodeType.JAVA_METHOD))
        {
            final String suffix = " to initialize " + fContents.getName();
            
            // getMethod matches parameter types exactly, so the init method must declare exactly
            // one TSToolSet parameter.
            Method javaMethod = getJavaMethod(fContents.getInitCode(),suffix,TSToolSet.class);
            if (javaMethod!=null)
            {
                // Any exception from the init method arrives wrapped by reflection. It is logged
                // and swallowed, and init still counts as done.
                try {
                    // static method, pass no thisObject, pass one parameter
                    javaMethod.invoke(null,this);
                } catch (Exception ex) {
                    Log.log("An error occurred when attempting to invoke " +
                        fContents.getInitCode() + suffix + "\n");
                }
                fInitCalled = true;
            }
        }
    }
    
    /**
     * Removes all actions, suppliers, decorators and listeners.
     */
    public void dispose()
    {
        // Clears everything without firing actionRemoved, so listeners are not told that the
        // actions are gone.
        fDecoratorMap.clear();
        fActionMap.clear();
        fListDecoratorMap.clear();
        fSupplierMap.clear();
        fToolSpecificListenerMap.clear();
        fListeners.clear();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Configuring the tool set.
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /** @return the name of the tool set */
    public String getName()
    {
        return fContents.getName();
    }
    
    /** @return the contents. */
    public TSToolSetContents getContents()
    {
        return fContents;
    }

    /**
     * Gets the name of the product this toolset belongs to.  This value is
     * optional and may be null.
     */
    public String getProductName()
    {
        return fProductName;
    }
    
    /**
     * Gets the version of the product this toolset belongs to.  This value is
     * optional and may be null.
     */
    public String getProductVersion()
    {
        return fProductVersion;
    }
    
    /**
     * Add an Action for the given toolID to the tool set.
     * <p>
     * <b>Important</b> Any existing Action for the toolstrip ID is overwritten. 
     * <p>
     * Fires the listeners.
     * @param id  the id of the tool, not null
     * @param action  a stand alone Action, not null
     */
    public void addAction( 
        final String id,
        final Action action)
    {
        // The map is updated before any listener fires, so listeners already see the new Action.
        // The tool-specific listener fires before the general ones.
        fActionMap.put(id,action);

        // Fire listeners:
        // tool specific listener
        final Listener l = fToolSpecificListenerMap.get(id);
        if (l != null) {
            l.actionAdded(this,id);
        }

        // general listeners
        for(final Listener listener : fListeners){
            listener.actionAdded(this,id);
        }
    }
    
    /**
     * Reconfigures the Action for the given toolID from the contents
     * of the tool set, if such an Action has been added.
     * @param id  the id of the tool, not null
     */
    public void updateAction(final String id)
    {
        final Action action = fActionMap.get(id);
        if (action != null)
            fContents.configure(id,action);
    }
    
    /**
     * Configures the Action from the contents of the tool set and adds it
     * for the given toolID.
     * <p>
     * <b>Important</b> Any existing Action for the toolstrip ID is overwritten. 
     * <p>
     * Fires the listeners when the action is added to the tool set.
     * 
     * @param id  the id of the tool, not null
     * @param action  a stand alone Action, not null
     */
    public void configureAndAdd(final String id, final Action action)
    {
        fContents.configure(id,action);
        addAction(id,action);
    }
    
    /**
     * Remove an Action for the toolstrip ID from the tool set.
     * Fires the listeners.
     * @param id  the id of the tool, not null
     */
    public void removeAction( final String id)
    {
        // Listeners fire even if no Action was registered for the id.
        fActionMap.remove(id);
        
        // Fire listeners:
        // tool specific listener
        final Listener l = fToolSpecificListenerMap.get(id);
        if (l != null) {
            l.actionRemoved(this,id);
        }

        // general listeners
        for(final Listener listener : fListeners){
            listener.actionRemoved(this,id);
        }
    }
    
    /**
     * Add a ToolSupplier for the toolstrip ID to the tool set.
     * <p>
     * <b>Important</b> Any existing ToolSupplier for the toolstrip ID is overwritten.
     * 
     * @param id  the id of the tool, not null
     * @param supplier  a tool supplier, not null
     */
    public void addSupplier(final String id, final ToolSupplier supplier)
    {
        fSupplierMap.put(id,supplier);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Accessors.
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the set of ToolstripID/Action pairs in no particular order.
     * @return set, never null
     */
    public Set<Map.Entry<String,Action>> getActions()
    {
        // This is a live view of the map: later adds and removes show up in it, and removing
        // through it fires no listeners.
        return fActionMap.entrySet();
    }
    
    /**
     * Returns the Action for the ToolstripID, first checking in the
     * internal map and then creating it from the code of the tool in the contents.
     * @param id  the id of the tool, not null
     * @return an Action or null
     */
    public Action getAction( String id)
    {
        Action a = fActionMap.get(id);
        // Creates the Action only on first request. It is cached through addAction, which fires
        // the listeners.
        if (a==null){
            TSToolSetContents.Tool tool = getContents().getTool(id);
            if (tool!=null && tool.getCode()!=null){
                String name = tool.getCode();
                // Code types other than JAVA_ACTION and JAVA_METHOD leave the result null.
                if (tool.getCodeType()==TSToolSetContents.CodeType.JAVA_ACTION){
                    a = createActionFromClass(name,id);
                } else if (tool.getCodeType()==TSToolSetContents.CodeType.JAVA_METHOD){
                    // The method is looked up on every actionPerformed, not here, so a bad method
                    // name is only logged when the tool is used.
                    a = new MethodInvokerAction(name,id);
                }
                if (a!=null){
                    // Configured from the tool entry before it is added, so listeners receive an
                    // Action that is already configured.
                    tool.configure(a);
                    addAction(id,a);
                }
            }
        }
        return a;
    }
    
    /**
     * Returns a new tool component from the ToolSupplier registered for the id.
     * @param supplierType  the id of the tool supplier, not null
     * @param location  the location of the tool, not null
     * @return a tool component or null
     */
    public JComponent getComponent( String supplierType, ToolLocation location)
    {
        // Returns null when no supplier is registered. Otherwise every call builds a new
        // component.
        JComponent toolComp = null;
        final ToolSupplier supplier = fSupplierMap.get(supplierType);
        if (supplier != null){
            toolComp = supplier.createTool(location);
        }
        return toolComp;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Adding ToolDecorators.
    // 
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Adds a decorator for the tool components created with the toolstrip ID.
     * Adding the same decorator more than once causes it to be invoked more
     * than once.
     * @param id  the id of the tool component, not null
     * @param decorator  a method to invoke on the tool component, not null
     */
    public void addDecorator(final String id, final ToolDecorator decorator)
    {
        fDecoratorMap.put(id,decorator);
    }

    /** @return the decorators assigned to a tool id. */
    List<ToolDecorator> getDecorators(final String id)
    {
        // Returns an empty list, never null, for an id with no decorators. The list is a live view
        // of the multimap.
        return fDecoratorMap.get(id);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Adding List Decorators
    // 
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the decorator for the PopupList of the tool with the toolstrip ID.
     * Any existing list decorator for the id is replaced.
     * @param id  the id of the tool component, not null
     * @param decorator  the new decorator.
     */
    public void addListDecorator(String id, ListDecorator decorator){
        fListDecoratorMap.put(id,decorator);
    }
    
    /** @return the decorator assigned to a tool id. */
    ListDecorator getListDecorator(String id){
        // Returns null when no list decorator was set for the id.
        return fListDecoratorMap.get(id);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Adding Listeners.
    // 
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Adds a Listener.
     * Listeners will be fired when Action objects are added or removed.
     * @param listener  the new listener, not null
     */
    public void addListener( Listener listener){
        fListeners.add(listener);
    }
    
    /**
     * Adds a Listener for a toolstrip Action ID.
     * Listeners will be fired when Action objects are added or removed.
     * @param listener  the new listener, not null
     * @param id the id, not null
     */
    public void addListener( Listener listener, String id){
        // Replaces any listener already registered for this id.
        fToolSpecificListenerMap.put(id, listener);
    }
    
    /** Removes the Listener. */
    public void removeListener( Listener listener){
        // Removes only the first occurrence if the same listener was added more than once.
        fListeners.remove(listener);
    }
    
    /** Removes the Listener for a toolstrip ID. */
    public void removeListener( String id){
        fToolSpecificListenerMap.remove(id);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // 
    // Internal helpers.
    //
    ////////////////////////////////////////////////////////////////////////////

    /** @return an instance or null */
    private Action createActionFromClass( String className, String toolID )
    {
        Action foundAction = null;
        try {
            Class<?> myClass = ClassLoaderBridge.findClass(className);
            // The class needs an accessible no-argument constructor. If the instance is not an
            // Action, the cast fails, is caught below and null is returned.
            foundAction= (Action)myClass.newInstance();
        } catch (ClassNotFoundException ex) {
            Log.log("Unable to find class " + className + toolString(toolID)+"\n");
        } catch (InstantiationException ex) {
            Log.log("Unable to instantiate " + className + toolString(toolID)+"\n");
        } catch (IllegalAccessException ex) {
            Log.log("Unable to access " + className + toolString(toolID)+"\n");
        } catch (ClassCastException ex) {
            Log.log("The class provided for " + toolID + ", " + className +
                    " is not an Action instance" + "\n");
        }
        return foundAction;
    }
    
    /** Invoke a static method with no parameters. */
    private class MethodInvokerAction extends MJAbstractAction
    {
        private final String iQualifiedMethodName;
        private final String iToolName;
        
        /** Set up the method invoker */
        private MethodInvokerAction(final String qualifiedMethodName, final String toolName)
        {
            iQualifiedMethodName = qualifiedMethodName;
            iToolName = toolName;
        }
        
        /** Invoke the method. */
        @Override
        public void actionPerformed( final ActionEvent e)
        {
            // No parameter types are passed, so the target must be a public static method with no
            // parameters.
            Method javaMethod = getJavaMethod(iQualifiedMethodName,toolString(iToolName));
            if (javaMethod!=null){
                try {
                    javaMethod.invoke(null);
                } catch (Exception ex) {
                    Log.log("An error occurred when attempting to invoke " +
                        iQualifiedMethodName + toolString(iToolName) + "\n");
                }
            }
        }
    }
    
    /**
     * Finds a public static method given as "pkg.clzz.methodName".
     * @param qualifiedMethod the method name, not null
     * @param suffix for error messages
     * @param parameters the parameter types of the method
     * @return either a valid method or null
     */
    private Method getJavaMethod( String qualifiedMethod, String suffix, Class... parameters )
    {
        Method method = null;
         
        // Tear off the class and method name.
        int dotIndex = qualifiedMethod.lastIndexOf('.');
        // A name with no dot, such as "run", or with a trailing dot, such as "pkg.", is logged and
        // yields null.
        if (dotIndex >= 0 && dotIndex < qualifiedMethod.length() - 1) {
            String className = qualifiedMethod.substring(0, dotIndex);
            String methodName = qualifiedMethod.substring(dotIndex + 1);
            try {
                Class<?> myClass = ClassLoaderBridge.findClass(className);
                // A public instance method is found here too, but it is rejected below as not
                // static.
                method = myClass.getMethod(methodName, parameters);
                
                final int modifiers = method.getModifiers();
                if (!Modifier.isPublic(modifiers)){
                    Log.log("Method " + qualifiedMethod + suffix + " is not public\n");
                    method = null;
                    
                } else if (!Modifier.isStatic(modifiers)){
                    Log.log("Method " + qualifiedMethod + suffix + " is not static\n");
                    method = null;
                }
            } catch (ClassNotFoundException ex) {
                Log.log("Unable to find class " + className + suffix + "\n");
            } catch (NoSuchMethodException ex) {
                Log.log("Unable to find method " + qualifiedMethod + suffix + "\n");
            }
        } else {
            Log.log("Unqualified or invalid method name " + qualifiedMethod + suffix + "\n");
        }
        
        return method;
    }
    
    /** Generate suffix for error message. */
    private String toolString(String clazz){
        // For example, tool "myTool" in set "Plots" gives " for myTool in Plots".
        return " for " + clazz + " in " + getName();
    }

}
