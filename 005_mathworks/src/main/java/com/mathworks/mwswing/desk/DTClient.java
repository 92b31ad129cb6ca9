package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.Assert;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTClient 
   extends DTOccupant 
   implements PropertyChangeListener,
              ItemListener, 
              Comparable, 
              DTWindowActivator,
              DTAsyncWindowCloser, 
              DTToolBarContainer.Listener
{
   // Our wrapped component and its property provider.
   private Component fComponent;
   /**
    * Null when the component is neither a provider nor a JComponent, and after flush().
    */
   private DTClientPropertyProvider fPropertyProvider;

   // Our title.
   private String fTitle;
   /**
    * Cached untitled name, built at most once per client.
    */
   private String fUntitle;

   // The title of the group to which we belong.
   private String fGroupTitle;

   // Flag for whether the client is singleton or multi-instance (default = singleton).
   private boolean fIsSingleton = true;

   // The group to which we currently belong.
   private DTGroup fGroup;

   // List of client listeners.  Instantiated only if we have listeners.
   private Vector fListeners;

   // Our saved locations.
   private DTLocation fLastDockedLocation;
   private DTFloatingLocation fLastUndockedLocation;
   private DTFloatingLocation fLastFloatingInLocation;

   // The listener to be notified just before we're about to be selected.
   private ActionListener fPreSelectionListener;

   // Our reply listener for asynchronous close requests.
   private DTCloseReplyListener fCloseReplyListener;

   // Set when updateFrom() changed the dock state, so the next location
   // change fires a docked or undocked event.
   private boolean fDockStateChangePending;

   // Saved tool bar states.
   private List fToolBarStates = new ArrayList();
   private boolean fSaveStatusBarVisible = true;

   // Set by flush().
   private volatile boolean fHasBeenFlushed;

   // The name of our component's class.
   private String fComponentClassName;

   // Data for our component's data, waiting to be used to create it.
   private SimpleElement fInitialDataElement;

   // The show value from the save file.
   private boolean fShowPending;

   // Whether the client was opened or closed most recently, so that the
   // opened event fires only once per open/close cycle.
   private boolean fIsOpen;

   // Set while the client is closing.
   private boolean fIsClosing;

   // The state of being showing when we initiate a close.
   private boolean fWasShowingWhenCloseInitiated;

   // Set when the client is selected without requesting focus.
   private boolean fSelectWithoutFocus;

   // The focus owner saved when we were deselected.
   private Component fSavedFocusOwner;

   // Our actions.
   private CloseAction fCloseAction;
   private DockAction fDockAction;
   private UndockAction fUndockAction;
   private ToggleAction fToggleAction;
   private MoveAction fMoveAction;
   private ResizeAction fResizeAction;
   private SelectAction fSelectAction;

   // Whether the location was last set through setLocationHidden().
   private boolean fHidden = true;

   // Cache of reduced-size images.
   private static Map sReducedIcons = new HashMap();

   // Property change PropertyChangedEvent property names.
   static final String SELECTED_PROPERTY = "Client Selected";

   // Tags for XML-ization.
   static final String CLIENT_TAG = "Client";
   private static final String TITLE_ATTRIBUTE = "Title";
   private static final String CLASS_ATTRIBUTE = "Class";
   private static final String GROUP_ATTRIBUTE = "Group";
   private static final String SINGLETON_ATTRIBUTE = "Singleton";
   private static final String YES_VALUE = "yes";
   private static final String NO_VALUE = "no";
   private static final String SHOW_ATTRIBUTE = "Show";
   private static final String DOCK_ATTRIBUTE = "Dock";
   private static final String STATUS_BAR_ATTRIBUTE = "StatusBarShowing";
   private static final String SELECTION_ORDER_ATTRIBUTE = "SelectionOrder";
   private static final String CONTEXT_ATTRIBUTE = "Context";
   private static final String DOCKED_VALUE = "docked";
   private static final String UNDOCKED_VALUE = "undocked";
   private static final String FLOATING_IN_VALUE = "floatingIn";
   private static final String CLIENT_DATA_TAG = "ClientData";

   // Cached SimpleElement class, looked up on first use.
   static Class simpleElementClass;

   /**
    * The title given here applies whenever the component supplies no TITLE property.
    */
   DTClient(Desktop desktop, Component component, String title)
   {
      super(desktop);
      fTitle = title;
      setComponent(component);
   }

   /**
    * The component is created later from the class name, and until then there is no provider.
    */
   public DTClient(Desktop desktop, String componentClassName, String title)
   {
      super(desktop);
      fComponentClassName = componentClassName;
      fTitle = title;
   }

   // ============================================
   // 
   // Methods that modify or manage client state.
   //
   // ============================================

   /**
    * Add a client listener.
    */
   public void addClientListener(DTClientListener listener)
   {
      if (fListeners == null){
         fListeners = new Vector();
      }
      synchronized(fListeners){
         if (!fListeners.contains(listener)){
            fListeners.add(listener);
         }
      }
   }

   /**
    * Remove a client listener.
    */
   public void removeClientListener(DTClientListener listener)
   {
      if (fListeners != null){
         fListeners.remove(listener);
      }
   }

   /**
    * Add an <code>ActionListener</code> to register
    * interest in receiving a preselection notification event.
    */
   public synchronized void addPreSelectionListener(ActionListener l)
   {
      fPreSelectionListener = AWTEventMulticaster.add(fPreSelectionListener, l);
   }

   /**
    * Remove an <code>ActionListener</code> to remove its
    * interest in receiving a preselection notification event.
    */
   public synchronized void removePreSelectionListener(ActionListener l)
   {
      fPreSelectionListener = AWTEventMulticaster.remove(fPreSelectionListener, l);
   }

   /**
    * Sets the client's component and starts listening to its properties.
    */
   public final void setComponent(Component component)
   {
      // Only do stuff if there's actually going to be a change.
      if (fComponent != component) {
         // Initialize from saved data (from a saved layout).
         if (component instanceof DTRecoverable && fInitialDataElement != null) {
            ((DTRecoverable) component).restoreState(fInitialDataElement);  // Lets out exceptions...
            // Saved data is applied only once. If restoreState() throws, the element stays and the
            // component isn't replaced.
            fInitialDataElement = null;
         }

         // Stop listening on the old property provider.
         if (fPropertyProvider != null) {
            // The old provider is detached before a new one is installed, so events from a
            // replaced component stop reaching this client.
            fPropertyProvider.removePropertyChangeListener(this);
            fPropertyProvider = null;
         }

         // If we're getting a component to replace the existing (maybe surrogate) component,
         // set up to monitor property change events.
         if (component != null) {
            // The class name follows the actual component, which feeds equals(), hashCode() and
            // the saved Class attribute.
            fComponentClassName = component.getClass().getName();
            // A component that is neither a provider nor a JComponent leaves no provider, so every
            // property getter returns its default.
            if (component instanceof DTClientPropertyProvider) {
               fPropertyProvider = (DTClientPropertyProvider) component;
            } else if (component instanceof JComponent) {
               fPropertyProvider = new PropertyBridge((JComponent) component);
            }
            
            // Check MULTIPLE_INSTANCES property after installing new provider.
            if (fPropertyProvider != null) {
               // MULTIPLE_INSTANCES is read only here. An absent value keeps the current flag, and
               // later changes to the property don't switch it.
               Boolean multipleProperty = 
                  (Boolean) fPropertyProvider.getClientProperty(DTClientProperty.MULTIPLE_INSTANCES);
               if (multipleProperty != null) {
                  fIsSingleton = !multipleProperty.booleanValue();
               }
               fPropertyProvider.addPropertyChangeListener(this);
            }
         }

         fComponent = component;

         // If we have a client frame, let it pick up the new component.
         if (fInternalFrame != null){
            ((DTClientFrame) fInternalFrame).updateClientComponent();
         }

         // Register as an activator if we're multi-instance.
         if (!isSingleton()){
            // Only multi-instance clients register as activators. One without a location registers
            // as invisible.
            fDesktop.getWindowRegistry().addActivator(this);
            // If we're not currently visible, set our visibility to false.
            if (fLocation == null){
               fDesktop.getWindowRegistry().setVisible(this, false);
            }
         }

         // Update the actions.
         if (fCloseAction != null){
            // Names are recomputed because the new provider may supply a different title.
            fCloseAction.updateName(getConstrainedTitle());
         }
         if (fDockAction != null){
            fDockAction.updateName(getConstrainedTitle());
         }
         if (fUndockAction != null){
            fUndockAction.updateName(getConstrainedTitle());
         }
         if (fToggleAction != null){
            fToggleAction.setName(getConstrainedTitle());
         }
         if (fMoveAction != null){
            fMoveAction.updateName(getConstrainedTitle());
         }
         if (fResizeAction != null){
            fResizeAction.updateName(getConstrainedTitle());
         }
         if (fSelectAction != null){
            fSelectAction.setName(getConstrainedTitle());
         }
      }
   }

   /**
    * Get the component managed by the client, using the client
    * component field.
    */
   public Component getComponent()
   {
      return fComponent;
   }

   /**
    * Get the component class name for the client.
    */
   public String getComponentClassName()
   {
      return fComponentClassName;
   }

   /**
    * Get a name for the component, for error messages.
    */
   String getComponentName()
   {
      String result = null;
      if (fComponent != null){
         result = fComponent.getName();
      }
      if (result == null){
         result = getShortTitle();
      }
      if (result == null){
         result = "UnnamedClient";
      }
      return result;
   }

   /**
    * Create the client's component from its class name, trying a SimpleElement
    * constructor, then a public static getInstance method, then the default
    * constructor.
    */
   Component createComponent()
   {
      // Lookup order: a constructor taking a SimpleElement (only when saved data is waiting), then
      // a public static getInstance(), then the no-argument constructor. A getInstance that isn't
      // public or static is reported and skipped. One that returns null also falls through to the
      // no-argument constructor. An unknown class yields null.
      Component result = null;
      try {
         Class componentClass = ClassLoaderBridge.findClass(fComponentClassName);
         if (componentClass != null){
            if (fInitialDataElement != null){
               try {
                  Constructor con = componentClass.getConstructor(
                      simpleElementClass != null ? simpleElementClass :
                      (simpleElementClass = classForName("com.mathworks.mwswing.SimpleElement")));
                  if (con != null){
                     result = (Component) con.newInstance(new Object[] {fInitialDataElement});
                     if (result != null){
                        // Cleared so setComponent() doesn't pass the same data to restoreState() a
                        // second time.
                        fInitialDataElement = null;
                        return result;
                     }
                  }
               } catch(NoSuchMethodException e){
               }
            }
            try {
               Method m = componentClass.getMethod("getInstance", new Class[0]);
               if (m != null){
                  int modifiers = m.getModifiers();
                  if (!Modifier.isPublic(modifiers)){
                     fDesktop.getErrorReportingStream().println(fComponentClassName 
                        + " has a getInstance method but it's not public");
                  } else if (!Modifier.isStatic(modifiers)){
                     fDesktop.getErrorReportingStream().println(fComponentClassName 
                        + " has a getInstance method but it's not static");
                  } else {
                     result = (Component) m.invoke(null, new Object[0]);
                  }
               }
            } catch(NoSuchMethodException e){
            }
            if (result == null) {
               result = (Component) componentClass.newInstance();
            }
         }
      } 
      catch (Exception e) {
         // A DTUnableToOpenException thrown from the component's constructor or getInstance() is a
         // silent refusal. Every other failure is printed, and all failures return null.
         Throwable cause = null;
         if (e instanceof InvocationTargetException){
            cause = ((InvocationTargetException) e).getTargetException();
         }
         if (!(cause instanceof DTUnableToOpenException)){
            fDesktop.getErrorReportingStream().println("Unable to create " + fComponentClassName + ", due to:");
            if (cause == null){
               e.printStackTrace(fDesktop.getErrorReportingStream());
            } else {
               fDesktop.getErrorReportingStream().println(e.toString());
               cause.printStackTrace(fDesktop.getErrorReportingStream());
            }
         }
         return null;
      }
      return result;
   }

   /**
    * Create a placeholder component.
    */
   void createSurrogateComponent()
   {
      if (fComponent == null) {
         fComponent = new SurrogateComponent();
      }
   }

   /**
    * Return whether we are managing a surrogate component.
    */
   boolean hasSurrogateComponent()
   {
      return fComponent instanceof SurrogateComponent;
   }

   /**
    * Flush the client:  
    * - Unregister as a property listener activator
    * - Set fields to null to allow GC.
    */
   void flush()
   {
      // Set first, so work queued earlier (activation, property changes) finds the client flushed
      // and does nothing. It is volatile because activate() reads it before moving onto the event
      // thread.
      fHasBeenFlushed = true;

      // Unregister if we're multi-instance.
      if (!isSingleton()){
         fDesktop.getWindowRegistry().removeActivator(this);
      }

      // Stop listening on our property provider.
      if (fPropertyProvider != null){
         fPropertyProvider.removePropertyChangeListener(this);
         fPropertyProvider = null;
      }

      // A pending close request is approved, since no reply can come
      // any more, and the listener is released.
      if (fCloseReplyListener != null){
         // A pending deferred close is approved, since no reply can arrive after the provider is
         // detached.
         fCloseReplyListener.closeReply(this, true);
      }
      fCloseReplyListener = null;

      // Final sayonara cleanups.
      fComponent = null;
      fInternalFrame = null;
      fGroup = null;
      fCloseAction = null;
      fDockAction = null;
      fUndockAction = null;
      fToggleAction = null;
      fMoveAction = null;
      fResizeAction = null;
      fSelectAction = null;
      fSavedFocusOwner = null;

      // Clear out listeners we know about, keeping the vector itself.
      if (fListeners != null){
         fListeners.clear();
      }
      if (fPropertyListeners != null){
         fPropertyListeners.clear();
      }
   }

   /**
    * Indicate whether this client has been flushed.
    */
   boolean hasBeenFlushed()
   {
      return fHasBeenFlushed;
   }

   /**
    * Set the selection index for the client in case it's a singleton.
    */
   void setSingletonIndex(int index)
   {
      // Creating the action computes an index from the desktop's singleton list, and updateIndex()
      // then replaces it with the given one.
      if (fSelectAction == null){
         getSelectAction();
      }
      fSelectAction.updateIndex(index);
   }

   // ==============================
   //
   // Internal frame-related stuff.
   //
   // ==============================

   /**
    * Return the internal frame to which we delegate our visual representation.
    */
   public DTInternalFrame getInternalFrame()
   {
      return getClientFrame();
   }

   /**
    * A client-frame accessor for internal use.
    */
   DTClientFrame getClientFrame()
   {
      // The frame is created lazily, and the client subscribes to its selection and tool bar
      // changes only once, at creation.
      if (fInternalFrame == null){
         fInternalFrame = new DTClientFrame(this);

         // Catch the selection changes.
         fInternalFrame.addItemListener(this);

         // Catch tool bar changes.
         fInternalFrame.getToolBarContainer().addListener(this);
      }
      return (DTClientFrame) fInternalFrame;
   }

   /**
    * Set whether the client's frame is selected, optionally requesting focus.
    */
   void setSelected(boolean selected, boolean requestFocus)
   {
      // Make sure we're showing.
      prepareToShowComponent();
      
      // Fire the pre-selection event if we haven't selected yet.
      if (selected && fPreSelectionListener != null 
         && (fInternalFrame == null || !fInternalFrame.isShowing())){
         // Fires only when selecting a frame that isn't showing yet. activate() fires the same
         // event unconditionally.
         fPreSelectionListener.actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preselection"));
      }

      // itemStateChanged reads this flag and then resets it, so it must be set before
      // fInternalFrame.setSelected below triggers that event.
      fSelectWithoutFocus = !requestFocus;

      // If we've got an internal frame, request focus if requested.
      if (fInternalFrame != null){
         // An already-selected frame produces no item event, so the focus request is posted
         // directly here.
         if (selected && requestFocus && fInternalFrame.isSelected()){
            requestFocusLater();
         } else {
            // Save our component's focus, if we're deselecting.
            if (!selected){
               // saveFocus only records focus while the frame still reports selected, so it has to
               // run before deselecting.
               saveFocus();
            }

            // Any focus request happens through the item state change method.
            fInternalFrame.setSelected(selected);
         }
      }
   }

   /**
    * Get whether the client's frame counts as selected.
    */
   public boolean isSelected()
   {
      return fInternalFrame != null && fInternalFrame.isSelected();
   }

   /**
    * Replace a surrogate component with the real one, without changing
    * the client's selection state.
    */
   void prepareToShowComponent()
   {
      // Only a surrogate triggers creation. The wait cursor is shown during creation, and the main
      // frame's prior cursor is put back afterwards.
      if (fComponent instanceof SurrogateComponent){
         // Bring the hourglasses in before creating the real component.
         DTFrame mainFrame = fDesktop.getMainFrame();
         Cursor priorCursor = null;
         if (mainFrame != null){
            MJUtilities.setGlobalWaitCursor(mainFrame);
            priorCursor = mainFrame.getCursor();
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         }
         try {
            // A creation failure is replaced by a centered error label. Since that label isn't a
            // surrogate, creation isn't tried again.
            Component component = fDesktop.createClientComponent(this);
            if (component == null){
               Object[] args = new Object[] {getShortTitle()};
               String message = 
                  MessageFormat.format(Desktop.sRes.getString("error.CreationFailed"), args);
               // Show a centered error label instead.
               component = new MJLabel(message, MJLabel.CENTER);
            }
            setComponent(component);
            // The desktop is told about the component only after setComponent(), so it sees the real
            // one.
            fDesktop.registerClientComponent(this);
         } finally {
            // Take away the hourglasses.
            if (mainFrame != null){
               MJUtilities.clearGlobalCursor(mainFrame);
               mainFrame.setCursor(priorCursor);
            }
         }
      }
   }

   /**
    * Request focus on the client component, if it's managing one.
    */
   void requestFocus()
   {
      requestFocus(false);
   }

   /**
    * Request focus on the client component, if it's managing one.  If
    * forced, the current focus owner's status will be ignored.
    */
   void requestFocus(boolean forced)
   {
      if (fComponent != null){
         // Focus moves only when the permanent focus owner is outside the frame, is the frame
         // itself, or is a scroll bar. Focus already on a child of the frame stays put. A forced
         // request skips that check by leaving focusOwner null.
         Component focusOwner = null;
         if (!forced){
            focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
         }

         // Check whether the current focus owner is in the surrounds.
         if (focusOwner == null 
            || focusOwner instanceof JScrollBar
            || focusOwner == fInternalFrame
            || !SwingUtilities.isDescendingFrom(focusOwner, fInternalFrame)){
            // If there's a remembered focus owner, use it; otherwise
            // focus the component.
            if (fSavedFocusOwner != null
               && fSavedFocusOwner.isShowing()
               && SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame)){
               // The remembered owner is used only if it is still showing and still inside the
               // frame. Either way it is forgotten afterwards.
               fSavedFocusOwner.requestFocus();
            } else {
               fComponent.requestFocus();
            }

            // Dump the saved focus component.
            fSavedFocusOwner = null;
         }
      }
   }

   /**
    * Request focus in the client component's window, if it's managing one.
    */
   boolean requestFocusInWindow()
   {
      return requestFocusInWindow(false);           
   }

   /**
    * Request focus in the client component's window, if it's managing one.  If
    * forced, the current focus owner's status will be ignored.
    */
   boolean requestFocusInWindow(boolean forced)
   {
      boolean result = false;
      if (fComponent != null){
         Component focusOwner = null;
         if (!forced){
            focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
         }

         // Check whether the current focus owner is in the surrounds.
         if (focusOwner == null 
            || focusOwner instanceof JScrollBar
            || focusOwner == fInternalFrame
            || !SwingUtilities.isDescendingFrom(focusOwner, fInternalFrame)){
            // If there's a remembered focus owner, use it; otherwise
            // focus the component.
            if (fSavedFocusOwner != null
               && fSavedFocusOwner.isShowing()
               && SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame)){
               result = fSavedFocusOwner.requestFocusInWindow();
            } else {
               // Returns false when there is no component or when the current focus is left where
               // it is.
               result = fComponent.requestFocusInWindow();
            }

            // Dump the saved focus component.
            fSavedFocusOwner = null;
         }
      }
      return result;
   }

   /**
    * Save the focus owner if it's in our surrounds.
    */
   void saveFocus()
   {
      // Only bother if we were previously selected.
      if (isSelected()){
         // Nothing is saved unless the frame is selected. The frame itself and anything outside it
         // are discarded.
         fSavedFocusOwner = 
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
         // Keep it only if it's in our surrounds.
         if (fSavedFocusOwner != null 
            && (fSavedFocusOwner instanceof DTClientFrame
               || !SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame))){
            fSavedFocusOwner = null;
         }
      }
   }

   /**
    * Request focus on the client component, on the AWT thread.
    */
   void requestFocusLater()
   {
      SwingUtilities.invokeLater(new DeferredFocusRequest());
   }

   //
   // End internal frame-related stuff.
   //

   /**
    * Set our group.
    */
   void setGroup(DTGroup group)
   {
      fGroup = group;
   }

   /**
    * Return our group.
    */
   DTGroup getGroup()
   {
      return fGroup;
   }

   /**
    * Set the client's new location.  To do so, modify all lists
    * appropriately, including stored locations:
    * - set last location, possibly also last docked or undocked
    */
   synchronized void setLocation(DTLocation location)
   {
      // A maximized location may represent a change in selection state.
      if (fSelectAction != null && location instanceof DTFloatingLocation){
         // The select action is updated before the early return below, so repeating the same
         // maximized location still refreshes its checked state. getInternalFrame() creates the
         // frame if there is none yet.
         boolean selected = getInternalFrame().isSelected();
         boolean maximized = ((DTFloatingLocation) location).isMaximized();
         fSelectAction.setSelected(selected || maximized);
      }

      // After setLocationHidden(), the same location is processed in full again: it becomes
      // visible, and saved locations and events are updated.
      if (location == fLocation && !fHidden){
         return;
      }

      fHidden = false;

      // Forge the basic link.
      fLocation = location;

      // Update actions based on visibility.
      if (fToggleAction != null){
         fToggleAction.setSelected(location != null);
      }
      if (fSelectAction != null) {
         fSelectAction.setEnabled(location != null);
      }
      // Update window registry stuff if we're multi-instance.
      if (!isSingleton()){
         fDesktop.getWindowRegistry().setVisible(this, fLocation != null);
      }

      // Save the current location, for client event stuff below.  We want
      // to know what the prior location was so we can tell state transitions.
      DTLocation priorLocation = fLastLocation;

      // Set the last-location fields:
      // Last, docked, undocked.
      if (location != null){
         fShowPending = false;
         fLastLocation = location;
         // A docked, non-maximized floating location is also remembered as the floating-in
         // location. Any undocked location is treated as a DTFloatingLocation.
         if (location.isDocked()){
            fLastDockedLocation = location;
            if (location instanceof DTFloatingLocation && !location.isMaximized()){
               fLastFloatingInLocation = (DTFloatingLocation) location;
            }
         } else {
            fLastUndockedLocation = (DTFloatingLocation) location;
         }
      }

      // Clear out the frame and container fields of saved locations
      // that aren't the current one.
      if (fLastUndockedLocation != fLocation && fLastUndockedLocation != null){
         // Saved locations other than the current one drop their frame and container, so only the
         // current location keeps those references.
         fLastUndockedLocation.setFrame(null);
         fLastUndockedLocation.setContainer(null);
      }
      if (fLastDockedLocation != fLocation && fLastDockedLocation != null){
         fLastDockedLocation.setFrame(null);
         fLastDockedLocation.setContainer(null);
      }
      if (fLastFloatingInLocation != fLocation && fLastFloatingInLocation != null){
         fLastFloatingInLocation.setFrame(null);
         fLastFloatingInLocation.setContainer(null);
      }
      // When location is non-null, fLastLocation was just set to it and equals fLocation. So this
      // branch only runs when hiding, and it drops the frame and container from a floating last
      // location.
      if (fLastLocation != fLocation 
         && fLastLocation instanceof DTFloatingLocation){
         fLastLocation.setFrame(null);
         fLastLocation.setContainer(null);
      }

      // Fire the appropriate events.  Customers can tell from the location
      // whether we're hiding or showing.
      if (location != null) {
         // Events fire in a fixed order: opened (only if the client wasn't open), then docked or
         // undocked on a dock-state change, then relocated only if the client was open before this
         // call. For example, a first show into a docked spot fires opened and docked but no
         // relocated. Undocking a client that is already open fires undocked and then relocated.
         // Hiding with a null location fires nothing here.
         boolean wasOpen = fIsOpen;
         if (!fIsOpen){ 
            // Only fire opened once per open-close cycle.
            fIsOpen = true; 
            fireClientEvent(new DTClientEvent(fComponent, 9)); // opened
         }

         // Docked or undocked.
         if (location.isDocked() 
            && (priorLocation == null || !priorLocation.isDocked() || fDockStateChangePending)){
            fireClientEvent(new DTClientEvent(fComponent, 5)); // docked
         } else if (!location.isDocked() 
            && ((priorLocation != null && priorLocation.isDocked()) || fDockStateChangePending)){
            fireClientEvent(new DTClientEvent(fComponent, 7)); // undocked
         }

         // The pending dock-state flag from updateFrom() is used up by the first non-null
         // location.
         fDockStateChangePending = false;

         // Fire a relocated event last, and only if we were already open.
         if (wasOpen){ 
            fireClientEvent(new DTClientEvent(fComponent, 8)); // relocated
         }
      }
   }

   /**
    * Set the client's location without notification, the Last[Docked/Floating]Location
    * fields (but NOT the last location), or anything else that deals with changing
    * state.
    */
   synchronized void setLocationHidden(DTLocation location)
   {
      // Marking the client as hidden lets a later setLocation() with this same location go through
      // in full instead of returning early.
      fHidden = true;
      fLocation = location;
   }

   /**
    * Return the client's most recent location.
    */
   synchronized DTLocation getLastLocation()
   {
      return fLastLocation;
   }

   /**
    * Return the client's most recent docked location.
    */
   synchronized DTLocation getLastDockedLocation()
   {
      return fLastDockedLocation;
   }

   /**
    * Return the client's most recent floating location.
    */
   synchronized DTFloatingLocation getLastUndockedLocation()
   {
      return fLastUndockedLocation;
   }

   /**
    * Return the client's floating location after last having been docked.
    */
   synchronized DTFloatingLocation getLastFloatingInLocation()
   {
      return fLastFloatingInLocation;
   }

   /**
    * Set this client's most recent location.
    */
   public synchronized void setLastLocation(DTLocation location)
   {
      super.setLastLocation(location);
      if (location == null){
         return;
      }

      if (location.isDocked()){
         setLastDockedLocation(location);
      } else {
         setLastUndockedLocation(location);
      }
   }

   /**
    * Set this client's most recent docked location.
    */
   public synchronized void setLastDockedLocation(DTLocation location)
   {
      fLastDockedLocation = location; 
   }

   /**
    * Set this client's most recent undocked location.
    */
   public synchronized void setLastUndockedLocation(DTLocation location)
   {
      if (location instanceof DTFloatingLocation) {
         fLastUndockedLocation = (DTFloatingLocation) location;
      }
   }

   /**
    * Return whether the client's currently shown.
    */
   boolean isShowing()
   {
      // A location set through setLocationHidden() also counts as showing here.
      return fLocation != null;
   }

   /**
    * Return whether the client's currently hidden.
    */
   boolean isHidden()
   {
      return fHidden;
   }

   /**
    * Return whether the client's top-level is visible, looking 
    * at the desktop locations.
    */
   private boolean isReallyShowing()
   {
      // A docked location counts as really showing whatever its frame is doing. A floating one
      // needs a frame that is visible.
      return fLocation != null 
         && (fLocation.isDocked() 
            || fLocation.getFrame() != null && fLocation.getFrame().isVisible());
   }

   /**
    * Return whether we have a show value pending that hasn't been used yet.
    */
   boolean showPending()
   {
      return fShowPending;
   }

   /**
    * Save state for all of this client's tool bars.
    */
   void saveToolBarStates()
   {
      if (fInternalFrame != null){
         DTToolBarContainer container = fInternalFrame.getToolBarContainer();
         fToolBarStates.clear();
         int barCount = container.getToolBarCount();
         for (int i = 0; i < barCount; i++){
            fToolBarStates.add(container.getState(i));
         }
      }
   }

   /**
    * Return this clients list of saved tool bar states.
    */
   List getToolBarStates()
   {
      return fToolBarStates;
   }

   /**
    * Clear this client's list of saved tool bar states.
    */
   void clearToolBarStates(){
      fToolBarStates.clear();
   }

   /**
    * Save the client's status bar state.
    */
   void saveStatusBarVisible(boolean visible)
   {
      fSaveStatusBarVisible = visible;
   }

   /**
    * Return the client's saved status bar state.
    */
   boolean wasStatusBarVisible()
   {
      return fSaveStatusBarVisible;
   }
      
   // ================================
   //
   // Client closing-related functions
   //
   // ================================

   /**
    * Return whether the client may close right away; a later approval
    * closes the client.
    */
   public boolean canClose()
   {
      // True only for an immediate OK. A deferred close returns false now, and this listener
      // closes the client once approval arrives. A veto returns false and nothing further happens.
      return canClose(new DTCloseReplyListener(){
         public void closeReply(DTAsyncWindowCloser closer, boolean canClose){
            if (canClose){
               closer.close();
            }
         }
      }) == 1;
   }

   /**
    * Ask the client listeners whether the client may close.
    * Returns 0 if the close was vetoed, 1 if it is OK and 2 if it was
    * deferred; a deferred reply comes later through the VETO_CLOSE or
    * APPROVE_CLOSE property.
    */
   public int canClose(DTCloseReplyListener listener)
   {
      // Stash the closing listener.
      fCloseReplyListener = listener;

      // 0 = vetoed, 1 = OK, 2 = deferred.
      int result = 1;

      // Remember whether we were showing when we started the close process.
      fWasShowingWhenCloseInitiated = isReallyShowing();

      // Reset the veto, deferral and approval properties.
      if (fPropertyProvider != null){
         // The close properties are cleared so that values left over from an earlier close request
         // aren't read as answers to this one.
         fPropertyProvider.putClientProperty(DTClientProperty.VETO_CLOSE, null);
         fPropertyProvider.putClientProperty(DTClientProperty.DEFER_CLOSE, null);
         fPropertyProvider.putClientProperty(DTClientProperty.APPROVE_CLOSE, null);
      }

      // Fire the closing event.
      DTClientEvent event = new DTClientEvent(fComponent, 10);

      // If there are listeners, let those know.
      if (fListeners != null){
         // If there's no property provider to get deferral and veto notices from.
         if (fPropertyProvider == null){
            // With no property provider, listeners get the closing event but have no way to veto
            // or defer, so the result stays 1.
            fireClientEvent(event);
         } else {
            // Attach the closing listener to the event as data.
            event.setData(fCloseReplyListener);

            // Snapshot the listeners, then stop as soon as one vetoes.
            DTClientListener[] listeners;
            synchronized(fListeners){
               listeners = new DTClientListener[fListeners.size()];
               listeners = (DTClientListener[]) fListeners.toArray(listeners);
            }
            // Listeners are called from a snapshot, so changes to fListeners during a callback
            // don't affect this loop. The loop stops after the first veto. A deferral doesn't stop
            // it, and a later veto overrides a deferral. VETO_CLOSE counts as a veto when it is
            // set to anything other than Boolean.FALSE.
            for (int i = 0; i < listeners.length && result != 0; i++){
               listeners[i].clientClosing(event);
               if (fPropertyProvider != null){
                  Object vetoObj = fPropertyProvider.getClientProperty(DTClientProperty.VETO_CLOSE);
                  if (vetoObj == null || vetoObj.equals(Boolean.FALSE)){
                     Object deferredObj = fPropertyProvider.getClientProperty(DTClientProperty.DEFER_CLOSE);
                     if (deferredObj != null) {
                        result = 2;
                     }
                  } else {
                     result = 0;
                  }
               }
            }
         }
      }

      // Clear out the closing listener if no one wants to defer on it.
      if (result != 2){
         // The reply listener is kept only when the close is deferred. It is answered later when
         // VETO_CLOSE or APPROVE_CLOSE is set to this same listener object, or by flush(), which
         // approves.
         fCloseReplyListener = null;
      }

      return result;
   }

   /**
    * Close the client and fire the closed event.  Multi-instance clients
    * are removed from the desktop; singletons are hidden.
    */
   public void close()
   {
      // Cleared first, so the next non-null setLocation fires opened again.
      fIsOpen = false;
      // A multi-instance client that was showing when the close started but
      // no longer is has already gone away.
      if (isSingleton() || isReallyShowing() || !fWasShowingWhenCloseInitiated){
         DTClientEvent event = new DTClientEvent(fComponent, 11);
         fIsClosing = true;

         // Multi-instance clients get disposed here.
         if (!isSingleton()){
            // Snapshot the client listeners, so we can process them outside of a critical section.
            DTClientListener[] listeners;
            // Listeners are snapshotted before the client is removed, so clientClosed still
            // reaches them even if the removal clears fListeners.
            if (fListeners == null){
               listeners = new DTClientListener[0];
            } else {
               synchronized(fListeners){
                  listeners = new DTClientListener[fListeners.size()];
                  listeners = (DTClientListener[]) fListeners.toArray(listeners);
               }
            }
            fDesktop.getWindowRegistry().removeActivator(this);
            fDesktop.removeClient(this);
            for(int i = 0; i < listeners.length; i++){
               listeners[i].clientClosed(event);
            }
         } else {
            // Singletons just get hidden.
            fDesktop.setClientShowing(this, false, null, false);
            fireClientEvent(event);
         }
         fIsClosing = false;
      }
   }

   /**
    * Return whether the client is closing.
    */
   boolean isClosing()
   {
      return fIsClosing;
   }

   /**
    * Close the client if no one objects, unless a close is already in
    * progress or awaiting a reply.
    */
   void attemptClose()
   {
      // fIsClosing blocks a nested close attempt made while this one runs, and a pending reply
      // listener blocks a second request while a deferred one is outstanding. close() also resets
      // fIsClosing, so it is reset again after it.
      if (!fIsClosing && fCloseReplyListener == null){
         fIsClosing = true;
         if (canClose()){
            close();
         }
         fIsClosing = false;
      }
   }

   // ==============================
   // 
   // Client info query and tracking
   // 
   // ==============================

   /**
    * Return the title of the client, as set in the properties or 
    * in the constructor.
    */
   public String getTitle()
   {
      String result = null;
      if (fPropertyProvider != null){
         result = (String) fPropertyProvider.getClientProperty(DTClientProperty.TITLE);
      }
      return result != null ? result : fTitle;
   }

   /**
    * Return the short title of the client for use in menus.
    */
   public String getShortTitle()
   {
      String result = null;
      if (fPropertyProvider != null){
         result = 
            (String) fPropertyProvider.getClientProperty(DTClientProperty.SHORT_TITLE);
      }
      if (result == null){
         result = getTitle();
      }
      if (result == null || result.length() == 0){
         if (fUntitle == null){
            // The untitled name is built once and cached. The group's counter is tried first, and
            // the desktop's counter is used when there is no group or it returns 0. The first
            // untitled client gets no number, and the third gets the base name plus " 3".
            fUntitle = MJUtilities.intlString("window.Untitled");
            String groupTitle = getGroupName();
            int i = 0;
            if (groupTitle != null){
               DTGroup group = fDesktop.getGroup(groupTitle);
               if (group != null){
                  i = group.updateUntitledClientCount();
               }
            }
            if (i == 0){
               i = fDesktop.updateUntitledClientCount();
            }
            if (i > 1){
               fUntitle = fUntitle + " " + i;
            }
         }
         result = fUntitle; 
      }
      return result;
   }

   /**
    * Return the currently set icon for the client.
    */
   Icon getIcon()
   {
      Icon result = null;
      if (fPropertyProvider != null){
         result = (Icon) fPropertyProvider.getClientProperty(DTClientProperty.ICON);
      }
      return result;
   }

   /**
    * Return the currently set small icon for the client.
    */
   Icon getSmallIcon()
   {
      // With no SMALL_ICON, the regular icon is used, reduced if it is large.
      Icon result = null;
      if (fPropertyProvider != null){
         result = (Icon) fPropertyProvider.getClientProperty(DTClientProperty.SMALL_ICON);
      }
      if (result == null){
         result = getIcon();
         if (result != null){
            result = reduceIcon(result);
         }
      }
      return result;
   }

   /**
    * Return a reduced size version of the given icon, if we don't already have one.
    */
   private Icon reduceIcon(Icon icon)
   {
      // Only ImageIcons larger than 16 pixels in either dimension are reduced, always to 16x16, so
      // a 32x24 icon loses its aspect ratio. The cache is static and shared by all clients, keyed
      // by the original icon.
      if (icon instanceof ImageIcon 
         && (icon.getIconWidth() > 16 || icon.getIconHeight() > 16)){
         Icon reduced = (Icon) sReducedIcons.get(icon);
         if (reduced == null){
            Image reducedImage = ((ImageIcon) icon).getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH);
            reduced = new ImageIcon(reducedImage);
            sReducedIcons.put(icon, reduced);
         }
         icon = reduced;
      }
      return icon;
   }

   /**
    * Return the currently set menu bar for the client.
    */
   JMenuBar getMenuBar()
   {
      JMenuBar result = null;
      if (fPropertyProvider != null){
         result = (JMenuBar) fPropertyProvider.getClientProperty(DTClientProperty.MENU_BAR);
      }
      return result;
   }

   /**
    * Return an array of the tool bars currently set for the client, either an
    * array with one tool bar, an array of the size set in the clients's property,
    * or an empty array.
    */
   JToolBar[] getToolBars()
   {
      Object toolBarObj = null;
      if (fPropertyProvider != null){
         toolBarObj = fPropertyProvider.getClientProperty(DTClientProperty.TOOL_BAR);
      }
      JToolBar[] result = null;
      // TOOL_BAR may hold one JToolBar or an array. Anything else gives an empty array, never
      // null. An array property is returned as is.
      if (toolBarObj instanceof JToolBar){
         result = new JToolBar[1];
         result[0] = (JToolBar) toolBarObj;
      } else if (toolBarObj instanceof JToolBar[]){
         result = (JToolBar[]) toolBarObj;
      } else {
         result = new JToolBar[0];
      }
      return result;
   }

   /**
    * Return an array of the names of the client's tool bars, including defaults 
    * for tool bars without names.
    */
   String[] getToolBarNames()
   {
      JToolBar[] bars = getToolBars();
      String[] result = new String[bars.length];
      for (int i = 0; i < bars.length; i++){
         result[i] = bars[i].getName();
         if (result[i] == null){
            // Unnamed bars get a default name, and bars after the first get their position
            // appended. For example, an unnamed second bar gets " 2" even when the first bar has
            // its own name.
            if (fIsSingleton){
               Object[] args = new Object[] {getShortTitle()};
               result[i] = MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"), args);
            } else {
               if (fGroup != null){
                  Object[] args = new Object[] {getGroupName()};
                  result[i] = MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"), args);
               } else {
                  result[i] = Desktop.sRes.getString("menuitem.ToolBar");
               }
            }
            if (i > 0){
               result[i] += " " + (i + 1);
            }
         }
      }
      return result;
   }

   /**
    * Return the currently set status bar for the client.
    */
   MJStatusBar getStatusBar()
   {
      MJStatusBar result = null;
      if (fPropertyProvider != null){
         result = (MJStatusBar) fPropertyProvider.getClientProperty(DTClientProperty.STATUS_BAR);
      }
      return result;
   }

   /**
    * Return whether the client's singleton.
    */
   boolean isSingleton()
   {
      return fIsSingleton;
   }

   /**
    * Return whether the client is dockable.
    */
   boolean isDockable()
   {
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean isDockable = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.DOCKABLE);
         if (isDockable != null){
            result = isDockable.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether the client can be brought on top of docked
    * clients when undocked.
    */
   boolean onTopWhenUndocked()
   {
      boolean result = false;

      // Never on top with the Motif toolkit or on the Macintosh.
      if (fPropertyProvider != null){
         // On X Windows only Motif's MToolkit is refused, the Macintosh always is, and there is
         // never on-top behavior without a provider.
         if ((!PlatformInfo.isXWindows()
            || !"sun.awt.motif.MToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName()))
            && !PlatformInfo.isMacintosh()){
            Boolean onTop = (Boolean) fPropertyProvider.getClientProperty(DTClientProperty.ON_TOP_WHEN_UNDOCKED);
            if (onTop != null){
               result = onTop.booleanValue();
            }
         }
      }
      return result;
   }

   /**
    * Returns the client's group-like title.  This might be a client property or
    * a default value.
    */
   public String getGroupName()
   {
      String result = null;
      if (fPropertyProvider != null){
         // GROUP holds either the group title itself or a group property provider whose TITLE is
         // used. Otherwise the title restored from XML applies.
         Object groupProperty = fPropertyProvider.getClientProperty(DTClientProperty.GROUP);
         if (groupProperty instanceof String){
            result = (String) groupProperty;     
         } else if (groupProperty instanceof DTGroupPropertyProvider){
            result = 
               (String) 
               ((DTGroupPropertyProvider) groupProperty).getGroupProperty(DTGroupProperty.TITLE);
         }
      }
      return result != null ? result : fGroupTitle;
   }

   /**
    * Returns the group property provider for this client, or 
    * null if there isn't one.
    */
   DTGroupPropertyProvider getGroupPropertyProvider()
   {
      DTGroupPropertyProvider result = null;
      if (fPropertyProvider != null){
         Object groupProperty = fPropertyProvider.getClientProperty(DTClientProperty.GROUP);
         if (groupProperty instanceof DTGroupPropertyProvider){
            result = (DTGroupPropertyProvider) groupProperty;
         }
      }           
      return result;
   }

   /**
    * Return whether the client wants to be brought up next time a known layout gets restored.
    */
   boolean isAutoReopenEnabled()
   {
      // True by default. False for a flushed client, whose provider is gone.
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean value = (Boolean) 
            fPropertyProvider.getClientProperty(DTClientProperty.DONT_REOPEN);
         if (value != null){
            result = !value.booleanValue();
         }
      } else if (fHasBeenFlushed){
         result = false;
      }
      return result;
   }

   /**
    * Return whether the client allows its menu to be merged.
    */
   boolean isMenuMergeEnabled()
   {
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean value = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.DONT_MERGE_MENU);
         if (value != null){
            result = !value.booleanValue();
         }
      }
      return result;
   }
   
   /**
    * Return the client's title trimmer.
    */
   StringTrimmer getTitleTrimmer()
   {
      StringTrimmer trimmer = null;
      if (fPropertyProvider != null){
         trimmer = (StringTrimmer)
            fPropertyProvider.getClientProperty(DTClientProperty.TITLE_TRIMMER);
      }
      return trimmer;
   }

   /**
    * Return whether the client may have heavyweight content.
    */
   boolean mayHaveHeavyContent()
   {
      boolean result = false;
      if (fPropertyProvider != null){
         Boolean heavy = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.HEAVYWEIGHT);
         if (heavy != null){
            result = heavy.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether to offer toggle choices in the tool bar context menu.
    */
   boolean offerToolBarToggles()
   {
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean value = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.OFFER_TOOLBAR_TOGGLES);
         if (value != null){
            result = value.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether the client wants above-toolbar separation space.
    */
   boolean wantsTopSeparator()
   {
      boolean result = false;
      if (fPropertyProvider != null){
         Boolean wantsSep = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.WANT_TOP_SEPARATOR);
         if (wantsSep != null){
            result = wantsSep.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether the client wants its aspect ratio preserved.
    */
   boolean maintainAspectRatio()
   {
      boolean result = false;
      if (fPropertyProvider != null){
         Boolean wantsAspectRatio = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO);
         if (wantsAspectRatio != null){
            result = wantsAspectRatio.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether the client allows being closed by the user.
    */
   boolean permitUserClose()
   {
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean wantsEnabled = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.PERMIT_USER_CLOSE);
         if (wantsEnabled != null){
            result = wantsEnabled.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return whether the client allows being undocked by the user.
    */
   boolean permitUserUndock()
   {
      boolean result = true;
      if (fPropertyProvider != null){
         Boolean value = (Boolean)
            fPropertyProvider.getClientProperty(DTClientProperty.PERMIT_USER_UNDOCK);
         if (value != null){
            result = value.booleanValue();
         }
      }
      return result;
   }

   /**
    * Return our short title, constrained for display.
    */
   String getConstrainedTitle()
   {
      return DTUtilities.constrainTitle(getShortTitle());
   }


   // ================================
   // 
   // Client actions
   // 
   // ================================

   /**
    * Return the close action.  Creates one if necessary.
    */
   public final MJAbstractAction getCloseAction()
   {
      if (fCloseAction == null){
         fCloseAction = new CloseAction();
      }
      return fCloseAction;
   }

   /**
    * Return the dock action.  Creates one if necessary.
    */
   public final MJAbstractAction getDockAction()
   {
      if (fDockAction == null){
         fDockAction = new DockAction();
      }
      return fDockAction;
   }

   /**
    * Return the undock action.  Creates one if necessary.
    */
   public final MJAbstractAction getUndockAction()
   {
      if (fUndockAction == null){
         fUndockAction = new UndockAction();
      }
      return fUndockAction;
   }

   /**
    * Return the toggle action.  Creates one if necessary.
    */
   public final ToggleAction getToggleAction()
   {
      if (fToggleAction == null){
         fToggleAction = new ToggleAction();
      }
      return fToggleAction;
   }

   /**
    * Return the move action.  Creates one if necessary.
    */
   public final MoveAction getMoveAction()
   {
      if (fMoveAction == null){
         fMoveAction = new MoveAction();
      }
      return fMoveAction;
   }

   /**
    * Return the resize action.  Creates one if necessary.
    */
   public final ResizeAction getResizeAction()
   {
      if (fResizeAction == null){
         fResizeAction = new ResizeAction();
      }
      return fResizeAction;
   }

   /**
    * Return the select action.  Creates one if necessary.
    */
   public final MJAbstractAction getSelectAction()
   {
      if (fSelectAction == null){
         fSelectAction = new SelectAction();
      }
      return fSelectAction;
   }

   /**
    * Return whether two clients are equal.  They are if the component 
    * classes and titles match.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof DTClient)) {
         return false;
      }

      DTClient themOne = (DTClient) o;

      // If the component classes are different, they're different.
      if (!fComponentClassName.equals(themOne.fComponentClassName)) {
         return false;
      }

      // Multi-instance clients must share the same component.
      if (!isSingleton() && fComponent != themOne.fComponent){
         return false;
      }

      // If both titles are null, they're the same.
      String myTitle = isSingleton() ? getShortTitle() : getTitle();
      String yourTitle = isSingleton() ? themOne.getShortTitle() : themOne.getTitle();
      return myTitle == yourTitle || myTitle != null && myTitle.equals(yourTitle);
   }

   public int hashCode()
   {
      int result = fComponentClassName.hashCode();
      String title = isSingleton() ? getShortTitle() : getTitle();
      if (title != null){
         result = 37 * result + title.hashCode();
      }
      return result;
   }

   /**
    * Update from another similar client (a client with the same title
    * and class), taking over its saved data and locations.
    */
   void updateFrom(DTClient client)
   {
      // Copy all local data inward (except the component, client frame,
      // and group fields).
      fInitialDataElement = client.fInitialDataElement;
      fShowPending = client.fShowPending;
      fSelectionOrder = client.fSelectionOrder;
      // The list object itself is taken over, not copied, so afterwards both clients share it. A
      // clear() through either client empties both.
      fToolBarStates = client.fToolBarStates;

      // Transport locations.
      if (client.fLastLocation != null){
         // The pending flag covers a dock state that changed in the copied data. Say this client
         // was last docked and the other was last undocked. After the copy, priorLocation in
         // setLocation is already undocked, so without the flag the next undocked show would fire
         // no undocked event.
         if (fLastLocation != null && fLastLocation.isDocked() != client.fLastLocation.isDocked()){
            fDockStateChangePending = true;
         }
         fLastLocation = client.fLastLocation;
      }
      if (client.fLastDockedLocation != null){
         fLastDockedLocation = client.fLastDockedLocation;
      }
      if (client.fLastUndockedLocation != null){
         fLastUndockedLocation = client.fLastUndockedLocation;
         fSaveStatusBarVisible = client.fSaveStatusBarVisible;
      }
      if (client.fLastFloatingInLocation != null){
         fLastFloatingInLocation = client.fLastFloatingInLocation;
      }
   }

   /**
    * Fire a client event to whoever's registered, assuming there are registrants.
    */
   void fireClientEvent(DTClientEvent event)
   {
      if (fListeners == null) {
         return;
      }
      // Listeners run while the vector's lock is held. A listener added during a callback isn't
      // called in that round, and event types outside 1–11 reach no one.
      synchronized (fListeners) {
         DTClientListener[] listeners = 
            (DTClientListener[]) fListeners.toArray(new DTClientListener[fListeners.size()]);
         int listenerCount = listeners.length;
         DTClientListener listener;
         for (int i = 0; i < listenerCount; i++) {
            listener = listeners[i];
            switch (event.getType()) {
            case 1:
               listener.clientActivating(event);
               break;
            case 2:
               listener.clientActivated(event);
               break;
            case 3:
               listener.clientDeactivated(event);
               break;
            case 4:
               listener.clientDocking(event);
               break;
            case 5:
               listener.clientDocked(event);
               break;
            case 6:
               listener.clientUndocking(event);
               break;
            case 7:
               listener.clientUndocked(event);
               break;
            case 8:
               listener.clientRelocated(event);
               break;
            case 9:
               listener.clientOpened(event);
               break;
            case 10:
               listener.clientClosing(event);
               break;
            case 11:
               listener.clientClosed(event);
               break;
            }
         }
      }
   }


   // ================================
   // 
   // Implementation of DTWindowActivator
   // 
   // ================================

   /**
    * Activate the client, bringing it to the front if it's already selected 
    * and selecting it if it's not.
    */
   public void activate()
   {
      // A flushed client is never activated. Calls from other threads are re-posted to the event
      // thread.
      if (hasBeenFlushed()){
         return;
      }

      if (!SwingUtilities.isEventDispatchThread()){
         SwingUtilities.invokeLater(
            new Runnable(){
               public void run(){
                  activate();
               }
            });
         return;
      }

      // Notify the pre-selection listeners.
      if (fPreSelectionListener != null) {
         fPreSelectionListener.actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preselection"));
      }

      // An unselected client is selected, which requests focus through the item event. An
      // already-selected one is brought to front and refocused.
      if (!isSelected()){
         setSelected(true);
      } else {
         fDesktop.toFront(this, false);
         requestFocusLater();
      }
   }

   /**
    * Compare two clients lexicographically.
    */
   public int compareTo(Object o)
   {
      DTClient thatOne = (DTClient) o;
      // getShortTitle() falls back to an untitled name, so empty titles still compare.
      return getShortTitle().compareToIgnoreCase(thatOne.getShortTitle());
   }

   // ================================
   // 
   // Methods for implementing interfaces:
   //    PropertyChangeListener
   //    DTToolBarContainer.Listener
   //    ItemListener
   // 
   // ================================

   /**
    * Respond to a PropertyChangeEvent from the clients property listener.
    * Pass on all but privileged events.
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      // Handle the change on the AWT thread.
      if (SwingUtilities.isEventDispatchThread()){
         // Events from other threads are re-posted, and the flushed check happens only when they
         // are handled. An event queued before flush() is therefore dropped.
         doPropertyChange(event);
      } else {
         SwingUtilities.invokeLater(new DeferredPropertyChange(event));
      }
   }

   /**
    * Do the work of handling a property change.
    */
   protected void doPropertyChange(PropertyChangeEvent event)
   {
      if (hasBeenFlushed()){
         return;
      }

      // Intercept those we care about.
      if (event.getPropertyName() == DTClientProperty.TITLE.toString()){
         updateTitle();
      } else if (event.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()){
         updateShortTitle();
      } else if (event.getPropertyName() == DTClientProperty.SMALL_ICON.toString()){
         updateIcon((Icon) event.getNewValue());
      } else if (event.getPropertyName() == DTClientProperty.TOOL_BAR.toString()){
         // Set the armed state, so new tool bars pick it up.
         notifyToolBars(isSelected());
      } else if (event.getPropertyName() == DTClientProperty.DOCKABLE.toString()){
         // Turning DOCKABLE off while docked undocks the client at once.
         if (!((Boolean) event.getNewValue()).booleanValue() 
            && fLocation != null && fLocation.isDocked()){
            fDesktop.setClientDocked(this, false);
         }
      } else if (event.getPropertyName() == DTClientProperty.PERMIT_USER_CLOSE.toString()){
         if (fToggleAction != null){
            fToggleAction.updateEnabling();
         }
      } else if (event.getPropertyName() == DTClientProperty.VETO_CLOSE.toString()){
         Object value = event.getNewValue();
         // The state of the veto at any time aside from when a listener has
         // been registered to be notified about it doesn't matter.
         if (value == fCloseReplyListener && value != null){
            // The pending listener is cleared before calling back, so a close() or attemptClose()
            // started from the callback doesn't see a request still pending.
            fCloseReplyListener = null;
            ((DTCloseReplyListener) value).closeReply(this, false);
         }
         // Close-protocol properties end here and are never forwarded to property listeners.
         return;
      } else if (event.getPropertyName() == DTClientProperty.APPROVE_CLOSE.toString()){
         Object value = event.getNewValue();
         // The state of the approval at any time aside from when a listener has
         // been registered to be notified about it doesn't matter.
         if (value == fCloseReplyListener && value != null){
            fCloseReplyListener = null;
            ((DTCloseReplyListener) value).closeReply(this, true);
         }
         return;
      } else if (event.getPropertyName() == DTClientProperty.DEFER_CLOSE.toString()){
         // Deferral is read directly in canClose().
         return;
      }

      // Forward through to listeners managed here.
      forwardPropertyChange
         (new PropertyChangeEvent
            (this, event.getPropertyName(),
               event.getOldValue(), event.getNewValue()));
   }

   /**
    * Forward a property change event to whoever's registered.
    */
   protected void forwardPropertyChange(PropertyChangeEvent event)
   {
      if (fPropertyListeners == null){
         return;
      }

      // If a listener removes listeners, the index steps back by the drop in size. For example,
      // with 5 listeners, if the one at index 2 removes itself, the size becomes 4 and i drops to
      // 1. The loop's i++ then revisits index 2, which now holds the next listener.
      int listenerCount = fPropertyListeners.size();
      for (int i = 0; i < listenerCount; i++){
         PropertyChangeListener listener = 
            (PropertyChangeListener) fPropertyListeners.get(i);
         listener.propertyChange(event);

         // Some listener may have removed listeners in propertyChange(), 
         // so the size may have changed.  Step the index back, if so.
         int currentSize = fPropertyListeners.size();
         if (currentSize < listenerCount){
            i -= (listenerCount - currentSize);
            listenerCount = currentSize;
         }
      }
   }

   /**
    * Update the short title if the short title property hasn't been set,
    * and always update the select action's tooltip to the long title.
    */
   private void updateTitle()
   {
      // The short title follows the title only while SHORT_TITLE is unset, because getShortTitle()
      // falls back to getTitle().
      if (fPropertyProvider.getClientProperty(DTClientProperty.SHORT_TITLE) == null){
         updateShortTitle();
      }
      if (fSelectAction != null){
         fSelectAction.setTip(getTitle());
      }
   }

   /**
    * Update the short title
    */
   private void updateShortTitle()
   {
      String newName = getShortTitle();
      if (fCloseAction != null){
         fCloseAction.updateName(newName);
      }
      if (fDockAction != null){
         fDockAction.updateName(newName);
      }
      if (fUndockAction != null){
         fUndockAction.updateName(newName);
      }
      if (fToggleAction != null){
         fToggleAction.setName(newName);
      }
      if (fMoveAction != null){
         fMoveAction.updateName(newName);
      }
      if (fResizeAction != null){
         fResizeAction.updateName(newName);
      }
      if (fSelectAction != null){
         fSelectAction.setName(newName);
      }

      // The window registry is told so it can refresh the client's name.
      fDesktop.getWindowRegistry().nameChange(this);
   }

   /**
    * Update the icon (does nothing).
    */
   private void updateIcon(Icon icon)
   {
      return;
   }

   /**
    * Let our internal frame's tool bars know that we're selected or deselected.
    */
   private void notifyToolBars(boolean selected)
   {
      JToolBar[] toolBars = getToolBars();
      for (int i = 0; i < toolBars.length; i++){
         if (toolBars[i] instanceof MJToolBar){
            ((MJToolBar) toolBars[i]).setArmed(selected);
         }
      }
   }

   /**
    * Respond to frame selection and deselection.
    */
   public void itemStateChanged(ItemEvent event)
   {
      // Forward to listeners and observers as a property change.
      boolean selected = event.getStateChange() == ItemEvent.SELECTED;
      // Order: activating (on selection only), then the SELECTED_PROPERTY change to property
      // listeners, then activated or deactivated, then tool bar arming.
      Boolean oldValue = Boolean.TRUE;
      Boolean newValue = Boolean.TRUE;
      int eventType = 2; // activated
      if (selected){
         fireClientEvent(new DTClientEvent(fComponent, 1)); // activating
         oldValue = Boolean.FALSE;
         newValue = Boolean.TRUE;
         eventType = 2; // activated

         // Mark the select action as selected.
         if (fSelectAction != null){
            fSelectAction.setSelected(true);
         }
      } else {
         oldValue = Boolean.TRUE;
         newValue = Boolean.FALSE;
         eventType = 3; // deactivated

         // While docked and maximized, the select action stays checked even when the frame is
         // deselected.
         if (fSelectAction != null && !isDockedAndMaximized()){
            fSelectAction.setSelected(false);
         }
      }
      forwardPropertyChange
         (new PropertyChangeEvent(this, SELECTED_PROPERTY, oldValue, newValue));
      fireClientEvent(new DTClientEvent(fComponent, eventType));
      
      notifyToolBars(selected);

      // Request focus later on selection, unless selecting without focus,
      // then clear that flag.
      if (event.getStateChange() == ItemEvent.SELECTED 
         && fComponent != null && !fSelectWithoutFocus){
         SwingUtilities.invokeLater(new DeferredFocusRequest(3));
      }
      // Reset after every item event, so selecting without focus affects just one selection.
      fSelectWithoutFocus = false;
   }

   /**
    * Return whether the client is docked and maximized.
    */
   private boolean isDockedAndMaximized()
   {
      return fLocation != null && fLocation.isDocked() && fLocation.isMaximized();
   }

   /**
    * When a tool bar's state changes, if client is multi-instance and docked
    * in the main frame, update the associated group.
    */
   public void toolBarStateChanged(Component container, int index, Object state)
   {
      // Update any group that's holding our context.
      if (!fIsSingleton && fGroup != null 
         && fLocation != null && fLocation.isDocked()
         && fLocation.getFrame().isMainFrame()){
         // Only a multi-instance client that is grouped and docked in the main frame passes tool
         // bar changes to its group.
         fGroup.updateToolBarState(index, state);
      }
   }

   // ================================
   // 
   // Desktop preferences-related.
   // 
   // ================================

   /**
    * Save client info to XML.
    */
   Element toXML(Document doc)
   {
      return toXML(doc, true);
   }

   /**
    * Create all state for a client, using the given locations context.
    */
   Element toXML(Document doc, boolean saveLocations)
   {
      Element childElement;
      Element result = doc.createElement(CLIENT_TAG);
      // Singletons are keyed by short title and multi-instance clients by full title, the same
      // split equals() uses.
      result.setAttribute(TITLE_ATTRIBUTE, fIsSingleton ? getShortTitle() : getTitle());
      result.setAttribute(CLASS_ATTRIBUTE, getComponentClassName());
      if (getGroupName() != null){
         result.setAttribute(GROUP_ATTRIBUTE, getGroupName());
      }
      result.setAttribute(SINGLETON_ATTRIBUTE, isSingleton() ? YES_VALUE : NO_VALUE);
      // Anything that's not showing, if it's a singleton.   Multi-instance clients
      // always have to get restored.
      result.setAttribute(SHOW_ATTRIBUTE, fLocation == null && fIsSingleton ? NO_VALUE : YES_VALUE);
      // "yes" unless the last location is the last undocked one. A client with neither location
      // (both null) therefore saves "no", which restores to a null last location.
      result.setAttribute(DOCK_ATTRIBUTE, fLastLocation != fLastUndockedLocation ? YES_VALUE : NO_VALUE);
      result.setAttribute(STATUS_BAR_ATTRIBUTE, fSaveStatusBarVisible ? YES_VALUE : NO_VALUE);
      
      // Only docked clients save a selection order.
      if (fSelectionOrder > 0 && fLocation != null && fLocation.isDocked()){
         // Written only when positive and the client is currently docked.
         result.setAttribute
            (SELECTION_ORDER_ATTRIBUTE, Integer.toString(fSelectionOrder));
      }

      // Save tool bars.  Singletons refresh their saved tool bar states first.
      if (fIsSingleton){
         // Singletons re-read their states from the frame first. Multi-instance clients write the
         // stored list, which may come from XML or updateFrom().
         saveToolBarStates();
      }
      int toolBarCount = fToolBarStates.size();
      for (int i = 0; i < toolBarCount; i++){
         result.appendChild(DTToolBarContainer.stateToXML(fToolBarStates.get(i), doc));
      }
      
      // Add the location-specific stuff.
      if (fLastDockedLocation != null 
         && (fLastDockedLocation == fLastLocation || saveLocations)){
         // With saveLocations false, the docked and undocked locations are written only when they
         // are the last location. The floating-in location is always written.
         childElement = fLastDockedLocation.toXML(doc);
         childElement.setAttribute(CONTEXT_ATTRIBUTE, DOCKED_VALUE);
         result.appendChild(childElement);
      }
      if (fLastUndockedLocation != null 
         && (fLastUndockedLocation == fLastLocation || saveLocations)){
         childElement = fLastUndockedLocation.toXML(doc);
         childElement.setAttribute(CONTEXT_ATTRIBUTE, UNDOCKED_VALUE);
         result.appendChild(childElement);
      }
      if (fLastFloatingInLocation != null){
         childElement = fLastFloatingInLocation.toXML(doc);
         childElement.setAttribute(CONTEXT_ATTRIBUTE, FLOATING_IN_VALUE);
         result.appendChild(childElement);
      }

      // Save any internal data.
      if (fComponent != null && fComponent instanceof DTRecoverable){
         // A live recoverable component saves its current state. Otherwise saved data not used yet
         // is written back, so it survives a save made before the component is created.
         Element dataElement = doc.createElement(CLIENT_DATA_TAG);
         ((DTRecoverable) fComponent).saveState(doc, dataElement);
         result.appendChild(dataElement);      
      } else if (fInitialDataElement != null){
         result.appendChild(fInitialDataElement.convert(doc));
      }
            
      return result;
   }

   /**
    * Restore client info from XML data (element previously read into a DOM),
    * creating a shell client with the saved attributes, tool bar states,
    * locations and client data.
    */
   DTClient(Desktop desktop, SimpleElement element)
      throws DataFormatException
   {
      super(desktop);

      // Only a Client element is accepted.
      Assert._assert(CLIENT_TAG.equals(element.getTagName()));

      // Get the basic attributes.
      fTitle = element.getAttribute(TITLE_ATTRIBUTE);
      fComponentClassName = element.getAttribute(CLASS_ATTRIBUTE);
      if (element.hasAttribute(GROUP_ATTRIBUTE)){
         fGroupTitle = element.getAttribute(GROUP_ATTRIBUTE);
      }
      // A value other than "yes" (case-insensitive), including an empty or absent one, reads as
      // false.
      fIsSingleton = YES_VALUE.equalsIgnoreCase(element.getAttribute(SINGLETON_ATTRIBUTE));
      fShowPending = YES_VALUE.equalsIgnoreCase(element.getAttribute(SHOW_ATTRIBUTE));
      fSaveStatusBarVisible = YES_VALUE.equalsIgnoreCase(element.getAttribute(STATUS_BAR_ATTRIBUTE));

      // In case we don't have one, that's okay.  But
      // if there is one, be picky.
      String orderString = element.getAttribute(SELECTION_ORDER_ATTRIBUTE);
      // An absent or empty SelectionOrder keeps the default. A non-numeric one rejects the whole
      // element with DataFormatException.
      if (orderString != null && orderString.length() > 0){
         try {
            fSelectionOrder = Integer.parseInt(orderString);
         } catch (NumberFormatException e){
            throw 
               new DataFormatException("Invalid SelectionOrder: " + orderString);
         }
      }


      // Process children: ToolBars, Locations, ClientData.
      SimpleNodeList childList = element.getChildrenByTagName("ToolBar");
      int count = childList.getLength();
      for (int i = 0; i < count; i++){
         SimpleElement toolBarElement = (SimpleElement) childList.item(i);
         fToolBarStates.add
            (DTToolBarContainer.stateFromXML(toolBarElement));
      }

      // Get the locations, checking context.
      childList = element.getChildrenByTagName("Location");
      count = childList.getLength();
      for (int i = 0; i < count; i++){
         SimpleElement locationElement = (SimpleElement) childList.item(i);
         DTLocation location = DTLocation.fromXML(locationElement);
         String context = locationElement.getAttribute(CONTEXT_ATTRIBUTE);
         // Contexts match case-insensitively, unknown contexts are skipped, and a later Location
         // with the same context overwrites an earlier one.
         if (DOCKED_VALUE.equalsIgnoreCase(context)){
            fLastDockedLocation = location;
         } else if (UNDOCKED_VALUE.equalsIgnoreCase(context)){
            fLastUndockedLocation = (DTFloatingLocation) location;
         } else if (FLOATING_IN_VALUE.equalsIgnoreCase(context)){
            fLastFloatingInLocation = (DTFloatingLocation) location;
         }
      }
      // The last location comes from the Dock attribute. It is null if the matching Location child
      // wasn't present.
      fLastLocation = 
         YES_VALUE.equalsIgnoreCase(element.getAttribute(DOCK_ATTRIBUTE))    
            ? fLastDockedLocation : fLastUndockedLocation;

      childList = element.getChildrenByTagName(CLIENT_DATA_TAG);
      if (childList.getLength() > 0){
         // Only the first ClientData child is kept. It is used once, when the component is created
         // or restored.
         fInitialDataElement = (SimpleElement) childList.item(0);
      }
   }

   /**
    * Class.forName, where the annoying checked exception turns into a runtime exception
    */
   static Class classForName(String name)
   {
      // NoClassDefFoundError is an Error, so createComponent's catch of Exception doesn't stop it.
      try {
         return Class.forName(name);
      } catch(ClassNotFoundException e){
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


   // ================================
   // 
   // Subclasses
   // 
   // ================================

   /**
    * An action for selecting a client.
    */
   class SelectAction extends MJAbstractAction
   {
      /**
       * -1 means no singleton index, either because the client is multi-instance or because the
       * desktop's list doesn't hold it.
       */
      int fIndex = -1;

      public SelectAction()
      {
         if (DTClient.this.isSingleton()){
            fIndex = fDesktop.getSingletons().indexOf(DTClient.this);
         }
         setName(DTClient.this.getShortTitle());
         setAccelerator();
         setTip(DTClient.this.getTitle());
         setComponentName("Select" + DTClient.this.getShortTitle());
         setEnabled(DTClient.this.isShowing());
         setSelected(DTClient.this.isSelected() || DTClient.this.isDockedAndMaximized());
      }

      public void setName(String name)
      {
         // Prefix singletons with their index.
         if (name != null && fIndex != -1){
            name = createName(name, fIndex);
         }
         super.setName(name);
      }

      void setIcon(Icon icon)
      {
         putValue(SMALL_ICON, icon);
      }

      void setAccelerator()
      {
         // Only the first nine singletons get a digit accelerator.
         KeyStroke stroke = null;
         if (fIndex != -1 && fIndex < 9){
            // Indices 0 to 8 map to the menu shortcut key plus digits 0 to 8.
            stroke = KeyStroke.getKeyStroke(KeyEvent.VK_0 + fIndex, MJAbstractAction.MENU_SHORTCUT_KEY_MASK);
         }
         setAccelerator(stroke);
      }

      void updateIndex(int index)
      {
         if (index != fIndex){
            fIndex = index;
            setName(DTClient.this.getShortTitle());
            setAccelerator();
         }
      }

      String createName(String title, int index)
      {
         // The capacity covers '&', the digit and a space. Index 2 gives "&2 Title". Index 9 and
         // up give two spaces before the title and no mnemonic.
         StringBuffer buffer = new StringBuffer(title.length() + 3);
         char digit = ' ';
         if (index < 9){
            digit = Character.forDigit(index, 10);
            buffer.append('&');
         }
         buffer.append(digit);
         buffer.append(' ');
         buffer.append(title);
         return buffer.toString();
      }

      public void actionPerformed(ActionEvent e)
      {
         DTClient.this.activate();
         // activate() may finish later on the event thread, so the action is checked here only
         // when already selected.
         if (DTClient.this.isSelected()){
            setSelected(true);
         }
      }
   }

   /**
    * An action for toggling a client.
    */
   class ToggleAction extends MJAbstractAction
   {
      public ToggleAction()
      {
         setName(getConstrainedTitle());
         setComponentName("Toggle" + getShortTitle());
         setSelected(fLocation != null);
         updateEnabling();
      }

      public void actionPerformed(ActionEvent e)
      {
         // Show the client at its last location, or close it.
         if (fLocation == null){
            DTFrame mainFrame = fDesktop.getMainFrame();
            if (mainFrame != null){
               MJUtilities.setGlobalWaitCursor(mainFrame);
            }
            try {
               // The wait cursor is cleared in finally, even if showing the client throws.
               fDesktop.setClientShowing(DTClient.this, true, fLastLocation, true);
            } finally {
               if (mainFrame != null){
                  MJUtilities.clearGlobalCursor(mainFrame);
               }
            }
         } else {
            // Closing goes through attemptClose(), so the client may veto or defer.
            attemptClose();
            // In case we refused to close.
            if (isShowing()){
               // If the client is still showing because the close was refused or deferred, the
               // toggle stays checked.
               setSelected(true);
            }
         }
      }

      void updateEnabling()
      {
         // A grouped singleton can be toggled only while its group has a location.
         setEnabled(permitUserClose() 
            && (!fIsSingleton || fGroup == null || fGroup.getLocation() != null));
      }
   }

   /**
    * An action for moving (with keys) a client.
    */
   class MoveAction extends MJAbstractAction
   {
      public MoveAction()
      {
         setName(createLabel(getConstrainedTitle()));
         setComponentName("Move");
      }

      private String createLabel(String title)
      {
         Object[] args = new Object[] {title};
         return MessageFormat.format(Desktop.sRes.getString("menuitem.MoveThis"), args);
      }

      void updateName(String newName)
      {
         setName(createLabel(newName));
      }

      public void actionPerformed(ActionEvent e)
      {
         // Start a keyboard move if our container allows it.
         if (fLocation != null && fLocation.getContainer() != null
            && fLocation.getContainer().canMoveWithKeys(DTClient.this)){
            // The container decides whether keyboard moves are possible. updateEnabling() applies
            // the same test.
            fLocation.getContainer().startKeyMove(DTClient.this);
         }
      }

      void updateEnabling()
      {         
         setEnabled(fLocation != null && fLocation.getContainer() != null
            && fLocation.getContainer().canMoveWithKeys(DTClient.this));
      }
   }

   /**
    * An action for resizing (with keys) a client.
    */
   class ResizeAction extends MJAbstractAction
   {
      public ResizeAction()
      {
         setName(createLabel(getConstrainedTitle()));
         setComponentName("Resize");
      }

      private String createLabel(String title)
      {
         Object[] args = new Object[] {title};
         return MessageFormat.format(Desktop.sRes.getString("menuitem.ResizeThis"), args);
      }

      void updateName(String newName)
      {
         setName(createLabel(newName));
      }

      public void actionPerformed(ActionEvent e)
      {
         // Start a keyboard resize if our container allows it.
         if (fLocation != null && fLocation.getContainer() != null
            && fLocation.getContainer().canResizeWithKeys(DTClient.this)){
            fLocation.getContainer().startKeyResize(DTClient.this);
         }
      }

      void updateEnabling()
      {         
         setEnabled(fLocation != null && fLocation.getContainer() != null
            && fLocation.getContainer().canResizeWithKeys(DTClient.this));
      }
   }

   /**
    * An action for undocking a client.
    */
   class UndockAction extends MJAbstractAction
   {
      public UndockAction()
      {
         setName(createLabel(getConstrainedTitle()));
         setComponentName("Undock");
         putValue(SMALL_ICON, Desktop.UNDOCK_ICON);
      }

      private String createLabel(String title)
      {
         Object[] args = new Object[] {title};
         return MessageFormat.format(Desktop.sRes.getString("menuitem.UndockThis"), args);
      }

      void updateName(String newName)
      {
         setName(createLabel(newName));
      }

      public void actionPerformed(ActionEvent e)
      {
         fDesktop.setClientDocked(DTClient.this, false);
      }
   }

   /**
    * An action for docking a client.
    */
   class DockAction extends MJAbstractAction
   {
      public DockAction()
      {
         setName(createLabel(getConstrainedTitle()));
         setComponentName("Dock");
         putValue(SMALL_ICON, Desktop.DOCK_ICON);
      }

      private String createLabel(String title)
      {
         Object[] args = new Object[] {title};
         return MessageFormat.format(Desktop.sRes.getString("menuitem.DockThis"), args);
      }

      void updateName(String newName)
      {
         setName(createLabel(newName));
      }

      public void actionPerformed(ActionEvent e)
      {
         fDesktop.setClientDocked(DTClient.this, true);
      }
   }

   /**
    * An action for closing a client.
    */
   class CloseAction extends MJAbstractAction
   {
      public CloseAction()
      {
         setName(createLabel(getConstrainedTitle()));
         setComponentName("CloseComponent");
         putValue(SMALL_ICON, Desktop.CLOSE_ICON);
         putValue(ACCELERATOR_KEY, 
            KeyStroke.getKeyStroke
               (KeyEvent.VK_W, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
      }

      private String createLabel(String title)
      {
         Object[] args = new Object[] {title};
         return MessageFormat.format(Desktop.sRes.getString("menuitem.CloseThis"), args);
      }

      void updateName(String newName)
      {
         setName(createLabel(newName));
      }

      public void actionPerformed(ActionEvent e)
      {
         // A null event does nothing.
         if (e != null){
            // A Ctrl-modified "Close" command closes without asking;
            // otherwise the client gets a chance to refuse.
            if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0
               && e.getActionCommand() == "Close"){
               // A forced close skips canClose(), so close() needs the showing state recorded
               // here.
               fWasShowingWhenCloseInitiated = isReallyShowing();
               close();
            } else {
               attemptClose();
            }
         }
      }
   }

   /**
    * A placeholder component for clients whose real component
    * hasn't been created yet.
    */
   private class SurrogateComponent extends JPanel
   {
   }

   /**
    * A deferred focus request for the client.
    */
   private class DeferredFocusRequest extends DeferredRunnable
   {
      DeferredFocusRequest()
      {
         super();
      }

      DeferredFocusRequest(int interval)
      {
         super(interval);
      }

      protected void doTask()
      {
         // Request focus if we're selected, or if our window isn't active.
         boolean activate = !hasBeenFlushed() && isSelected();
         // flush() clears the frame, so a flushed client never requests focus here. Otherwise
         // focus is requested when the client is selected or its window isn't active.
         if (!activate && fInternalFrame != null){
            Window window = SwingUtilities.windowForComponent(fInternalFrame);
            activate = window != null && !window.isActive();
         }
         if (activate){
            requestFocus();
         }
      }
   }

   /**
    * Runs a property change on the AWT thread.
    */
   private class DeferredPropertyChange implements Runnable
   {
      PropertyChangeEvent fEvent;

      DeferredPropertyChange(PropertyChangeEvent event)
      {
         fEvent = event;
      }

      public void run()
      {
         doPropertyChange(fEvent);
      }
   }

   /**
    * Adapts a JComponent's client properties to a DTClientPropertyProvider.
    */
   static class PropertyBridge implements DTClientPropertyProvider
   {
      private JComponent fComponent;

      PropertyBridge(JComponent component)
      {
         fComponent = component;
      }

      public void putClientProperty(Object property, Object value)
      {
         // JComponent.putClientProperty fires a property change named by the key's toString(),
         // which is the name doPropertyChange() matches against.
         fComponent.putClientProperty(property, value);
      }

      public Object getClientProperty(Object property)
      {
         return fComponent.getClientProperty(property);
      }

      public void addPropertyChangeListener(PropertyChangeListener listener)
      {
         fComponent.addPropertyChangeListener(listener);
      }
      
      public void removePropertyChangeListener(PropertyChangeListener listener)
      {
         fComponent.removePropertyChangeListener(listener);
      }
   }
}
