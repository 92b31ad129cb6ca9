package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class handles creation of the
 * commonly-used DocBook object 
 * elements such as imageobjects, 
 * mediaobjects, figures, etc.
 */
public class GraphicMaker
{
    /** Tag name of figure */
    private final static String TAG_FIGURE = "figure";
              
    
    /** Flag determines if image should be <em>inline</em> */
    private boolean fIsInline;
    
    /** Title of image (and thus figure) */
    private Node    fTitle;
    
    /** Name of image file */
    private String  fFileRef;
    
    /** Caption of image */
    private String  fCaption;
    
    /** Left/center/right alignment */
    private String  fAlign;
    
    /** Height of outer (container) image*/
    private String  fHeight;
    
    /** Width of outer (container) image */
    private String  fWidth;
    
    /** Height of inner (content) image */
    private String  fContentHeight;
    
    /** Width of inner (content) image */
    private String  fContentWidth;
    
    /** Scale-to-fit value (percentage or "none") */
    private String  fScaleFit;
    
    /** AreaSpec (list of hot-spots) */
    private Element fAreaList;
    
    /** Prefix to use for area ids */
    private String  fAreaIDPrefix;
    
    /** Counter for area ids */
    private int     fAreaIDCounter;
    
    /** CalloutList (list of popup descriptions) */
    private Element fCalloutList;
    
    /** Document to which output DOM tree is attached */
    private Document  fParentDocument;
    
