package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.toolbox.matlab.guide.LayoutLooper;

import java.util.Vector;

/**
 *  MObjectWrapper is a wrapper for an MObjectProxy.
 */
public class MObjectWrapper extends LOControlWrapper {
    private Object fBean;
    private Object fHandle;
    private Object fPeerBean;
    private Object[] fProperties;
    private String[] fCallbacks;
    
    /**
     * Delegating passes a null handle and bean, so the constructor's sync clears properties and
     * callbacks.
     */
    MObjectWrapper(MObjectProxy cp) {
        this(cp, null, null, null);
        
        fProperties = null;
        fCallbacks = null;
    }
    
    
    /**
     *  Constructor
     *
     *  @param cp control proxy
     *  @param handle handle of the wrapped object.
     *  @param bean bean of the wrapped object.
     *  @param peerBean peer bean of the wrapped object.
     */
    MObjectWrapper(MObjectProxy cp, Object handle, Object bean, Object peerBean) {
        super(cp, false, cp.getType());  // call controlWrapper ctor
        fHandle = handle;
        fBean = bean;
        fPeerBean = peerBean;
        // Linked before syncing, so later MObjectProxy.init calls also resync this wrapper.
        cp.setWrapper(this);
        
        //
        //  Always sync with the object whenever the wrapper is initialized
        //
        syncWithMObject();
    }
    
    
    //  ------------------------------------------------------------------
    //  Finally, implement simple accessor and modifiter methods that will
    //  be used to get/set the bean and handle and other relevant things.
    //  ------------------------------------------------------------------

    /**
     * The peer bean for wrapped component, if any.
     */ 
    public Object getPeerBean() { return fPeerBean; }
    
    
    /**
     * Modifies the peer bean retained by the wrapper.
     * 
     * @param peerBean the peer bean
     */
    public void setPeerBean(Object peerBean) { fPeerBean = peerBean; }
    
    
    public Object getBean() { return fBean; }
    public void   setBean(Object bean) { fBean = bean; }
    
    public Object getHandle() { return fHandle; }
    public void   setHandle(Object handle) { fHandle = handle; }
    
    public Object[] getProperties() { return fProperties; }
    public void     setProperties(Object[] props) { fProperties = props; }

    public String[] getCallbackNames() { return fCallbacks; }
    public void     setCallbackNames(String[] callbacks) { fCallbacks = callbacks; }
    
    /**
     *  syncWithMObject updates ALL relevant properties of this wrapper with the current values
     *  of the object.  Without both a handle and a bean, the properties and callbacks are
     *  cleared instead.
     */
    void syncWithMObject() {
        if ((fHandle != null) && (fBean != null)) {
            // LayoutLooper syncs a batch of wrappers, so this one is passed as a batch of one.
            Vector wrappers = new Vector(1); // presize
            wrappers.addElement(this);
            LayoutLooper.syncWithObjects(wrappers, null);
        }
        else {
            // Without both a handle and a bean, the wrapper exposes null properties and callbacks,
            // not stale values.
            setProperties(null);
            setCallbackNames(null);
        }
    }

    /**
     * isGObject returns true always for MObject-based wrappers.
    **/
    public boolean isGObject() {
        return true;
    }


    /**
     * getControl must be an MObjectProxy, or this cast and the ones below throw
     * ClassCastException.
     */
    int getControlStyle() { return ((MObjectProxy) getControl()).getStyle(); }
    
    
    public boolean isEnclosure() {
        return ((MObjectProxy) getControl()).isEnclosure();
    }

    public boolean isEnclosable() {
        return ((MObjectProxy) getControl()).isEnclosable();

    }

    boolean canEnclose(int type) { return ((MObjectProxy) getControl()).canEnclose(type); }

}
