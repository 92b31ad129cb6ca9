/*
 * Wraps one desktop tool component as a dockable client. The client holds either the live
 * component or, until the component is created, only its class name and saved XML data, and it
 * relays the component's properties through a property provider. Location, selection and close
 * changes become numbered DTClientEvent notifications to registered DTClientListeners. A client
 * built from a class name or from XML starts with a placeholder panel; prepareToShow or
 * createPropertyProvider later obtains the real component from the desktop and installs it through
 * setComponent. toXML and the XML constructor write and read the same attributes and location
 * contexts, so a saved layout round-trips. Much of the state lives in inherited DTOccupant fields
 * such as fLocation, fLastLocation and fPropertyProvider.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Representation of a desktop client.<P>
 *
 *  <B>See Also:</B> {@link Desktop}, {@link DTClientEvent},
 *                   {@link DTClientListener};
 *
 */
public class DTClient extends DTOccupant implements ItemListener, Comparable, DTWindowActivator, DTToolBarContainer.Listener, DTWindowCloser
{
    /**
     * Hosted component. It can be a SurrogateComponent placeholder or a ConstructorErrorLabel as
     * well as a real tool, and flush sets it back to null.
     */
    private Component fComponent;
    /**
     * Lazily built untitled title. getShortTitle numbers it once on first need and reuses it
     * afterwards, so the number a client shows does not change later.
     */
    private String      fUntitle;
    /**
     * Group name, either read from the XML Group attribute or cached by getGroupName the first
     * time the property provider yields a non-null name.
     */
    private String      fGroupName;
    /**
     * Stays true unless the component reports MULTIPLE_INSTANCES as true or the XML Singleton
     * attribute is "no". Multi-instance clients are registered as activators with the window
     * registry.
     */
    private boolean     fIsSingleton = true;
    /**
     * Set only from the XML TearOff attribute; isDockableTearOff ORs it with the DOCKABLE_TEAR_OFF
     * property.
     */
    private boolean     fIsTearOff;
    /**
     * Assigned by setGroup and cleared by flush; multi-instance clients consult it for tool bar
     * state and labels.
     */
    private DTGroup     fGroup;
    /**
     * Read from the OfferToggle attribute with a case-sensitive match on "yes".
     */
    private boolean     fOfferToggle;
    /**
     * Created on first addClientListener. Firing code copies it to an array while holding its
     * lock, so listeners may add or remove themselves during a notification.
     */
    private Vector<DTClientListener> fListeners;
    /**
     * Last floating location this client was docked into, recorded by setLastDockedLocation and
     * persisted under the "floatingIn" context.
     */
    private DTFloatingLocation fLastFloatingInLocation;
    /**
     * A single listener instance. setLocation moves it from the old location to the new one, so
     * only the current location's moves and resizes turn into relocated and resized events.
     */
    private DTLocation.Listener fLocationListener = new LocationListener();
    /**
     * AWTEventMulticaster chain of pre-selection listeners; null while none are registered.
     */
    private ActionListener fPreSelectionListener;
    /**
     * Set by updateFrom when the restored last location differs in docking state from the current
     * one. It makes the next setLocation fire docked or undocked even if the previous location
     * alone would not, and is then cleared.
     */
    private boolean fDockStateChangePending;
    /**
     * Status bar visibility for the undocked state, written as StatusBarShowing and copied in
     * updateFrom only together with an undocked location.
     */
    private boolean fSaveStatusBarVisible = true;
    /**
     * The anchor, detach and full-screen actions are created on first request by their getters;
     * flush drops the full-screen one.
     */
    private MJAbstractAction fAnchorAction;
    private MJAbstractAction fDetachAction;
    private MJAbstractAction fFullScreenAction;

    // State used while the component has not been created yet

    private String     fComponentClassName;
    /**
     * Saved component data from a layout. It is consumed once: by setComponent or createComponent
     * handing it to the new component, by updateFrom restoring it, or by toXML writing it back
     * while no recoverable component exists.
     */
    private SimpleElement fInitialDataElement;

    /**
     * Set from the XML Show attribute or by setShowPending, and cleared as soon as setLocation
     * receives a non-null location.
     */
    private boolean fShowPending;
    /**
     * Captured by canClose and by the forced close path. close uses it to skip a multi-instance
     * client that was showing when the close began but is no longer showing.
     */
    private boolean fWasShowingWhenCloseInitiated;

    /**
     * Snapshot taken by prepareForFullScreen so leaving full screen can restore the undocked
     * location and report the earlier docking state of the client and its group.
     */
    private DTFloatingLocation fPreFullScreenUndockedLocation;
    private boolean fWasDockedPriorToFullScreen;
    private boolean fWasGroupDockedPriorToFullScreen;

    /**
     * Set by setSelected and read once by itemStateChanged, which then resets it, so it only
     * affects the selection event that follows.
     */
    private boolean fSuppressFocusRequestUponFrameSelect;

    /**
     * True while the client was hidden with setLocationHidden; setLocation clears it and, because
     * it was true, does not skip re-applying the same location.
     */
    private boolean fHidden;
    /**
     * setSelected returns early while this is set, so a selection triggered during the component
     * swap does not re-enter prepareToShow.
     */
    private boolean fIsPreparingToShow; // while replacing the surrogate component

    // We want to remember where focus was when the client was deactivated,
    // so it can go back there when the client is reactivated.
    
    private Component fSavedFocusOwner;

    // Short title cached at flush time, used once the property provider is gone.

    private String fSaveShortTitle;

    // Tiling state saved by the tiling logic around undocking.

    private Object fTilingBeforeUndock;
    /**
     * Opaque tiling configurations; this class only stores and returns them for the tiling logic.
     */
    private Object fTilingAfterUndock;

  //-------------------------------------------------------------------------------------------
    /**
     *  Create a desktop client with a specified component and title.
     */
    DTClient(Desktop desktop, Component component, String title)
    {
        // fTitle is assigned before setComponent because setComponent ends with a short-title
        // update, and getShortTitle falls back to the title.
        super(desktop);

        fTitle = title;
        setComponent(component);
    }

    /**
     *  Create a desktop client with a specified component class name and title.
     */
    public DTClient(
        Desktop desktop,
        String  componentClassName,
        String  title)
    {
        // Delegates with a null client name, leaving fName unset.
        this(desktop, componentClassName, null, title);
    }

    /**
     *  Create a desktop client with a specified component class name and title.  This constructor
     *  allows you to explicitly specify the client name.
     */
    public DTClient(
        Desktop desktop,
        String  componentClassName,
        String  clientName,
        String  title)
    {
        // No component is created here; fComponent stays null until createSurrogateComponent,
        // prepareToShow or createPropertyProvider supplies one.
        super(desktop);

        fComponentClassName = componentClassName;
        fName = clientName;
        fTitle = title;
    }

  //-------------------------------------------------------------------------------------------
    /**
     *  Add a listener for {@link DTClientEvent} events.
     *
     *  @param clientListener   The listener to add.
     */
    public void addClientListener(DTClientListener clientListener)
    {
        // The vector is created without locking on first use. The contains check keeps a listener
        // from being added twice, so it is notified once per event.
        if (fListeners == null)
            fListeners = new Vector<DTClientListener>();

        synchronized(fListeners)
        {
            if (!fListeners.contains(clientListener))
            {
                fListeners.add(clientListener);
            }
        }
    }

    /**
     *  Remove a listener for {@link DTClientEvent} events.
     *
     *  @param clientListener   The listener to remove.
     */
    public void removeClientListener(DTClientListener clientListener)
    {
        // Removing when no listener was ever added is a no-op.
        if (fListeners != null) fListeners.remove(clientListener);
    }

    /**
     *  Add a listener for client selection events.
     *
     *  @param listener   The listener to add.
     */
    public synchronized void addPreSelectionListener(ActionListener listener)
    {
        // AWTEventMulticaster.add returns the other argument when one is null, so a single
        // listener is stored directly and multicasters are only built for two or more.
        fPreSelectionListener = AWTEventMulticaster.add(fPreSelectionListener, listener);
    }

    /**
     *  Remove a listener for client selection events.
     *
     *  @param listener   The listener to remove.
     */
    public synchronized void removePreSelectionListener(ActionListener listener)
    {
        fPreSelectionListener = AWTEventMulticaster.remove(fPreSelectionListener, listener);
    }

  //-------------------------------------------------------------------------------------------
    /**
     *  Set the component of the desktop client.
     */
    public final void setComponent(Component comp)
    {
        // Passing the current component again changes nothing, not even the short-title update at
        // the end.
        if (fComponent != comp)
        {
            // Saved layout data is restored into a recoverable component before its property
            // provider is hooked, then dropped so a later swap does not restore it a second time.
            if ((comp instanceof DTRecoverable) && (fInitialDataElement != null))
            {
                ((DTRecoverable)comp).restoreState(fInitialDataElement);
                fInitialDataElement = null;
            }

        // Reset state from any existing component

            if (fPropertyProvider != null)
            {
                // Detaching the old provider stops the previous component's property changes from
                // reaching this client before the new one is wired up.
                fPropertyProvider.removePropertyChangeListener(this);
                fPropertyProvider = null;
            }

        // Extract the component's property provider, if any

            if ((comp != null) && !(comp instanceof ConstructorErrorLabel))
            {
                // The error label is excluded, so fComponentClassName keeps the name of the class
                // that failed, which toXML, equals and hashCode still use.
                fComponentClassName = comp.getClass().getName();

                // A component that is its own DTClientPropertyProvider wins over the generic
                // JComponent bridge; other components get no provider at all.
                if (comp instanceof DTClientPropertyProvider)
                    setPropertyProvider(new DTPropertyBridge((DTClientPropertyProvider)comp));
                else if (comp instanceof JComponent)
                    setPropertyProvider(new DTPropertyBridge((JComponent)comp));

            // Figure out if this is a multi-instance component

                if (fPropertyProvider != null)
                {
                    // If the property is absent, fIsSingleton keeps its earlier value, either the
                    // default true or what the XML Singleton attribute said.
                    Boolean bool = (Boolean)fPropertyProvider.getProperty(DTClientProperty.MULTIPLE_INSTANCES);
                    if (bool != null)
                        fIsSingleton = !bool.booleanValue();

                    // The client listens for property changes only after the singleton state has
                    // been read, so doPropertyChange handles later changes only.
                    fPropertyProvider.addPropertyChangeListener(this);
                }
            }

            // Captured before fComponent is overwritten. It is true when a placeholder is being
            // replaced, which triggers the property re-send below.
            boolean hadComponent = fComponent != null;
            fComponent = comp;
            // An existing frame is told to swap in the new component; a frame created later picks
            // it up itself.
            if (fInternalFrame != null)
                ((DTClientFrame) fInternalFrame).updateClientComponent();

            // Multi-instance clients register as activators. A client with no location is kept out
            // of the visible window list until setLocation makes it visible.
            if (!isSingleton())
            {
                fDesktop.getWindowRegistry().addActivator(this);
                if (fLocation == null)
                {
                    fDesktop.getWindowRegistry().setVisible(this, false);
                }                
            }

            // Re-send non-default property values when replacing an earlier component
            if (hadComponent)
            {
                // Listeners saw only default values while the placeholder was installed. For
                // example, a replacement whose title differs from the default produces a
                // PropertyChangeEvent from the default to the current title, so doPropertyChange
                // renames the client as if the title had just changed.
                Object value;
                for (DTProperty property : DTClientProperty.getClientPropertyList())
                {
                    // Properties the component reports as lazy are skipped so they are not
                    // computed just to be re-announced.
                    if (comp instanceof DTClientBase &&
                        ((DTClientBase)comp).isLazyProperty(property))
                    {
                        continue;
                    }
                    
                    // No event if value is still the default
                    value = getProperty(property);
                    if((value != null) && (value != property.getDefaultValue()))
                    {
                        propertyChange(new PropertyChangeEvent(fComponent,
                                property.toString(),
                                property.getDefaultValue(),
                                value));
                    }
                }
            }

            // Renames the client in the window registry, since the new component may supply a
            // different short title.
            updateShortTitle();
        }
    }