    /**
     * Constructor (called once per image).
     * @param parentDocument Used to create DOM elements
     * @param fileRef Name of file to import
     */
    public GraphicMaker(Document parentDocument, String fileRef)
    {
        // Every field is reset first; only the document and the file name come from arguments.
        // Every DOM node is created through parentDocument, so it must not be null.
        fIsInline         = false;
        fTitle            = null;
        fFileRef          = null;
        fCaption          = null;
        fAlign            = null;
        fHeight           = null;
        fWidth            = null;
        fContentHeight    = null;
        fContentWidth     = null;
        fScaleFit         = null;
        fAreaList         = null;
        fAreaIDPrefix     = null;
        fAreaIDCounter    = 0;
        fCalloutList      = null;
        fParentDocument   = null;
        
        fParentDocument = parentDocument;
        fFileRef        = fileRef;
    }
    
    
    /**
     * Sets the inline attribute for this image.
     * The image is used inside of a paragraph.
     * It is wrapped in a DocBook "inlinemediaobject" 
     * element instead of a "mediaobject". 
     */
    public void setInline(boolean inline)
    {fIsInline = inline;}
    
    
    /** 
     * Tells if image is inline 
     * (used inside of a paragraph). 
     */
    public boolean getInline()
    {return fIsInline;}
    
    
    /** Set title of image (title of figure) */
    public void setTitle(String title)
    {
        // A null or empty title clears the title, so createGraphic produces no figure wrapper.
        if ((title == null) || (title.length()==0))
        {
            fTitle = null;
        }
        else
        {
            fTitle = fParentDocument.createTextNode(title);
        }
    }

    
    /** Set title of image (title of figure) */
    public void setTitle(Node title)
    {fTitle = title;}
    
    
    /** Get title of image (title of figure) */
    public Node getTitle()
    {return fTitle;}
    
    
    /** Sets filename of this image. */
    public void setFile(String fileRef)
    {fFileRef = fileRef;}
    
    
    /** Gets filename of this image. */
    public String getFile()
    {return fFileRef;}

    
    /** Sets the caption of this image (caption of mediaobject) */
    public void setCaption(String caption)
    {fCaption = caption;}
    
    
    /** Gets caption of this image. */
    public String getCaption()
    {return fCaption;}

    
    /** Sets requested DISPLAY width of image. */
    public void setWidth(int width)
    {fWidth = Integer.toString(width);}
    
    
    /** 
     * Sets requested DISPLAY width of image.
     * Value can be integer (pixels), a percentage, or a length.
     */
    public void setWidth(String width)
    {fWidth = width;}
    
    
    /** 
     * Gets requested DISPLAY width of image. 
     * This is the value imported into the document.
     */
    public String getWidth()
    {return fWidth;}

    
    /** 
     * Sets requested DISPLAY height of image.
     * Value can be integer (pixels), a percentage, or a length.
     */
    public void setHeight(String height)
    {fHeight = height;}
    
    
    /** Sets requested DISPLAY height of image (in number of pixels). */
    public void setHeight(int height)
    {fHeight = Integer.toString(height);}
    
    
    /** 
     * Gets requested DISPLAY height of image. 
     * This is the value imported into the document.
     */
    public String getHeight()
    {return fHeight;}
    
    
    /** 
     * Sets requested NATIVE height of image.
     * This is ignored if image is scaled to fit display.
     * Value can be integer (pixels) or a length.
     */
    public void setContentHeight(String height)
    {fContentHeight = height;}
    
    
    /**
     * Sets requested NATIVE height of image.
     * This is ignored if image is scaled to fit display.
     * The image will be imported with this height.
     * Value can be integer (pixels) or a length.
     */
    public void setContentHeight(int height)
    {fContentHeight = Integer.toString(height);}
    
    
    /**
     * Gets requested NATIVE height of image.
     * This is ignored if image is scaled to fit display.
     * The image will be imported with this height.
     */
    public String getContentHeight()
    {return fContentHeight;}

    
    /** 
     * Sets requested NATIVE width of image.
     * This is ignored if image is scaled to fit display.
     * Value can be integer (pixels) or a length.
     */
    public void setContentWidth(String width)
    {fContentWidth = width;}
    
    
    /** 
     * Sets requested NATIVE width of image.
     * This is ignored if image is scaled to fit display.
     * The image will be imported with this width.
     * Value can be integer (pixels) or a length.
     */
    public void setContentWidth(int width)
    {fContentWidth = Integer.toString(width);}
    
    
    /** 
     * Gets requested NATIVE width of image.
     * This is ignored if image is scaled to fit display.
     * The image will be imported with this width.
     */
    public String getContentWidth()
    {return fContentWidth;}
    
    
    /** 
     * Sets requested alignment value.
     * This is taken from the list of {left,right,center}.
     * @param align Value of alignment attribute in DocBook tag
     */
    public void setAlign(String align)
    {
        // Null and "auto" are ignored and leave any earlier value in place rather than clearing
        // it. Any other value is stored as given.
        if (align==null)
            ;
        else if (align.equalsIgnoreCase("auto"))
            ;
        else
            fAlign = align;
    }
    
    
    /** 
     * Gets requested alignment value.
     * This is taken from the list of {left,right,center}.
     * @return Value of alignment attribute in DocBook tag
     */
    public String getAlign()
    {return fAlign;}
    
    
    /**
     * Sets method used for reducing the image size.
     * The value can be a percentage (i.e. 50%) or "none".
     * @param scaleFit Value of scalefit attribute in DocBook tag
     */
    public void setScaleFit(String scaleFit)
    {fScaleFit = scaleFit;}
    
    
    /**
     * Sets reduced size of image as a percentage.
     * @param scaleFit Value of scalefit attribute in DocBook tag
     */
    public void setScaleFit(int scaleFit)
    {fScaleFit = Integer.toString(scaleFit);}
    
    
    /**
     * Gets method used for reducing the image size.
     * The value can be a percentage (i.e. 50%) or "none".
     * @return Value of scalefit attribute in DocBook tag
     */
    public String getScaleFit()
    {return fScaleFit;}
    
    
    /**
     * Creates a new hot spot for this image.
     * @param id ID to apply to hot spot
     * @param unit Value to place in the otherunits attribute 
     *                 (<i>string</i>, <i>pixel</i>, <i>relative</i>)
     * @param coord comma-separated list of coordinates
     *                    (number of values specified by shape)
     * @param linkEnds new-line separated list of IDs of callouts
     *                 that describe this hot spot 
     * @return Newly created Element
     */
    public Element addArea(String id, String unit, String coord, String linkEnds)
    {
        Element newArea = fParentDocument.createElement("area");
        newArea.setAttribute("id",id);
        newArea.setAttribute("otherunits",unit);
        newArea.setAttribute("coords",coord);
        newArea.setAttribute("linkends",linkEnds);
        
        // The areaspec is created on first use, so an image with no areas gets no imageobjectco
        // wrapper. Areas keep their call order.
        if (fAreaList == null)
            fAreaList = fParentDocument.createElement("areaspec");
        
        fAreaList.appendChild(newArea);
        
        return newArea;
    }
    
    
    /**
     * Same as addArea(String, String, String, String),
     * but the id is automatically generated and returned.
     * @param unit Value to place in the otherunits attribute 
     *                 (<i>string</i>, <i>pixel</i>, <i>relative</i>)
     * @param coord comma-separated list of coordinates
     *                    (number of values specified by shape)
     * @param linkEnds new-line separated list of IDs of callouts
     *                 that describe this hot spot 
     */
    public String addArea(String unit, String coord, String linkEnds)
    {
        // The prefix is the millisecond time of the first auto-id call and stays fixed for this
        // maker, because the counter never resets. With prefix P, ids run "P-0", "P-1" and so on.
        if (fAreaIDCounter==0)
            fAreaIDPrefix = Long.toString(System.currentTimeMillis());
        String id = fAreaIDPrefix + "-" + Integer.toString(fAreaIDCounter);
        ++fAreaIDCounter;
        addArea(id, unit, coord, linkEnds);
        return id;
    }
    
    
    /**
     * Same as addArea(String, String, String),
     * but the otherunits attribute is automatically
     * determined.  The coordinates are converted to a
     * comma-separated-string, and the shape determined
     * by the number of coords is used as otherunits value.
     * @param coord int[] with coordinates of hot spot
     *              (length of array is shape specifier)
     * @param linkEnds new-line separated list of IDs of callouts
     *                 that describe this hot spot 
     */
    public String addArea(int[] coord, String linkEnds)
    {
        String shape;
        
        // The array length picks the shape: 3 gives circle, 4 gives rect, and any other length
        // gives polygon. The shape is passed on as the otherunits value.
        if (coord.length == 3)
            shape = "circle";
        else if (coord.length==4)
            shape = "rect";
        else
            shape = "polygon";

        String coords = "";
        int i;
        // Joins the values with commas: {10,20,30,40} gives "10,20,30,40". An empty array throws
        // ArrayIndexOutOfBoundsException at coord[i] after the loop.
        for (i=0; i<(coord.length-1); ++i)
            coords += Integer.toString(coord[i]) + ",";
        coords += Integer.toString(coord[i]);
        
        return addArea(shape,coords,linkEnds);
    }

    
    /**
     * Adds a callout describing hot spots of this image.
     * @param linkEnds new-line separated list of IDs of areas that are described by this text
     * @param text The callout string.
     */
    public void addCallout(String linkEnds, String text)
    {
        // Null or empty text adds nothing, so no empty callout is created.
        if (text==null || text.length()<= 0)
            return;
        addCallout(linkEnds, fParentDocument.createTextNode(text));
    }
    
