package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Create a graphic.
 * 
 */
public class GraphicMaker {
    
    /** The parent document for elements. **/
    private Document fParentDocument = null;
    
    /* Tag names */
    private static final String TAG_FIGURE = "figure";
    /** Is this an inline graphic?  Default is false. **/
    private boolean fIsInline = false;
    /** Title.  If not empty, the graphic is in a figure with a title. **/
    private Node fTitle = null;
    /** The filename reference of the graphic. **/
    private String fFileRef = null;
    /** Caption.  Default is null. **/
    private String fCaption = null;
    /** Alignment of the imagedata.  Default is "auto" [null] **/
    private String fAlign = null;
    /** Original height of the imagedata, in floating point units. Default is null (scale given by stylesheet.) **/
    private String fHeight = null;
    /** Original width of the imagedata, in floating point units. Default is null (scale given by stylesheet.) **/
    private String fWidth = null;
    /** Scaled height of the imagedata, in floating point units. Default is null (scale given by stylesheet.) **/
    private String fContentHeight = null;
    /** Scaled width of the imagedata, in floating point units. Default is null (scale given by stylesheet.) **/
    private String fContentWidth = null;
    /** List of area elements for the imageobjectco. **/
    private Element fAreaList = null;
    /** Prefix for the ID of area elements. **/
    private String fAreaIDPrefix = null;
    /** Next ID suffix. **/
    private int fAreaIDCounter = 0;
    /** List of callout elements for thr imageobjectco. **/
    private Element fCalloutList = null;
    
    /**
     * Construct the graphic. The default is to not be inline and to have no alignment.
     * @param xmlDoc The document that owns the created elements.
     * @param fileName A filename reference to the graphic file.
     */
    public GraphicMaker(Document xmlDoc, String fileName) {
        // Every element built here is owned by this document, so the returned graphic must be
        // imported with importNode before it can go into a different document.
        fParentDocument = xmlDoc;
        fFileRef = fileName;
    }
    
    /**
     * Set whether this is an inline graphic.
     * @param x True if inline, otherwise false.
     */
    public void setInline(boolean x) {
        fIsInline = x;
    }
    
    /**
     * Check if this is an inline graphic.
     * @return True if inline, otherwise false.
     */
    public boolean getInline() {
        return fIsInline;
    }
    
    /**
     * Set the title of the graphic.
     * 
     * @param x Title of the graphic.  
     */
    public void setTitle(String x) {
        // Null or empty clears the title rather than storing an empty text node, so createGraphic
        // does not wrap the graphic in a figure.
        if (x == null || x.length() == 0) {
            fTitle = null;
            return;
        }
        
        // The text node belongs to fParentDocument, and createGraphic appends this same node under
        // the figure's title.
        fTitle = fParentDocument.createTextNode(x);
    }
    
    /**
     * Set a the title of the graphic, using a node.
     *  
     * @param x An XML node.
     */
    public void setTitle(Node x) {
        // The node is appended unchanged under the figure's title. Under DOM rules, it is moved
        // out of any parent it already has.
        fTitle = x;
    }
    
    /**
     * Get the title of the graphic.
     * 
     * @return An XML node. [Can be null.]
     */
    public Node getTitle() {
        return fTitle;
    }
    
    /**
     * Set the file reference of the graphic.
     * @param x The fileref of the graphic.
     */
    public void setFile(String x) {
        fFileRef = x;    
    }
    
    /**
     * Get the file reference.
     * @return A reference to the graphic file. [Can be null.]
     */
    public String getFile() {
        return fFileRef;
    }
    
    /**
     * Set the text caption for the graphic.
     *  
     * @param x The caption.  [Can be null.]
     */
    public void setCaption(String x) {
        fCaption = x;
    }
    
    /**
     * Get the text caption for the graphic.
     * @return The caption. [Can be null.]
     */
    public String getCaption() {
        return fCaption;
    }
    
    /**
     * Set the width of the graphic.
     * @param x The width, in points.
     */
    public void setWidth(int x) {
        // Stored as a bare number with no unit added, e.g. 200 becomes "200".
        fWidth = Integer.toString(x);
    }
    
    /**
     * Set the width of the graphic, in string form.  
     * 
     * @param x The width, in any valid unit of measure for the processor and stylesheet used.
     *          [Can be null or empty, which clears the previously set value.]
     */
    public void setWidth(String x) {
        fWidth = x;
    }
    
