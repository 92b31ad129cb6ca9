package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Builds one DocBook list element from a flat content array. An Object[] entry becomes a nested
 * list inside the preceding item.
 */
public class ListMaker {

    /** List of strings to send */
    private Object[] fListContent = null;
    
    /** Type of list to send */
    public static final String LIST_TYPE_ITEMIZED = "itemizedlist";
    public static final String LIST_TYPE_ORDERED = "orderedlist";
    public static final String LIST_TYPE_SIMPLE = "simplelist";
    private String fListType = LIST_TYPE_ORDERED;
    
    /** Numeration style of ordered lists.  Default is "arabic" */
    public static final String NUMERATION_TYPE_ARABIC = "arabic";
    public static final String NUMERATION_TYPE_LOWERALPHA = "loweralpha";
    public static final String NUMERATION_TYPE_UPPERALPHA = "upperalpha";
    public static final String NUMERATION_dTYPE_LOWERRROMAN = "lowerroman";
    public static final String NUMERATION_TYPE_UPPERROMAN = "upperroman";
    private String fNumerationType = NUMERATION_TYPE_ARABIC;
     
    public static final String INHERITNUM_TYPE_INHERIT = "inherit";
    public static final String INHERITNUM_TYPE_IGNORE = "ignore";
    private String fInheritnumType = INHERITNUM_TYPE_IGNORE;

    /** Continue line numbers from last list, or restart list */
    public static final String CONTINUATION_TYPE_CONTINUES = "continues";
    public static final String CONTINUATION_TYPE_RESTARTS = "restarts";
    private String fContinuationType = CONTINUATION_TYPE_RESTARTS;
    
    /** Arrangement of list items */
    private static final String SPACING_TYPE_COMPACT = "compact";
    private static final String SPACING_TYPE_NORMAL = "normal";
    private String fSpacingType = SPACING_TYPE_COMPACT;
    
    /** Title of the list */
    private String fListTitle = null;

     
    /** 
     *  Single Object or Object[] list content constructor
     */
    public ListMaker(Object oneContent) {  
        // An array such as String[] or Node[] passed here is used as the content itself, not
        // wrapped as a single item.
        if (oneContent instanceof Object[])
            fListContent = (Object[]) oneContent;
        else {
            fListContent = new Object[1];
            fListContent[0] = oneContent;
        }   
    }
    
    /**
     * The array is kept by reference, not copied, so later changes by the caller show up in
     * createList.
     */
    public ListMaker(Object[] listContent){
        fListContent = listContent;
    }
    
    public ListMaker(String[] listContent){
        fListContent = listContent;
    }
    
    public ListMaker(Node[] listContent){
        fListContent = listContent;
    }
    
    /** 
     *  Single Node list content constructor
     */
    public ListMaker(Node listContent){
        Node[] tNode = new Node[1];
        tNode[0] = listContent;    
        fListContent = tNode;
    }
    
    /**
     * Set the content of this LisMaker.
     * @param x Array of content values.
     */
    public void setContent(Object[] x) {
        fListContent = x;
    }
    
    /**
     * Get the content of this list.
     * @return The contents.
     */
    public Object[] getContent() {
        return fListContent;
    }

   /**
    * Set the title of the list.
    * @param x The title.
    */
    public void setTitle(String x) {
        fListTitle = x;
    }
    
    /**
     * Get the title of this list.
     */
    public String getTitle() {
        return fListTitle;
    }
     
    /**
     * Set the type of list generated.
     * @param x The type (ListMaker.LIST_TYPE_SIMPLE, LIST_TYPE_ITEMIZED, or LIST_TYPE_ORDERED)
     */
    public void setListType(String x) {
        // Lowercased so that mixed-case names match the constants; the other setters store their
        // values unchanged. A null argument throws.
        fListType = x.toLowerCase();
    }
    
    public String getListType(){
        return fListType;
    }
    
    /**
     * Set the numeration type.
     * @param x The type.
     */
    public void setNumerationType(String x) {
        fNumerationType =  x;
    }
    
    /**
     * Get the numeration type.
     * @return The type.
     */
    public String getNumerationType() {
        return fNumerationType;
    }
    
    /**
     * Set the inheritance type.
     * @param x The type.
     */
    public void setInheritnumType(String x) {
        fInheritnumType =  x;
    }

     /**
      * Get the inheritance type.
      * @return The type.
     */
    public String getInheritnumType() {
        return fInheritnumType;
    }
    
    /**
     * Set the continuation type.
     * @param x The type.
    */
    public void setContinuationType(String x) {
        fContinuationType =  x;
        
    }
    
    /**
     * Get the continuation type.  This determines whether numeration starts over from 1
     * or continues from the previous list.
     * @return The continuation type.
     */
    public String getContinuationType() {
        return fContinuationType;
    }
    
    /**
     * Set the spacing type.  Either {@link ListMaker#SPACING_TYPE_COMPACT} or {@link ListMaker#SPACING_TYPE_NORMAL}. 
     * @param x The spacing type.
     */
    public void setSpacingType(String x) {
        fSpacingType = x;
    }
    
    /**
     * Get the spacing type.
     * @return The spacing type.
     */
    public String getSpacingType() {
        return fSpacingType;
    }
      