    /**
     * Adds a callout describing hot spots of this image.
     * @param linkEnds new-line separated list of IDs of areas that are described by this text
     * @param text The callout content. Can include inline markup
     */
    public void addCallout(String linkEnds, Node text)
    {
        if (text==null)
            return;
        // The calloutlist is created on first use, and each callout wraps its text in a para.
        // Empty linkEnds leaves out arearefs.
        if (fCalloutList == null )
            fCalloutList = fParentDocument.createElement("calloutlist");
        
        Element p = fParentDocument.createElement("para");
        p.appendChild(text);
        Element co = fParentDocument.createElement("callout");
        if (linkEnds!=null && linkEnds.length() >0)
            co.setAttribute("arearefs",linkEnds);
        co.appendChild(p);
        fCalloutList.appendChild(co);
    }
    
    
    /** Build Element containing image data. */
    private Element addImageObject(String role)
    {
        // Without a file name, no image object is built and null is returned.
        if (fFileRef == null)
            return null;
        
        Element imageData = fParentDocument.createElement("imagedata");
        imageData.setAttribute("fileref",fFileRef);
        // The suffix test is case-sensitive and needs no dot, so "x.SVG" gets no format attribute.
        if (fFileRef.endsWith("svg") || fFileRef.endsWith("svgz"))
            imageData.setAttribute("format","SVG");
        // Each value is cleared once written, so one maker yields one image. A later call finds
        // fFileRef null and returns null.
        fFileRef = null;

        if (fContentHeight != null && fContentHeight.length() > 0)
        {
            imageData.setAttribute("contentdepth",fContentHeight);
            fContentHeight = null;
        }
        
        if (fContentWidth != null && fContentWidth.length() > 0)
        {
            imageData.setAttribute("contentwidth",fContentWidth);
            fContentWidth = null;
        }
        
        // The display height maps to DocBook's depth attribute, and the content height to
        // contentdepth.
        if (fHeight != null && fHeight.length() > 0)
        {
            imageData.setAttribute("depth",fHeight);
            fHeight = null;
        }
        
        if (fWidth != null && fWidth.length() > 0)
        {
            imageData.setAttribute("width",fWidth);
            fWidth = null;
        }
        
        /* Ignore "null" values for alignment (use default) */
        if (fAlign != null && fAlign.length() > 0)
        {
            imageData.setAttribute("align",fAlign);
            fAlign = null;
        }
        
        if (fScaleFit != null && fScaleFit.length() > 0)
        {
            imageData.setAttribute("scalefit",fScaleFit);
            fScaleFit = null;
        }
        
        Element imageObject = fParentDocument.createElement("imageobject");
        imageObject.appendChild(imageData);
        
        // With areas present, the result is wrapped in imageobjectco in the order areaspec,
        // imageobject, calloutlist. Callouts added without any areas are never output.
        if (fAreaList != null)
        {
            Element co = fParentDocument.createElement("imageobjectco");
            co.appendChild(fAreaList);
            co.appendChild(imageObject);
            if (fCalloutList != null)
                co.appendChild(fCalloutList);
            imageObject = co;
        }
        
        // The role goes on the outermost element returned, which is the imageobjectco wrapper when
        // one exists.
        if ((role != null) && role.length() > 0)
            imageObject.setAttribute("role",role);
        
        return imageObject;
    }
    
