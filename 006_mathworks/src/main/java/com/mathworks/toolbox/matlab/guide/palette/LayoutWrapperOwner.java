package com.mathworks.toolbox.matlab.guide.palette;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class is used by LOControlWrapper objects that own other
 * LOControlWrapper objects, such as the LOCompositeWrapper class.
 * It is an abstraction of the sublayer functionality.
 */
public  class LayoutWrapperOwner implements LOWrapperOwner {


    /////////////////////
    // Constant settings for the z-order layers
    //  These determine which layers the z-order information is kept in
    //  NOTE: the CONTROL_LAYER selection is meant to be the default.
    public static final int AXES_CONTAINER_LAYER=0;     // Axes, panels, button groups
    /**
     * The layer index is also its search priority: findContainer searches from index 0 upward, and
     * findControl searches from GLUE_LAYER downward. NUM_LAYERS must be one more than the highest
     * index.
     */
    public static final int UICONTROL_LAYER=1;          // All heavy weight controls
    public static final int ACTIVEX_LAYER=2;          // ActiveX controls
    public static final int CONTROL_LAYER=3;            // All visible controls
    public static final int INVISIBLE_LAYER=4;          // Invisible sticky controls
    public static final int BEAN_LAYER=5;               // Bean controls
    public static final int GLUE_LAYER=6;               // Glue controls
    private static final int NUM_LAYERS=7;             // One for each layer defined above!


    /**
     * Stays null unless the owner is constructed with initializeLayers true. getLayer then returns
     * null for every index, and addWrapper and findContainer throw NullPointerException.
     */
    private Vector[] fControlList = null;

    public LayoutWrapperOwner(boolean initializeLayers) {
        if (initializeLayers) {
            fControlList = new Vector [getNumberOfLayers()];
            for (int i = 0; i < getNumberOfLayers(); i++) {
                fControlList[i] = new LayerVector();
            }
        }
    }



    /**
     * zIndex -2 means place the wrapper inside the enclosing container if one fits, and -1 means
     * append. Any other value is counted from the bottom and must run from 0 to the layer size, or
     * insertElementAt throws.
     */
    public void addWrapper(LOControlWrapper newWrapper, int zIndex, boolean canCollide) {
         // Special index value -2: determine if child control goes inside a container, and add it if it does
        if (zIndex == -2) {
            // Convert the new wrapper's location into the current coordinate space, if a parent exists
            Point oldLocation = newWrapper.getBaseLocation();
            LOControlWrapper parent = findParent(newWrapper);

            // Add to parent if there is a parent
            if (parent != null) {
                // Converts to the parent's coordinates before moving the component, so it keeps
                // its position inside the new parent.
                parent.translateFromBaseCoordinates(oldLocation);
                Component newComponent = newWrapper.getControl();
                newComponent.setLocation(oldLocation);
                // The old parent's removeWrapper clears the parent link, so the new parent is set
                // only afterwards.
                if (newWrapper.getParent() != null)
                    newWrapper.getParent().removeWrapper(newWrapper, false);
                newWrapper.setParent(parent);
                // Passes -1, so the parent appends instead of searching for a container again.
                parent.addWrapper(newWrapper, -1, canCollide);
                return;
            }
            else {
                // No container fits, so the wrapper is appended to this owner's layer.
                zIndex = -1;
            }
        }

        // Based on type of wrapper, put it in the appropriate layer (Vector)
        Vector layer = getLayer(newWrapper);
        if (zIndex == -1) {
            zIndex = layer.size();     // in bottom-order coordinates
        }
        layer.insertElementAt(newWrapper, zIndex);
     }

