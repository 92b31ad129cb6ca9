/*
 * Serializes a layout-editor document to an object stream and rebuilds it from one, and also saves
 * whole documents as a JAR holding one serialized entry. A stream is a LayoutMarker, then document
 * key/value pairs, then one LayerMarker…LayerEnd group per base layer, then a LayoutEnd. Each
 * control inside a layer is a ControlMarker, its properties and a ControlEnd; group, tab and card
 * panels nest further layer groups before their ControlEnd. Writers build a value array in the
 * order of a static key list and drop nulls, and readers gather values back into slots by
 * case-insensitive key before applying them. A per-instance table pairs each control's marker with
 * its bean, so event glue can refer to controls that appear earlier in the same stream.
 */
package com.mathworks.toolbox.matlab.guide.serialization;

import com.mathworks.beans.glue.EventGlue;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.latex.TexComponent;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.RuntimeArea;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGrid;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutRuler;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOButton;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOCardPanel;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOCheckbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOChoice;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOEvents;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOGroupbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOListbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOScrollbar;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTabPanel;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTable;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTextArea;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTextField;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTreeView;
import com.mathworks.toolbox.matlab.guide.palette.ControlFactory;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOGlueWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOTabWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOWrapperOwner;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.util.jarloader.JarAccess;
import com.mathworks.util.jarloader.JarLoader;
import com.mathworks.util.jarloader.ObjectInputStreamLoader;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The LayoutFormat class provides methods for reading and
 * writing complete layout-editor documents.
 */
public class LayoutFormat
{
    /// "Special" property names
    //
    private static final String BOUNDS_STR        = "bounds";
    /**
     * Location and size, like bounds, are understood by readLayout at document level, although
     * writeLayout never produces them; bounds is also the per-control key that every builtin
     * reader requires.
     */
    private static final String LOCATION_STR      = "location";
    private static final String SIZE_STR          = "size";

    // Document properties
    //
    private static final String RUNTIME_BOUNDS_STR = "runtimeBounds";
    /**
     * Document keys are written by writeLayout only when they differ from a default, so on
     * reading, a key's absence leaves the editor's current setting in place.
     */
    private static final String LAYOUT_BOUNDS_STR = "layoutBounds";  
    private static final String BACKGROUND_STR    = "background"; 
    private static final String FONT_STR          = "font";       
    private static final String HIDE_RULERS_STR   = "hideRulers";  
    private static final String HIDE_GRID_STR     = "hideGrid";   
    private static final String SNAP_GRID_STR     = "snapGrid";   
    /**
     * readLayout matches this key through the literal "GridSize" with a case-insensitive
     * comparison, which accepts the lowercase form written here.
     */
    private static final String GRID_SIZE_STR     = "gridSize";   
    private static final String TITLE_STR         = "title";      
    private static final String NAME_STR          = "name";       

    // Event-glue properties
    //
    private static final String TYPE_STR          = "type";       
    /**
     * Source and target are written as ControlMarker objects, not as beans; they are mapped to
     * beans through the marker table in both directions.
     */
    private static final String SOURCE_STR        = "source";     
    private static final String TARGET_STR        = "target";     
    private static final String CLASS_STR         = "class";      
    private static final String EVENTS_STR        = "events";     
    private static final String GLUE_STR          = "glue";       

    // Control properties
    //
    private static final String ALIGNMENT_STR     = "alignment";  
    /**
     * Written for labels only when the label is not enabled, so readLabelProperties negates the
     * stored Boolean.
     */
    private static final String DISABLED_STR      = "disabled";   
    private static final String LABEL_STR         = "label";      
    private static final String LABELS_STR        = "labels";     
    private static final String OPAQUE_STR        = "opaque";     
    /**
     * Checkbox and button states are written only when set; their readers clear the state before
     * applying the property list.
     */
    private static final String STATE_STR         = "state";      
    private static final String STYLE_STR         = "style";       
    private static final String TAG_STR           = "tag";        
    private static final String TEXT_STR          = "text";       
    private static final String TEXT_ALIGN_STR    = "textAlignment";       
    private static final String FOREGROUND_STR    = "foreground"; 

    // The name of the serialized document in the JAR file.
    //
    final static String CONTENTS_NAME = "contents.ser";

    // Constants to indicate the structural version of the file format
    //
    private static final           int CURRENT_VERSION = 11;
    /**
     * Written as the first int of every bean record; readBeanProperties reads it only to advance
     * the stream.
     */
    private static final           int BEAN_STRUCTURE_VERSION = 0;

    // The following are used as boolean arguments when traversing
    // the layout hierarchy (in write/readLayer and write/readControl).
    //
    private static final boolean LOCAL_COORDINATES = false;
    /**
     * BASE_COORDINATES makes the writers replace a nested control's origin with its base location,
     * and makes insertControl add enclosable controls with a different position argument; nested
     * sublayers are always written and read in LOCAL_COORDINATES.
     */
    private static final boolean BASE_COORDINATES = true;

    // Table used to map control-frame pointers as indices
    //
    private Vector fMarkerTable = new Vector(10);

    // List of document-level properties
    //
    private static final String[] kLayoutKeys =
    {
        RUNTIME_BOUNDS_STR,
        LAYOUT_BOUNDS_STR, 
        BACKGROUND_STR, 
        FONT_STR,
        HIDE_RULERS_STR, 
        TITLE_STR, 
        HIDE_GRID_STR, 
        SNAP_GRID_STR, 
        GRID_SIZE_STR,
    };


    //--------------------------------------------------------
    //
    // Utility methods (public or package scope)
    //
    //--------------------------------------------------------

    // Write the complete layout
    //
    void writeLayout (ObjectOutputStream oos,
                      LayoutEditor       documentFrame)
            throws IOException
    {
        // Writes the header, the document properties and every base layer in that order;
        // readLayout and readRuntime expect exactly this sequence, ending with LayoutEnd.
        // Properties equal to their defaults are turned into null so that writeProperties leaves
        // them out of the stream entirely.
        Color                color;
        Object[]             value;
        String               str;
        boolean              hideRulers = false, hideGrid = false, snapToGrid = false;
        Integer              gridSizeOverDefault = null;

        RuntimeArea          rt = documentFrame.getRuntimeArea();
        LayoutGrid           grid = documentFrame.getLayoutArea().getGrid();
        LayoutRuler          ruler = documentFrame.getLayoutArea().getHRuler();

        // Create header
        //
        oos.writeObject (new LayoutMarker (CURRENT_VERSION));

        // Write the complete document's property list
        //
        color =                 rt.getBackground();
        // A background equal to Decorations.getColor(1) becomes null and is therefore not written;
        // on reading, the absent key leaves the runtime area's background as it is.
        if (color.equals(Decorations.getColor(1)))
            color = null;                           // Don't write the default background

        str =                   documentFrame.getTitle();
        // An empty title is treated like no title, so the title key is omitted; a null title is
        // omitted as well.
        if (str != null && str.equals("")) str = null;

        // The three flags are stored as hide or snap switches: only a hidden ruler, a hidden grid
        // or snapping on produces a Boolean.TRUE, and readLayout acts on the key's presence alone.
        // The ruler state is taken from the horizontal ruler only.
        hideRulers =            !ruler.getRulerState();
        hideGrid =              !grid.getShowGrid();
        snapToGrid =            grid.getSnapToGrid();
        int gs =                grid.getGridWidth();
        // Grid size is written only when it differs from LayoutGrid's default; a width equal to
        // the default yields null and no key, while any other width is written as an Integer.
        gridSizeOverDefault =   (gs != LayoutGrid.getDefaulGridSize()) ? new Integer(gs) : null;

        // The entries must stay in the same order as kLayoutKeys, since writeProperties pairs keys
        // and values by index; a new document property needs a key there and a value here at the
        // same position.
        value = new Object[]
            {
                documentFrame.getRuntimeBounds (),
                documentFrame.getLayoutBounds (),
                color,
                rt.getFont (),
                (hideRulers ? Boolean.TRUE : null),
                str,
                (hideGrid ? Boolean.TRUE : null),
                (snapToGrid ? Boolean.TRUE : null),
                gridSizeOverDefault
            };

        writeProperties (oos, kLayoutKeys, value);

        // Write the layout objects, tab orderings & z-orderings
        //
        Enumeration layers = documentFrame.getLayoutArea().baseLayers();
        // Each base layer is written with LOCAL_COORDINATES, so controls keep their own bounds;
        // the enumeration order becomes the order in which readLayout rebuilds the layers.
        while (layers.hasMoreElements())
            {
                Vector layer = (Vector)layers.nextElement();
                writeLayer (oos, layer, LOCAL_COORDINATES);
            }
        // LayoutEnd is the only object that may end the top-level loop in readLayout and
        // readRuntime without a LayoutFormatException.
        oos.writeObject (new LayoutEnd ());
    }