    /**
     *  Return the component of the desktop client.
     */
    public Component getComponent()
    {
        return fComponent;
    }

    /**
     *  Return the name of the component's class, for components
     *  that are not loaded.
     */
    public String getComponentClassName()
    { 
        return fComponentClassName; 
    }

    /**
     *  Set the name of the component's class, for components that
     *  are not loaded.
     */
    public void setComponentClassName(String fComponentClassName)
    { 
        this.fComponentClassName = fComponentClassName; 
    }

    /**
     *  Return the name of the component, falling back to the short title.
     */
    String getComponentName()
    {
        // Names fall back from the component's own name to the short title, and then to
        // "UnnamedClient" only if both are null.
        String name = (fComponent != null) ? fComponent.getName() : null;

        // Revert to shortTitle or just default name
        if (name == null)
            name = getShortTitle();

        // Use UnnamedClient if there's no name
        if (name == null)
            name = "UnnamedClient";

        return name;
    }

    /**
     *  Create a component
     */
    Component createComponent()
    {
        // Instantiation is tried in order: a public constructor taking the saved SimpleElement
        // when saved data exists, then a public static no-argument getInstance, then the
        // no-argument constructor. If the class cannot be found, the result is null.
        Component result = null;
        Throwable cause;

        try
        {
        // If no component, try to instantiate from encapsulated data

            Class clientClass = ClassLoaderBridge.findClass(fComponentClassName);
            if (clientClass != null)
            {
                // The data-taking constructor consumes the saved data on success, so setComponent
                // will not restore it again.
                if (fInitialDataElement != null)
                {
                    try
                    {
                        Constructor constructor = clientClass.getConstructor(new Class[]{SimpleElement.class});
                        if (constructor != null)
                        {
                            result = (Component)constructor.newInstance(new Object[]{fInitialDataElement});
                            if (result != null)
                            {
                                fInitialDataElement = null;
                                return result;
                            }
                        }
                    }
                    catch(NoSuchMethodException e)
                    {
                        // Ignore; if the class has no matching constructor, moving on to try
                        // some other way to instantiate it isn't an error
                    }
                }

            // See if there's a getInstance() singleton factory method, or else plain constructor

                try
                {
                    // A getInstance that exists but is not static is reported on the error stream
                    // and then ignored, so creation falls through to the plain constructor.
                    Method getInstanceMethod =
                        clientClass.getMethod("getInstance",new Class[] {});
                    if (getInstanceMethod != null)
                    {
                        int modifiers = getInstanceMethod.getModifiers();
                        if (!Modifier.isPublic(modifiers))
                        {
                            fDesktop.getErrorReportingStream().println(fComponentClassName+
                                                    " has a getInstance method but it's not public");
                        }
                        else if (!Modifier.isStatic(modifiers))
                        {
                            fDesktop.getErrorReportingStream().println(fComponentClassName+
                                                " has a getInstance method but it's not static");
                        }
                        else
                            result = (Component)getInstanceMethod.invoke(null,new Object[] {});
                    }
                }
                catch(NoSuchMethodException e)
                {
                }

                // Reached when there is no usable getInstance or it returned null.
                if (result == null)
                    result = (Component)clientClass.newInstance();
            }
        }
        catch (Throwable ex)
        {
            // Any Throwable, including errors from static initializers, ends creation with null.
            // Reflection wrappers are unwrapped so the report names the component's own exception.
            cause = ex;

            // Unwrap invocation exception, if present

            if (cause instanceof InvocationTargetException)
                cause = ((InvocationTargetException)cause).getTargetException();

            // Don't report a client that declined to open

            if (!(cause instanceof DTUnableToOpenException))
            {
                // Log the exception

                reportCreateError(fComponentClassName, cause);
            }
            return null;
        }

        return result;
    }

    /**
     *  Create the empty placeholder
     */
    void createSurrogateComponent()
    {
        // The placeholder is assigned directly rather than through setComponent, so it gets no
        // property provider and does not register the client with the window registry.
        if (fComponent == null)
        {
            fComponent = new SurrogateComponent();
        }
    }

    /**
     *  Predicate
     */
    boolean hasSurrogateComponent()
    {
        return fComponent instanceof SurrogateComponent;
    }

    /**
     *  Implementation
     */
    Object createPropertyProvider()
    {
        // Creates the real component on demand when properties are first needed. If the desktop
        // cannot build it, null is returned and the placeholder stays.
        if ((fComponent == null) || hasSurrogateComponent())
        {
            Component component = fDesktop.createClientComponentWrapper(this);
            if (component == null)
                return null;
            setComponent(component);

            // Must register immediately before we go off and do any more property stuff
            fDesktop.registerClientComponent(this);
        }

        return fPropertyProvider;
    }

    /**
     *  Implementation
     */
    protected void flush()
    {                                       
        // Stash the short title before removing property provider and dropping
        // component reference. This lets it outlive the backing component.
        
        fSaveShortTitle = getShortTitle();

        // Dropping the action makes isFullScreen report false for a flushed client.
        fFullScreenAction = null;

        super.flush();

        // For a non-session guest, the component's saved state is serialized to an XML string and
        // re-parsed into a SimpleElement. This keeps it after fComponent is dropped, so toXML or a
        // later component can use it. On any failure the stack trace is printed and the previous
        // data is kept.
        if (isGuest() && !isSessionGuest() && (fComponent instanceof DTRecoverable))
        {
            try
            {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element element = document.createElement("ClientData");
                ((DTRecoverable)fComponent).saveState(document, element);
                java.io.StringWriter xml = new java.io.StringWriter();
                javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                    new javax.xml.transform.dom.DOMSource(element), new javax.xml.transform.stream.StreamResult(xml));
                fInitialDataElement = new com.mathworks.mwswing.SimpleDOMParser().parse(new java.io.StringReader(xml.toString()));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Mirrors the activator registration in setComponent for multi-instance clients.
        if (!isSingleton())
        {
            fDesktop.getWindowRegistry().removeActivator(this);
        }

        // Listeners are cleared only after the guest state is saved and the activator removed; no
        // further client events reach the old listeners.
        if(fListeners != null)
            fListeners.clear();

        fComponent = null;
        fGroup = null;
        fSavedFocusOwner = null;
    }

    /**
     *  Implementation - push singleton serial on to (possibly arriving later) action
     */
    void setSingletonIndex(int index)
    {
        // The action may not exist yet, so getSelectAction builds it. The cast relies on
        // createSelectAction returning a ClientSelectAction.
        if (fSelectAction == null)
            getSelectAction();

        ((ClientSelectAction)fSelectAction).updateIndex(index);
    }

    /**
     *  Return the frame encapsulating the client.
     */
    public DTInternalFrame getInternalFrame()
    {
        return getClientFrame();
    }

    /**
     *  Return the frame encapsulating the client.
     */
    DTClientFrame getClientFrame()
    {
        // The frame is built on first request. This client listens to its item events
        // (itemStateChanged) and its tool bar container (toolBarStateChanged).
        if (fInternalFrame == null)
        {
            setInternalFrame(new DTClientFrame(this));
            fInternalFrame.addItemListener(this);
            fInternalFrame.getToolBarContainer().addListener(this);
        }

        return (DTClientFrame)fInternalFrame;
    }

    /**
     *  Select or deselect the client frame.
     */
    void setSelected(boolean state, boolean focusOwner, boolean force)
    {
        // Selection is refused for a disabled client and while a placeholder swap is in progress.
        // Otherwise the real component is created first, and an anchored client is left unselected
        // after that swap.
        if (state)
        {
            if (!isEnabled())
                return;

            if (fIsPreparingToShow)
                return;
        
            prepareToShow();

            // An anchored client is not selected here

            if (fLocation != null && fLocation.isAnchored())
                return;
        }

        // Pre-selection listeners hear about a selection only when the frame is not yet on screen,
        // that is, when the client is about to appear.
        if (state && (fPreSelectionListener != null) && (fInternalFrame == null || !fInternalFrame.isShowing()))
        {
            fPreSelectionListener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_FIRST, "preselection"));
        }

        // Suppress the deferred focus request from itemStateChanged when the frame
        // is already showing and focus is not to be taken, or is taken here directly.

        fSuppressFocusRequestUponFrameSelect =
            ((!focusOwner) || force) && state &&
            (fInternalFrame != null) && fInternalFrame.isShowing();