    /**
     * Get the width of the graphic.
     * @return A String the represents the width, in the same units that it was set with.
     *         [Can be null or empty, meaning use the default.]
     */
    public String getWidth() {
        return fWidth;
    }

    /**
     * Set the height of the graphic.
     * @param x The height, in the processor and stylesheet can accept.
     *          [Can be null or empty, which clears the previously set value.]
     */
    public void setHeight(String x) {
        fHeight = x;
    }
    
    /**
     * Set the height of the graphic, using an integer quantity.
     * @param x The height, in any valid unit of measure for the processor and stylesheet used.
     *          The units that are used are determined by precedence rules set up in the stylesheet.
     */
    public void setHeight(int x) {
        fHeight = Integer.toString(x);
    }
    
    /**
     * Get the height of the graphic.
     * @return A String the represents the height, in the same units that it was set with.
     *         [Can be null or empty, meaning use the default.]
     */
    public String getHeight() {
        return fHeight;
    }
    
    /**
     * Set the height of the actual graphic display. If the generated file has the same height already, you don't need to set this.
     * @param x The height, in the processor and stylesheet can accept.
     *          [Can be null or empty, which clears the previously set value.]
     */
    public void setContentHeight(String x) {
        fContentHeight = x;
    }
    
    /**
     * Set the height of the actual graphic, using an integer quantity.
     * @param x The height, in PostScript points.
     */
    public void setContentHeight(int x) {
        fContentHeight = Integer.toString(x);
    }
    
    /**
     * Get the height of the actual graphic display.
     * @return A String the represents the height, in the same units that it was set with.
     *         [Can be null or empty, meaning use the default.]
     */
    public String getContentHeight() {
        return fContentHeight;
    }
    
    /**
     * Set the width of the actual graphic display. If the generated file has the same width already, you don't need to set this.
     * @param x The width, in any valid unit of measure for the processor and stylesheet used.
     *          The units that are used are determined by precedence rules set up in the stylesheet.
     *          [Can be null or empty, which clears the previously set value.]
     */
    public void setContentWidth(String x) {
        fContentWidth = x;
    }
    
    /**
     * Set the width of the actual graphic display, using an integer quantity.
     * @param x The width, in any valid unit of measure for the processor and stylesheet used.
     */
    public void setContentWidth(int x) {
        fContentWidth = Integer.toString(x);
    }
    
    /**
     * Get the width of the actual graphic display.
     * @return A String the represents the width, in the same units that it was set with.
     *         [Can be null or empty, meaning use the default.]
     */
    public String getContentWidth() {
        return fContentWidth;
    }
    
    /**
     * Set the alignment of the image.
     * @param tAlign The alignment of the image. Valid values are "auto", "left" "right" "center"
     *               Default is "auto". Null and "auto" leave the previously set value unchanged.
     */
    public void setAlign(String tAlign) {
        // Null and "auto" (in any case) are ignored rather than clearing fAlign. An earlier "left"
        // therefore stays until addImageObject writes and clears it.
        if (tAlign == null) return;
        if (!tAlign.equalsIgnoreCase("auto"))
            fAlign = tAlign;
    }
    
    /**
     * Get the alignment of the image.
     * @return The alignment.
     */
    public String getAlign() {
        return fAlign;
    }
    
    /**
     * Add an area element to the area list.
     * @param id Identifier for the area element.
     * @param otherUnits Units in which the coordinates are specified, not tied to a specified display size.
     * @param coords A comma-separated list of points describing a shape on the image.
     * @param linkEnds The IDs of end-point elements.
     * @return The area element just added.
     */
    public Element addArea(String id, String otherUnits, String coords, String linkEnds) {
        // Attributes are copied verbatim. The caller is responsible for a unique id and for the
        // format of coords and linkends.
        Element area = fParentDocument.createElement("area");
        area.setAttribute("id", id);
        area.setAttribute("otherunits", otherUnits);
        area.setAttribute("coords", coords);
        area.setAttribute("linkends", linkEnds);
        // The areaspec is created with the first area, so a graphic without areas never gets an
        // imageobjectco.
        if (fAreaList == null)
            fAreaList = fParentDocument.createElement("areaspec");
        
        fAreaList.appendChild(area);
        
        return area;
    }
    
