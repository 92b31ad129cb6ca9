/*
 * Builds a DocBook list element (orderedlist, itemizedlist or simplelist) in a given DOM Document
 * from an array of content entries, using settings held in instance fields and read by createList.
 * Each entry becomes item content: strings, text nodes, link elements and other plain objects
 * (through toString) go through addItemContent, other nodes are appended as they are, and Object[]
 * entries become sublists. makeNestedList builds sublists by swapping the content, title and
 * continuation fields, calling createList recursively and then restoring them, so nested lists
 * share every other setting of the outer list.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ListMaker {
    public static final String LIST_TYPE_ORDERED = "orderedlist";
    public static final String LIST_TYPE_ITEMIZED = "itemizedlist";
    public static final String LIST_TYPE_SIMPLE = "simplelist";
    /**
     * The element name of the list. setListType lowercases its argument, and createList adds
     * attributes only when the name equals one of the three LIST_TYPE constants; any other value
     * becomes a bare element with no attributes.
     */
    private String fListType = LIST_TYPE_ORDERED;
	
    public static final String NUMERATION_TYPE_ARABIC = "arabic";
    public static final String NUMERATION_TYPE_LOWERALPHA = "loweralpha";
    public static final String NUMERATION_TYPE_UPPERALPHA = "upperalpha";
    public static final String NUMERATION_dTYPE_LOWERRROMAN = "lowerroman";
    public static final String NUMERATION_TYPE_UPPERROMAN = "upperroman";
    /**
     * Written to the numeration attribute, and only for ordered lists.
     */
    private String fNumerationType = NUMERATION_TYPE_ARABIC;
	
    public static final String INHERITNUM_TYPE_INHERIT = "inherit";
    public static final String INHERITNUM_TYPE_IGNORE = "ignore";
    private String fInheritnumType = INHERITNUM_TYPE_IGNORE;
	
    public static final String CONTINUATION_TYPE_CONTINUES = "continues";
    public static final String CONTINUATION_TYPE_RESTARTS = "restarts";
    /**
     * Used only for ordered lists; makeNestedList sets it to restarts while building each sublist,
     * whatever value it holds here.
     */
    private String fContinuationType = CONTINUATION_TYPE_RESTARTS;
	
    private static final String SPACING_TYPE_COMPACT = "compact";
    private static final String SPACING_TYPE_NORMAL = "normal";
    /**
     * Written for ordered and itemized lists; simple lists get a columns attribute instead.
     */
    private String fSpacingType = SPACING_TYPE_COMPACT;
	
    /**
     * Emitted only for non-simple lists and only when non-empty; makeNestedList clears it so
     * sublists never carry a title.
     */
    private String fListTitle = null;
    private String fListTitleStyleName = null;
    /**
     * Each style name becomes a db2dom processing instruction whose data is "style-name=" followed
     * by the name.
     */
    private String fListStyleName = null;
    /**
     * Entries in output order; an Object[] entry is rendered as a sublist inside the item of the
     * entry before it. When this is null, createList returns a comment node instead of a list.
     */
    private Object[] fListContent = null;
	
    /**
     * An argument that is already an array is used as the content itself; any other object becomes
     * a one-entry list.
     */
    public ListMaker(Object listContent) {
        if (listContent instanceof Object[])
            fListContent = (Object[])listContent;
        else
            fListContent = new Object[]{ listContent };
    }
	
    public ListMaker(Object[] listContent) {
        fListContent = listContent;
    }
	
    /**
     * The array is stored as passed, not copied, so later changes to it are seen by createList.
     */
    public ListMaker(String[] listContent) {
        fListContent = listContent;
    }
	
    public ListMaker(Node[] listContent) {
        fListContent = (Object[])listContent;
    }
	
    public ListMaker(Node listContent) {
        // Wraps the single node in a one-element array so createList can treat it like any other
        // content.
        fListContent = new Node[]{ listContent };
    }
	
    public void setContent(Object[] newListContent) {
        fListContent = newListContent;
    }
	
    public Object[] getContent() {
        return fListContent;
    }
	
    public void setTitle(String newListTitle) {
        fListTitle = newListTitle;
    }
	
    public String getTitle() {
        return fListTitle;
    }
	
    public void setTitleStyleName(String newListTitleStyle) {
        fListTitleStyleName = newListTitleStyle;
    }
	
    public String getTitleStyleName() {
        return fListTitleStyleName;
    }
	
    public void setListStyleName(String newListStyleName) {
        fListStyleName = newListStyleName;
    }
	
    public String getListStyleName() {
        return fListStyleName;
    }
	
    public void setListType(String newListType) {
        // Lowercased so that createList's comparisons with the lowercase LIST_TYPE constants match
        // mixed-case input.
        fListType = newListType.toLowerCase();
    }
	
    public String getListType() {
        return fListType;
    }
	
    public void setNumerationType(String numerationType) {
        fNumerationType = numerationType;
    }
	
    public String getNumerationType() {
        return fNumerationType;
    }
	
    public void setInheritnumType(String inheritnumType) {
        fInheritnumType = inheritnumType;
    }
	
    public String getInheritnumType() {
        return fInheritnumType;
    }
	
    public void setContinuationType(String continuationType) {
        fContinuationType = continuationType;
    }
	
    public String getContinuationType() {
        return fContinuationType;
    }
	
    public void setSpacingType(String spacingType) {
        fSpacingType = spacingType;
    }

    public String getSpacingType() {
        return fSpacingType;
    }

    /**
     * Creates a new list element on each call. Text and link entries are imported when they belong
     * to another document, but other node entries are appended directly, which moves them out of
     * wherever they were into the returned list.
     */
    public Node createList(Document ownerDoc) {
        if (fListContent == null)
            return ownerDoc.createComment("List is empty");
		
        Element theList = ownerDoc.createElement(fListType);
        String listItemName = "listitem";
        boolean isSimpleList = false;

        if (fListType.equals(LIST_TYPE_ORDERED)) {
            theList.setAttribute("numeration", fNumerationType);
            theList.setAttribute("inheritnum", fInheritnumType);
            theList.setAttribute("continuation", fContinuationType);
            theList.setAttribute("spacing", fSpacingType);
        }
        else if (fListType.equals(LIST_TYPE_ITEMIZED)) {
            theList.setAttribute("spacing", fSpacingType);
        }
        else if (fListType.equals(LIST_TYPE_SIMPLE)) {
            // Simple lists use member children in one column, with no title and no simpara
            // wrapping.
            theList.setAttribute("columns", "1");
            listItemName = "member";
            isSimpleList = true;
        }
		
        if (!isSimpleList && fListTitle != null && fListTitle.length() > 0) {
            Element listTitle = ownerDoc.createElement("title");
            // Inside the title, the style instruction comes before the title text.
            if (fListTitleStyleName != null) 
                listTitle.appendChild(ownerDoc.createProcessingInstruction("db2dom", "style-name="+fListTitleStyleName));
            listTitle.appendChild(ownerDoc.createTextNode(fListTitle));
            theList.appendChild(listTitle);
        }

        if (fListStyleName != null)
            theList.appendChild(ownerDoc.createProcessingInstruction("db2dom", "style-name="+fListStyleName));

        // The first item exists before the loop starts, so an empty content array still produces a
        // list with one empty item.
        Element listItem = ownerDoc.createElement(listItemName);
        theList.appendChild(listItem);
		
        for (int i=0; i<fListContent.length; i++) {
            if (fListContent[i] instanceof String) {
                addItemContent(ownerDoc.createTextNode((String)fListContent[i]), listItem, isSimpleList);
            }
            else if (fListContent[i] instanceof Text) {
                addItemContent((Text)fListContent[i], listItem, isSimpleList);
            }
            else if (fListContent[i] instanceof Element &&
                     ((Element)fListContent[i]).getTagName().equals("link")) {
                // Link elements are handled like text: imported when needed and wrapped in
                // simpara, unlike other elements.
                addItemContent((Element)fListContent[i], listItem, isSimpleList);
            }
            else if (fListContent[i] instanceof Node) {
                listItem.appendChild((Node)fListContent[i]);
            }
            else if (fListContent[i] instanceof Object[]) {
                // The sublist goes into the current item, which still holds the previous entry
                // because of the check below.
                listItem.appendChild(makeNestedList((Object[])fListContent[i], ownerDoc));
            }
            else {
                addItemContent(ownerDoc.createTextNode(fListContent[i].toString()), listItem, isSimpleList);
            }
			
            // A new item is opened after every entry except the last one and except when the next
            // entry is an Object[], which must join this item. Example: {"a", {"b","c"}, "d"}
            // gives two items: simpara "a" followed by a sublist of b and c, then simpara "d".
            if (i != fListContent.length-1 &&
                !(i < fListContent.length-1 && fListContent[i+1] instanceof Object[]) ) {
                listItem = ownerDoc.createElement(listItemName);
                theList.appendChild(listItem);
            }
        }
		
        return theList;
    }
	
    /**
     * Order matters here because createList reads only instance fields: save, overwrite, recurse,
     * restore. Deeper arrays recurse again, and each level restores the fields of the level above
     * it.
     */
    private Node makeNestedList(Object[] newListContent, Document ownerDoc) {
        Object[] temp1 = fListContent;
        String temp2 = fListTitle;
        String temp3 = fContinuationType;
		
        fListContent = newListContent;
        fListTitle = null;
        fContinuationType = CONTINUATION_TYPE_RESTARTS;
		
        Node returnList = createList(ownerDoc);
		
        fListContent = temp1;
        fListTitle = temp2;
        fContinuationType = temp3;
		
        return returnList;
    }
	
    /**
     * Copies the item into the list item's document when they differ, wraps it in simpara unless
     * the list is simple, appends it, and returns the node that was appended (the simpara or the
     * item).
     */
    private Node addItemContent(Node item, Element listItem, boolean isSimpleList) {
        if (listItem.getOwnerDocument() != item.getOwnerDocument())
            item = listItem.getOwnerDocument().importNode(item, true);
        if (!isSimpleList) {
            Element simpara = listItem.getOwnerDocument().createElement("simpara");
            simpara.appendChild(item);
            item = simpara;
        }
        listItem.appendChild(item);
        return item;
    }
}