    /**
    * return the index of the layer that holds a particular wrapper
    */
    public static int getLayerIndexOfWrapper(LOControlWrapper wrapper) {
        // Any type not listed lands in CONTROL_LAYER, including every LayoutType code besides
        // BEAN, INVISIBLE and GLUE. A lightweight bean does too.
        int layerIndex=CONTROL_LAYER;

        switch(wrapper.getControlType()) {
            case LayoutType.BEAN:
                if (wrapper.isLightweight()) {
                    layerIndex = CONTROL_LAYER;
                } else {
                    layerIndex = BEAN_LAYER;
                }
                break;
            case 2:
            case 3:
                layerIndex = AXES_CONTAINER_LAYER;
                break;
            case 6:
                layerIndex = ACTIVEX_LAYER;
                break;
            case 1:
                layerIndex = UICONTROL_LAYER;
                break;
            case LayoutType.INVISIBLE:
                layerIndex = INVISIBLE_LAYER;
                break;
            case LayoutType.GLUE:
                layerIndex = GLUE_LAYER;
                break;
        }
        
        return layerIndex;
    }



    /** Remove an LOControlWrapper from the list. This does not rearrange the list.
     */
    public void removeWrapper(LOControlWrapper oldControl, boolean canCollide) {
        // Based on type of wrapper, remove it from the appropriate layer (Vector)
        getLayer(oldControl).removeElement(oldControl);
        // The parent link is cleared even if the wrapper was not in the layer.
        oldControl.setParent(null);
    }

    /** Return the index of a wrapper within its layer.
     */
    public int getIndexOfWrapper(LOControlWrapper wrapper) {
        return getLayer(wrapper).indexOf(wrapper);
    }

    /**
     * Only base wrappers are enumerated here, so each one's findWrapper has to look into its own
     * children. Returns the first match in forward layer order, or null.
     */
    public LOControlWrapper findWrapper(Object control) {
        LOControlWrapper wrapper=null;
        Enumeration wrappers=baseWrappers();
        while (wrappers.hasMoreElements()) {
            wrapper = ((LOControlWrapper)wrappers.nextElement()).findWrapper(control);
            if (wrapper!=null) {
                break;
            }
        }
        
        return wrapper;
    }

    // ********************************** layer layout stuff ****************************** //

    /**
     * return all the layers
     */
    Vector[] getLayers() {
        return fControlList;
    }

    /**
     * return the layer that holds the wrapper
     */
    Vector getLayer(LOControlWrapper wrapper) {
        return getLayer(getLayerIndexOfWrapper(wrapper));
    }

    /** return the specified layer of objects
     * @param layer the Layer
     */
    public Vector getLayer(int layer) {
        // Null for an index outside 0..NUM_LAYERS-1, or when the layers were never created.
        Vector vec=null;
        Vector[] controls=getLayers();
        if ((controls != null) && (layer >= 0) && (layer < getNumberOfLayers())) {
            vec = controls[layer];
        }

        return vec;
    }

    public static int getNumberOfLayers() {
        return NUM_LAYERS;
    }


    /** Find the container that a new wrapper fits in. Returns null if the
     *  wrapper is not enclosable or does not fit inside the container found
     *  at its location.
     */
    LOControlWrapper findParent(LOControlWrapper wrapper) {
        // A parent is kept only if the wrapper is enclosable and its bottom-right corner does not
        // pass the container's; the top-left corner is covered by the hit test in findContainer.
        // E.g. a 30x20 wrapper at (10,10) ends at (40,30) and still fits a 40x30 container at
        // (0,0).
        Point location = wrapper.getBaseLocation();
        LOControlWrapper parent = findContainer(location);
        if (parent != null && wrapper.isEnclosable()) {
            Dimension size = wrapper.getControl().getSize();
            Rectangle rect = new Rectangle(location.x, location.y, size.width, size.height);
            location.translate(rect.width, rect.height);
            Point parentLocation = parent.getBaseLocation();
            Dimension parentSize = parent.getControl().getSize();
            parentLocation.translate(parentSize.width, parentSize.height);
            if (location.x > parentLocation.x || location.y > parentLocation.y) {
                parent = null;
            }
        } else {
            parent = null;
        }
        return parent;
    }