    /**
     * Add an area to the graphic. Used to create a "hot spot" on the image.
     * @param otherUnits Units in which the coordinates are specified, not tied to a specified display size.
     * @param coords A comma-separated list of points describing a shape on the image.
     * @param linkEnds The IDs of end-point elements.
     * @return The auto-generated ID of the area just added, which can be used as a cross reference.
     */
    public String addArea(String otherUnits, String coords, String linkEnds) {
        // The prefix is read from the clock only for the first auto ID. All IDs of this instance
        // share it and differ only by the counter, e.g. "12345-0", "12345-1".
        if (fAreaIDCounter == 0)
            fAreaIDPrefix = Long.toString(System.currentTimeMillis());
        String tID = fAreaIDPrefix + "-" + Integer.toString(fAreaIDCounter);
        fAreaIDCounter++;
         
        addArea(tID, otherUnits, coords, linkEnds);
        return tID;
    }
    
    /**
     * Add a link target region to the graphic.
     * @param coords An array of coordinates, in pixels. An array of 3 elements is a circle, 4 is a rectangle, anything else is a polygon.
     * @param linkEnds The IDs of end-point elements.
     * @return The auto-generated ID of the area just added, which can be used as a cross reference.
     */
    public String addArea(int[] coords, String linkEnds) {
        // The shape follows the coordinate count: 3 is a circle, 4 a rectangle, and any other
        // count a polygon.
        String thisAreaType;
        
        if (coords.length == 3) thisAreaType = "circle";
        else if (coords.length == 4) thisAreaType = "rect";
        else thisAreaType = "polygon";
        
        String tStr = "";
        // Every coordinate but the last gets a trailing comma, e.g. {10, 20, 5} becomes "10,20,5"
        // with shape "circle".
        for (int i=0; i<coords.length-1; i++) {
            tStr += Integer.toString(coords[i]) + ",";
        }
        // The last coordinate is appended outside the loop, so coords must hold at least one value
        // or this index throws.
        tStr += Integer.toString(coords[coords.length-1]);
        
         return addArea(thisAreaType, tStr, linkEnds);
    }
    
    /**
     * Set the text corresponding to a link.
     *
     * @param arearefs IDs of area(s).
     * @param text Callout text.
     */
    public void addCallout(String arearefs, String text) {
       // Null or empty text adds neither a callout nor a calloutlist.
       if (text == null || text.length() <= 0) return;
        addCallout(arearefs, fParentDocument.createTextNode(text));
    }
    
    /**
     * Set the text corresponding to a link.
     *
     * @param arearefs IDs of area(s).
     * @param content Callout content.
     */
    public void addCallout(String arearefs, Node content) {
        // A null node is ignored, so the calloutlist is never created empty.
        if (content == null) return;
        
        // Callouts are emitted only when areas exist, because addImageObject places the
        // calloutlist inside the imageobjectco only.
        if (fCalloutList == null)
            fCalloutList = fParentDocument.createElement("calloutlist");
        
        Element thisPara = fParentDocument.createElement("para");
        // The content node is moved into the para. If it already sits in a tree, it is removed
        // from there.
        thisPara.appendChild(content);
        
        Element thisCallout = fParentDocument.createElement("callout");
        // Without arearefs the callout gets no such attribute at all, rather than an empty one.
        if (arearefs != null && arearefs.length() > 0)
            thisCallout.setAttribute("arearefs", arearefs);
        thisCallout.appendChild(thisPara);
        
        fCalloutList.appendChild(thisCallout);      
    }
    
