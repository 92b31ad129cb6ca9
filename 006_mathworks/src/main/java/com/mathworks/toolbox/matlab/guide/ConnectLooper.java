/*
 * Runs the connection dialog: it introspects the source and target beans, fills the source list
 * with listener methods of supported event sets, fills the target list with void target methods
 * chosen by the filter menu, and on Connect registers an EventGlue on the source bean and records
 * it in the layout with undo. User actions arrive as typed messages in messageReceived. Widgets
 * are found by name under the window, so the browser's names must match. Source item ids pack
 * ((event set index + 1) << 8) + method index; target item ids are indices into fTargetMethods.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.beans.event.DataListener;
import com.mathworks.beans.glue.ActionGlue;
import com.mathworks.beans.glue.AdjustmentGlue;
import com.mathworks.beans.glue.DataGlue;
import com.mathworks.beans.glue.EventGlue;
import com.mathworks.beans.glue.ItemGlue;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWTList;
import com.mathworks.services.message.MWHandler;
import com.mathworks.services.message.MWMessage;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOGlueWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The browser panel reads this object's BeanInfo and wires every control to messageReceived.
 */
class ConnectLooper extends MWHandler {

        // Interesting message types
        static final int INIT=0;
        /**
         * CONNECT and CANCEL come from the buttons, BUILD from the choice menu, SOURCE and TARGET
         * from the lists; INIT is sent only by the constructor.
         */
        static final int CONNECT=1;
        static final int CANCEL=2;
        static final int BUILD=3;
        static final int SOURCE=4;
        static final int TARGET=5;

        // Compile-time constants
        static final int ID_SHIFT = 8;
        /**
         * ID_SHIFT puts the event set into bits 8 and up of a source id, leaving 8 bits for the
         * listener method index; NO_INDEX is the value compared with getFirstSelectedItem to mean
         * no selection.
         */
        static final int NO_INDEX = -1;

        // Glob the various handler arguments
        private LayoutArea fLayout;
        /**
         * Root searched by findComponent and disposed by closeWindow.
         */
        private Window fWindow;
        /**
         * Wrappers whose getBean() objects are introspected, glued together and passed to
         * LOGlueWrapper.
         */
        private LOControlWrapper fSource;
        private LOControlWrapper fTarget;

        // Introspection support
        private BeanInfo fSourceBeanInfo;
        /**
         * Both stay null when introspection throws; later methods then leave the lists empty.
         */
        private BeanInfo fTargetBeanInfo;
        /**
         * Filled by buildSourceList; the event set part of a source id, minus one, indexes this
         * array.
         */
        private EventSetDescriptor[] fSourceEvents;
        /**
         * Filled by buildSourceList; target list ids and buildConnection index this array.
         */
        private MethodDescriptor[] fTargetMethods;

        // Menu choices selecting target methods by signature
        private static final int kDirectMethods = 0;
        /**
         * These values match the order of the items in the browser's choice menu.
         */
        private static final int kDoubleMethods = 1;
        private static final int kIntegerMethods = 2;
        private static final int kBooleanMethods = 3;
        private static final int kAllMethods = 4;


        /**
         * Create a handler.
         */
        ConnectLooper(LayoutArea layout, Window window, LOControlWrapper sourceWrap, LOControlWrapper targetWrap){

                // Only references are stored; the beans are read from the wrappers again when
                // connecting.
                fLayout = layout;
                fWindow = window;
                fSource = sourceWrap;
                fTarget = targetWrap;

                // Any exception, including one from a null bean, leaves the BeanInfo fields null;
                // if the source step throws, the target is never introspected.
                try {
                        // Derive the caller's introspective information
                        fSourceBeanInfo = Introspector.getBeanInfo(fSource.getBean().getClass());
                        fTargetBeanInfo = Introspector.getBeanInfo(fTarget.getBean().getClass());
                } catch (Exception e){}

                // Runs once
                messageReceived(new MWMessage(INIT));

        }

        /**
         * Access source information.
         */
        final BeanInfo getSourceBeanInfo() {
                // Null when source introspection failed.
                return fSourceBeanInfo;
        }

        /**
         * Access target information.
         */
        final BeanInfo getTargetBeanInfo() {
                // Null when target introspection failed or the source step threw first.
                return fTargetBeanInfo;
        }