    // Read one layout
    //
    void readLayout (ObjectInputStream ois,
                     LayoutEditor      documentFrame)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException, LayoutFormatException
    {
        // Applies each document property to the editor, runtime area, grid or rulers as soon as
        // its key is read, and rebuilds each layer into the layout area as its LayerMarker is met.
        // Nothing is reset beforehand, so settings whose key is absent keep their current values.
        Object     obj;
        String     key;
        Object     value;
        LayoutMarker   lm;

        LayoutArea         layoutArea = documentFrame.getLayoutArea();

        RuntimeArea          rt = documentFrame.getRuntimeArea();
        LayoutGrid           grid = layoutArea.getGrid();
        LayoutRuler          hRuler = layoutArea.getHRuler();
        LayoutRuler          vRuler = layoutArea.getVRuler();

        // Read and check header
        //
        obj = ois.readObject ();
        // A stream that does not start with a LayoutMarker is rejected before anything in the
        // editor changes; the offending object is formatted into the message.
        if (!(obj instanceof LayoutMarker))
            {
                String msg = ResourceManager.getString("error.expected_layoutmarker");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
        lm = (LayoutMarker)obj;

        lm.getVersion ();

        // Read document properties and layout objects until an object
        // that is neither a String nor a LayerMarker is found
        //
        for (;;)
            {
                // Each pass reads one object: a String starts a key/value pair, a LayerMarker
                // starts a layer of controls, and anything else ends the loop and is checked
                // below. Property pairs and layers may therefore appear in any interleaving.
                obj = ois.readObject ();
                if (obj instanceof String)
                    {
                        key = (String)obj;
                        value = ois.readObject (); // Presumed to be non-String
                        // Keys are matched case-insensitively, so "Bounds" and "bounds" are
                        // handled alike. A value of a different class than the branch expects
                        // raises ClassCastException and aborts the read.
                        if (key.equalsIgnoreCase (BOUNDS_STR))
                            {
                                Rectangle r = (Rectangle)value;
                                documentFrame.setDocumentLocation (r.x, r.y);
                                documentFrame.setDocumentSize (r.width, r.height);
                            }
                        else if (key.equalsIgnoreCase (LOCATION_STR))
                            {
                                Point p = (Point)value;
                                documentFrame.setDocumentLocation (p.x, p.y);
                            }
                        else if (key.equalsIgnoreCase (SIZE_STR))
                            {
                                Dimension d = (Dimension)value;
                                documentFrame.setDocumentSize (d.width, d.height);
                            }
                        else if (key.equalsIgnoreCase (RUNTIME_BOUNDS_STR))
                            {
                                documentFrame.setRuntimeBounds ((Rectangle)value);
                            }
                        else if (key.equalsIgnoreCase (LAYOUT_BOUNDS_STR))
                            {
                                documentFrame.setLayoutBounds ((Rectangle)value);
                            }
                        else if (key.equalsIgnoreCase (TAG_STR))
                            {
                                ;               // Do nothing for Tag.
                            }
                        else if (key.equalsIgnoreCase (BACKGROUND_STR))
                            {
                                rt.setBackground ((Color)value);
                            }
                        else if (key.equalsIgnoreCase (HIDE_RULERS_STR))
                            {
                                // Only the key's presence matters and its value is ignored; both
                                // rulers are switched off.
                                hRuler.setRulerState (false);
                                vRuler.setRulerState (false);
                            }
                        else if (key.equalsIgnoreCase (HIDE_GRID_STR))
                            {
                                // As with hideRulers, presence alone hides the grid; a document
                                // without the key does not turn the grid back on.
                                grid.setShowGrid (false);
                            }
                        else if (key.equalsIgnoreCase (SNAP_GRID_STR))
                            {
                                // Snapping is only ever switched on here; a document written
                                // without snapGrid leaves the current snap setting unchanged.
                                grid.setSnapToGrid(true);
                            }
                        else if (key.equalsIgnoreCase ("GridSize"))
                            {
                                // The width is unboxed from the Integer written by writeLayout and
                                // applied to both rulers; any other value class throws
                                // ClassCastException.
                                int gs = ((Integer)value).intValue();
                                hRuler.setGridWidth(gs);
                                vRuler.setGridWidth(gs);
                            }
                        else if (key.equalsIgnoreCase (NAME_STR))
                            {
                                ;               // Do nothing for name property.
                            }
                        else if (key.equalsIgnoreCase (FONT_STR))
                            {
                                rt.setFont ((Font)value);
                            }
                        else if (key.equalsIgnoreCase (TITLE_STR))
                            {
                                documentFrame.setTitle ((String)value);
                            }
                        else
                            {
                                // An unrecognized key is reported on standard output and its value
                                // has already been consumed, so reading continues cleanly with the
                                // next object.
                                String msg = ResourceManager.getString("warning.unknown_property");
                                warning( MessageFormat.format (msg, new Object[] { key }) );
                            }
                    }
                else if (obj instanceof LayerMarker)
                    readLayer (ois, layoutArea, null, LOCAL_COORDINATES);
                else
                    break;
            }
        // After the loop obj holds the first object that was neither a String nor a LayerMarker;
        // only a LayoutEnd completes the read.
        if (!(obj instanceof LayoutEnd))
            {
                String msg = ResourceManager.getString("error.expected_various");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
    }
    
    // Read only the layout objects of a layout, skipping document properties
    //
    void readRuntime (ObjectInputStream ois,
                      LOWrapperOwner    documentFrame)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException, LayoutFormatException
    {
        // Reads the same stream shape as readLayout but discards every document property and only
        // rebuilds layers into the given owner, which need not be a LayoutEditor.
        Object     obj;

        // Read and check header
        //
        obj = ois.readObject ();
        if (!(obj instanceof LayoutMarker))
            {
                String msg = ResourceManager.getString("error.expected_layoutmarker");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }

        // Skip document properties and read layout objects until an object
        // that is neither a String nor a LayerMarker is found
        //
        for (;;)
            {
                // The value following a key is read and dropped without inspection, keeping the
                // stream aligned on key/value pairs.
                obj = ois.readObject ();
                if (obj instanceof String)
                    ois.readObject (); // Presumed to be non-String
                else if (obj instanceof LayerMarker)
                    readLayer (ois, documentFrame, null, LOCAL_COORDINATES);
                else
                    break;
            }
        if (!(obj instanceof LayoutEnd))
            {
                String msg = ResourceManager.getString("error.expected_various");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
    }

    /**
     * Writes the given wrappers as a single layer in BASE_COORDINATES, with no LayoutMarker header
     * and no LayoutEnd, so only readWrappers reads the result back. Controls that have a parent
     * have their origin replaced by their base location.
     */
    public void writeWrappers (ObjectOutputStream oos,
                               Vector             wrappers)
            throws IOException
    {
        writeLayer (oos, wrappers, BASE_COORDINATES);
    }

    /**
     * Reads one layer written by writeWrappers into owner and returns the wrappers created,
     * shifting each control's bounds by pasteDisplacementRelBase when it is not null; a stored
     * origin of (10, 20) with a displacement of (5, -5) ends up at (15, 15).
     */
    public Vector readWrappers (ObjectInputStream ois,
                                LOWrapperOwner    owner,
                                Point             pasteDisplacementRelBase)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException, LayoutFormatException
    {
        Object obj = ois.readObject ();
        // The first object must be the LayerMarker that writeWrappers emits; readLayer then
        // consumes everything up to and including the matching LayerEnd.
        if (!(obj instanceof LayerMarker))
            {
                String msg = ResourceManager.getString("error.expected_layoutmarker");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
        return readLayer (ois, owner, pasteDisplacementRelBase, BASE_COORDINATES);
    }

    //--------------------------------------------------------
    //
    // Utility methods (private)
    //
    //--------------------------------------------------------

    // Write a layer in z-order
    //     
    private void writeLayer (ObjectOutputStream oos,
                             Vector             layer,
                             boolean            coordinateSpace)
            throws IOException
    {
        // A layer is framed by LayerMarker and LayerEnd, with one control record from writeControl
        // per element in between, in the vector's order; readLayer restores that order as the
        // z-order.
        oos.writeObject (new LayerMarker ());

        Enumeration obs = layer.elements ();
        while (obs.hasMoreElements())
            {
                LOControlWrapper  cf;

                // Every element of the layer vector must be an LOControlWrapper; any other type
                // throws ClassCastException after the LayerMarker has already been written.
                cf = (LOControlWrapper)obs.nextElement ();
                writeControl (oos,  cf, coordinateSpace);
            }
        oos.writeObject (new LayerEnd ());
    }

    // Read a layer in z-order
    //
    private Vector readLayer (ObjectInputStream ois,
                              LOWrapperOwner    owner,
                              Point             pasteDisplacementRelBase,
                              boolean           coordinateSpace)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException, LayoutFormatException
    {
        // Reads control records while the next object is a ControlMarker; the first other object
        // must be the LayerEnd. Wrappers are collected in stream order, so the returned vector
        // follows the saved z-order.
        Object obj;
        LOControlWrapper  cf;
        Vector layer = new Vector (10);

        while ( (obj = ois.readObject ()) instanceof ControlMarker )
            {
                ControlMarker  cm = (ControlMarker)obj;
                cf = readControl (ois, cm, owner, pasteDisplacementRelBase, coordinateSpace);
                // readControl returns null when a bean could not be deserialized, when a builtin
                // type is not handled, or when glue endpoints have no wrapper in owner; such
                // entries are left out of the layer.
                if (cf != null)         // null if error
                    layer.addElement (cf);
            }
        // Anything other than LayerEnd here, such as a stray property key, aborts the read with a
        // LayoutFormatException naming that object.
        if (! (obj instanceof LayerEnd) )
            {
                String msg = ResourceManager.getString("error.expected_controlmarker");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
        return layer;
    }

    // Write one control's properties
    //
    private void writeControl(ObjectOutputStream oos,
                              LOControlWrapper wrapper,
                              boolean coordinateSpace)
            throws IOException
    {
        // Writes one record: a fresh ControlMarker carrying the type and CURRENT_VERSION, the
        // type-specific properties, then a ControlEnd. The marker is kept in fMarkerTable so later
        // glue records can point at this control.
        int controlType = wrapper.getControlType();
        ControlMarker  cm = new ControlMarker(controlType, CURRENT_VERSION);
        // Non-glue controls are registered before their properties are written, so glue written
        // later in the same stream finds the marker through findMarker. Glue itself is never a
        // glue endpoint, so it is not registered.
        if (controlType != 28)        // not event glue
            addMarker(cm, wrapper.getBean());
        // Glue written later stores this same marker instance as source or target;
        // ObjectOutputStream writes those later occurrences as back-references, so on reading they
        // come back as the very instance read for this control.
        oos.writeObject(cm);
        // 28: event glue, 29/30: beans, anything else: builtin control
        switch (controlType)
            {
            case 28 :
                writeGlueProperties(oos, wrapper);
                break;
            case 29 :
            case 30 :
                writeBeanProperties(oos, wrapper, coordinateSpace);
                break;
            default :
                writeBuiltinProperties(oos, wrapper, coordinateSpace);
                break;
            }
        // For most builtin types readProperties consumes this ControlEnd as its terminator;
        // readBeanProperties checks it for beans, and readBuiltinProperties checks it for panels
        // after their nested layers.
        oos.writeObject(new ControlEnd());
    }

    // Read one control's properties
    //
    private LOControlWrapper readControl(ObjectInputStream ois,
                                         ControlMarker cm,
                                         LOWrapperOwner owner,
                                         Point pasteDisplacementRelBase,
                                         boolean coordinateSpace)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException, LayoutFormatException
    {
        // Dispatches on the marker's type exactly as writeControl does, then registers the new
        // bean against the marker just read, so glue records further on can map their markers back
        // to live beans.
        int controlType = cm.getControlType();     
        LOControlWrapper  wrapper = null;
        int version = cm.getVersion();

        switch (controlType)
            {
            case 28 :
                wrapper = readGlueProperties(ois, owner);
                break;
            case 29 :
            case 30 :
                wrapper = readBeanProperties(ois, controlType, owner, pasteDisplacementRelBase, coordinateSpace);
                break;
            default :
                wrapper = readBuiltinProperties(ois, controlType, version, owner, pasteDisplacementRelBase, coordinateSpace);      
                break;
            }
        // Registration happens after reading, so glue can only resolve controls that come before
        // it in the stream; a control that failed to load is never registered.
        if (wrapper != null && controlType != 28)
            addMarker(cm, wrapper.getBean());

        return wrapper;
    }


    //--------------------------------------------------------
    //
    // Methods for writing and reading Event-Glue objects
    //
    //--------------------------------------------------------

    // List of properties common to all event-glue objects
    //
    private static final String[] kGlueKeys =
    {
        GLUE_STR, SOURCE_STR, TARGET_STR, NAME_STR, TYPE_STR, CLASS_STR
    };

    // Write properties for an event-glue object
    //
    private void writeGlueProperties (ObjectOutputStream oos,
                                      LOControlWrapper   cf)
            throws IOException
    {
        // The glue bean is stored as six values: glue type, source and target markers, method
        // name, parameter type and parameter class, in kGlueKeys order.
        EventGlue  eg = (EventGlue)cf.getBean ();
        ControlMarker  source, target;

        // Source and target are looked up in fMarkerTable; a bean not yet written by this
        // LayoutFormat yields null, which writeProperties drops, and readGlueProperties then
        // rejects the record as missing that property.
        source = findMarker(eg.getSource ());
        target = findMarker(eg.getTarget ());
        Object value [] = new Object [] 
            {
                new Integer (eg.getGlueType ()),
                source, target,
                eg.getMethodName (),
                new Integer (eg.getParameterType ()),
                eg.getParameterClass ()
            };
        writeProperties (oos, kGlueKeys, value);
    }

    // Read properties for an event-glue object
    //
    private LOControlWrapper readGlueProperties (ObjectInputStream ois,
                                                 LOWrapperOwner    owner)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException, LayoutFormatException
    {
        // Rebuilds glue by mapping the stored markers back to beans through fMarkerTable,
        // recreating the EventGlue from its type and method data, and wiring it between the two
        // beans before inserting it.
        Object     value [] = new Object [kGlueKeys.length];
        Object     source = null;
        Object     target = null;
    
        // Read values into slots
        //
        readProperties (ois, kGlueKeys, value);

        // There must be a non-null value in slots that aren't the last slot
        //
        for (int i = 0; i < kGlueKeys.length - 1; i++)
            {
                // Every slot except the last, the parameter class, must be present; glue written
                // with an unresolved target lacks slot 2 and fails here with the key name target.
                if (value [i] == null)
                    {
                        String msg = ResourceManager.getString("error.missing_property");
                        throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { kGlueKeys [i] }));
                    }
            }

        int gt = ((Integer)value [0]).intValue ();
        // Vector.indexOf compares with equals; the markers here are the instances deserialized
        // earlier for the endpoint controls, so each lookup finds the bean readControl registered
        // for it.
        source = findObject ((ControlMarker)value [1]);
        target = findObject ((ControlMarker)value [2]);
        EventGlue eg =  EventGlue.buildGlue (gt,
                                             (String)value [3], // method name
                                             (Integer)value [4], // parameter type
                                             (Class)value [5]); // parameter class
        // A null from buildGlue is treated as an unknown glue type and aborts the read, with the
        // type number in the message.
        if (eg == null)
            {
                String msg = ResourceManager.getString("error.unknown_glue_type");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { new Integer (gt) }));
            }

        // Source and target are set before reconnect so the connection joins the rebuilt beans;
        // insertGlue then needs wrappers for both in owner, otherwise it returns null and the glue
        // is dropped from the layer.
        eg.setSource (source);
        eg.setTarget (target);
        eg.reconnect ();
        return insertGlue (eg, owner);

    }


    //--------------------------------------------------------
    //
    // Methods for writing and reading ordinary bean objects
    //
    //--------------------------------------------------------

    // Write bean's properties
    //
    private void writeBeanProperties (ObjectOutputStream oos,
                                      LOControlWrapper   cf,
                                      boolean            coordinateSpace)
            throws IOException
    {
        // A bean is stored as its own nested Java serialization in a byte array, preceded by its
        // bounds, and is read back through byteArrayToObject with that method's class loader
        // rather than through the outer stream.
        try
            {
                // Disconnect all GUI-internal connections involving this bean.
                // This will prevent references to internal objects (i.e., other
                // control frame objects) from being serialized.
                //
                for (Enumeration e = cf.connections (); e != null && e.hasMoreElements (); )
                    {
                        LOGlueWrapper t = (LOGlueWrapper)e.nextElement ();
                        EventGlue eg = (EventGlue)t.getBean ();
                        // Only glue whose source is this bean is disconnected; the try/finally
                        // ensures the same connections are restored even if writing fails.
                        if (eg.getSource () == cf.getBean ())
                            eg.disconnect ();
                    }

                // A bean that cannot be serialized yields null here, not an exception, and is
                // recorded below with a length of zero.
                byte []    barray = objectToByteArray (cf.getBean ());
                Rectangle  bounds = cf.getControl().getBounds ();
                LOControlWrapper ancestor = cf.getParent ();
                // In BASE_COORDINATES a nested control's origin is replaced by its base location
                // while width and height stay as the component reports them; controls without a
                // parent keep their own bounds.
                if (coordinateSpace == BASE_COORDINATES && ancestor != null)
                    {
                        Point p = cf.getBaseLocation ();
                        bounds.x = p.x;
                        bounds.y = p.y;
                    };
                // Record layout: structure version, x, y, width, height, byte length, then that
                // many bytes; readBeanProperties reads the same six ints in this order.
                oos.writeInt (BEAN_STRUCTURE_VERSION); // Format version
                oos.writeInt (bounds.x);
                oos.writeInt (bounds.y);
                oos.writeInt (bounds.width);
                oos.writeInt (bounds.height);
                if (barray != null)
                    {
                        oos.writeInt (barray.length);
                        oos.write (barray);
                    }
                else
                    oos.writeInt (0);      // Length of serialized form
            }
        finally
            {
                // Re-install internal event glue connections involving this bean
                //
                for (Enumeration e = cf.connections (); e != null && e.hasMoreElements (); )
                    {
                        // Mirrors the disconnect loop above and runs whether or not serialization
                        // succeeded.
                        LOGlueWrapper t = (LOGlueWrapper)e.nextElement ();
                        EventGlue eg = (EventGlue)t.getBean ();
                        if (eg.getSource () == cf.getBean ())
                            eg.reconnect ();
                    }
            }
    }

    // Read simple Bean
    //
    private LOControlWrapper readBeanProperties (ObjectInputStream ois,
                                                 int               controlType,
                                                 LOWrapperOwner    owner,
                                                 Point             pasteDisplacementRelBase,
                                                 boolean           coordinateSpace)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException
    {
        // Reads the fixed record written by writeBeanProperties, deserializes the bean from its
        // bytes, inserts it into owner, and finally requires the ControlEnd that writeControl
        // placed after it.
        LOControlWrapper       wrapper = null;
        Object         bean = null;

        // The structure version is read only to advance the stream; no branch depends on its
        // value.
        ois.readInt ();                 // Structure version
        int x = ois.readInt ();
        int y = ois.readInt ();
        int width = ois.readInt ();
        int height = ois.readInt ();
        int length = ois.readInt ();    // Length of serialized form
        // A zero length means the bean could not be serialized; the record is still consumed
        // through ControlEnd, but no wrapper is created and null is returned.
        if (length != 0)
            {
                byte b[] = new byte[length];
                ois.readFully(b, 0, length);
                bean = byteArrayToObject (b);
            }
        if (bean != null)
            {
                // Type 30 is placed with the stored rectangle, shifted by any paste displacement,
                // which insertInvisibleBean sets on the wrapper's control.
                if (controlType == 30)  // invisible bean
                    {
                        Rectangle r  = new Rectangle (x, y, width, height);
                        if (pasteDisplacementRelBase != null)
                            r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                        wrapper = insertInvisibleBean (controlType, bean, owner, r);
                    }
                else
                    {
                        // For visible beans the stored rectangle is applied only when pasting;
                        // otherwise the component keeps the bounds held in its own serialized
                        // form.
                        if (pasteDisplacementRelBase != null)
                            {
                                Rectangle r  = new Rectangle (x, y, width, height);
                                r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                                ((Component)Beans.getInstanceOf (bean, Component.class)).setBounds (r);
                            };
                        // coordinateSpace decides in insertControl whether an enclosable control
                        // is added with position argument -2 or -1.
                        wrapper = insertControl (controlType, bean, owner, coordinateSpace);
                    }
            }
        // The record must end with ControlEnd even when no bean was created, so that the next
        // readLayer pass starts on a marker.
        Object obj = ois.readObject ();
        if (!(obj instanceof ControlEnd) )
            {
                String msg = ResourceManager.getString("error.expected_controlend");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
        return wrapper;
    }


    //--------------------------------------------------------
    //
    // Methods for writing and reading ordinary builtin schemes
    //
    //--------------------------------------------------------

    // Write properties for an builtin control
    //
    private void writeBuiltinProperties (ObjectOutputStream oos,
                                         LOControlWrapper   cf,
                                         boolean            coordinateSpace)
            throws IOException
    {
        // Chooses the per-type writer by control type; each writes only properties, and the group
        // box, tab panel and card panel writers also append their nested layers before
        // writeControl adds the ControlEnd.
        switch (cf.getControlType ())
            {
            case 9 :    // button
            case 10 :   // toggle
                writeButtonProperties (oos, cf, coordinateSpace);
                break;
            case 11 :   // checkbox
            case 12 :   // radio button
                writeCheckboxProperties (oos, cf, coordinateSpace);
                break;
            case 13 :   // list box
                writeListboxProperties (oos, cf, coordinateSpace);
                break;
            case 14 :   // scrollbar
                writeScrollbarProperties (oos, cf, coordinateSpace);
                break;
            case 15 :   // text area
                writeTextAreaProperties (oos, cf, coordinateSpace);
                break;
            case 16 :   // label
                writeLabelProperties (oos, cf, coordinateSpace);
                break;
            case 17 :   // group box
                writeGroupboxProperties (oos, cf, coordinateSpace);
                break;
            case 18 :   // popup menu
                writePopupProperties (oos, cf, coordinateSpace);
                break;
            case 19 :   // tab panel
                writeTabPanelProperties (oos, cf, coordinateSpace);
                break;
            case 20 :   // tree view
                writeTreeViewProperties (oos, cf, coordinateSpace);
                break;
            case 21 :   // combo box
                writeComboboxProperties (oos, cf, coordinateSpace);
                break;
            case 22 :   // text field
                writeTextFieldProperties (oos, cf, coordinateSpace);
                break;
            case 64 :   // card panel
                writeCardPanelProperties (oos, cf, coordinateSpace);
                break;
            case 66 :   // table
                writeTableProperties (oos,cf,coordinateSpace);
                break;
            case 68 :   // TeX view
                writeTexViewProperties (oos, cf, coordinateSpace);
                break;
            // Any other non-glue type is stored in the bean record format.
            default :
                writeBeanProperties (oos, cf, coordinateSpace);
                break;
            }
    }

    // Read builtin
    //
    private LOControlWrapper readBuiltinProperties (ObjectInputStream ois,
                                                    int               controlType,
                                                    int               version,
                                                    LOWrapperOwner    owner,
                                                    Point             pasteDisplacementRelBase,
                                                    boolean           coordinateSpace)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException, LayoutFormatException
    {
        // Builds a fresh control through ToolRegistry, lets the per-type reader fill it from the
        // property list, inserts it, and then reads nested layers for container types. Each
        // per-type reader returns the object that ended its property list, either ControlEnd or a
        // LayerMarker, and that object drives the nested-layer step.
        Object             obj = null;
        Object             control = ToolRegistry.buildObject (controlType);

        // Obtain control-specific properties
        //
        switch (controlType)
            {
            case 9 :
            case 10 :
                obj = readButtonProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 11 :
            case 12 :
                obj = readCheckboxProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 13 :
                obj = readListboxProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 14 :
                obj = readScrollbarProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 15 :
                obj = readTextAreaProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 16 :
                obj = readLabelProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 17 :
                obj = readGroupboxProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 18 :
                obj = readPopupProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 19 :
                obj = readTabPanelProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 20 :
                obj = readTreeViewProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 21 :
                obj = readComboboxProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 22 :
                obj = readTextFieldProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 64 :
                obj = readCardPanelProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 66 :
                obj = readTableProperties (ois, control, pasteDisplacementRelBase);
                break;
            case 68 :
                obj =readTexViewProperties (ois, control, pasteDisplacementRelBase);
                break;

            // A type not listed here returns null at once, which readLayer treats as an entry to
            // leave out.
            default :
                return null;
            }

        // Insert object into layout
        //
        LOControlWrapper wrapper = insertControl (controlType, control, owner, coordinateSpace);

        // Read both layout's subcomponents' properties and objects
        //
        switch (controlType)
            {
            // Each LayerMarker after the properties is one tab or card: setCurLayer selects slot
            // 0, 1, 2 in turn before readLayer fills it, and setCurLayer(-1) follows the loop. A
            // tab panel with two tabs is followed by two layer groups and then ControlEnd, leaving
            // tabId at 2.
            case 19 :   // tab panel
            case 64 :   // card panel
                {
                    int tabId = 0;
                    while (obj instanceof LayerMarker)
                        {
                            LOTabWrapper  tabWrapper = (LOTabWrapper)wrapper;
                            tabWrapper.setCurLayer (tabId++);
                            readLayer (ois, wrapper, null, LOCAL_COORDINATES);
                            obj = ois.readObject ();
                        }
                    ((LOTabWrapper)wrapper).setCurLayer (-1);
                    // After the last nested layer the record must close with ControlEnd; with no
                    // nested layers, obj is already the ControlEnd that readProperties consumed.
                    if (!(obj instanceof ControlEnd) )
                        {
                            String msg = ResourceManager.getString("error.expected_controlend");
                            throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
                        }
                    break;
                }
            case 17 :   // group box
                {
                    // A group box has at most one nested layer; when its property list ended with
                    // ControlEnd there is nothing more to read for it.
                    if (obj instanceof LayerMarker)
                        {
                            readLayer (ois, wrapper, null, LOCAL_COORDINATES); 
                            obj = ois.readObject ();
                            if (!(obj instanceof ControlEnd) )
                                {
                                    String msg = ResourceManager.getString("error.expected_controlend");
                                    throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
                                }
                        }
                }
            }
 
        // The wrapper is already in owner here, and readLayer has placed any nested controls with
        // the wrapper itself as their owner.
        return wrapper;
    }


    //--------------------------------------------------------
    //
    // Methods for control based serialization
    //
    //--------------------------------------------------------

    // Checkbox
    private static final String[]  kCheckboxKeys = 
    {
        BACKGROUND_STR, BOUNDS_STR, FONT_STR, LABEL_STR, NAME_STR, OPAQUE_STR, STATE_STR, EVENTS_STR,
    };

    /**
     * Writes checkbox and radio button properties in kCheckboxKeys order; values equal to
     * ControlFactory defaults are nulled so only differences appear in the stream.
     */
    private void writeCheckboxProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        LOCheckbox c = (LOCheckbox)cf.getControl ();
        Color    background = c.getBackground ();
        if (background != null && background.equals (ControlFactory.getDefaultBackground ()))
            background = null;

        Font     font       = c.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;

        Rectangle  bounds = c.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };

        boolean    isOpaque = c.isOpaque ();
        // Opacity is written only when it is false, as Boolean false, so an opaque checkbox
        // contributes no opaque key.
        Boolean    opaque = (isOpaque ? null : Boolean.valueOf (false));
        boolean    state = c.getState ();

        // State is written only when set; readCheckboxProperties clears the state first, so a
        // missing key reads back as unchecked.
        Boolean    stateBool = (state ? Boolean.TRUE : null);

        String []  strs = c.getEvents ().getCallbacks ();
        
        // An empty callback array becomes null and is skipped, so on reading the factory-built
        // control keeps its own events.
        if (strs.length == 0)
            strs = null;

        // The order must match kCheckboxKeys index by index: background, bounds, font, label,
        // name, opaque, state, events.
        Object value [] = new Object [] 
            {
                background, bounds, font, c.getLabel (), c.getName (), opaque,
                stateBool, strs,
            };

        writeProperties (oos, kCheckboxKeys, value);
    }