    /** Find the deapest container that a point falls on. As this does not check if
     *  a wrapper is enclosable, the wrapper that this point falls on may be returned.
     *  This function is used only when adding inside a layer so the point is in the
     *  current layer's coordinate system.
     */
    public LOControlWrapper findContainer(Point p) {
        // Layers are searched from index 0 up, and each layer from its last (top) element down.
        // The first enclosure hit wins and is searched for a deeper container; later layers are
        // not consulted once a match is found.
        LOControlWrapper match=null;
        LOControlWrapper localMatch=null;

        for (int i = 0; i < getNumberOfLayers(); i++) {
            Vector vec = getLayer(i);

            for (int k=vec.size()-1; k>=0; k--) {
                LOControlWrapper candidate = (LOControlWrapper)vec.elementAt(k);
                if (candidate.isEnclosure() && candidate.ptInControlRect(p)) {
                    localMatch = candidate.findContainer(p);
                    if (localMatch == null) {
                        match = candidate;  // Not enclosed in any subcontainers!
                    }
                    else {
                        match = localMatch;  // Found a container!
                    }
                    break;
                }
            }
            if (match != null)
                break;
        }

        return match;
    }

    /** Find a control that a point falls on. This will look in all the layers and across lightweight
     *  boundaries so it can be used to find any control. It is used in multiple calls so it also
     *  doesn't convert the coordinate space at all. Each layer is in a paricular coordinate
     *  system.
     */
   public LOControlWrapper findControl(Point p) {
        // Layers are searched from the highest index down, the reverse of findContainer, so
        // GLUE_LAYER is tried first. A null point returns null.
        LOControlWrapper control=null;
        if (p != null) {
            for (int i = getNumberOfLayers()-1 ; i >= 0 ;  --i) {
                control = findControlInLayer(getLayer(i), p);
                if (control != null) {
                    break;
                }
            }
        }

        return control;
    }

   /**
    * Walks from the top of the layer down. An enclosure that is hit returns its deepest hit child,
    * or itself. The reset on a miss makes a layer with no hit return null.
    */
   private LOControlWrapper findControlInLayer(Vector vec, Point p) {
       LOControlWrapper control=null;
       if (vec!=null) {
           for (int i = vec.size() - 1; i >= 0; i--) {
               control = (LOControlWrapper) vec.elementAt(i);
               if (control.ptInControlRect(p)) {
                   if (control.isEnclosure()) {
                       LOControlWrapper local = control.findControl(p);
                       if (local != null) {
                           control = local;
                           break;
                       } else {
                           break;
                       }
                   }
                   else {
                       break;
                   }
               } else {
                   control = null;
               }
           }
       }

       return control;
   }


    // ********************************** Enumeration stuff ****************************** //



    // returns an enumerator for all the base layers
    public Enumeration baseLayers() {
        // Base enumerations cover only this owner's layers; layers() and wrappers() also descend
        // into sublayers.
        return new BaseLayerEnumerator(getLayers());
    }

    // returns an enumerator for all the base wrappers
    public Enumeration baseWrappers() {
        return new WrapperEnumerator(baseLayers());
    }

    // returns an enumerator for all the layers, including sublayers
    public Enumeration layers() {
        return new LayerEnumerator(getLayers());
    }

    // returns an enumerator for all the wrappers, including those in sublayers
    public Enumeration wrappers() {
        return new WrapperEnumerator(layers());
    }

    // returns an reversed layer enumerator for all the layers
    public Enumeration layersReversed() {
        return new LayerEnumerator(getLayers(), BidirectionEnumeration.DIRECTION_BACKWARD);
    }

    // returns an enumerator for all the wrappers in the layers we got from
    // layersReversed()
    public Enumeration wrappersReversed() {
        return new WrapperEnumerator(layersReversed(), BidirectionEnumeration.DIRECTION_BACKWARD);
    }

    /**
     * Flattens an enumeration of layers into their wrappers, skipping empty layers. Every layer it
     * meets must be a LayerVector or the cast throws.
     */
    private class WrapperEnumerator implements BidirectionEnumeration {
        Enumeration fLayers = null;		// enumeration of the layers
        Enumeration fWrappers = null;		// enumeration of the wrappers in the current layer
        int fDirection = DIRECTION_FORWARD;