    /**
     * Build the imageobject of this graphic.
     * @param role A role attribute for the image object. Set to null to have no role attribute.
     * @return The imageobject (or imageobjectco), or null if no file reference is set.
     */
    private Element addImageObject(String role) {
        // Without a file reference nothing is built, and none of the one-shot settings are
        // consumed.
        if (fFileRef == null) return null;
          
        /* new, child element, with new data attributes */
        Element imgData = fParentDocument.createElement("imagedata");       
        // The SVG test is case-sensitive and checks only the name's ending, so "a.svg" and
        // "a.svgz" match but "a.SVG" does not.
        imgData.setAttribute("fileref", fFileRef);
        
        // Take care of SVG images.
        if (fFileRef.endsWith("svg") || fFileRef.endsWith("svgz"))
            imgData.setAttribute("format", "SVG");
         
        /**
         * Reset variables that should only apply to one instance of the image.
         */
        fFileRef = null;
       
        /* set the height property to be used by the generated code */
        if (fContentHeight != null && fContentHeight.length() > 0) {
            // Like fFileRef, each size and the alignment is cleared once written, so it applies to
            // one image only; an empty string is skipped and left in place. DocBook names vertical
            // extents "depth", so heights map to contentdepth and depth.
            imgData.setAttribute("contentdepth", fContentHeight);
            fContentHeight = null;
        }
        
        /* set the width property to be used by the generated code */
        if (fContentWidth != null && fContentWidth.length() > 0) {
            imgData.setAttribute("contentwidth", fContentWidth); 
            fContentWidth = null;
        }
        
        /* set the height property to be used by the generated code */
        if (fHeight != null && fHeight.length() > 0) {
            imgData.setAttribute("depth", fHeight); 
            fHeight = null;
        }
             
        /* set the width property to be used by the generated code */
        if (fWidth != null && fWidth.length() > 0) {
            imgData.setAttribute("width", fWidth);
            fWidth = null;
        }
            
        /* set alignment of the image */
        if (fAlign != null && fAlign.length() > 0) {
            imgData.setAttribute("align", fAlign);
            fAlign = null;
        }                 
        
        Element imageObject = fParentDocument.createElement("imageobject");
        imageObject.appendChild(imgData);
                
        // If we have area data, wrap the image data in an imageobjectco
        if (fAreaList != null) {
            // The imageobjectco children must come in the order areaspec, imageobject,
            // calloutlist.
            Element imageObjectCo = fParentDocument.createElement("imageobjectco");
            imageObjectCo.appendChild(fAreaList);
            imageObjectCo.appendChild(imageObject);
            
            if (fCalloutList != null)
                imageObjectCo.appendChild(fCalloutList);
            
            // The wrapper replaces imageObject, so the role below lands on the imageobjectco
            // rather than the inner imageobject.
            imageObject = imageObjectCo;
        }
  
        /* set a role for the image, if the role string contains any  */
        if (role != null && role.length() > 0)
            imageObject.setAttribute("role", role);

        return imageObject;
    }
    
    /**
     * Create the graphic.
     * @return an inlinemediaobject (optionally followed by an emphasized caption), a mediaobject,
     *         or a figure containing the mediaobject when a title is set.
     */
    public Node createGraphic() {
        // A null role means no role attribute is set. The result is null when no file reference
        // was set.
        Element theImageObject = addImageObject(null);
        if (theImageObject == null) return null;
     
        Node tReturn;
        
        /* For inline images, build inlinemediaobject, with a caption */
        if (fIsInline && fTitle == null) {
            // A title overrides the inline flag: an inline graphic with a title takes the figure
            // path below.
            Element theInlineMO = fParentDocument.createElement("inlinemediaobject");
            theInlineMO.appendChild(theImageObject);
            /* Set a caption, if there should be a caption */
            if (fCaption != null && fCaption.length() > 0) {
                // The inline caption is not a caption element; it is an emphasis placed after the
                // inlinemediaobject.
                Element theSpan = fParentDocument.createElement("emphasis");
                theSpan.appendChild(fParentDocument.createTextNode(fCaption));
                
                // The fragment carries both siblings. Inserting it moves its children into place
                // and leaves the fragment empty.
                DocumentFragment tFrag = fParentDocument.createDocumentFragment();
                tFrag.appendChild(theInlineMO);
                tFrag.appendChild(theSpan);
                tReturn = tFrag;
            }
            else
                tReturn = theInlineMO;
        }
            
        /* For non-inline graphics, build mediaobject,*/
        else {
            Element theMediaObject = fParentDocument.createElement("mediaobject");
            theMediaObject.appendChild(theImageObject);
            
            /* Set a caption, if there should be a caption */
            if (fCaption != null && fCaption.length() > 0) {
                Element theCaption = fParentDocument.createElement("caption");              
                // The block caption goes through StringImporter, whereas the inline caption above
                // stays a single text node.
                theCaption.appendChild(StringImporter.importHonorLineBreaksPara(fParentDocument, fCaption));    
                theMediaObject.appendChild(theCaption);
            }
        
            /* Set the title, if there should be a title  */
            if (fTitle == null) 
                tReturn = theMediaObject;
            else {
                // The figure holds the title before the mediaobject, and fTitle itself is moved
                // into the title element.
                Element theTitle = fParentDocument.createElement("title");
                theTitle.appendChild(fTitle);
                Element theFigure = fParentDocument.createElement(TAG_FIGURE);
                theFigure.appendChild(theTitle);
                theFigure.appendChild(theMediaObject);      
                tReturn = theFigure;
            }
        }
        
        return tReturn;
    }
    
}