    /**
     * Applies each recognized slot to the control built by ToolRegistry, walking the slots with i
     * in kCheckboxKeys order; a slot holding an unexpected class is skipped rather than failing
     * the read.
     */
    private Object readCheckboxProperties (ObjectInputStream ois,
                                           Object            cb,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException
    {
        LOCheckbox c = (LOCheckbox)cb;
        // Cleared first because the writer omits the state key for an unchecked box.
        c.setState (false);

        Object          obj, value [] = new Object [kCheckboxKeys.length];
        int i = 0;

        obj = readProperties (ois, kCheckboxKeys, value);
        // Bounds is slot 1 here, its position in kCheckboxKeys; it is the only property whose
        // absence fails the read.
        if (value [1] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Color)
            c.setBackground ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                // The deserialized rectangle is shifted in place; a saved (40, 30, 80, 20) pasted
                // with displacement (10, 10) is set as (50, 40, 80, 20).
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                c.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            c.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            c.setLabel ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            c.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            c.setOpaque (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            c.setState (((Boolean)value [i]).booleanValue ());
        i++;
        // Events are replaced by a new LOEvents built from the saved callback names and bound to
        // this control.
        if (value [i] != null && value [i] instanceof String [])
            c.setEvents (new LOEvents (c, (String [])value [i]));
        return obj;
    }


    // Pushbutton
    private static final String[]  kButtonKeys = 
    {
        BOUNDS_STR, FONT_STR, LABEL_STR, NAME_STR, STATE_STR, TEXT_ALIGN_STR, EVENTS_STR
    };

    /**
     * Same scheme as the checkbox writer without background or opacity; text alignment is always
     * written as an Integer, so it is always present on reading.
     */
    private void writeButtonProperties (ObjectOutputStream oos,
                                        LOControlWrapper   cf,
                                        boolean            coordinateSpace)
            throws IOException
    {
        LOButton b = (LOButton)cf.getControl ();
        Font     font       = b.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;

        Rectangle  bounds = b.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        boolean    state = b.getState ();
        Boolean    stateBool = (state ? Boolean.TRUE : null);
        String []  strs = b.getEvents ().getCallbacks ();
        
        if (strs.length == 0)
            strs = null;

        Object value [] = new Object [] 
            {
                bounds, font, b.getLabel (), b.getName (),
                stateBool, new Integer(b.getTextAlignment()),
                strs,
            };

        writeProperties (oos, kButtonKeys, value);
    }

    /**
     * Mirrors writeButtonProperties slot by slot; bounds is slot 0 and must be present.
     */
    private Object readButtonProperties (ObjectInputStream ois,
                                         Object            control,
                                         Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException
    {
        LOButton b = (LOButton)control;
        // Cleared first, as for checkboxes, because only a set state is written.
        b.setState (false);

        Object          obj, value [] = new Object [kButtonKeys.length];
        int i = 0;

        obj = readProperties (ois, kButtonKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                b.setBounds (r);
            }
        i++;        
        if (value [i] != null && value [i] instanceof Font)
            b.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            b.setLabel ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            b.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            b.setState (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            b.setTextAlignment (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            b.setEvents (new LOEvents (b, (String [])value [i]));
        return obj;
    }


    // Scrollbar
    private static final String[]  kScrollbarKeys = 
    {
        "blockIncrement", BOUNDS_STR, "maximum", "minimum", NAME_STR, "unitIncrement",
        "value", "visibleAmount", EVENTS_STR,
    };

    /**
     * Every numeric scrollbar setting is boxed as an Integer and therefore always written; only
     * the name and an empty callback list can be absent.
     */
    private void writeScrollbarProperties (ObjectOutputStream oos,
                                           LOControlWrapper   cf,
                                           boolean            coordinateSpace)
            throws IOException
    {
        LOScrollbar c = (LOScrollbar)cf.getControl ();

        Rectangle  bounds = c.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        String [] strs = c.getEvents ().getCallbacks ();
        if (strs.length == 0)
            strs = null;
        Object value [] = new Object [] 
            {
                new Integer (c.getBlockIncrement ()), bounds, new Integer (c.getMaximum ()),
                new Integer (c.getMinimum ()), c.getName (), new Integer(c.getUnitIncrement ()),
                new Integer (c.getValue ()), new Integer (c.getVisibleAmount ()),
                strs,
            };

        writeProperties (oos, kScrollbarKeys, value);
    }

    /**
     * Restores settings in kScrollbarKeys order with bounds at slot 1: block increment first,
     * maximum before minimum, and value and visible amount after both limits.
     */
    private Object readScrollbarProperties (ObjectInputStream ois,
                                            Object            control,
                                            Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException
    {
        LOScrollbar c = (LOScrollbar)control;
        Object          obj, value [] = new Object [kScrollbarKeys.length];
        int i = 0;

        obj = readProperties (ois, kScrollbarKeys, value);
        if (value [1] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Integer)
            c.setBlockIncrement (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                // Bounds of 120 by 16 give orientation 1, while 16 by 120 or a square give 0;
                // orientation itself is never read from the stream.
                c.setBounds (r);
                // Orientation follows the shape of the bounds
                if (r.width > r.height)
                    c.setOrientation (1);
                else
                    c.setOrientation (0);
            }
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            c.setMaximum (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            c.setMinimum (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            c.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            c.setUnitIncrement (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            c.setValue (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            c.setVisibleAmount (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            c.setEvents (new LOEvents (c, (String [])value [i]));
        return obj;
    }

    // Popup
    private static final String[]  kPopupKeys = 
    {
        BOUNDS_STR, FONT_STR, LABELS_STR, NAME_STR, "selectedIndex", "events"
    };

    /**
     * Writes bounds, font, item labels, name, selected index and callbacks; the selected index is
     * always written and the labels array is omitted only when null.
     */
    private void writePopupProperties (ObjectOutputStream oos,
                                       LOControlWrapper   cf,
                                       boolean            coordinateSpace)
            throws IOException
    {
        LOChoice m = (LOChoice)cf.getControl ();

        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };

        String []  strs = m.getLabels ();
        String []  callbacks = m.getEvents ().getCallbacks ();
        if (callbacks.length == 0)
            callbacks = null;

        Object value [] =
            new Object [] 
            {
                bounds, font, strs, m.getName (),
                new Integer (m.getSelectedIndex ()), callbacks
            };
        writeProperties (oos, kPopupKeys, value);
    }

    /**
     * The selection is applied with select after the labels, so the saved index is applied to the
     * restored item list.
     */
    private Object readPopupProperties (ObjectInputStream ois,
                                        Object            control,
                                        Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOChoice m = (LOChoice)control;
        Object          obj, value [] = new Object [kPopupKeys.length];
        int i = 0;

        obj = readProperties (ois, kPopupKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setLabels ((String [])value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.select (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setEvents (new LOEvents (m, (String [])value [i]));
        return obj;
    }

    // Edit-box
    private static final String[]  kTextAreaKeys = 
    {
        BOUNDS_STR, "events", FONT_STR, "hScrollStyle", NAME_STR, "static", TEXT_STR,
        "vScrollStyle",
    };

    /**
     * Editability is stored inverted under the static key: only a non-editable text area writes
     * Boolean.TRUE. Both scroll styles are always written as Integers.
     */
    private void writeTextAreaProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        LOTextArea t = (LOTextArea)cf.getControl ();
        String []  strs = t.getEvents ().getCallbacks ();        

        if (strs.length == 0)
            strs = null;
        Font     font       = t.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = t.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        boolean    edit = t.isEditable ();
        Boolean    editBool = (edit ? null : Boolean.TRUE);

        Object value [] = new Object []
            {
                bounds, strs, font, 
                new Integer (t.getHScrollStyle ()), t.getName (), editBool, t.getText (),
                new Integer (t.getVScrollStyle ()),
            };
        writeProperties (oos, kTextAreaKeys, value);
    }

    /**
     * Bounds is slot 0; events sit at slot 1 in kTextAreaKeys, so the i-walk below applies them
     * second.
     */
    private Object readTextAreaProperties (ObjectInputStream ois,
                                           Object            control,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOTextArea t = (LOTextArea)control;
        Object          obj, value [] = new Object [kTextAreaKeys.length];
        int i = 0;

        obj = readProperties (ois, kTextAreaKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                t.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof String [])
            t.setEvents (new LOEvents (t, (String [])value [i]));
        i++;
        if (value [i] != null && value [i] instanceof Font)
            t.setFont ((Font)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof Integer)
            t.setHScrollStyle (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            t.setName ((String)value [i]);
        i++;
        // A static value of true means not editable, so the stored Boolean is negated before
        // setEditable.
        if (value [i] != null && value [i] instanceof Boolean)
            t.setEditable (!((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            t.setText ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            t.setVScrollStyle (((Integer)value [i]).intValue ());
        return obj;
    }


    // Text-field
    private static final String[]  kTextFieldKeys = 
    {
        BOUNDS_STR, "editable", "enabled", EVENTS_STR, FONT_STR, NAME_STR, TEXT_STR,
    };

    /**
     * Editable and enabled are written only when false, as Boolean.FALSE; the reader passes them
     * straight to the setters, so a missing key leaves the new control's value.
     */
    private void writeTextFieldProperties (ObjectOutputStream oos,
                                           LOControlWrapper   cf,
                                           boolean            coordinateSpace)
            throws IOException
    {
        LOTextField t = (LOTextField)cf.getControl ();

        Rectangle  bounds = t.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        Boolean    edit = (t.isEditable () ? null : Boolean.FALSE);
        Boolean    enable = (t.isEnabled () ? null : Boolean.FALSE);

        String []  strs = t.getEvents ().getCallbacks ();
        if (strs.length == 0)
            strs = null;

        Font     font       = t.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                

        Object value [] = new Object [] 
            {
                bounds, edit, enable, strs, font, t.getName (), t.getText (),
            };
        writeProperties (oos, kTextFieldKeys, value);
    }

    /**
     * Mirrors writeTextFieldProperties in kTextFieldKeys order; bounds is slot 0 and must be
     * present.
     */
    private Object readTextFieldProperties (ObjectInputStream ois,
                                            Object            control,
                                            Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException
    {
        LOTextField t = (LOTextField)control;
        Object          obj, value [] = new Object [kTextFieldKeys.length];
        int i = 0;

        obj = readProperties (ois, kTextFieldKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                t.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            t.setEditable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            t.setEnabled (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            t.setEvents (new LOEvents (t, (String [])value [i]));
        i++;
        if (value [i] != null && value [i] instanceof Font)
            t.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            t.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            t.setText ((String)value [i]);
        return obj;
    }

    // Table
    private static final String[]  kTableKeys = 
    {
        BOUNDS_STR, NAME_STR,
        "borderStyle",
        "firstColumn", 
        "firstRow",
        "columnOptions.autoLabel", 
        "columnOptions.defaultWidth", 
        "columnOptions.headerHeight",
        "columnOptions.headerSelectable", 
        "columnOptions.headerVisible", 
        "columnOptions.movable",
        "columnOptions.resizable", 
        "rowOptions.autoLabel", 
        "rowOptions.defaultHeight", 
        "rowOptions.headerWidth",
        "rowOptions.headerSelectable", 
        "rowOptions.headerVisible", 
        "rowOptions.movable",
        "rowOptions.resizable", 
        "hScrollbarOptions.mode", 
        "hScrollbarOptions.overlappingHeader", 
        "hScrollbarOptions.visibility",
        "vScrollbarOptions.mode", 
        "vScrollbarOptions.overlappingHeader", 
        "vScrollbarOptions.visibility",
        "selectionOptions.mode", 
        "selectionOptions.selectBy", 
        "tableStyle.background", 
        "tableStyle.editable",
        "tableStyle.font", 
        "tableStyle.foreground", 
        "tableStyle.hAlignment", 
        "tableStyle.hGridColor",
        "tableStyle.hGridVisible", 
        "tableStyle.vAlignment", 
        "tableStyle.vGridColor", 
        "tableStyle.vGridVisible",
        EVENTS_STR,
        "variableName", 
    };

    /**
     * Most table options are boxed primitives and so always written; object-valued entries such as
     * the name and the style colors and font are omitted when null, and callbacks are collected
     * only when the control is an LOTable.
     */
    private void writeTableProperties (ObjectOutputStream oos,
                                       LOControlWrapper   cf,
                                       boolean            coordinateSpace)
            throws IOException
    {
        MWTable  m = (MWTable)cf.getControl ();

        String [] strs = null;
        String variableName = null;
        Font   font  = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        if (m instanceof LOTable)
            {
                strs = ((LOTable)m).getEvents ().getCallbacks ();
                if (strs.length == 0)
                    strs = null;
            }

        // The entries must line up with the 39 keys of kTableKeys position by position, with the
        // option groups in the same order as the key names.
        Object value [] = new Object [] 
            {
                bounds, 
                m.getName (), 
                new Integer (m.getBorderStyle ()), 
                new Integer (m.getFirstColumn ()), 
                new Integer (m.getFirstRow ()), 
                    
                new Integer (m.getColumnOptions ().getAutoLabel ()),
                new Integer (m.getColumnOptions ().getDefaultWidth ()), 
                new Integer (m.getColumnOptions ().getHeaderHeight ()),
                new Boolean (m.getColumnOptions ().isHeaderSelectable ()), 
                new Boolean (m.getColumnOptions ().isHeaderVisible ()), 
                new Boolean (m.getColumnOptions ().isMovable ()),
                new Boolean (m.getColumnOptions ().isResizable ()), 

                new Integer (m.getRowOptions ().getAutoLabel ()),

                new Integer (m.getRowOptions ().getDefaultHeight ()), 
                new Integer (m.getRowOptions ().getHeaderWidth ()), 
                new Boolean (m.getRowOptions ().isHeaderSelectable ()),
                new Boolean (m.getRowOptions ().isHeaderVisible ()), 
                new Boolean (m.getRowOptions ().isMovable ()), 
                new Boolean (m.getRowOptions ().isResizable ()), 
                new Integer (m.getHScrollbarOptions ().getMode ()),
                new Boolean (m.getHScrollbarOptions ().isOverlappingHeader ()),
                new Integer (m.getHScrollbarOptions ().getVisibility ()), 
                new Integer (m.getVScrollbarOptions ().getMode ()), 
                new Boolean (m.getVScrollbarOptions ().isOverlappingHeader ()),
                new Integer (m.getVScrollbarOptions ().getVisibility ()), 
                new Integer (m.getSelectionOptions ().getMode ()),
                new Integer (m.getSelectionOptions ().getSelectBy ()), 
                m.getTableStyle ().getBackground (), 
                new Boolean (m.getTableStyle ().isEditable ()),
                m.getTableStyle ().getFont (), 
                m.getTableStyle ().getForeground (), 
                new Integer (m.getTableStyle ().getHAlignment ()),
                m.getTableStyle ().getHGridColor (), 
                new Boolean (m.getTableStyle ().isHGridVisible ()), 
                new Integer (m.getTableStyle ().getVAlignment ()),
                m.getTableStyle ().getVGridColor (), 
                new Boolean (m.getTableStyle ().isVGridVisible ()), 
                strs,
                variableName,

                                    
            };

        writeProperties (oos, kTableKeys, value);
    }

    /**
     * Applies each slot in kTableKeys order, going through the option objects returned by the
     * table's getters; bounds is slot 0 and must be present.
     */
    private Object readTableProperties (ObjectInputStream ois,
                                        Object            control,
                                        Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        MWTable table = (MWTable)control;
        Object          obj, value [] = new Object [kTableKeys.length];
        int i = 0;

        obj = readProperties (ois, kTableKeys, value);

        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                table.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof String)
            table.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.setBorderStyle (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.setFirstColumn (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.setFirstRow (((Integer)value [i]).intValue ());

        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getColumnOptions ().setAutoLabel(((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getColumnOptions ().setDefaultWidth (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getColumnOptions ().setHeaderHeight (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getColumnOptions ().setHeaderSelectable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getColumnOptions ().setHeaderVisible (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getColumnOptions ().setMovable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getColumnOptions ().setResizable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getRowOptions ().setAutoLabel (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getRowOptions ().setDefaultHeight (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getRowOptions ().setHeaderWidth (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getRowOptions ().setHeaderSelectable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getRowOptions ().setHeaderVisible (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getRowOptions ().setMovable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getRowOptions ().setResizable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getHScrollbarOptions ().setMode (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getHScrollbarOptions ().setOverlappingHeader (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getHScrollbarOptions ().setVisibility (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getVScrollbarOptions ().setMode (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getVScrollbarOptions ().setOverlappingHeader (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getVScrollbarOptions ().setVisibility (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getSelectionOptions ().setMode (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getSelectionOptions ().setSelectBy (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            table.getTableStyle ().setBackground ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getTableStyle ().setEditable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Font)
            table.getTableStyle ().setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Color)
            table.getTableStyle ().setForeground ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getTableStyle ().setHAlignment (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            table.getTableStyle ().setHGridColor ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getTableStyle ().setHGridVisible (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            table.getTableStyle ().setVAlignment (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            table.getTableStyle ().setVGridColor ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            table.getTableStyle ().setVGridVisible (((Boolean)value [i]).booleanValue ());
        i++;
        // Events are restored only for an LOTable, matching the writer, which only records them
        // for that class.
        if (value [i] != null && value [i] instanceof String [] && table instanceof LOTable)
            ((LOTable)table).setEvents (new LOEvents (table, (String [])value [i]));
        return obj;
    }

    // Combo-box
    private static final String[]  kComboboxKeys = 
    {
        BOUNDS_STR, FONT_STR, LABELS_STR, NAME_STR, TEXT_STR, "textEditable"
    };

    /**
     * Text editability is always written as a Boolean; items, name and text are omitted only when
     * null, and no callbacks are stored for combo boxes.
     */
    private void writeComboboxProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        MWCombobox m = (MWCombobox)cf.getControl ();

        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        Object value [] =
            new Object [] 
            {bounds, font, m.getItems (), m.getName (), m.getText (),
             new Boolean (m.getTextEditable ())};

        writeProperties (oos, kComboboxKeys, value);
    }

    /**
     * Applies bounds, font, items, name, text and editability in kComboboxKeys order; bounds is
     * slot 0 and must be present.
     */
    private Object readComboboxProperties (ObjectInputStream ois,
                                           Object            control,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        MWCombobox m = (MWCombobox)control;
        Object          obj, value [] = new Object [kComboboxKeys.length];
        int i = 0;

        obj = readProperties (ois, kComboboxKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setItems ((String [])value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setText ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setTextEditable (((Boolean)value [i]).booleanValue ());
        return obj;
    }

    // List-box
    private static final String[]  kListboxKeys = 
    {
        BOUNDS_STR, FONT_STR, LABELS_STR, NAME_STR, "multiSelection", 
        EVENTS_STR, "borderStyle", "columnCount", "editable", "headerVisible", "headers"
    };

    /**
     * Multi-selection, editable and header-visible are written only when true; border style and
     * column count always as Integers; labels and headers are omitted when null.
     */
    private void writeListboxProperties (ObjectOutputStream oos,
                                         LOControlWrapper   cf,
                                         boolean            coordinateSpace)
            throws IOException
    {
        LOListbox m = (LOListbox)cf.getControl ();

        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        String []  strs = m.getLabels ();
        boolean    multiSelection = m.getMultiSelection ();
        Boolean    multiSelectionBool = (multiSelection ? Boolean.TRUE : null);
        String []  events = m.getEvents ().getCallbacks ();
        if (events.length == 0)
            events = null;

        Object value [] =
            new Object [] 
            {
                bounds , font, strs, m.getName (), multiSelectionBool, events,
                new Integer (m.getBorderStyle ()), 
                new Integer (m.getColumnCount ()), 
                (m.isEditable () ? Boolean.TRUE : null),
                (m.isHeaderVisible () ? Boolean.TRUE : null),
                m.getHeaders ()
            };
        writeProperties (oos, kListboxKeys, value);
    }

    /**
     * A flag whose key is absent leaves the new control's value unchanged rather than forcing
     * false; bounds is slot 0 and must be present.
     */
    private Object readListboxProperties (ObjectInputStream ois,
                                          Object            control,
                                          Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOListbox m = (LOListbox)control;
        Object          obj, value [] = 
                                                                        new Object [kListboxKeys.length];
        int i = 0;

        obj = readProperties (ois, kListboxKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setLabels ((String [])value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setMultiSelection (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setEvents (new LOEvents (m, (String [])value [i]));
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setBorderStyle (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setColumnCount (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setEditable (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setHeaderVisible (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setHeaders ((String [])(value [i]));
        return obj;
    }

    // TreeView
    private static final String[]  kTreeViewKeys = 
    {
        BOUNDS_STR, FONT_STR, NAME_STR, EVENTS_STR,
        "leafIcon", "openIcon", "closedIcon", "rootIcon"
    };

    /**
     * Icons are written by resource name through resourceToString, which never returns null, so
     * each icon key is always present.
     */
    private void writeTreeViewProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        LOTreeView m = (LOTreeView)cf.getControl ();

        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        String []  strs = m.getEvents ().getCallbacks ();
        if (strs.length == 0)
            strs = null;
        Object value [] =
            new Object [] 
            {
                bounds,  // Bounds
                font, // Font
                m.getName (),
                strs,

                resourceToString (m.getLeafIcon ()),
                resourceToString (m.getOpenIcon ()),
                resourceToString (m.getClosedIcon ()),
                resourceToString (m.getRootIcon ())
            };

        writeProperties (oos, kTreeViewKeys, value);
    }

    /**
     * Returns the resource's name, or an empty string when there is no resource, so
     * writeProperties still writes the key.
     */
    private static String resourceToString (MWImageResource resource)
    {
        return resource != null ? resource.getResourceName () : "";
    }

    /**
     * Each icon slot accepts either a resource name, converted through stringToResource, or an
     * MWImageResource object used as it is; bounds is slot 0 and must be present.
     */
    private Object readTreeViewProperties (ObjectInputStream ois,
                                           Object            control,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOTreeView m = (LOTreeView)control;
        Object          obj, value [] = 
                                                                        new Object [kTreeViewKeys.length];
        int i = 0;

        obj = readProperties (ois, kTreeViewKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setEvents (new LOEvents (m, (String [])value [i]));
        i++;

        if (value [i] != null)
            if (value [i] instanceof String)
                m.setLeafIcon (stringToResource ((String)(value [i])));
            else if (value [i] instanceof MWImageResource)
                m.setLeafIcon ((MWImageResource)(value [i])); 
        i++;
        if (value [i] != null)
            if (value [i] instanceof String)
                m.setOpenIcon (stringToResource ((String)(value [i]))); 
            else if (value [i] instanceof MWImageResource)
                m.setOpenIcon ((MWImageResource)(value [i])); 
        i++;
        if (value [i] != null)
            if (value [i] instanceof String)
                m.setClosedIcon (stringToResource ((String)(value [i]))); 
            else if (value [i] instanceof MWImageResource)
                m.setClosedIcon ((MWImageResource)(value [i])); 
        i++;
        if (value [i] != null)
            if (value [i] instanceof String)
                m.setRootIcon (stringToResource ((String)(value [i]))); 
            else if (value [i] instanceof MWImageResource)
                m.setRootIcon ((MWImageResource)(value [i]));
        return obj;
    }

    /**
     * Inverse of resourceToString: an empty name gives null, which is then passed to the icon
     * setter, and any other name builds a new MWImageResource.
     */
    private static MWImageResource stringToResource (String str)
    {
        return str.equals ("") ? null : new MWImageResource (str);
    }

    // Label
    private static final String[]  kLabelKeys = 
    {
        ALIGNMENT_STR, BACKGROUND_STR, BOUNDS_STR, DISABLED_STR, FONT_STR, FOREGROUND_STR, 
        NAME_STR, OPAQUE_STR,
        TEXT_STR
    };

    /**
     * Enablement is stored inverted under disabled and opacity is written only when true;
     * background, font and foreground are nulled when equal to the ControlFactory defaults, and
     * alignment is always written.
     */
    private void writeLabelProperties (ObjectOutputStream oos,
                                       LOControlWrapper   cf,
                                       boolean            coordinateSpace)
            throws IOException
    {
        MWLabel m = (MWLabel)cf.getControl ();

        Color    background = m.getBackground ();
        if (background != null && background.equals (ControlFactory.getDefaultBackground ()))
            background = null;

        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        boolean    enable = m.isEnabled ();
        Boolean    enableBool = (enable ? null : Boolean.TRUE);
        Color    foreground = m.getForeground ();
        if (foreground != null && foreground.equals (ControlFactory.getDefaultForeground ()))
            foreground = null;
        boolean    opaque = m.isOpaque ();
        Boolean    opaqueBool = (opaque ? Boolean.TRUE : null);

        Object value [] =
            new Object [] 
            {
                new Integer (m.getAlignment ()),
                background,
                bounds,
                enableBool,
                font,
                foreground,
                m.getName (),
                opaqueBool,
                m.getText ()
            };
        writeProperties (oos, kLabelKeys, value);
    }

    /**
     * Bounds sits at slot 2, after alignment and background in kLabelKeys, which is why the
     * required-property check looks there.
     */
    private Object readLabelProperties (ObjectInputStream ois,
                                        Object            control,
                                        Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        MWLabel m = (MWLabel)control;
        Object          obj, value [] = 
                                                                        new Object [kLabelKeys.length];
        int i = 0;

        obj = readProperties (ois, kLabelKeys, value);
        if (value [2] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Integer)
            m.setAlignment (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            m.setBackground ((Color)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        // A disabled value of true means not enabled, hence the negation.
        if (value [i] != null && value [i] instanceof Boolean)
            m.setEnabled (! ((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Color)
            m.setForeground ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        // Opacity is applied only when the key was written, which the writer does only for opaque
        // labels; a non-opaque label keeps the opacity the new control starts with.
        if (value [i] != null && value [i] instanceof Boolean)
            m.setOpaque (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setText ((String)value [i]);
        return obj;
    }

    // TexComponent
    private static final String[]  kTexViewKeys = 
    {
        ALIGNMENT_STR, BACKGROUND_STR, BOUNDS_STR, "defaultfontsize", FOREGROUND_STR, 
        NAME_STR, OPAQUE_STR,
        TEXT_STR
    };

    /**
     * Writes the same appearance keys as a label except that a default font size, always written
     * as an Integer, takes the place of disabled and font.
     */
    private void writeTexViewProperties (ObjectOutputStream oos,
                                         LOControlWrapper   cf,
                                         boolean            coordinateSpace)
            throws IOException
    {
        TexComponent m = (TexComponent)cf.getControl ();

        Color    background = m.getBackground ();
        if (background != null && background.equals (ControlFactory.getDefaultBackground ()))
            background = null;

        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        boolean    enable = m.isEnabled ();
        Boolean    enableBool = (enable ? null : Boolean.TRUE);
        Color    foreground = m.getForeground ();
        if (foreground != null && foreground.equals (ControlFactory.getDefaultForeground ()))
            foreground = null;
        boolean    opaque = m.isOpaque ();
        Boolean    opaqueBool = (opaque ? Boolean.TRUE : null);

        Object value [] =
            new Object [] 
            {
                new Integer (m.getAlignment ()),
                background,
                bounds,
                new Integer (m.getDefaultFontSize ()),
                foreground,
                m.getName (),
                opaqueBool,
                m.getText ()
            };
        writeProperties (oos, kTexViewKeys, value);
    }

    /**
     * Bounds is again slot 2, after alignment and background in kTexViewKeys.
     */
    private Object readTexViewProperties (ObjectInputStream ois,
                                          Object            control,
                                          Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        TexComponent m = (TexComponent)control;
        Object          obj, value [] = 
                                                                        new Object [kTexViewKeys.length];
        int i = 0;

        obj = readProperties (ois, kTexViewKeys, value);
        if (value [2] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Integer)
            m.setAlignment (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            m.setBackground ((Color)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setDefaultFontSize (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Color)
            m.setForeground ((Color)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setOpaque (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setText ((String)value [i]);
        return obj;
    }

    // Group box
    private static final String[]  kGroupboxKeys = 
    {
        BACKGROUND_STR, BOUNDS_STR, FONT_STR, LABEL_STR, OPAQUE_STR, NAME_STR, "style"
    };

    /**
     * After its properties a group box writes its sublayer, if any, as a LayerMarker…LayerEnd
     * group in LOCAL_COORDINATES; readProperties stops at that LayerMarker and
     * readBuiltinProperties reads the layer.
     */
    private void writeGroupboxProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        MWGroupbox m = (MWGroupbox)cf.getControl ();

        Color    background = m.getBackground ();
        if (background != null && background.equals (ControlFactory.getDefaultBackground ()))
            background = null;

        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        boolean    opaque = m.isOpaque ();
        Boolean    opaqueBool = (opaque ? Boolean.TRUE : null);

        Object value [] =
            new Object [] 
            {background, bounds, font, m.getLabel (), opaqueBool, m.getName (), 
             new Integer (m.getStyle ())
            };
        writeProperties (oos, kGroupboxKeys, value);
        // A group box without a sublayer writes nothing more, so its property list ends directly
        // at the ControlEnd that writeControl appends.
        Vector layer = cf.getSublayer();
        if (layer != null)
            writeLayer (oos, layer, LOCAL_COORDINATES);
    }

    /**
     * Bounds is slot 1. The returned object is the LayerMarker when a sublayer follows, otherwise
     * the ControlEnd.
     */
    private Object readGroupboxProperties (ObjectInputStream ois,
                                           Object            control,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOGroupbox m = (LOGroupbox)control;
        Object          obj, value [] = 
                                                                        new Object [kGroupboxKeys.length];
        int i = 0;

        obj = readProperties (ois, kGroupboxKeys, value);
        if (value [1] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Color)
            m.setBackground ((Color)value [i]);

        i++;
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setLabel ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Boolean)
            m.setOpaque (((Boolean)value [i]).booleanValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setStyle (((Integer)value [i]).intValue ());
        return obj;
    }

    // Tab-panels
    private static final String[]  kTabPanelKeys = 
    {
        BOUNDS_STR, FONT_STR, LABELS_STR, "orientation", NAME_STR, "selectedIndex"
    };

    /**
     * Orientation and selected index are always written. Each tab's layer follows in getTabLayers
     * order, and the reader assigns them to tab slots 0, 1, 2 in turn.
     */
    private void writeTabPanelProperties (ObjectOutputStream oos,
                                          LOControlWrapper   cf,
                                          boolean            coordinateSpace)
            throws IOException
    {
        LOTabPanel m = (LOTabPanel)cf.getControl ();

        Font     font       = m.getFont ();
        if (font != null && font.equals (ControlFactory.getDefaultFont ()))
            font = null;                
        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        Object value [] =
            new Object [] 
            {
                bounds,
                font,
                m.getLabels (),
                new Integer (m.getOrientation ()),
                m.getName (),
                new Integer (m.getSelectedIndex ()),
            };
        writeProperties (oos, kTabPanelKeys, value);
        // The cast requires the wrapper to be an LOTabWrapper; a null layer list writes no nested
        // groups, and the reader then meets ControlEnd directly.
        Vector layers = ((LOTabWrapper)cf).getTabLayers();
        if (layers != null)
            {
                Enumeration vs = layers.elements ();
                while (vs.hasMoreElements())
                    writeLayer (oos, (Vector)vs.nextElement(), LOCAL_COORDINATES);
            }
    }

    /**
     * Bounds is slot 0. The nested tab layers are read later by readBuiltinProperties, after the
     * control has been inserted into its owner.
     */
    private Object readTabPanelProperties (ObjectInputStream ois,
                                           Object            control,
                                           Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOTabPanel m = (LOTabPanel)control;
        Object          obj, value [] = 
                                                                        new Object [kTabPanelKeys.length];
        int i = 0;

        obj = readProperties (ois, kTabPanelKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof Font)
            m.setFont ((Font)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setLabels ((String [])value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setOrientation (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        // The saved selection is applied with selectPanel after the labels have been restored.
        if (value [i] != null && value [i] instanceof Integer)
            m.selectPanel (((Integer)value [i]).intValue ());
        return obj;
    }

    // Card-panel
    private static final String[]  kCardPanelKeys = 
    {
        BOUNDS_STR, NAME_STR, "style", "subpanelCount", "subpanelIndex", LABELS_STR
    };

    /**
     * Style, subpanel count and subpanel index are always written as Integers; labels are omitted
     * when null.
     */
    private void writeCardPanelProperties (ObjectOutputStream oos,
                                           LOControlWrapper   cf,
                                           boolean            coordinateSpace)
            throws IOException
    {
        LOCardPanel m = (LOCardPanel)cf.getControl ();

        Rectangle  bounds = m.getBounds ();
        LOControlWrapper ancestor = cf.getParent ();
        if (coordinateSpace == BASE_COORDINATES && ancestor != null)
            {
                Point p = cf.getBaseLocation ();
                bounds.x = p.x;
                bounds.y = p.y;
            };
        String [] labels = m.getLabels ();
        Object value [] =
            new Object [] 
            {
                bounds, m.getName (), new Integer (m.getStyle ()), 
                new Integer (m.getSubpanelCount ()), new Integer (m.getSubpanelIndex ()), labels
            };
        writeProperties (oos, kCardPanelKeys, value);
        // Card panels share the tab panel's nesting: one layer group per entry of getTabLayers,
        // read back by the loop in readBuiltinProperties for type 64.
        Vector layers = ((LOTabWrapper)cf).getTabLayers();
        if (layers != null)
            {
                Enumeration vs = layers.elements ();
                while (vs.hasMoreElements())
                    writeLayer (oos, (Vector)vs.nextElement(), LOCAL_COORDINATES);
            }
    }

    /**
     * Applies the slots in kCardPanelKeys order, so the subpanel count is set before the subpanel
     * index and both before the labels; bounds is slot 0.
     */
    private Object readCardPanelProperties (ObjectInputStream ois,
                                            Object            control,
                                            Point             pasteDisplacementRelBase)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException,
                   LayoutFormatException

    {
        LOCardPanel m = (LOCardPanel)control;
        Object          obj, value [] =
                                                                        new Object [kCardPanelKeys.length];
        int i = 0;

        obj = readProperties (ois, kCardPanelKeys, value);
        if (value [0] == null)
            {
                String msg = ResourceManager.getString("error.missing_property_bounds");
                throw new LayoutFormatException (msg);
            }
        if (value [i] != null && value [i] instanceof Rectangle)
            {
                Rectangle  r = (Rectangle)value [i];
                if (pasteDisplacementRelBase != null)
                    r.translate (pasteDisplacementRelBase.x, pasteDisplacementRelBase.y);
                m.setBounds (r);
            }
        i++;
        if (value [i] != null && value [i] instanceof String)
            m.setName ((String)value [i]);
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setStyle (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setSubpanelCount (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof Integer)
            m.setSubpanelIndex (((Integer)value [i]).intValue ());
        i++;
        if (value [i] != null && value [i] instanceof String [])
            m.setLabels ((String [])value [i]);
        return obj;
    }

    //--------------------------------------------------------
    //
    // Methods and utilities for writing arbitrary properties
    //
    //--------------------------------------------------------

    // Write a property list. Null values are not written.
    //
    private void writeProperties (ObjectOutputStream oos,
                                  String []          kList,
                                  Object []          valueList)
            throws IOException
    {
        // Keys and values are paired by index and a null value drops the pair entirely; keys
        // {bounds, font, name} with values {r, null, "b1"} write bounds, r, name, "b1". valueList
        // must be at least as long as kList.
        for (int i = 0; i < kList.length; i++)
            {
                if (valueList [i] != null)
                    {
                        oos.writeObject (kList [i]);
                        oos.writeObject (valueList [i]);
                    }
            }
    }

    // Read a property/value list. The values are stored in
    // the valueList. The reading is terminated when a non-String
    // is read from the stream. Unknown properties are treated as
    // warnings.
    //
    private Object readProperties (ObjectInputStream ois,
                                   String []         kList,
                                   Object []         valueList)
            throws ClassNotFoundException,
                   OptionalDataException,
                   IOException, LayoutFormatException
    {
        Object obj;
        String key;

        // Keys and values alternate, so a String value such as a label is consumed as a value and
        // never mistaken for a key. The loop stops at the first non-String in a key position.
        while ((obj = ois.readObject ()) instanceof String)
            {
                key = (String)obj;
                Object value = ois.readObject ();
                storeValue (key, value, kList, valueList);
            }
        // ControlEnd and LayerMarker are the only accepted terminators; the caller gets whichever
        // one ended the list, already consumed from the stream.
        if (obj instanceof ControlEnd || obj instanceof LayerMarker)
            return obj;
        else
            {
                String msg = ResourceManager.getString("error.expected_string");
                throw new LayoutFormatException (MessageFormat.format (msg, new Object[] { obj }));
            }
    }

    // Store a value into the appropriate
    // slot keyed on a case-insensitive string match.
    //
    private void storeValue (String   key,
                             Object   value,
                             String[] kList,
                             Object[] valueList)
    {
        // Linear, case-insensitive search over the key list; a key that occurs twice in the stream
        // overwrites the earlier value, and slots whose key never appears stay null.
        for (int i = 0; i < kList.length; i++)
            {
                if (key.equalsIgnoreCase (kList [i]))
                    {
                        valueList [i] = value;
                        return;
                    }
            }
        String msg = ResourceManager.getString("warning.unknown_property");
        warning(MessageFormat.format (msg, new Object[] { key }));
    }


    //--------------------------------------------------------
    //
    // Methods for marker table management
    //
    //--------------------------------------------------------

    private synchronized void addMarker (ControlMarker cm, Object bean)
    {
        // Markers and beans are appended as adjacent pairs, marker first; the table only grows for
        // the life of this LayoutFormat, and the static file methods create a new instance for
        // each document.
        fMarkerTable.addElement (cm);
        fMarkerTable.addElement (bean);
    }

    private ControlMarker findMarker(Object bean)
    {
        // The entry before the bean is its marker, given the pairing in addMarker; with [m0, b0,
        // m1, b1], b1 at index 3 maps to m1 at index 2. indexOf uses equals and returns the first
        // match.
        int i = fMarkerTable.indexOf(bean);
        if (i != -1)
            return (ControlMarker)fMarkerTable.elementAt(i-1);
        else
            return null;
    }

    private Object findObject (ControlMarker cm)
    {
        // Inverse of findMarker: a marker at index i maps to the bean at i + 1, and an unknown
        // marker yields null.
        int i = fMarkerTable.indexOf (cm);
        if (i != -1)
            return fMarkerTable.elementAt(i+1);
        else
            return null;
    }

    //--------------------------------------------------------
    //
    // Utility methods for reading and writing
    // bean objects
    //
    //--------------------------------------------------------

    private byte [] objectToByteArray (Object object)
    {
        // Serializes one object into its own byte array with a fresh ObjectOutputStream; any
        // failure is printed to standard output and null is returned, which writeBeanProperties
        // records as length zero.
        byte [] barray = null;
        ObjectOutputStream ostream;
        ByteArrayOutputStream bostream = new ByteArrayOutputStream();
        try
            {
                ostream = new ObjectOutputStream(bostream);
                ostream.writeObject(object);
                barray = bostream.toByteArray ();
            }
        catch (Exception e) 
            {
                String msg = ResourceManager.getString("error.couldnotserializebean");
                System.out.println(MessageFormat.format (msg, new Object[] { object }));
                System.out.println("    " + e);
            }
        finally
            {
                try
                    {
                        bostream.close ();
                    }
                catch (IOException ex)
                    {}
            };
        return barray;
    }

    private Object byteArrayToObject (byte [] barray)
    {
        // Deserializes a bean from bytes with an ObjectInputStreamLoader bound to
        // SimpleClassLoader.ourLoader; any failure prints a message and returns null, which
        // readBeanProperties treats as no bean.
        Object obj = null;
        ByteArrayInputStream bistream = new ByteArrayInputStream(barray);
        ObjectInputStream istream;
        try
            {
                istream = new ObjectInputStreamLoader(bistream, SimpleClassLoader.ourLoader);
                obj = istream.readObject ();
            }
        catch (Exception e)
            {
                System.out.println(ResourceManager.getString("error.couldnotdeserializebean"));
                System.out.println("    " + e);
            }
        finally
            {
                try
                    {
                        bistream.close ();
                    }
                catch (IOException ex)
                    {}
            };
        return obj;
    }

    /**
     * Wraps the object by control type, adds it to owner with position argument -2 for an
     * enclosable control read in BASE_COORDINATES and -1 otherwise, and forces a layout when the
     * wrapper asks for one.
     */
    private static LOControlWrapper insertControl (int        controlType,
                                                   Object             object,
                                                   LOWrapperOwner     owner,
                                                   boolean            coordinateSpace)
    {
        LOControlWrapper  cf = LOControlWrapper.buildWrapper (controlType, object);

        if (coordinateSpace == BASE_COORDINATES && cf.isEnclosable())
            owner.addWrapper (cf, -2, true);
        else
            owner.addWrapper (cf, -1, true);
        // forceLayout takes the control as a Container, so a wrapper reporting getNeedsLayout must
        // wrap a Container or the cast fails.
        if (cf.getNeedsLayout ())
            LayoutArea.forceLayout ((Container)cf.getControl ());
        return cf;
    }

    /**
     * Invisible beans get their bounds set explicitly on the wrapper's control and are always
     * added with -1, whatever the coordinate space.
     */
    private static LOControlWrapper insertInvisibleBean (int        controlType,
                                                         Object             object,
                                                         LOWrapperOwner     owner,
                                                         Rectangle          bounds)
    {
        LOControlWrapper  cf = LOControlWrapper.buildWrapper (controlType, object);

        cf.getControl ().setBounds (bounds);
        owner.addWrapper (cf, -1, true);
        return cf;
    }

    // Package scope
    //
    static LOControlWrapper insertGlue (EventGlue      eg,
                                        LOWrapperOwner owner)
    {
        // Both the source and target beans must already have wrappers in owner; otherwise null is
        // returned and nothing is added.
        LOControlWrapper sourceWrapper, targetWrapper;

        LOGlueWrapper cf = null;
        sourceWrapper = owner.findWrapper (eg.getSource ());
        targetWrapper = owner.findWrapper (eg.getTarget ());
        if (sourceWrapper != null && targetWrapper != null)
            {
                cf = new LOGlueWrapper (eg, sourceWrapper, targetWrapper);
                owner.addWrapper (cf, -1, true);
            }
        return cf;
    }

    /**
     * Warnings go to standard output only; reading carries on after each one.
     */
    private static void warning (String msg)
    {
        System.out.println(msg);
    }

    /**
     * Checks writability first and, if it holds, returns the result of writeDocumentToJarFile.
     * Otherwise it formats the file's name into the not-writable message, builds an MWAlert on the
     * editor's frame with it, disposes of it and returns false without touching the disk.
     */
    public static boolean writeDocumentToFile (LayoutEditor documentFrame,
                                               File fileToSave)
    {
        boolean success;
        if (checkWrite(fileToSave)) {
            success = writeDocumentToJarFile(documentFrame, fileToSave);
        }
        else {
            String errorMsg = ResourceManager.getString("error.fileisnotwritable");
            errorMsg = MessageFormat.format(errorMsg, new Object[] { StringUtils.xlate(fileToSave.getName()) });
            MWAlert alert = new MWAlert(documentFrame.getFrame(), ResourceManager.getString("alert.matlab_layout_editor"), errorMsg, 1);
            alert.dispose();
    	    alert = null;
            success = false;
        }
        
        return success;
    }

    /**
     * An existing file must itself be writable; a new file needs an existing, writable parent
     * directory. A bare name with no parent path gives getParent null and therefore false.
     */
    private static boolean checkWrite(File file) 
    {
        // Make sure we can write the file before attempting to save it.
        // There are 2 cases here: either the the file exists or it does not
        boolean canWrite = false;
        if (file.exists()) {
            // If the file exists, we need to make sure it's writable
            canWrite = file.canWrite(); 
        }
        else {
            // If the file does NOT exist, we need to make sure the directory is writeable before we can write it
            String dirName = file.getParent();
            if (dirName != null && !dirName.equals("")) {
                File dir = new File(dirName);
                
                if (dir.exists()) {
                    canWrite = dir.canWrite();
                }
            }
        }
        
        return canWrite;
    }

    /**
     * Serializes the document into a temporary contents.ser beside the target, packs only that
     * file into a JAR at the target path, and deletes the temporary file in every outcome. Any
     * exception is printed and makes the result false; writeCompleted runs only after success.
     */
    private static boolean writeDocumentToJarFile(LayoutEditor documentFrame, File f)
    {
	boolean success = true;
    
        File file = null;
        try
            {
                // Create file and serialize layout into file
                // named contents.ser
                //
                File parentDir = new File (f.getParent ());
		// The temporary file is created in the target's own directory, so a file already named
		// contents.ser there is replaced and then deleted.
		file = new File (parentDir, CONTENTS_NAME);
                FileOutputStream oStream = new FileOutputStream (file);
                try
                    {
                        ObjectOutputStream objectStream = new ObjectOutputStream(oStream);
                        // A new LayoutFormat per save gives writeLayout an empty marker table, so
                        // glue markers resolve only among this document's controls.
                        LayoutFormat sd = new LayoutFormat ();
                        sd.writeLayout (objectStream, documentFrame);
                        objectStream.close();
                    }
                finally
                    {
                        oStream.close();
                    }

                // Create JAR file containing only serialized layout.
                //
                String[] files = { file.getName () };

                // JarAccess.create receives the parent directory and the temporary file's name,
                // the only file listed for the archive.
                FileOutputStream jarStream = new FileOutputStream (f);
                try
                    {
                        JarAccess.create(jarStream, parentDir, null, files);
                    }
                finally
                    {
                        jarStream.close();
                    }
            }
        catch(Exception e)
            {
                String msg = ResourceManager.getString("alert.couldnotsavefile");
                System.out.println (MessageFormat.format (msg, new Object[] { f }));
                System.out.println(e);
                success = false;
            }
	finally
	    {
		// Runs whether or not saving succeeded; file is still null only when the failure came
		// before the temporary path was built.
		if (file != null && file.exists()) {
                    file.delete();
		}
	    }
	    
	// Notifying the editor after the finally block means it is told only once the JAR has been
	// written and the temporary file cleaned up.
	if (success) {
            documentFrame.writeCompleted(f);
        }
        
        return success;
    }

    /**
     * Loads the JAR through JarLoader, opens the contents.ser resource from the resulting class
     * loader, and reads it with an ObjectInputStreamLoader using that same loader, so classes are
     * resolved through the JAR's loader while deserializing.
     */
    private static void readDocumentFromJarFile(LayoutEditor documentFrame, File f)
            throws ClassNotFoundException, FileNotFoundException, IOException, StreamCorruptedException, LayoutFormatException
    {
        JarLoader jl = new JarLoader (f.getPath ());
        jl.loadJar();
        ClassLoader jarLoader = jl.getLoader();

        // name of file containing serialized layout
	//
        InputStream istream = jarLoader.getResourceAsStream (CONTENTS_NAME);
        // A JAR without that entry is reported as a FileNotFoundException naming contents.ser.
        if (istream == null)
            throw new FileNotFoundException (CONTENTS_NAME);

        try
            {
                ObjectInputStream objectStream = new ObjectInputStreamLoader (istream, jarLoader);
                LayoutFormat sd = new LayoutFormat();
                // A new LayoutFormat per read starts with an empty marker table, matching the
                // fresh table used when the document was written.
                sd.readLayout (objectStream, documentFrame);
                objectStream.close();
            }
        finally
            {
                // The resource stream is closed even when readLayout throws a
                // LayoutFormatException partway through.
                istream.close();
            }
    }

    /**
     * Chooses the figure reader or the JAR reader by isFigure; readCompleted runs after either one
     * but is skipped when a reader throws.
     */
    public static void readDocumentFromFile(LayoutEditor documentFrame, File f, boolean isFigure)
            throws ClassNotFoundException, FileNotFoundException, IOException, StreamCorruptedException, LayoutFormatException
    {
        if (isFigure) {
            readDocumentFromFigFile(documentFrame, f);
        }
        else {
            readDocumentFromJarFile(documentFrame, f);
        }
        
        documentFrame.readCompleted(f);
    }

    private static void readDocumentFromFigFile(LayoutEditor documentFrame, File f) 
    {
        // The absolute path is converted with FileUtils.fromJavaPath before
        // LayoutLooper.readFigure loads it into the editor; none of the stream format above is
        // involved.
        String filename = f.getAbsolutePath();
        LayoutLooper.readFigure(FileUtils.fromJavaPath(filename), documentFrame);
    }
}