        WrapperEnumerator(Enumeration layers) {
            this(layers, DIRECTION_FORWARD);
        }

        WrapperEnumerator(Enumeration layers, int direction) {
            fLayers = layers;
            fDirection = direction;
            // Looks ahead once so hasMoreElements is correct before the first nextElement.
            advance();
        }

        private void advance() {
            while ((fWrappers == null || fWrappers.hasMoreElements() == false) && fLayers.hasMoreElements()) {
            	LayerVector layer = (LayerVector) fLayers.nextElement();
                if (fDirection == BidirectionEnumeration.DIRECTION_BACKWARD) {
                    fWrappers = layer.reversedElements();
                } else {
                    fWrappers = layer.elements();
                }
            }
        }

        public boolean hasMoreElements() {
            return fWrappers != null && fWrappers.hasMoreElements();
        }

        public Object nextElement() {
            Object ret = fWrappers.nextElement();
            // Moves on to the next non-empty layer now, so hasMoreElements stays accurate.
            advance();
            return ret;
        }

        public int getDirection() {
            return fDirection;
        }
    }

    private class BaseLayerEnumerator implements BidirectionEnumeration {
        Vector[] fLayers = null;
        int fIndex = 0;
        int fDirection = DIRECTION_FORWARD;

        BaseLayerEnumerator(Vector[] layers) {
            this(layers, DIRECTION_FORWARD);
        }

        BaseLayerEnumerator(Vector[] layers, int direction) {
            fDirection = direction;
            if (fDirection == BidirectionEnumeration.DIRECTION_BACKWARD) {
                // Only the array is reversed; the layer Vectors themselves are shared.
                fLayers = new Vector[layers.length];
                for(int i = 0; i < layers.length; i++) {
                    fLayers[layers.length - 1 - i] = layers[i];
                }
            } else {
                fLayers = layers;
            }
        }

        public boolean hasMoreElements() {
            // A null layer array gives an empty enumeration.
            return fLayers != null && fIndex < fLayers.length;
        }

        public Object nextElement() {
            if (fIndex < fLayers.length) {
                return fLayers[fIndex++];
            } else {
                NoSuchElementException e = new NoSuchElementException("BaseLayerEnumerator");
                throw e;
            }
        }

        public int getDirection() {
            return fDirection;
        }

    }

    /**
     * Walks the layers and, depth first, the sublayers of the wrappers in them. State advances
     * only in hasMoreElements, so it must be called before each nextElement, or nextElement may
     * throw NoSuchElementException.
     */
    private class LayerEnumerator implements BidirectionEnumeration {
        private Vector[] fLayer = null;
        private int[] fIndex = null;
        private int fLayerIndex = 0;
        private Enumeration fSublayersEnum = null;
        private boolean fSelfReturned = false;
        private boolean fTimeToReturnSelf = false;
        private int fDirection = DIRECTION_FORWARD;

        LayerEnumerator(Vector[] layer) {
            this(layer, DIRECTION_FORWARD);
        }

        LayerEnumerator(Vector[] layer, int direction) {
            fIndex = new int[layer.length];
            fLayer = layer;

            for (int i = 0; i < fIndex.length; i++) {
                fIndex[i] = 0;
            }
            fLayerIndex = 0;
            fSublayersEnum = null;
            fDirection = direction;

            fSelfReturned = false;
            // Forward enumeration returns each layer before the sublayers of its wrappers.
            fTimeToReturnSelf = (fDirection == DIRECTION_FORWARD);
        }

        public Object nextElement() {
            Object result = null;
            if (fTimeToReturnSelf && !fSelfReturned) {
                // prepare the result
                fSelfReturned = true;
                result = fLayer[getCurrentLayerIndex()];
            } else if (fSublayersEnum != null) {
                // delegate to the sublayer enumeration
                result = fSublayersEnum.nextElement();
            } else {
                throw new NoSuchElementException("LayerEnumerator");
            }
            return result;
        }