        // A frame that is already selected is not selected again; only a deferred focus request is
        // queued.
        if (state && focusOwner && getInternalFrame().isSelected())
        {
            requestFocusLater();
        }
        else
        {
            // Focus is saved before the frame is deselected because saveFocus records nothing once
            // isSelected is false.
            if (!state)
                saveFocus();        // saves fSavedFocusOwner if selected
            else
                if (focusOwner && force)
                    requestFocus();

            getInternalFrame().setSelected(state);
        }
    }

    /**
     *  Client predicate
     */
    public boolean isSelected()
    {
        // False while no frame has been created.
        return (fInternalFrame != null) && fInternalFrame.isSelected();
    }

    /**
     *  Replace a surrogate component with the real one before showing.
     */
    public void prepareToShow()
    {
        // If the client's component is a surrogate, replace it, run & inspect the factory

        if ((fComponent instanceof SurrogateComponent) && !fDesktop.isClosing())
        {
            // The flag is cleared in the finally block below, so a failing wrapper cannot leave
            // setSelected permanently blocked.
            fIsPreparingToShow = true;

        // Visually signal that the operation is in progress (swap may be costly)

            DTFrame frame = fDesktop.getMainFrame();
            if (frame != null)
                GlobalCursor.setWait(frame);

            try
            {
                // Try to restore window from surrogate

                Component realComponent = fDesktop.createClientComponentWrapper(this);

                // If the desktop cannot create the component, a centered label with the formatted
                // creation-failed message takes its place, so the client still shows something.
                if (realComponent == null)
                {
                    Object[] args = {getShortTitle()};
                    String msg = MessageFormat.format(getDesktop().getString("error.CreationFailed"), args);
                    realComponent = new ConstructorErrorLabel(msg);
                }

                // Use setComponent() to update transitively
                setComponent(realComponent);

                // Must register client so future property change events can be routed
                fDesktop.registerClientComponent(this);
            }
            finally
            {
                if (frame != null)
                    GlobalCursor.clear(frame);

                fIsPreparingToShow = false;
            }
       }
    }

  //-------------------------------------------------------------------------------------------
    /**
     *  Placeholder shown when the client component could not be created.
     */
    private class ConstructorErrorLabel extends MJLabel {
        /**
         * Marker type that setComponent recognizes so that a failed creation keeps the original
         * class name and gets no property provider.
         */
        ConstructorErrorLabel(String s){
            super(s, javax.swing.SwingConstants.CENTER);
        }
    }

  //-------------------------------------------------------------------------------------------
    /**
     *  Give the desktop client the input focus.
     */
    void requestFocus()
    {
        requestFocus(false);
    }

    /**
     * When ignoreFocusOwner is true the current focus owner is treated as absent, so focus is
     * moved even if something inside the frame already has it.
     */
    void requestFocus(boolean ignoreFocusOwner)
    {
        if (fComponent != null)
        {
            final Component permanentFocusOwner = ignoreFocusOwner
                ? null
                : KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

            // Take focus unless a component inside this client's frame already has it
            if (permanentFocusOwner == null
                || permanentFocusOwner instanceof JScrollBar
                || permanentFocusOwner == fInternalFrame
                || !SwingUtilities.isDescendingFrom(permanentFocusOwner, fInternalFrame))
            {
                // Bring this process' window to the foreground so that we get a
                // FocusGained event from the AWT.
                final boolean isMacintosh = PlatformInfo.isMacintosh();
                // On the Mac the application is brought forward so the AWT delivers a focus-gained
                // event.
                if (isMacintosh) {
                    NativeJava.macActivateIgnoringOtherApps();
                }

                // The component remembered by saveFocus gets focus back only if it is still
                // showing, still inside this frame, and not a browser component; otherwise the
                // client's own component is used.
                if (fSavedFocusOwner != null && fSavedFocusOwner.isShowing() &&
                    SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame) &&
                    canRequestFocusDirectly(fSavedFocusOwner))
                {
                    fSavedFocusOwner.requestFocus();
                }
                else
                {
                    fComponent.requestFocus();
                }
                // The remembered owner is used at most once.
                fSavedFocusOwner = null;
            }
        }
    }

    /**
     * Focus is not requested directly on a CEF browser component.
     */
    private boolean canRequestFocusDirectly(Component permanentFocusOwner)
    {
        // The test is a substring match on the class name, so any class whose name contains that
        // text is excluded.
        return !permanentFocusOwner.getClass().getName().contains("org.cef.browser.CefBrowser");
    }

    /**
     *  Give the desktop client the input focus within its window.  This method does nothing if
     *  {@code fComponent} is {@code null}.
     */
    boolean requestFocusInWindow()
    {
        return requestFocusInWindow(false);
    }

    /**
     * Uses the same focus test as requestFocus but calls requestFocusInWindow, skips the Mac
     * activation and the browser check, and returns false when focus was not requested.
     */
    boolean requestFocusInWindow(boolean ignoreFocusOwner)
    {
        boolean result = false;
        if (fComponent != null)
        {
            final Component permanentFocusOwner = ignoreFocusOwner
                ? null
                : KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

            if (permanentFocusOwner == null
                || permanentFocusOwner instanceof JScrollBar
                || permanentFocusOwner == fInternalFrame
                || !SwingUtilities.isDescendingFrom(permanentFocusOwner, fInternalFrame)) {
                if (fSavedFocusOwner != null && fSavedFocusOwner.isShowing() &&
                    SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame))
                    result = fSavedFocusOwner.requestFocusInWindow();
                else
                    result = fComponent.requestFocusInWindow();
                fSavedFocusOwner = null;
            }
        }
        return result;
    }

    /**
     *  Remember where input focus was while the client is displayed.
     */
    void saveFocus()
    {
        // Only a selected client records focus. The frame itself or a component outside this
        // frame's tree is discarded, so requestFocus falls back to the client component.
        if (isSelected())
        {
            fSavedFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (fSavedFocusOwner != null)
            {
                // If the client frame itself has focus, it's of no use. Fall back to default
                
                if (fSavedFocusOwner instanceof DTClientFrame)
                {
                    fSavedFocusOwner = null;
                }
                else
                {
                    // If focus owner no longer in this tree, ignore.
                    
                    if (!SwingUtilities.isDescendingFrom(fSavedFocusOwner, fInternalFrame))
                        fSavedFocusOwner = null;
                }
            }
        }
    }

    void requestFocusLater()
    {
        // Uses the default-priority request; itemStateChanged queues one with priority 3.
        SwingUtilities.invokeLater(new DeferredFocusRequest());
    }
    
  //-------------------------------------------------------------------------------------------
    /**
     *  Set the desktop client's group.
     */
    void setGroup(DTGroup group)
    {
        fGroup = group;
    }

    /**
     *  Return the group to which this client belongs (or null if not).
     */
    public DTGroup getGroup()
    {
        return fGroup;
    }

    /**
     *  Predicate for jointly-hosted singleton
     */
    boolean offerToggle()
    {
        return fOfferToggle;
    }

  //-------------------------------------------------------------------------------------------
    /**
     * Implementation
     */
    String getConstrainedTitle()
    {
        // Only multi-instance titles are shortened with DTUtilities.constrainTitle; singletons
        // keep the full short title.
        return isSingleton() ? getShortTitle() : DTUtilities.constrainTitle(getShortTitle());
    }
    
    /**
     *  Set the location of this client.
     */
    synchronized void setLocation(DTLocation location)
    {
        // Re-applying the current location is skipped unless the client is hidden, because
        // setLocationHidden stores the location without the listener or events that this method
        // adds.
        if (location == fLocation && !fHidden)
            return;

        if (!isSingleton())
        {
            // Keeps a multi-instance client's entry in the window list visible only while it has a
            // location and is not hidden.
            fDesktop.getWindowRegistry().setVisible(this, !fHidden && (location != null));
        }
        fHidden = false;

        // The previous location is captured before super.setLocation, which may replace
        // fLastLocation, and decides below whether the docking state changed.
        DTLocation lastLocation = fLastLocation;

        if (fLocation != null)
            fLocation.removeChangeListener(fLocationListener);

        super.setLocation(location);

        if (location != null)
        {
            location.addChangeListener(fLocationListener);
            fShowPending = false;

            DTClientEvent event;
            // The opened event fires once per open; close resets fIsOpen so the next non-null
            // location announces an opening again.
            if (!fIsOpen)
            {
                fIsOpen = true;
                fireClientEvent(new DTClientEvent(fComponent, 10)); // opened
            }

            // Example: a client that had no previous location and arrives docked gets a docked
            // event. Moving from one floating location to another fires neither docked nor
            // undocked, unless updateFrom marked a pending change.
            if (location.isDocked() &&
                ((lastLocation == null || !lastLocation.isDocked()) || fDockStateChangePending))
            {
                fireClientEvent(new DTClientEvent(fComponent, 5)); // docked
            }
            else if (!location.isDocked() &&
                ((lastLocation != null && lastLocation.isDocked()) ||fDockStateChangePending))
            {
                fireClientEvent(new DTClientEvent(fComponent, 7)); // undocked
            }
            fDockStateChangePending = false;

            // Every non-null location change ends with a relocated event carrying the new
            // location.
            event = new DTClientEvent(fComponent, 8); // relocated
            event.setData(location);
            fireClientEvent(event);
        }
    }

    private class LocationListener implements DTLocation.Listener
    {
        /**
         * Fired when a client has been relocated or resized.
         */
        public void locationChanged(DTLocation location, DTLocation.ChangeType type)
        {
            // Changes are ignored while there is no real component or while the client is closing,
            // so close does not produce stray relocation events.
            if (fComponent != null
            && !(fComponent instanceof SurrogateComponent)
            && !isClosing())
            {
                DTClientEvent event = null;

                // Only MOVE and RESIZE produce events; other change types are dropped.
                if (type == DTLocation.ChangeType.MOVE)
                {
                    event = new DTClientEvent(fComponent, 8); // relocated
                }
                else if (type == DTLocation.ChangeType.RESIZE)
                {
                    event = new DTClientEvent(fComponent, 9); // resized
                }

                if (event != null)
                {
                    event.setData(location);
                    fireClientEvent(event);
                }
            }
        }
    }
    
    /**
     *  Mark a client hidden.
     */
    void setHidden(boolean hidden)
    {
        fHidden = hidden;
    }

    /**
     *  Mark a client hidden and supply a new location.
     */
    synchronized void setLocationHidden(DTLocation loc)
    {
        // The location is stored without moving the location listener or firing events; a later
        // setLocation with the same location then does the full work because fHidden is true.
        fHidden = true;
        fLocation = loc;
    }

    synchronized DTFloatingLocation getLastFloatingInLocation()
    {
        return fLastFloatingInLocation;
    }

    /**
     *  Set the last docked location, also recording floating-in and nested locations.
     */
    public synchronized void setLastDockedLocation(DTLocation location)
    {
        // Floating and nested docking targets are also remembered in their own fields so toXML can
        // save them under the "floatingIn" and "nested" contexts.
        super.setLastDockedLocation(location);

        if (location instanceof DTFloatingLocation) {
            fLastFloatingInLocation = (DTFloatingLocation)location;
        } else if (location instanceof DTNestedLocation) {
            fLastNestedLocation = (DTNestedLocation)location;
        }
    }

    /**
     *  Return true if a client is currently hidden.
     */
    boolean isHidden()
    {
        return fHidden;
    }

    private boolean isReallyShowing()
    {
        // A docked client counts as showing; an undocked one only if its frame exists and is
        // visible.
        return (fLocation != null) &&
            ((fLocation.isDocked() || ((fLocation.getFrame() != null) && fLocation.getFrame().isVisible())));
    }

    boolean showPending()
    {
        return fShowPending;
    }

    void setShowPending()
    {
        fShowPending = true;
    }

    void saveStatusBarVisible(boolean visible)
    {
        fSaveStatusBarVisible = visible;
    }

    boolean wasStatusBarVisible()
    {
       return fSaveStatusBarVisible;
    }                                                                                                     

    // Full-screen related state
    
    void prepareForFullScreen()
    {
        // The undocked location is cloned so changes made while in full screen do not alter the
        // copy that clearPreFullScreenState restores.
        fPreFullScreenUndockedLocation = (fLastUndockedLocation == null) ? null : 
            (DTFloatingLocation) DTLocation.clone(fLastUndockedLocation);
            
        fWasDockedPriorToFullScreen = fLocation != null && fLocation.isDocked();
        // Treated as docked when there is no group or the group has no location, not only when the
        // group's location is docked.
        fWasGroupDockedPriorToFullScreen =
            (fGroup == null || fGroup.getLocation() == null || fGroup.getLocation().isDocked());
    }
    
    void clearPreFullScreenState()
    {
        // Restores the pre-full-screen undocked location, which may be null, and resets the
        // docking snapshot.
        fLastUndockedLocation = fPreFullScreenUndockedLocation;
        fWasDockedPriorToFullScreen = false;
        fWasGroupDockedPriorToFullScreen = false;
    }
    
    void recordFullScreen(boolean state)
    {
        // If the action was never created there is nothing to tick, and isFullScreen keeps
        // reporting false.
        if (fFullScreenAction != null)
            fFullScreenAction.setSelected(state);
        
        // fireClientEvent delivers type 9 as clientResized, and only to DTClientAdapter listeners.
        fireClientEvent(new DTClientEvent(fComponent, 9)); // resized
    }
    
    boolean isFullScreen()
    {
        // False whenever the action has not been created or was dropped by flush.
        return fFullScreenAction != null && fFullScreenAction.isSelected();
    }

    boolean wasDockedPriorToFullScreen() { return fWasDockedPriorToFullScreen; }
    
    boolean wasGroupDockedPriorToFullScreen() { return fWasGroupDockedPriorToFullScreen; }
    
    void setTilingBeforeUndock(Object tilingConfig) { fTilingBeforeUndock = tilingConfig; }
    
    Object getTilingBeforeUndock() { return fTilingBeforeUndock; }
    
    void setTilingAfterUndock(Object tilingConfig) { fTilingAfterUndock = tilingConfig; }
    
    Object getTilingAfterUndock() { return fTilingAfterUndock; }
    
    /**
     *  Ask the client listeners whether the client may close.  After each listener,
     *  the VETO_CLOSE and DEFER_CLOSE properties of the property provider decide
     *  whether the close is vetoed (0) or deferred (2).
     */
    public int canClose(DTCloseReplyListener closeListener)
    {
        // Starts from the inherited answer; listeners can still turn it into a veto (0) or a
        // deferral (2) below.
        int result = super.canClose(closeListener);

        fWasShowingWhenCloseInitiated = isReallyShowing();

        DTClientEvent clientEvent = new DTClientEvent(fComponent, 11); // closing

        if (fListeners != null)
        {
            // Without a property provider the closing event is broadcast, but nothing can veto or
            // defer, so the inherited result stands.
            if (fPropertyProvider == null)
            {
                fireClientEvent(clientEvent);
            }
            else
            {
                // The reply listener travels with the event so a listener that defers can answer
                // later.
                clientEvent.setData(closeListener);
                DTClientListener[] listeners;
                synchronized(fListeners)
                {
                    DTClientListener[] tempListeners = new DTClientListener[fListeners.size()];
                    listeners = fListeners.toArray(tempListeners);
                }
                // Polling stops at the first veto. Example: with three listeners, if the component
                // sets VETO_CLOSE after the second, the third is never called and 0 is returned. A
                // deferral does not stop the loop, and a later veto still wins.
                for(int loop=0; (loop < listeners.length) && (result != 0); loop++)
                {
                    listeners[loop].clientClosing(clientEvent);

                    if (fPropertyProvider != null)
                    {
                        Object vetoed = fPropertyProvider.getProperty(DTClientProperty.VETO_CLOSE);
                        // Any non-null value other than Boolean.FALSE counts as a veto, and any
                        // non-null DEFER_CLOSE value as a deferral.
                        if (vetoed != null && !vetoed.equals(Boolean.FALSE))
                            result = 0;
                        else if (fPropertyProvider.getProperty(DTClientProperty.DEFER_CLOSE) != null)
                            result = 2;
                    }
                }
            }
        }

        // The reply listener is kept only for a deferred close; while it is set, attemptClose
        // refuses to start another close.
        if (result != 2)
            fCloseReplyListener = null;

        return result;
    }

    /**
     *  Close a single client.
     */
    public void close()
    {
        // Clearing fIsOpen first means the next non-null location fires the opened event again,
        // even if this close returns early.
        fIsOpen = false;

        // A multi-instance client that was showing when the close started but is no longer showing
        // is left alone, except while the whole desktop is closing.
        if (!isSingleton() && !isReallyShowing() && fWasShowingWhenCloseInitiated && !fDesktop.isClosing())
        {
            return;
        }

        if (hasBeenFlushed())
            return;

        DTClientEvent clientEvent = new DTClientEvent(fComponent, 12); // closed
        clientEvent.setData(this);
        
        // Set for the duration of the close so the location listener ignores moves and resizes
        // caused by hiding or removal.
        fIsClosing = true;
        if (isSingleton())
        {
            // A singleton is only hidden through the desktop and then announces closed. It remains
            // a known client that can be shown again.
            fDesktop.setClientShowing(this, false, null, false);
            fireClientEvent(clientEvent);
        }
        else
        {
            // Listeners are copied before removeClient. flush clears fListeners, so the copy keeps
            // everyone notified of clientClosed if removal flushes this client.
            DTClientListener[] listeners;
            if (fListeners == null)
            {
                listeners = new DTClientListener[0];
            }
            else
            {
                synchronized(fListeners)
                {
                    DTClientListener[] tempListeners = new DTClientListener[fListeners.size()];
                    listeners = fListeners.toArray(tempListeners);
                }
            }

            fDesktop.getWindowRegistry().removeActivator(this);
            fDesktop.removeClient(this);

            for(DTClientListener listener : listeners)
                listener.clientClosed(clientEvent);
        }
        fIsClosing = false;
    }

    /**
     *  Close the client if the close is not vetoed.
     */
    void attemptClose()
    {
        // Refuses to start while the client is flushed, already closing, or waiting for a deferred
        // close reply.
        if (hasBeenFlushed() ||
            fIsClosing ||
            (fCloseReplyListener != null))
        {
            // Avoid re-entrant close
            return;
        }

        fIsClosing = true;
        // Records whether the client was selected, in the inherited field, before any listener
        // runs and changes selection.
        fWasSelectedWhenCloseInitiated = isSelected();
        if (canClose())
            close();
        // Reset even when the close was vetoed, so a later attempt can proceed.
        fIsClosing = false;
    }
                                                        
  //-------------------------------------------------------------------------------------------
    public String toString()
    {
        return getShortTitle();
    }

    /**
     *  Return the client's alternate title.
     */
    public String getShortTitle()
    { 
        // Get latest short title from provider, or the cached one after flush
        
        String title = null;
        
        // A live provider gives the current SHORT_TITLE. After flush the value cached by flush is
        // used instead.
        if (fPropertyProvider != null) 
            title = (String)fPropertyProvider.getProperty(DTClientProperty.SHORT_TITLE);
        else
            title = fSaveShortTitle;

        if (title == null) 
            title = getTitle();

        // Example: if the group's count comes back 0, the desktop-wide count is used; a count of 3
        // appends " 3" to the localized untitled string, while a count of 1 leaves it unnumbered.
        if ((title == null) || (title.length() == 0))
        {
            if (fUntitle == null)
            {
                fUntitle = MJUtilities.intlString("window.Untitled");

                // Number untitled clients within the group, if any
                String groupName = getGroupName();
                // The count is taken from the group only when the client names one that the
                // desktop knows; otherwise, or when the group returns 0, the desktop-wide count
                // applies.
                int clientCount = 0;
                if (groupName != null)
                {
                    DTGroup group = fDesktop.getGroup(groupName);
                    if (group != null)
                        clientCount = group.updateUntitledClientCount();
                }

                // Otherwise number untitled clients on the desktop as a whole.
                if (clientCount == 0)
                    clientCount = fDesktop.updateUntitledClientCount();

                if (clientCount > 1)
                    fUntitle += (" " + clientCount);
            }

            title = fUntitle;
        }

        return title;
    }

    String getSomeTitle()
    {
        // Prefers a non-empty full title and falls back to the short title, which also supplies
        // the untitled name.
        return (fTitle != null && fTitle.length() > 0)
            ? fTitle
            : getShortTitle();
    }

    /**
     *  Return the small icon, reducing the regular icon if none is set.
     */
    Icon getSmallIcon()
    {
        // An explicit small icon wins. Otherwise the regular icon is reduced, and null is returned
        // when there is neither.
        Icon result = super.getSmallIcon();

        if (result == null)
        {
            result = getIcon();
            if (result != null) {
                result = reduceIcon(result);
            }
        }

        return result;
    }

    /**
     *  Return a small version of the icon, calculating and caching it
     *  if the icon is a larger image icon.
     */
    private Icon reduceIcon(Icon icon)
    {
        final Icon result;
        
        // Shrink icon if it's an image icon bigger than SMALL_ICON_SIZE
        if ((icon instanceof ImageIcon) &&
            ((icon.getIconWidth() > SMALL_ICON_SIZE) ||
             (icon.getIconHeight() > SMALL_ICON_SIZE)))
        {
            // Check for cached version of this icon
            Icon smallerImageIcon = sReducedIcons.get(icon);
            if (smallerImageIcon == null)
            {
                // Generate smaller version and cache it
                ImageIcon imageIcon = (ImageIcon)icon;
                Image smallImage = imageIcon.getImage().getScaledInstance(
                    SMALL_ICON_SIZE, SMALL_ICON_SIZE, Image.SCALE_SMOOTH);
                smallerImageIcon = new ImageIcon(smallImage);
                sReducedIcons.put(icon, smallerImageIcon);
            }
            
            result = smallerImageIcon;
        }
        else
        {
            result = icon;
        }
        
        return result;
    }
    
    /**
     * Shared by all clients and accessed without locking.
     */
    private static Map<Icon, Icon> sReducedIcons = new HashMap<Icon, Icon>();
    
    /**
     * The 16-pixel size is passed through ResolutionUtils.scaleSize once, when the class loads.
     */
    private static final int SMALL_ICON_SIZE = ResolutionUtils.scaleSize(16);

    /**
     * Singletons label tool bars with their short title; multi-instance clients use the group
     * title, or an empty string without a group.
     */
    String getDefaultToolBarLabel()
    {
        String label;
        if (fIsSingleton)
        {
            label = getShortTitle();
        }
        else
        {
            if (fGroup != null)
                label = fGroup.getTitle();
            else
                label = "";
        }
        return label;
    }

    /**
     *  Return singleton state of this client.
     */
    public boolean isSingleton()
    {
        return fIsSingleton;
    }

    /**
     * Look up the name of the group that the specified client is part of.
     * Potential speed issue - this hits the property provider every time.
     * @return the name of the group, or null if no group
     */
    public String getGroupName()
    {
        // Lazy lookup - value can change
        if ((fGroupName == null) && (fPropertyProvider != null))
        {
            // A plain string is taken as the name. A group provider is asked for NAME and then
            // TITLE. Once a non-null name is found it is kept, so later calls skip the provider;
            // while it stays null, each call asks again.
            Object groupKey = fPropertyProvider.getProperty(DTClientProperty.GROUP);
            if (groupKey instanceof String)
            {
                fGroupName = (String)groupKey;
            }
            else if (groupKey instanceof DTGroupPropertyProvider)
            {
                fGroupName = (String)((DTGroupPropertyProvider)groupKey).getGroupProperty(DTProperty.NAME);
                if (fGroupName == null)
                {
                    fGroupName = (String)((DTGroupPropertyProvider)groupKey).getGroupProperty(DTGroupProperty.TITLE);
                }
            }
        }
        return fGroupName;
    }

    /**
     *  Return the group property provider supplied by the client's GROUP property, or {@code null}.
     */
    DTGroupPropertyProvider getGroupPropertyProvider()
    {
        // Unlike getGroupName this is never cached, and null is returned when the GROUP property
        // is a plain string.
        DTGroupPropertyProvider provider = null;
        
        if (fPropertyProvider != null)
        {
            Object groupValue = fPropertyProvider.getProperty(DTClientProperty.GROUP);
            if (groupValue instanceof DTGroupPropertyProvider)
                provider = (DTGroupPropertyProvider)groupValue;
        }
        
        return provider;
    }

    boolean isAutoReopenEnabled()
    {
        // A flushed client without a provider is not auto-reopened; otherwise reopening is allowed
        // unless DONT_REOPEN is set.
        return (!hasBeenFlushed() || fPropertyProvider != null) && !getBooleanProperty(DTClientProperty.DONT_REOPEN);
    }
    
    /**
     *  Determine whether the client can be reopened.
     */
    boolean canReopen()
    {
        // A recoverable component can always be reopened from its saved state, even when
        // auto-reopen is off.
        return isAutoReopenEnabled() || (fComponent instanceof DTRecoverable);
    }

    /**
     *  Determine whether the client would like desktop to silently close it if it
     *  were ever to be hidden as the result of a layout operation.
     */
    boolean permitCloseUponLayout()
    {
        return getBooleanProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT);
    }

    /**
     *  Determine whether the client wants user to be able to move/resize in a tiling.
     */
    boolean permitUserMoveClient()
    {
        // A locked layout overrides the client's own PERMIT_USER_MOVE_CLIENT preference.
        return !fDesktop.isLayoutLocked() && getBooleanProperty(DTProperty.PERMIT_USER_MOVE_CLIENT);
    }
    
    /**
     *  Determine whether the undocked client stays on top.
     */
    boolean onTopWhenUndocked()
    {
        // Checks run in order: an explicit ON_TOP_EVEN_IF_MAC or tear-off status gives true on
        // every platform; otherwise the Mac gives false; an explicit ON_TOP_WHEN_UNDOCKED defers
        // to the inherited rule; finally only singletons stay on top, and only if the desktop asks
        // for it.
        if (getBooleanProperty(DTProperty.ON_TOP_EVEN_IF_MAC) || isDockableTearOff()) {
            return true;
        } else if (PlatformInfo.isMacintosh()) {
            return false;
        } else if ((getPropertyProvider() != null) && (getPropertyProvider().getProperty(DTProperty.ON_TOP_WHEN_UNDOCKED) != null)) {
            return super.onTopWhenUndocked();
        }
        return isSingleton() && fDesktop.undockSingletonsOnTop();
    }

    /**
     *  Determine whether this client is a dockable tear-off.
     */
    boolean isDockableTearOff()
    {
        // True if either the XML TearOff attribute or the DOCKABLE_TEAR_OFF property marks the
        // client.
        return fIsTearOff || getBooleanProperty(DTClientProperty.DOCKABLE_TEAR_OFF);
    }

    /**
     *  Client request for anchored bounds
     */
    Rectangle getAnchoredBounds()
    {
        // Casts whatever value the property holds; callers get null only when getProperty returns
        // null.
        return (Rectangle)getProperty(DTClientProperty.TEAR_OFF_ANCHORED_BOUNDS);
    }

    /**
     *  Client returns point at which anchored frame should be aligned.
     */
    Point getAnchorLocation()
    {
        return (Point)getProperty(DTClientProperty.TEAR_OFF_ANCHOR_LOCATION);
    }

    /**
     *  Desktop cooperation
     */
    boolean isPseudoModal()
    {
        return getBooleanProperty(DTClientProperty.PSEUDO_MODAL);
    }

    /**
     *  Determine whether the user may make this client full screen.
     */
    boolean permitUserFullScreen()
    {
        return getBooleanProperty(DTClientProperty.PERMIT_USER_FULL_SCREEN);
    }

    /**
     * Null when there is no property provider or it supplies no trimmer.
     */
    StringTrimmer getTitleTrimmer()
    {
        StringTrimmer st = null;

        if (fPropertyProvider != null)
            st = (StringTrimmer)fPropertyProvider.getProperty(DTClientProperty.TITLE_TRIMMER);

        return st;
    }

    boolean treatAsHeavyweight()
    {
        // Both must hold: the desktop must accommodate heavyweight clients and this client must
        // report possible heavy content.
        return fDesktop.accommodateHeavyweightClients() && mayHaveHeavyContent();
    }

    boolean wantsTopSeparator()
    {
        return getBooleanProperty(DTClientProperty.WANT_TOP_SEPARATOR);
    }
    
    /**
     *  Determine whether the client wishes to retain its aspect ratio.
     */
    boolean maintainAspectRatio()
    {
        return getBooleanProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO);
    }

    boolean wantsControlKeys()
    {
        return getBooleanProperty(DTClientProperty.WANT_ALL_CONTROL_KEYS);
    }

    boolean honorPreferredSizeWhenDocked()
    {
        return getBooleanProperty(DTClientProperty.HONOR_PREFERRED_SIZE_WHEN_DOCKED);
    }
    
    boolean appendsAsteriskWhenDirty()
    {
        return getBooleanProperty(DTClientProperty.APPENDS_ASTERISK_WHEN_DIRTY);
    }

    /**
     *  Obtain the handler notified of title changes.
     */
    DTTitleChangeHandler getTitleChangeHandler()
    {
        return (DTTitleChangeHandler)getProperty(DTClientProperty.TITLE_CHANGE_HANDLER);
    }

    /**
     *  Obtain information button icon and tip.
     */
    Icon getInfoIcon()
    {
        return (Icon)getProperty(DTClientProperty.INFO_ICON);
    }

    String getInfoToolTip()
    {
        return (String)getProperty(DTClientProperty.INFO_TOOL_TIP);
    }
    
    /**
     * Extends the inherited actions with every top-level item in each menu of the client's menu
     * bar whose action carries a merge tag, storing the tag text as "toolName". Items inside
     * nested submenus are not visited.
     */
    List<Action> getContextActions()
    {
        List<Action> actions = super.getContextActions();

        JMenuBar menuBar = getMenuBar();
        if (menuBar != null)
        {
            for (int loop=0; loop<menuBar.getMenuCount(); loop++)
            {
                JMenu menu = menuBar.getMenu(loop);
                for (Component item : menu.getMenuComponents())
                {
                    if (item instanceof JMenuItem)
                    {
                        Action action = ((JMenuItem)item).getAction();
                        if (action != null)
                        {
                            DTMenuMergeTag tag = DTMenuMergeTag.getTag(action);
                            if (tag != null)
                            {
                                action.putValue("toolName", tag.toString());
                                actions.add(action);
                            }
                        }
                    }
                }
            }

            // The close action is tagged CLOSE and appended last, but only when the client has a
            // menu bar.
            DTMenuMergeTag.CLOSE.setTag(getCloseAction());
            actions.add(getCloseAction());
        }
        
        return actions;
    }

    /**
     * Built on first request and reused.
     */
    MJAbstractAction getAnchorAction()
    {
        if (fAnchorAction == null)
            fAnchorAction = new AnchorAction();

        return fAnchorAction;
    }
    
    MJAbstractAction getDetachAction()
    {
        if (fDetachAction == null)
            fDetachAction = new DetachAction();

        return fDetachAction;
    }
    
    MJAbstractAction getFullScreenAction()
    {
        if (fFullScreenAction == null)
        {
            fFullScreenAction = new FullScreenAction();
        }

        return fFullScreenAction;
    }
    
    /**
     * Each factory override supplies the client-specific subclass of the inherited action, which
     * the superclass creates on demand.
     */
    protected DTOccupant.OccupantAction createOpenAction()
    {
        return new ClientOpenAction();
    }

    protected DTOccupant.OccupantAction createCloseAction()
    {
        return new ClientCloseAction();
    }

    protected DTOccupant.OccupantAction createDockAction()
    {
        return new ClientDockAction();
    }

    protected DTOccupant.OccupantAction createUndockAction()
    {
        return new ClientUndockAction();
    }

    protected DTOccupant.OccupantAction createMinimizeAction()
    {
        return new ClientMinimizeAction();
    }

    protected DTOccupant.OccupantAction createMaximizeAction()
    {
        return new ClientMaximizeAction();
    }

    protected DTOccupant.OccupantAction createSelectAction()
    {
        return new ClientSelectAction();
    }

    protected DTOccupant.OccupantAction createToggleAction()
    {
        return new ClientToggleAction();
    }

    Action[] createTearOffShowActions()
    {
        // Builds three mutually exclusive choices, Docked, Popup and Closed, for a tear-off's show
        // menu.
        Action[] actions = new MJAbstractAction[]
        {
            // Docked
            new MJAbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A hidden client is shown first, then docked.
                    boolean isClientShowing = fDesktop.isClientShowing(DTClient.this);
                    
                    if (!isClientShowing)
                        fDesktop.setClientShowing(DTClient.this, true, null, true);

                    fDesktop.setClientDocked(DTClient.this, true);
                }
            },
            // Undocked
            new MJAbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean isClientShowing = fDesktop.isClientShowing(DTClient.this);
                    
                    if (!isClientShowing)
                        fDesktop.setClientShowing(DTClient.this, true, null, true);

                    // Choosing Popup undocks a docked client, anchors a floating one that is not
                    // yet anchored, and does nothing for one that is already anchored.
                    if (fDesktop.isClientDocked(DTClient.this))
                        fDesktop.setClientDocked(DTClient.this, false);
                    else if (!fDesktop.isClientAnchored(DTClient.this))
                        fDesktop.setClientAnchored(DTClient.this, true);
                }
            },
            // Closed
            new MJAbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Goes through attemptClose so listeners can veto or defer.
                    DTClient.this.attemptClose();
                }
            }
        };

        ((MJAbstractAction)actions[0]).setName(fDesktop.getString("action.Docked"));
        ((MJAbstractAction)actions[1]).setName(fDesktop.getString("action.Popup"));
        ((MJAbstractAction)actions[2]).setName(fDesktop.getString("action.Closed"));
        // Ticks the choice matching the current state: no location means Closed, a docked location
        // means Docked, and anything else means Popup.
        if (fLocation == null)
            ((MJAbstractAction)actions[2]).setSelected(true);
        else if (fLocation.isDocked())
            ((MJAbstractAction)actions[0]).setSelected(true);
        else
            ((MJAbstractAction)actions[1]).setSelected(true);
        
        return actions;
    }

  //-------------------------------------------------------------------------------------------
    /**
     * Check to see if two clients are the same. 
     */
    public boolean equals(Object o)
    {
        // Clients match when their component classes are equal, a multi-instance client has the
        // identical component, the group names match, and their compare names match. Singletons
        // compare by name and multi-instance clients by title.
        if (o instanceof DTClient)
        {
            DTClient that = (DTClient)o;
            
            // Not equal if different component classes
            if (!fComponentClassName.equals(that.fComponentClassName)) return false;
            
            // If multi-instance, components MUST be equal
            if (!isSingleton() && fComponent != that.fComponent)
                return false;
                
            // Another quick test - group membership
            String thisGroupName = this.getGroupName();
            // Null-safe group comparison: two null names match, and one null name against a
            // non-null one does not.
            String thatGroupName = that.getGroupName();
            if ((thisGroupName != thatGroupName) &&
                ((thisGroupName == null) ||
                 !thisGroupName.equals(thatGroupName)))
                return false;
                    
            // Compare names for singletons, titles for multi-instance clients
            String thisName = this.getNameForCompare();
            String thatName = that.getNameForCompare();

            // Same null-safe pattern for the compare names.
            return (thisName == thatName) ||
                ((thisName != null) && thisName.equals(thatName));
        }
        
        return false;
    }
    
    public int hashCode()
    {
        // Uses the same class, group and name parts as equals, so equal clients hash alike.
        // Example: class hash h, group hash g and name hash n give (h*37+g)*37+n, and a null group
        // or name simply skips its step.
        int hash = fComponentClassName.hashCode();

        if (getGroupName() != null)
            hash = hash * 37 + getGroupName().hashCode();

        if (getNameForCompare() != null)
            hash = hash * 37 + getNameForCompare().hashCode();
            
        return hash;
    }
    
    private String getNameForCompare()
    {
        // Singletons are identified by name and multi-instance clients by title, matching the Name
        // and Title attributes that toXML writes.
        return isSingleton() ? getName() : getTitle();
    }

    /** 
     *  Update the contents of this client to reflect an alternate instance.
     */
    void updateFrom(DTClient transient_client) // does not set another clients's property provider
    {
        // A recoverable component restores the other client's saved data at once; otherwise the
        // data is kept for when the component is created.
        if ((transient_client.fInitialDataElement != null) && (fComponent instanceof DTRecoverable))
        {
            ((DTRecoverable)fComponent).restoreState(transient_client.fInitialDataElement);
            fInitialDataElement = null;
        }
        else
        {
            fInitialDataElement = transient_client.fInitialDataElement;
        }

        // Show intent, selection order and tool bar state are taken over unconditionally; the
        // location fields below are copied only when the other client has them.
        fShowPending = transient_client.fShowPending;

        fSelectionOrder = transient_client.fSelectionOrder;
        fToolBarState = transient_client.fToolBarState;

        if (transient_client.fLastLocation != null)
        {
            // A change of docking state between the old and new last location is remembered, so
            // the next setLocation still fires docked or undocked.
            if ((fLastLocation != null) &&
                (fLastLocation.isDocked() != transient_client.fLastLocation.isDocked()))
                fDockStateChangePending = true;
            fLastLocation = transient_client.fLastLocation;
        }
        if (transient_client.fLastDockedLocation != null)
            fLastDockedLocation = transient_client.fLastDockedLocation;
        if (transient_client.fLastNestedLocation != null)
            fLastNestedLocation = transient_client.fLastNestedLocation;
        if (transient_client.fLastUndockedLocation != null)
        {
            fLastUndockedLocation = transient_client.fLastUndockedLocation;
            // Status bar visibility matters only when undocked, so it is copied only together with
            // an undocked location.
            fSaveStatusBarVisible = transient_client.fSaveStatusBarVisible;
        }
        if (transient_client.fLastFloatingInLocation != null)
            fLastFloatingInLocation = transient_client.fLastFloatingInLocation;
    }

    void fireClientEvent(DTClientEvent clientEvent)
    {
        // The listeners are copied under the vector's lock and notified outside it, so a listener
        // can add or remove listeners without disturbing this loop.
        if (fListeners == null)
            return;

        DTClientListener[] listeners;
        synchronized(fListeners)
        {
            DTClientListener[] tempListeners = new DTClientListener[fListeners.size()];
            listeners = fListeners.toArray(tempListeners);
        }
        for(DTClientListener listener : listeners)
        {
            // Types 9, 13 and 14 reach only DTClientAdapter listeners, because they call methods
            // that adapter has; other types call the plain listener methods, and unknown types are
            // ignored.
            switch (clientEvent.getType())
            {
                case 1:   listener.clientActivating(clientEvent);   break;
                case 2:   listener.clientActivated(clientEvent);    break;
                case 3:   listener.clientDeactivated(clientEvent);  break;
                case 4:   listener.clientDocking(clientEvent);      break;
                case 5:   listener.clientDocked(clientEvent);       break;
                case 6:   listener.clientUndocking(clientEvent);    break;
                case 7:   listener.clientUndocked(clientEvent);     break;
                case 8:   listener.clientRelocated(clientEvent);    break;
                case 9:   {
                              // only apply to DTClientAdapter
                              if (listener instanceof DTClientAdapter){
                                  DTClientAdapter ca = (DTClientAdapter)listener;
                                  ca.clientResized(clientEvent);
                              }
                          }
                          break;
                case 10:  listener.clientOpened(clientEvent);       break;
                case 11:  listener.clientClosing(clientEvent);      break;
                case 12:  listener.clientClosed(clientEvent);       break;
                
                case 13:  {
                              // only apply to DTClientAdapter
                              if (listener instanceof DTClientAdapter){
                                  DTClientAdapter ca = (DTClientAdapter)listener;
                                  ca.clientAnchored(clientEvent);
                              }
                          }
                          break;
                case 14:  {
                              // only apply to DTClientAdapter
                              if (listener instanceof DTClientAdapter){
                                  DTClientAdapter ca = (DTClientAdapter)listener;
                                  ca.clientTornOff(clientEvent);
                              }
                          }
                          break;
            }
        }
    }
   
    /**
     *  Activate the desktop client.  An anchored tear-off client is shown
     *  as anchored instead.
     */
    public void activate()
    {
        // A flushed client ignores activation, and a call off the event dispatch thread is
        // re-posted there and returns at once.
        if (hasBeenFlushed())
            return;

        // Re-post to the event dispatch thread when called from another thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    activate();
                }
            });
            return;
        }

        // Unlike setSelected, activation always notifies pre-selection listeners, even when the
        // frame is already showing.
        if (fPreSelectionListener != null)
            fPreSelectionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "preselection"));
   
        // An anchored tear-off is shown anchored rather than selected; an unselected client goes
        // through selection, which also creates its real component.
        if (isDockableTearOff() && fDesktop.isClientAnchored(this))
            fDesktop.showAnchoredClient(this);
        else if (!isSelected())
            setSelected(true);
        else
        {
            // An already selected client is only brought to the front of its frame and given focus
            // later.
            fDesktop.toFront(this, DTContainer.Scope.FRAME);
            requestFocusLater();
        }
    }

    public int compareTo(Object o)
    {
        DTClient that = (DTClient)o;
        // Orders clients by short title ignoring case; any argument that is not a DTClient throws
        // ClassCastException.
        return this.getShortTitle().compareToIgnoreCase(that.getShortTitle());
    }

    /**
     *  Handle a property change from the property provider on the event dispatch thread.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Changes arriving on other threads are queued to the event dispatch thread, so
        // doPropertyChange always runs there, in arrival order.
        if (SwingUtilities.isEventDispatchThread())
            doPropertyChange(event);
        else
            SwingUtilities.invokeLater(new DeferredPropertyChange(event));
    }

    /**
     * Runnable to handle deferred property change calls.
     */
    private class DeferredPropertyChange implements Runnable
    {
        /**
         * The event is held until the event dispatch thread runs this task.
         */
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
     * Run the property change machinery.
     *
     * @param event the property change event to process
     */
    protected void doPropertyChange(PropertyChangeEvent event)
    {
        // A flushed client ignores property changes, including queued ones that arrive after
        // flush.
        if (hasBeenFlushed())
            return;

        if ( DTProperty.TITLE.toString().equals(event.getPropertyName()))
        {
            updateTitle();
        }
        else if ( DTClientProperty.SHORT_TITLE.toString().equals(event.getPropertyName()))
        {
            updateShortTitle();
        }
        else if ( DTProperty.SMALL_ICON.toString().equals(event.getPropertyName()))
        {
            // Tool bars are re-armed to match whether the client is selected when its tool bar set
            // changes.
            updateIcon((Icon)event.getNewValue());
        }
        else if (DTProperty.TOOL_BAR.toString().equals(event.getPropertyName()))
        {
            notifyToolBars(isSelected());
        }
        // Undock a docked client that is no longer dockable
        else if ( DTClientProperty.DOCKABLE.toString().equals(event.getPropertyName()) &&
                  !((Boolean)event.getNewValue()).booleanValue() &&
                  fLocation != null &&
                  fLocation.isDocked() )
        {
            fDesktop.setClientDocked(this, false);
        }

        // The inherited handling runs after the client-specific cases, for every property.
        super.doPropertyChange(event);
    }

    /**
     * A title change renames the window registry entry only when no SHORT_TITLE exists, since the
     * short title otherwise determines the displayed name.
     */
    private void updateTitle()
    {
        // Only update the name for clients that don't have a defined short title.
        if (fPropertyProvider.getProperty(DTClientProperty.SHORT_TITLE) == null)
        {
            fDesktop.getWindowRegistry().nameChange(this);
        }
    }

    private void updateShortTitle()
    {
        fDesktop.getWindowRegistry().nameChange(this);
    }

    private void updateIcon(Icon icon)
    {
    }

    /**
     * Only MJToolBar instances have an armed state; other tool bars are skipped.
     */
    private void notifyToolBars(boolean selected)
    {
        for(JToolBar toolBar : getToolBars())
        {
            if (toolBar instanceof MJToolBar)
                ((MJToolBar)toolBar).setArmed(selected);
        }
    }

    /**
     * ItemListener iteration method for tracking changes in client state.
     */
    public void itemStateChanged(ItemEvent event)
    {
        // Selection fires activating, then activated; deselection fires only deactivated.
        boolean selecting = event.getStateChange() == ItemEvent.SELECTED;
        Object oldSelection;
        Object newSelection;
        int eventType;

        if (selecting)
        {
            fireClientEvent(new DTClientEvent(fComponent, 1)); // activating
            
            oldSelection = Boolean.FALSE;
            newSelection = Boolean.TRUE;
            eventType    = 2; // activated
            
            // Ticks the select action on selection. On deselection tabbed documents keep their
            // tick, while other clients lose it.
            if (fSelectAction != null)
                fSelectAction.setSelected(true);
        }
        else
        {
            oldSelection = Boolean.TRUE;
            newSelection = Boolean.FALSE;
            eventType    = 3; // deactivated
            
            if ((fSelectAction != null) && !isTabbedDocument())
                fSelectAction.setSelected(false);
        }
        
        // Also forwarded as a property change named "Occupant Selected" with Boolean old and new
        // values.
        forwardPropertyChange(
            new PropertyChangeEvent(this,"Occupant Selected",oldSelection,newSelection));
        fireClientEvent(new DTClientEvent(fComponent, eventType));
        
        notifyToolBars(selecting);

        // A selected frame gets a deferred priority-3 focus request unless setSelected suppressed
        // it for this one event.
        if ((event.getStateChange() == ItemEvent.SELECTED) &&
            (fComponent != null) &&
            !fSuppressFocusRequestUponFrameSelect)
        {
            SwingUtilities.invokeLater(new DeferredFocusRequest(3));
        }     
        
        // Cleared here so the suppression applies to a single selection.
        fSuppressFocusRequestUponFrameSelect = false;
    }

    /**
     *  Tests for a docked maximized multi-instance client or a tiled client.
     *  Only used to suppress the "untick" on deselect.
     */
    private boolean isTabbedDocument()
    {
        return !isSingleton() && 
            ((fLocation != null) && fLocation.isDocked() && fLocation.isMaximized()) ||
                (fLocation instanceof DTTiledLocation);
    }

    public void toolBarStateChanged(Object state)
    {
        // Only a multi-instance client docked in the main frame shares tool bar changes with its
        // group; the location's frame must exist for that test.
        if (!fIsSingleton && fGroup != null && fLocation != null && fLocation.isDocked() 
                && fLocation.getFrame().isMainFrame()) {
            fGroup.updateToolBarState(state);
        }
    }

    public DTToolBarConfiguration getToolBarConfiguration(String toolBarKey)
    {
        // Multi-instance clients in a group share the group's tool bar configuration; others use
        // their own.
        if (!isSingleton() && fGroup != null) {
            // For a multiclient, get the config from the group.
            return fGroup.getToolBarConfiguration(toolBarKey);
        } else {
            return super.getToolBarConfiguration(toolBarKey);
        }
    }

    private class DeferredFocusRequest extends DeferredRunnable
    {
        DeferredFocusRequest()
        {
        }

        DeferredFocusRequest(int priority)
        {
            super(priority);
        }

        /**
         * Focus is taken if the client is still live and selected. Otherwise it is still taken
         * when the frame's window exists but is not active.
         */
        protected void doTask()
        {
            boolean shouldTake = !hasBeenFlushed() && isSelected();
            if (!shouldTake && (fInternalFrame != null))
            {
                // Also take focus if the client's window is not active
                Window window = SwingUtilities.windowForComponent(fInternalFrame);
                shouldTake = (window != null && !window.isActive());
            }
            if (shouldTake)
                requestFocus();
        }
    }

    /**
     * Empty panel that stands in until the real component is created; hasSurrogateComponent and
     * prepareToShow detect it by type.
     */
    private class SurrogateComponent extends JPanel
    {
    // Placeholder
    }

    class ClientOpenAction extends DTOccupant.OpenAction
    {
        ClientOpenAction()
        {
            super();
        }            

        /**
         * A showing client is just activated. Otherwise it is shown under a wait cursor, which the
         * finally block clears even if showing fails.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (DTClient.this.isShowing())
            {
                DTClient.this.activate();
            }
            else
            {
                DTFrame frame = fDesktop.getMainFrame();
                if (frame != null)
                    GlobalCursor.setWait(frame);

                try
                {
                    fDesktop.setClientShowing(DTClient.this, true, null, true);
                }
                finally
                {
                    if (frame != null)
                        GlobalCursor.clear(frame);
                }
            }
        }
    }

    class ClientCloseAction extends DTOccupant.CloseAction
    {
        /**
         * Registers the close key binding, names the component after the client, and uses the
         * constrained title for display.
         */
        public ClientCloseAction()
        {
            super();

            // Add key binding
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "close-item", this);
            setComponentName("Close" + DTClient.this.getName());
            updateName(DTClient.this.getConstrainedTitle());
        }

        public void actionPerformed(ActionEvent e)
        {
            // A null event is ignored, since the modifier check below reads it.
            if (e == null)
                return;

            // An anchored tear-off is hidden instead of closed, so it keeps its state.
            if (DTClient.this.isDockableTearOff() && fDesktop.isClientAnchored(DTClient.this))
            {
                fDesktop.hideAnchoredClient(DTClient.this);
                return;
            }

            // Ctrl-Close forces the close without asking the listeners
            
            if (DTClient.this.allowForcedClose() &&
                (e.getModifiers() & KeyEvent.CTRL_MASK) != 0 &&
                "Close".equals(e.getActionCommand()))
            {
                fWasShowingWhenCloseInitiated = DTClient.this.isReallyShowing();
                DTClient.this.close();
            }
            else
            {
                DTClient.this.attemptClose(); // Allow user to save, etc
            }
        }
    }

    class AnchorAction extends MJAbstractAction
    {
        public AnchorAction()
        {
            // Labelled and iconed from desktop resources; running it anchors the client.
            super(fDesktop.getString("menuitem.Anchor"));
            setComponentName("Anchor" + DTClient.this.getName());
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "close-item", this);
            putValue(SMALL_ICON, DTIcon.ANCHOR.getIcon());
        }

        public void actionPerformed(ActionEvent e)
        {
            fDesktop.setClientAnchored(DTClient.this, true);
        }
    }
    
    class DetachAction extends MJAbstractAction
    {
        public DetachAction()
        {
            // Running it un-anchors the client through the same desktop call that AnchorAction
            // uses.
            super(fDesktop.getString("menuitem.Detach"));
            setComponentName("Detach" + DTClient.this.getName());
            putValue(SMALL_ICON, DTIcon.DETACH.getIcon());
        }

        public void actionPerformed(ActionEvent e)
        {
            fDesktop.setClientAnchored(DTClient.this, false);
        }
    }

    class ClientDockAction extends DTOccupant.DockAction
    {
        public ClientDockAction()
        {
            super();

            // Enabled only while the client is dockable and the user may move it; the check is
            // repeated when either property changes.
            setEnabled(DTClient.this.isDockable() && DTClient.this.permitUserMoveClient());
        }

        void propertyChange(PropertyChangeEvent event)
        {
            super.propertyChange(event);
            if (DTClientProperty.DOCKABLE.toString().equals(event.getPropertyName()) ||
                DTClientProperty.PERMIT_USER_MOVE_CLIENT.toString().equals(event.getPropertyName()))
            {
                setEnabled(DTClient.this.isDockable() && DTClient.this.permitUserMoveClient());
            }
        }            

        public void actionPerformed(ActionEvent e)
        {
            fDesktop.setClientDocked(DTClient.this, true);
        }
    }

    class ClientUndockAction extends DTOccupant.UndockAction
    {
        public ClientUndockAction()
        {
            super();
            
            // Starts from the move permission and afterwards follows the new value of
            // PERMIT_USER_MOVE_CLIENT directly.
            setEnabled(DTClient.this.permitUserMoveClient());
        }            

        public void actionPerformed(ActionEvent e)
        {
            fDesktop.setClientDocked(DTClient.this, false);
        }
        
        void propertyChange(PropertyChangeEvent event)
        {
            super.propertyChange(event);
            
            if (DTClientProperty.PERMIT_USER_MOVE_CLIENT.toString().equals(event.getPropertyName())){
                setEnabled((Boolean)event.getNewValue());
            }
        }
    }

    class ClientMinimizeAction extends DTOccupant.MinimizeAction
    {
        ClientMinimizeAction()
        {
            super();
        }

        public void actionPerformed(ActionEvent e)
        {
            // Does nothing without a location. Otherwise it toggles minimized state at the
            // inherited edge and reselects a client that was restored.
            if (DTClient.this.getLocation() == null)
                return;
            
            boolean state = !DTClient.this.getLocation().isMinimized();
            
            fDesktop.setClientMinimized(DTClient.this, state, iEdge);
            if (!state)
                fDesktop.setClientSelected(DTClient.this, true);
        }   
    }

    class ClientMaximizeAction extends DTOccupant.MaximizeAction
    {   
        ClientMaximizeAction()
        {
            super();

            // Only singletons keep the maximize key binding
            
            if (!DTClient.this.isSingleton())
                DTKeyBindings.getInstance().getManager().clearKeyBinding(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (DTClient.this.getLocation() == null)
                return;
            fDesktop.setClientMaximized(DTClient.this, !DTClient.this.getLocation().isMaximized());
        }
    }

    class FullScreenAction extends MJAbstractAction
    {
        FullScreenAction()
        {
            // Registers the full-screen key binding and starts ticked if the desktop already has
            // the client full screen.
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "toggle-full-screen", this);

            setSelected(fDesktop.isClientFullScreen(DTClient.this));
        }

        public void actionPerformed(ActionEvent e)
        {
            if (DTClient.this.getLocation() == null)
                return;
            // Toggles full screen through the desktop; a client without a location is ignored.
            fDesktop.setClientFullScreen(DTClient.this, !fDesktop.isClientFullScreen(DTClient.this));
        }
    }

    // Select action class
    class ClientSelectAction extends DTOccupant.SelectAction
    {
        /**
         * -1 means the client is not in the desktop's singleton list, for example a multi-instance
         * client.
         */
        int fIndex = -1;

        public ClientSelectAction()
        {
            super();

            if (DTClient.this.isSingleton())
            {
                fIndex = fDesktop.getSingletons().indexOf(DTClient.this);
            }

            setAccelerator();
            setTip(DTClient.this.getTitle());
            
            // Starts ticked when the client is selected or is a tabbed document, matching what
            // itemStateChanged maintains.
            setSelected(DTClient.this.isSelected() || DTClient.this.isTabbedDocument());
        }
        
        void updateName(String newName)
        {
            setName(newName);
        }

        public void setName(String newName)
        {
            String formattedName;

            // Singletons get an index prefix on the given name; multi-instance clients always show
            // their current short title, ignoring the name passed in.
            if (DTClient.this.isSingleton())
            {
                formattedName = createName(newName, fIndex);
            }
            else
            {
                formattedName = DTClient.this.getShortTitle();
            }

            super.setName(formattedName);
        }

        void setIcon(Icon icon)
        {
            putValue(SMALL_ICON, icon);
        }

        void setAccelerator()
        {
            KeyStroke key = null;

            // Digit key matching the singleton index
            if (fIndex != -1 && fIndex < 9)
                key = KeyStroke.getKeyStroke(KeyEvent.VK_0 + fIndex, MENU_SHORTCUT_KEY_MASK);

            setAccelerator(key);
        }

        void updateIndex(int index)
        {
            // Renames and re-keys only when the index actually changes.
            if (index != fIndex)
            {
                fIndex = index;
                setName(DTClient.this.getShortTitle());
                setAccelerator();
            }
        }
        
        String createName(String name, int index)
        {
            char ch;
            StringBuffer mnemonic;
            
            // Mac and ToolStrip don't need help with indexing
            
            if (PlatformInfo.isMacintosh() || fDesktop.useToolstrip())
                return name;
            
            mnemonic = new StringBuffer(name.length() + 3);
            ch = ' ';

            // Example: index 2 and name "Editor" give "&2 Editor". Index 9 or above gives a blank
            // in place of the digit and no "&", so "Editor" becomes "  Editor".
            if (index < 9)
            {
                ch = Character.forDigit(index, 10);
                mnemonic.append('&');
            }
            mnemonic.append(ch);
            mnemonic.append(' ');
            mnemonic.append(name);

            return mnemonic.toString();
        }

        void propertyChange(PropertyChangeEvent event)
        {
            super.propertyChange(event);

            // The tool tip follows the full title.
            if (DTProperty.TITLE.toString().equals(event.getPropertyName()))
                setTip(DTClient.this.getTitle());                
        }            

        public void actionPerformed(ActionEvent e)
        {
            // Activation can leave the action unticked after a click, so it is ticked again when
            // the client ends up selected.
            DTClient.this.activate();

            // Keep the action selected when the client is already active
            if (DTClient.this.isSelected())
                setSelected(true);
        }
    }

    // Toggle action class
    class ClientToggleAction extends DTOccupant.ToggleAction
    {
        public ClientToggleAction()
        {
            super();

            updateEnabling();
        }
        
        void updateName(String newName)
        {
            setName(newName);
        }

        public void actionPerformed(ActionEvent e)
        {
            // A closed client is shown, an open one is closed
            
            if (fLocation == null)
            {
                DTFrame frame = fDesktop.getMainFrame();
                if (frame != null)
                    GlobalCursor.setWait(frame);

                try
                {
                    fDesktop.setClientShowing(DTClient.this, true, null, true);
                }
                finally
                {
                    if (frame != null)
                        GlobalCursor.clear(frame);
                }
            }
            else
            {
                DTClient.this.attemptClose();
                
                // May not have closed due to veto
                if (DTClient.this.isShowing())
                    setSelected(true);
            }
        }

        void propertyChange(PropertyChangeEvent event)
        {
            super.propertyChange(event);
            
            if (DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName()))
                updateEnabling();
        }            

        void updateEnabling()
        {
            // Requires PERMIT_USER_CLOSE. A singleton in a group is also enabled only while its
            // group has a location; for example, a singleton whose group has no location is
            // disabled.
            setEnabled(DTClient.this.permitUserClose() && (!fIsSingleton || (fGroup == null) || (fGroup.getLocation() != null)));
        }
    }

  //-------------------------------------------------------------------------------------------
    /**
     * Encode the client's state as XML.
     */
    Element toXML(Document document)
    {
        // The short form keeps every saved location geometry.
        return toXML(document, true);
    }

    /**
     * Encode the client's state as XML with an option to exclude deep storage
     * of the various location geometries.
     */
    Element toXML(Document document, boolean fullFidelity)
    {
        Element clientElement = document.createElement(CLIENT_TAG);
        // Only singletons get a Name. Singletons save their short title and multi-instance clients
        // their full title, matching getNameForCompare.
        if (fIsSingleton)
            clientElement.setAttribute("Name", getName());
        
        clientElement.setAttribute("Title",  (fIsSingleton ? getShortTitle() : getTitle()));
        clientElement.setAttribute("Class", getComponentClassName());
        if (getGroupName() != null)
            clientElement.setAttribute("Group", getGroupName());
        clientElement.setAttribute("Singleton", isSingleton() ? "yes" : "no");
        clientElement.setAttribute("TearOff", isDockableTearOff() ? "yes" : "no");
        clientElement.setAttribute("Guest", isGuest() ? "yes" : "no");
        // Multi-instance clients are always saved as shown, and singletons only while they have a
        // location.
        clientElement.setAttribute("Show", ((fLocation != null) || !fIsSingleton) ? "yes" : "no");
        // A reference comparison: "yes" unless the last location is the stored undocked one. If
        // both are null, the result is "no".
        clientElement.setAttribute("Dock", (fLastLocation != fLastUndockedLocation) ? "yes" : "no");
        clientElement.setAttribute("StatusBarShowing", (fSaveStatusBarVisible ? "yes" : "no") ); // only counts if/when undocked
        // The selection order is saved only when positive and the client is currently docked.
        if ((fSelectionOrder > 0) && (fLocation != null) && fLocation.isDocked())
            clientElement.setAttribute("SelectionOrder", Integer.toString(fSelectionOrder));

        // Ensure tool bar state is up to date
        if (fIsSingleton)
            saveToolBarState();
        if (fToolBarState != null)
            clientElement.appendChild(DTToolBarContainer.stateToXML(fToolBarState, document));
        
        // Without full fidelity only the last location is written
        if ((fLastDockedLocation != null) &&
            ((fLastDockedLocation == fLastLocation) || fullFidelity))
        {
            Element locationElement = fLastDockedLocation.toXML(document);
            locationElement.setAttribute("Context", "docked");
            clientElement.appendChild(locationElement);
        }
        if ((fLastUndockedLocation != null) &&
            ((fLastUndockedLocation == fLastLocation) || fullFidelity))
        {
            Element locationElement = fLastUndockedLocation.toXML(document);
            locationElement.setAttribute("Context", "undocked");
            clientElement.appendChild(locationElement);
        }
        if (fLastNestedLocation != null)
        {
            Element locationElement = fLastNestedLocation.toXML(document);
            locationElement.setAttribute("Context", "nested");
            clientElement.appendChild(locationElement);
        }
        if (fLastFloatingInLocation != null)
        {
            Element locationElement = fLastFloatingInLocation.toXML(document);
            locationElement.setAttribute("Context", "floatingIn");
            clientElement.appendChild(locationElement);
        }

        // If the component wants to take care of its own persistence, let it
        if (fComponent instanceof DTRecoverable)
        {
            Element clientData = document.createElement("ClientData");
            ((DTRecoverable)fComponent).saveState(document, clientData);
            clientElement.appendChild(clientData);
        }
        else if (fInitialDataElement != null)
        {
            clientElement.appendChild(fInitialDataElement.convert(document));
        }
        return clientElement;
    }


    DTClient(Desktop desktop, SimpleElement clientElement)
     throws DataFormatException
    {
        super(desktop);

        // The tag check runs only when assertions are enabled.
        assert(CLIENT_TAG.equals(clientElement.getTagName()));

        if (clientElement.hasAttribute("Name"))
            fName = clientElement.getAttribute("Name");
        
        // A title resource takes precedence over a plain title
        
        if (clientElement.hasAttribute("Title"))
            fTitle = clientElement.getAttribute("Title");
        // A TitleResource overrides any Title. Example: "pkg.Res:title" splits at the first colon
        // into bundle "pkg.Res" and key "title". A value without a colon is rejected with
        // DataFormatException.
        if (clientElement.hasAttribute("TitleResource"))
        {
            String titleAttr = clientElement.getAttribute("TitleResource");
            
            // Format is "bundle:key"
            
            int colon = titleAttr.indexOf(':');
            if (colon == -1)
                throw new DataFormatException("Invalid TitleResource: " + titleAttr);
            String bundleName = titleAttr.substring(0, colon);
            String tag = titleAttr.substring(colon + 1);
            
            // A missing bundle or key throws MissingResourceException out of the constructor.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
            fTitle = bundle.getString(tag);
        }
        
        fComponentClassName = clientElement.getAttribute(CLASS_ATTRIBUTE);
        if (clientElement.hasAttribute(GROUP_ATTRIBUTE))
            fGroupName = clientElement.getAttribute(GROUP_ATTRIBUTE);
        // Any Singleton value other than "no", ignoring case, yields a singleton. TearOff, Guest
        // and Show need "yes", and OfferToggle needs "yes" with exact case.
        fIsSingleton = !"no".equalsIgnoreCase(clientElement.getAttribute(SINGLETON_ATTRIBUTE));
        fIsTearOff = "yes".equalsIgnoreCase(clientElement.getAttribute(TEAR_OFF_ATTRIBUTE));
        fIsGuest = "yes".equalsIgnoreCase(clientElement.getAttribute("Guest"));
        fOfferToggle = "yes".equals(clientElement.getAttribute(OFFER_TOGGLE_ATTRIBUTE));
        fShowPending = "yes".equalsIgnoreCase(clientElement.getAttribute("Show"));
        fSaveStatusBarVisible =  !"no".equalsIgnoreCase(clientElement.getAttribute(STATUS_BAR_ATTRIBUTE)); // only counts if/when undocked

        // A non-numeric SelectionOrder is reported as DataFormatException rather than left at its
        // default.
        String attr = clientElement.getAttribute("SelectionOrder");
        if ((attr != null) && (attr.length() > 0))
        {
            try
            {
                fSelectionOrder = Integer.parseInt(attr);
            }
            catch(NumberFormatException e)
            {
                throw new DataFormatException("Invalid SelectionOrder: " + attr);
            }
        }

        // Tool bar state is only read when the toolstrip is not used
        
        if (!desktop.useToolstrip())
        {
            SimpleNodeList nodes = clientElement.getChildrenByTagName("ToolBars");
            if (nodes.getLength() > 0)
            {
                fToolBarState = DTToolBarContainer.stateFromXML((SimpleElement)nodes.item(0));
                List<String> keys = DTToolBarContainer.keysFromState(fToolBarState);
                List<String> labels = DTToolBarContainer.labelsFromState(fToolBarState);

                // Keys and labels are paired by index. Each key with a label that no one has
                // registered yet gets label data and is registered to this client, so the tool bar
                // can be named before the component exists.
                for (int loop=0; loop < keys.size(); loop++)
                {
                    String key = keys.get(loop);
                    String label = labels.get(loop);
                    
                    if ((key != null) && (label != null) && !desktop.getToolBarRegistry().isRegistered(key))
                    {
                        DTOccupant.ToolBarData data = new DTOccupant.ToolBarData();
                        data.iLabel = label;
                        fToolBarDataMap.put(key, data);
                        desktop.getToolBarRegistry().register(key, this);
                    }
                }
            }
        }

        SimpleNodeList nodes = clientElement.getChildrenByTagName("Location");
        // Each Location element is routed by its Context attribute; unknown contexts are ignored,
        // and a later element with the same context replaces an earlier one.
        for (int loop=0, count=nodes.getLength() ; loop<count ; loop++)
        {
            SimpleElement geometryElement = (SimpleElement)nodes.item(loop);

            DTLocation location = DTLocation.fromXML(geometryElement);

            String context = geometryElement.getAttribute("Context");

            if ("docked".equalsIgnoreCase(context))
                fLastDockedLocation = location;
            else if ("undocked".equalsIgnoreCase(context))
                fLastUndockedLocation = (DTFloatingLocation)location;
            else if ("nested".equalsIgnoreCase(context))
                fLastNestedLocation = (DTNestedLocation)location;
            else if ("floatingIn".equalsIgnoreCase(context))
                fLastFloatingInLocation = (DTFloatingLocation)location;
        }

        // Dock "yes" selects the docked geometry as the last location; anything else selects the
        // undocked one, which may be null.
        fLastLocation = 
            "yes".equalsIgnoreCase(clientElement.getAttribute("Dock"))
                ? fLastDockedLocation
                : fLastUndockedLocation;

        // Keep the client data for restoring the component once it is created
        
        nodes = clientElement.getChildrenByTagName(CLIENT_DATA_TAG);
        // Only the first ClientData element is kept, to be consumed when the component is created
        // or restored.
        if (nodes.getLength() > 0)
            fInitialDataElement = (SimpleElement)nodes.item(0);
    }

  //-------------------------------------------------------------------------------------------
    
    final static String CLIENT_TAG = "Client";
    /**
     * Names shared with toXML, which writes some of the same names as literal strings; changing
     * one side breaks reading saved layouts.
     */
    private final static String CLASS_ATTRIBUTE                 = "Class";
    private final static String GROUP_ATTRIBUTE                 = "Group";
    private final static String SINGLETON_ATTRIBUTE             = "Singleton";
    private final static String TEAR_OFF_ATTRIBUTE              = "TearOff";
    private final static String STATUS_BAR_ATTRIBUTE            = "StatusBarShowing";
    private final static String FLOATING_IN_VALUE               = "floatingIn";
    private final static String CLIENT_DATA_TAG                 = "ClientData";
    private final static String OFFER_TOGGLE_ATTRIBUTE          = "OfferToggle";
}