    /**
     * This method creates a list (i.e. simplelist, itemizedlist, or orderedlist)
     * out of string or node content.
     * @param tXMLDocument The document to which this list will be added.  In most cases, 
     * this is the document returned by {@link DocbookDocument#getDocbookDocument()}.
     * @return The list element, or a comment if there is no content.
     */
    public Node createList(Document tXMLDocument) {
        Element tList;

        // Only null content yields a comment. An empty array yields a list with one empty item.
        if (fListContent == null)
            return tXMLDocument.createComment("List is empty");
        
        // The list type is used as the tag name. A type other than the three constants gets no
        // type-specific attributes, and its items are listitem elements.
        tList = tXMLDocument.createElement(fListType);

        String listItemTagname = "listitem";
        boolean isSimpleList = false;
        if (fListType.equals(LIST_TYPE_ORDERED)) {
            tList.setAttribute("numeration", fNumerationType);
            tList.setAttribute("inheritnum", fInheritnumType);
            tList.setAttribute("continuation", fContinuationType);
            tList.setAttribute("spacing", fSpacingType);
        }
        else if (fListType.equals(LIST_TYPE_ITEMIZED)) {
            tList.setAttribute("spacing", fSpacingType);
        }
        else if (fListType.equals(LIST_TYPE_SIMPLE)) {
            // A simplelist gets one column and member items, with no spacing, numeration or title.
            tList.setAttribute("columns", "1");
            listItemTagname = "member";
            isSimpleList = true;
        }

        // Simple list cannot have a title
        if (!isSimpleList){
            /* Set the title, if there is a title for the list. */
            if (fListTitle != null && fListTitle.length() > 0) {      
                Element title = tXMLDocument.createElement("title");
                 title.appendChild(tXMLDocument.createTextNode(fListTitle));
                 tList.appendChild(title);
            }
        }
           
        
        // Create one item to start with.
        Element item = tXMLDocument.createElement(listItemTagname);
        // One item exists before the loop starts, which is why an empty array still produces one
        // empty item.
        tList.appendChild(item);

        for (int idx = 0; idx < fListContent.length; idx++) {
            // The order of these tests matters. String, Text and link elements are wrapped by
            // addItemContent, other nodes go into the item unwrapped, Object[] becomes a nested
            // list, and anything else is converted with toString.
            if (fListContent[idx] instanceof String) {
                Text str = tXMLDocument.createTextNode((String)fListContent[idx]);
                addItemContent(str, item, isSimpleList);
            }
            else if (fListContent[idx] instanceof Text) {
                addItemContent((Text)fListContent[idx], item, isSimpleList);
            } 
            else if (fListContent[idx] instanceof Element && ((Element)fListContent[idx]).getTagName().equals("link")) {
                // We want the link to be inside the listitem.
                addItemContent((Element)fListContent[idx], item, isSimpleList);
            }
            else if (fListContent[idx] instanceof Node) {
                item.appendChild((Node)fListContent[idx]);
            }
            else if (fListContent[idx] instanceof Object[]) {
                item.appendChild(makeNestedList((Object[])fListContent[idx], tXMLDocument));
            }
            else { // Fall back to toString()
                // A null entry reaches this branch and throws, so content must not contain null.
                Text str = tXMLDocument.createTextNode(fListContent[idx].toString());
                addItemContent(str, item, isSimpleList);
            }
            
            /* Start a new item, but only if this is not the end,
             * and if the next item isn't nested list data.
             */
            if (idx != fListContent.length-1){
                // A new item starts after each entry unless the next entry is an array, so a
                // nested list joins the current item. For example, {"a", {"b","c"}, "d"} gives two
                // items: "a" with a nested b, c list, then "d".
                if (!(idx < (fListContent.length - 1) && fListContent[idx+1] instanceof Object[])) {
                    item = tXMLDocument.createElement(listItemTagname);
                    tList.appendChild(item);
                }
            }         
        }     
        return tList;
    }
        
    private Node makeNestedList(Object[] nestedData, Document xmlDoc)
    {
        // Only content, title and continuation are swapped and later restored. Nested lists
        // therefore restart numbering and have no title, but inherit type, numeration, inheritnum
        // and spacing.
        Object[] oldListContent = fListContent;
        String oldTitle = fListTitle;
        String oldContinuationType = fContinuationType;
        
        fListContent = nestedData;
        fListTitle = null;
        fContinuationType = CONTINUATION_TYPE_RESTARTS;
        
        Node newList = createList(xmlDoc);
        
        fListContent = oldListContent;
        fListTitle = oldTitle;
        fContinuationType = oldContinuationType;
        
        return newList;
    }
    
    /**
     * Items of non-simple lists are wrapped in a simpara; simple-list members take the content
     * directly.
     */
    private Node addItemContent(Node content, Element listItem, boolean isSimpleList) {
        // Content from another document is deep-copied with importNode and the original stays
        // where it was. Nodes already owned by this document are moved instead.
        if (listItem.getOwnerDocument() != content.getOwnerDocument()) {
            content = listItem.getOwnerDocument().importNode(content, true);
        }
        if (!isSimpleList) {
            Document ownerDocument = listItem.getOwnerDocument();
            // Items of non-simple lists are wrapped in a simpara.
            Element para = ownerDocument.createElement("simpara"); 
            para.appendChild(content);
            content = para;        
        }
        listItem.appendChild(content);
        return content;
    }
    
}