        /**
         * Handle various stimuli.
         */
        public void messageReceived(MWMessage message){

                // BUILD and SOURCE do the same work because either a new filter or a new source
                // selection makes the current target list stale.
                switch(message.getType()){

                        case INIT:
                                // Fill in source list
                                buildSourceList();
                                break;

                        case CONNECT:
                                // Option 1: hook it up
                                buildConnection();
                                // Closes even when buildConnection returned early without
                                // connecting.
                                closeWindow();
                                break;

                        case CANCEL:
                                // Option 2: forget it
                                closeWindow();
                                break;

                        case BUILD:
                                // Fill in target list matching source callback signature
                                buildTargetList();
                                determineConnectButtonState();
                                break;

                        case SOURCE:
                                // Fill in target list matching source callback signature
                                buildTargetList();
                                determineConnectButtonState();
                                break;

                        case TARGET:
                                // Enabled once we know what to attach callbacks to
                                determineConnectButtonState();
                                break;

                        default:
                                // Unknown types fail here only when assertions are enabled;
                                // otherwise they are ignored.
                                assert false;
                }

        }


        /**
         * Derive the caller's event list.
         */
        private void buildSourceList(){

                // The descriptor arrays are cached here, so buildTargetList and buildConnection
                // have nothing to work with until INIT has run.
                if (fSourceBeanInfo != null) {
                        fSourceEvents = fSourceBeanInfo.getEventSetDescriptors();
                }

                if (fTargetBeanInfo != null) {
                        fTargetMethods = fTargetBeanInfo.getMethodDescriptors();
                }

                // Without source events the list stays empty; a missing target does not stop the
                // source list from being built.
                if (fSourceEvents == null) {
                        return;
                }

                // The cast assumes the component named "SourceList" is an MWTList.
                MWTList source_list = (MWTList) findComponent("SourceList");

                // count tallies the listed callbacks and lastIndex remembers the last id, which is
                // the only one when count ends at 1.
                int count = 0;
                int lastIndex = 0;

                // For each source event
                for (int i = 0; i < fSourceEvents.length; i++) {

                        // Only the four listener types that buildConnection has glue classes for
                        // are listed; other event sets are skipped, but their index i still counts
                        // in later ids.
                        Class eventType = fSourceEvents[i].getListenerType();

                        // See whether we know how to handle this event
                        if (eventType == ActionListener.class ||
                                eventType == AdjustmentListener.class ||
                                eventType == ItemListener.class ||
                                eventType == DataListener.class) {

                                // Event set index 2 with listener method 1 gives ((2 + 1) << 8) +
                                // 1 = 769; the +1 keeps the smallest id at 256, never equal to
                                // NO_INDEX, and decoding assumes fewer than 256 methods per
                                // listener.
                                int listener_index = 1 + i;
                                listener_index <<= ID_SHIFT;

                                // For each way to handle this listener
                                MethodDescriptor[] md = fSourceEvents[i].getListenerMethodDescriptors();
                                for (int j = 0; j < md.length; j++) {
                                        lastIndex = j + listener_index;
                                        // The item id is the packed value, not the row; the label
                                        // is the method's display name.
                                        source_list.add(-1, lastIndex, md[j].getDisplayName(), false);
                                        count++;
                                }

                        }
                }

                // Automatically select if only one possible callback to connect
                if (count == 1) {
                        // Selecting the single callback and filling the target list saves a click;
                        // buildTargetList may then autoselect a target and enable Connect.
                        source_list.selectItem(lastIndex);
                        buildTargetList();
                }

        }