        public boolean hasMoreElements() {
            if (fTimeToReturnSelf && !fSelfReturned) {
                // Self-return-- always OK
                return true;
            }

            if (fSublayersEnum != null) {
                // Check the sublayer enumeration
                boolean result = (fSublayersEnum.hasMoreElements());
                if (result == false) {
                    // This wrapper's sublayers are done, so scanning resumes in the current layer.
                    fSublayersEnum = null;
                    result = hasMoreElements();
                }
                return result;
            }

            Vector[] sublayers = findSublayer();
            if (sublayers != null) {
                // Found sublayers for a control
                fSublayersEnum = new LayerEnumerator(sublayers, fDirection);
                return hasMoreElements();
            }

            // At this point, there are no more sublayers in the current layer.
            if (fSelfReturned == false) {
                // Time to return the current layer itself
                fTimeToReturnSelf = true;
                return hasMoreElements();
            } else if (fLayerIndex < fLayer.length - 1) {
                fLayerIndex++;
                fSelfReturned = false;
                fTimeToReturnSelf = (fDirection == DIRECTION_FORWARD);
                fSublayersEnum = null;
                return hasMoreElements();
            }

            // reach here if end of list
            return false;
        }

        private Vector[] findSublayer() {
            Vector[] sublayersFound = null;
            int currentLayerIndex = getCurrentLayerIndex();
            Vector layer = fLayer[currentLayerIndex];
            for (int i = fIndex[currentLayerIndex]; i < layer.size(); i++) {
                LOControlWrapper wrapper = getWrapperOfCurrentLayerAtIndex(i);
                Vector[] sublayers = wrapper.getLayers();
                if (sublayers != null) {
                    // Records where to resume, so each wrapper's sublayers are visited once.
                    fIndex[currentLayerIndex] = i + 1;
                    sublayersFound = sublayers;
                    break;
                }
            }
            return sublayersFound;
        }

        private int getCurrentLayerIndex() {
            int currentLayerIndex = fLayerIndex;
            if (fDirection == DIRECTION_BACKWARD) {
                // Backward runs over the layer array from its last entry; e.g. with 7 layers, step
                // 0 reads layer 6.
                currentLayerIndex = fLayer.length - 1 - fLayerIndex;
            }
            return currentLayerIndex;
        }

        private LOControlWrapper getWrapperOfCurrentLayerAtIndex(int i) {
            LOControlWrapper wrapper = null;
            Vector layer = fLayer[getCurrentLayerIndex()];
            int index = i;
            if (fDirection == DIRECTION_BACKWARD) {
                // Backward also scans wrappers from the end of the layer.
                index = layer.size() - 1 - i;
            }
            wrapper = (LOControlWrapper) layer.elementAt(index);
            return wrapper;
        }

        public int getDirection() {
            return fDirection;
        }
    }

    interface BidirectionEnumeration extends Enumeration {
        public static final int DIRECTION_FORWARD = 0;
        public static final int DIRECTION_BACKWARD = 1;

        public int getDirection();
    }

    /**
     * Adds a last-to-first enumeration. The start index is fixed when the enumeration is created,
     * and each read holds the vector's lock.
     */
    private class LayerVector extends Vector {
    	/**
         * Returns an Enumeration of the elements of this <tt>Vector</tt>
         * in last to first order. 
         *
         * @return an Enumeration of the elements of this <tt>Vector</tt>
         *         in last to first order.
         */
        public Enumeration reversedElements() {
            return new Enumeration() {
                int count = elementCount - 1;

                public boolean hasMoreElements() {
                    return count >= 0;
                }

                public Object nextElement() {
                    synchronized (LayerVector.this) {
                        if (count >= 0) {
                            return elementData[count--];
                        }
                    }
                    throw new NoSuchElementException("Vector Enumeration");
                }
            };
        }
    }
}