    /**
     * Creates image tag, media object, or figure object
     * depending on attributes of this GraphicMaker class.
     */
    public Node createGraphic()
    {
        // addImageObject runs before the branch, so the fields it clears are already null below.
        Element imageObject = addImageObject(null);
        if (imageObject == null)
            return null;
        Element newElement;
            
        // An inline image that has a title is still built as a block figure; inline output
        // requires no title.
        if (fIsInline && (fTitle == null))
        {
            /* add imagedata to inline media object */
            newElement = fParentDocument.createElement("inlinemediaobject");
            newElement.appendChild(imageObject);
            
            if (fCaption != null && fCaption.length()>0)
            {
                Element emph = fParentDocument.createElement("emphasis");
                emph.appendChild(fParentDocument.createTextNode(fCaption));          
                // The caption is an emphasis sibling placed after the inlinemediaobject. A
                // fragment lets both be inserted together, so callers receive a DocumentFragment
                // here rather than an Element.
                DocumentFragment fragment = fParentDocument.createDocumentFragment();
                fragment.appendChild(newElement);
                fragment.appendChild(emph);
                
                return(fragment);
            }
            else
                return(newElement);

        }
        else
        {
            /* put image object inside of a media object */
            newElement = fParentDocument.createElement("mediaobject");
            newElement.appendChild(imageObject);
            
            if (fCaption!=null && fCaption.length()>0)
            {
                Element capNode = fParentDocument.createElement("caption");
                
                Node capContent = StringImporter.importHonorLineBreaksPara(fParentDocument,fCaption);
                capNode.appendChild(capContent);				
                newElement.appendChild(capNode);
            }
    
            if (fTitle == null)
            {
                return (newElement);
            }
            else
            {
                /* put media object inside of a figure */
                Element figure, title;
                figure = fParentDocument.createElement(TAG_FIGURE);
                    
    			title = fParentDocument.createElement("title");
    			// appendChild moves fTitle. A Node given through setTitle(Node) is removed from
    			// any previous parent.
    			title.appendChild(fTitle);
    			figure.appendChild(title);
    			figure.appendChild(newElement);
                    
                return (figure);
            }
        }
    }

}