        /**
         * Rebuild the target list to match the selected source callback.
         */
        private void buildTargetList(){

                // Both arrays come from buildSourceList; if either is missing the target list is
                // left unchanged.
                if (fSourceEvents == null || fTargetMethods == null) {
                        return;
                }

                MWTList target_list = (MWTList) findComponent("TargetList");
                // Hidden while items are removed and re-added, and shown again once filled.
                target_list.setVisible(false);

                // Remove all items from target list
                target_list.removeAll();

                // Type of callback method desired
                MWTList source_list = (MWTList) findComponent("SourceList");
                // Decoding 769 gives 769 % 256 = 1 for the listener method and (769 >> 8) - 1 = 2
                // for the event set. With no selection source_id is NO_INDEX; only the direct
                // branches check for it, and the double, integer, boolean and no-argument passes
                // still run.
                int source_id = source_list.getFirstSelectedItem();
                int index = source_id % 256;
                int listener_id = (source_id >> ID_SHIFT) - 1;

                // Techniques used to connect to targets
                MWChoice action_menu = (MWChoice) findComponent("Choice");
                // Index in the choice menu, compared with kDirectMethods through kAllMethods.
                int menu_item = action_menu.getSelectedIndex();

                // State for autoselect
                int directType = 0;
                int genericType = 0;
                boolean foundName = false;
                int foundIndex = NO_INDEX;
                int foundType = NO_INDEX;

                // Build the direct list first
                if (source_id != NO_INDEX && (menu_item == kDirectMethods || menu_item == kAllMethods)) {

                        // Get the exact source callback prototype
                        MethodDescriptor[] smd = fSourceEvents[listener_id].getListenerMethodDescriptors();
                        // The parameters of the source listener method set the prototype a direct
                        // target must accept.
                        java.lang.reflect.Method sourceMeth = smd[index].getMethod();
                        Class[] sourceArgs = sourceMeth.getParameterTypes();
                        int sourceArgsLength = sourceArgs.length;

                        // For every method on the target
                        MethodDescriptor[] tmd = fTargetMethods;
                        // Direct pass: void target methods with the same parameter count whose
                        // parameters accept the source's, as judged by classesMatch.
                        for (int i = 0; i < tmd.length; i++) {

                                java.lang.reflect.Method meth = tmd[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                // Target callback must be void
                                if (meth.getReturnType() == void.class){

                                        // Ensure both callbacks have the same prototype
                                        if (targetArgs.length == sourceArgsLength &&
                                                classesMatch(targetArgs, sourceArgs)) {

                                                // Suppress inherited methods
                                                if (!meth.getName().equals("dispatchEvent")){

                                                        // Add valid target callback to the list, and autoselect if possible
                                                        target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                                        // Target ids are indices into fTargetMethods, which
                                                        // buildConnection uses directly. Under the all
                                                        // filter a later pass can add the same method again,
                                                        // such as a void method with one double parameter
                                                        // that also matched directly, so it appears twice
                                                        // and counts twice toward autoselection.
                                                        foundIndex = i;
                                                        directType++;

                                                        // Note existence of exact name matches
                                                        if (meth.getName().equals(sourceMeth.getName())) {
                                                                // A source callback actionPerformed and a target
                                                                // method of the same name makes that target the
                                                                // direct filter's choice even when others match.
                                                                foundName = true;
                                                                foundType = i;
                                                        }

                                                }
                                        }
                                }
                        }
                }

                // Add the 'extra' methods to the direct list as required (except for 'all')
                if (source_id != NO_INDEX && directType == 0 && menu_item == kDirectMethods) {

                        // Fall back to a setValueAsDouble method on the target
                        MethodDescriptor[] md = fTargetMethods;
                        // Runs only under the direct filter when the direct pass found nothing,
                        // and adds just methods named setValueAsDouble taking one double.
                        for (int i = 0; i < md.length; i++) {

                                java.lang.reflect.Method meth = md[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                if (meth.getReturnType() == void.class && targetArgs.length == 1){
                                        if (targetArgs[0] == double.class &&
                                                meth.getName().equals("setValueAsDouble")) {
                                                target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                                foundIndex = i;
                                                directType++;
                                        }
                                }

                        }
                }

                // Add all compatible double methods if selected
                if (menu_item == kDoubleMethods || menu_item == kAllMethods) {

                        // View all targets in generic double form
                        MethodDescriptor[] md = fTargetMethods;
                        // Double pass: every void method with exactly one double parameter,
                        // whatever its name; no source selection is needed.
                        for (int i = 0; i < md.length; i++) {

                                java.lang.reflect.Method meth = md[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                if (meth.getReturnType() == void.class && targetArgs.length == 1){
                                        if (targetArgs[0] == double.class) {
                                                target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                                foundIndex = i;
                                                genericType++;
                                        }
                                }

                        }

                }

                // Add all compatible integer methods if selected
                if (menu_item == kIntegerMethods || menu_item == kAllMethods) {

                        // View all targets in generic integer form
                        MethodDescriptor[] md = fTargetMethods;
                        // Integer pass: every void method with exactly one int parameter.
                        for (int i = 0; i < md.length; i++) {

                                java.lang.reflect.Method meth = md[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                if (meth.getReturnType() == void.class && targetArgs.length == 1){
                                        if (targetArgs[0] == int.class) {
                                                target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                                foundIndex = i;
                                                genericType++;
                                        }
                                }

                        }

                }

                // Add all compatible boolean methods if selected
                if (menu_item == kBooleanMethods || menu_item == kAllMethods) {

                        // View all targets in generic boolean form
                        MethodDescriptor[] md = fTargetMethods;
                        // Boolean pass: every void method with exactly one boolean parameter.
                        for (int i = 0; i < md.length; i++) {

                                java.lang.reflect.Method meth = md[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                if (meth.getReturnType() == void.class && targetArgs.length == 1){
                                        if (targetArgs[0] == boolean.class) {
                                                target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                                foundIndex = i;
                                                genericType++;
                                        }
                                }
                        }

                }

                // Finally add all methods without arguments if selected (e.g. for run)
                if (menu_item == kAllMethods) {
                        MethodDescriptor[] md = fTargetMethods;
                        // Only under the all filter: every void method with no parameters.
                        for (int i = 0; i < md.length; i++) {

                                java.lang.reflect.Method meth = md[i].getMethod();
                                Class[] targetArgs = meth.getParameterTypes();

                                if (meth.getReturnType() == void.class && targetArgs.length == 0){
                                        target_list.add(-1, i, fTargetMethods[i].getDisplayName(), true);
                                        foundIndex = i;
                                        genericType++;
                                }
                        }
                }

                // Everything is in - let the user see it
                target_list.setVisible(true);

                // Autoselect an exact name match, or the only listed method
                if ((menu_item == kDirectMethods) && foundName){
                        // An exact name match wins only under the direct filter; otherwise a
                        // target is selected only when exactly one entry was listed, repeats
                        // included. With no entries or several, nothing is selected here and the
                        // button is left to the caller.
                        target_list.selectItem(foundType);
                        determineConnectButtonState();
                } else if (directType + genericType == 1){
                        target_list.selectItem(foundIndex);
                        determineConnectButtonState();
                }

        }


        /**
         * Update hierarchy, connect listeners, add undo.
         */
        private void buildConnection() {

                // Gather information about connection
                MWTList source_list = (MWTList) findComponent("SourceList");
                MWTList target_list = (MWTList) findComponent("TargetList");
                // Both ids are read from the current list selections, not from stored state.
                int source_id = source_list.getFirstSelectedItem();
                int target_id = target_list.getFirstSelectedItem();

                // Nothing to do..
                if (source_id == ConnectLooper.NO_INDEX || target_id == ConnectLooper.NO_INDEX|| fSourceEvents == null || fTargetMethods == null) {
                        // Returns without changing anything when either list lacks a selection or
                        // introspection failed; CONNECT still closes the window afterwards.
                        return;
                }

                // Find source callback
                int index = source_id % 256;
                int listener_id = (source_id >> ID_SHIFT) - 1;
                MethodDescriptor[] smd = fSourceEvents[listener_id].getListenerMethodDescriptors();

                // Find target attachment point
                java.lang.reflect.Method meth = fTargetMethods[target_id].getMethod();

                // Build the glue
                EventGlue eg = null;
                // There is one glue class for each listener type that buildSourceList accepts, so
                // every listed callback gets a glue built from the target method.
                Class eventType = fSourceEvents[listener_id].getListenerType();
                if (eventType == ActionListener.class) {
                        eg = new ActionGlue(meth);
                } else if (eventType == AdjustmentListener.class) {
                        eg = new AdjustmentGlue(meth);
                } else if (eventType == ItemListener.class) {
                        eg = new ItemGlue(meth);
                } else if (eventType == DataListener.class) {
                        eg = new DataGlue(meth);
                }

                // Quit if no glue for whatever reason
                if (eg != null) {

                        // Update to point to current objects
                        eg.setSource(fSource.getBean());
                        eg.setTarget(fTarget.getBean());

                        // Register the glue as listener on the source
                        Method add = fSourceEvents[listener_id].getAddListenerMethod();
                        Object[] a = new Object[1];
                        a[0] = eg;
                        try {
                                add.invoke(fSource.getBean(), a);
                        } catch (Exception x) {
                                // Report the failure and give up
                                System.out.println(x);
                                // Returning here skips the layout updates, so no wrapper or undo
                                // is recorded for a listener that was never registered.
                                return;
                        }

                        // With a null layout, as ConnectDialog's main passes, the listener is
                        // still registered but nothing is shown or undoable.
                        if (fLayout != null) {

                                // The visual form of the relationship
                                LOGlueWrapper lgw = new LOGlueWrapper(eg, fSource, fTarget);
                                // Adds the visual link for the glue between the two wrappers.
                                fLayout.addWrapper(lgw, ConnectLooper.NO_INDEX, true);

                                // One undo for all of this
                                Vector wrappers = new Vector(1);
                                // The single-element vector lets one UndoConnect cover the whole
                                // connection.
                                wrappers.addElement(lgw);

                                // Clears the selection and resets the tool before notifying
                                // listeners and posting the undo, then asks for a repaint within 5
                                // ms.
                                fLayout.selectAllObjects(false);         // make no selections
                                fLayout.getPalette().resetToSelectTool();       // return to select tool
                                fLayout.fireContentChangedEvent();
                                fLayout.fireUndoEvent(new UndoConnect(fLayout, true, wrappers));
                                fLayout.repaint(5L);

                        }

                }

        }


        // Returns true if the target method arguments match the source method arguments.
        private static boolean classesMatch(Class[] target_args, Class[] source_args){

                // Compares position by position over the target's length; buildTargetList checks
                // that the lengths are equal first, and empty arrays match. A source (ActionEvent)
                // matches a target (AWTEvent), because each target parameter may be the same class
                // as the source's or a supertype of it, but not the reverse.
                boolean same = true;

                int count = target_args.length;
                for (int i = 0; i < count; i++) {
                        if (!isSubclass(source_args[i],target_args[i])) {
                                same = false;
                                break;
                        }
                }

                return same;
        }


        // Helper method for classesMatch
        private static boolean isSubclass(Class childClass, Class parentClass) {

                // Equal classes match
                if (childClass == parentClass) {
                        // Identical classes, including the same primitive type, match here.
                        return true;
                }

                // Null classes never match anything else
                if (childClass == null || parentClass == null) {
                        return false;
                }

                // Parent may be interface or class; in either case accept inheritance.
                for (Class xclass = childClass; xclass != null ; xclass = xclass.getSuperclass()) {

                        // Walks the superclass chain of childClass; a primitive or an interface
                        // has no superclass, so only it is checked, and int against long fails.
                        if (xclass == parentClass) {
                                return true;
                        }

                        // Check the interfaces implemented directly by this class
                        if (parentClass.isInterface()) {

                                // Only interfaces declared directly by each class in the chain are
                                // compared; an interface reached through another interface's
                                // extends clause is not found.
                                Class[] ints = xclass.getInterfaces();
                                for (int i = 0; i < ints.length; i++) {
                                        if (ints[i] == parentClass) {
                                                return true;
                                        }
                                }
                        }

                }

                // Out of options...
                return false;
        }


        /**
         *  Change state of "Connect" button.
         */
        public void determineConnectButtonState(){

                // The casts assume the named components have these types.
                MWTList source_list = (MWTList) findComponent("SourceList");
                MWTList target_list = (MWTList) findComponent("TargetList");
                MWButton connect = (MWButton)findComponent("Connect");

                // Connect is enabled only when both lists have a selection.
                boolean canConnect = true;
                if (source_list.getFirstSelectedItem() == NO_INDEX ||
                    target_list.getFirstSelectedItem() == NO_INDEX){
                        canConnect = false;
                }

                // Only do as much as we have to
                if (canConnect && ! connect.isEnabled()){
                        // setEnabled is called only when the state actually changes.
                        connect.setEnabled(true);
                }else if (!canConnect && connect.isEnabled()){
                        connect.setEnabled(false);
                }

        }


        /**
         *  Search descendents of current container for named component.
         */
        Component findComponent(String name){
                // Returns null when no component under the window has the name.
                Component rc = null;
                rc = recursiveFindComponent(fWindow, name);
                return rc;
        }
        /**
         * Checks the names of all direct children before descending, then returns the first match
         * found in the first child container that has one, so a name used twice resolves to
         * whichever this order reaches first.
         */
        private static Component recursiveFindComponent(final Container container, final String name){

                Component result = null;
                Component[] list = container.getComponents();

                // First check all children for match
                int listLength = list.length;
                for (int i = 0; i < listLength; i++){
                        String itemName = list[i].getName();
                        if (itemName != null){
                                // Children without a name are skipped; the name searched for must
                                // itself be non-null.
                                if (name.equals(itemName)) return list[i];
                        }
                }

                // Then check all children for any sub-components
                for (int i = 0; i < listLength; i++){
                        if ( list[i] instanceof Container){
                                Component child = recursiveFindComponent((Container)list[i], name);
                                if ( child != null){
                                        result = child;
                                        break;
                                }
                        }
                }

                // Parent falls out
                return result;
        }


        void closeWindow(){
                // Disposes the frame; reached from CONNECT, CANCEL and, through ConnectDialog's
                // window listener, closing the window.
                fWindow.dispose();
        }




}
