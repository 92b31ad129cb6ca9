package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.xml.XMLUtils;

import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RptcomponentParser{
 
    public static final String ELEMENT_REGISTRY = "registry";
    public static final String ELEMENT_CATEGORY = "category";
    public static final String ELEMENT_COMPONENT = "component";
    public static final String ELEMENT_COMPONENTV1 = "component_v1";    
    public static final String ATT_CLASS = "class";

    /**
     * Built once and reused for every parse in this class, so the factory settings below apply to
     * all of them.
     */
    private static DocumentBuilder fDOMParser = null;    

    private static DocumentBuilder getParser() throws Exception{
        if(fDOMParser == null){
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            // Do not resolve external entities or DTDs
            try{
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }catch(ParserConfigurationException e){
                // parser does not support these features; keep its defaults
            }
            fDOMParser = factory.newDocumentBuilder();
        }
        return  fDOMParser;
    }
 
    private static Document parse(String filename) throws Exception{
        // DocumentBuilder.parse(String) takes a URI, so the name is resolved as one.
        return getParser().parse(filename);
    }

    public static String[] getComponentList(String fname) throws Exception {
        Document doc = parse(fname);

        NodeList regList = doc.getElementsByTagName(ELEMENT_REGISTRY);
        Element reg = (Element) regList.item(0);

        // Matches component elements at any depth under the registry, in document order;
        // component_v1 entries do not match. A component without a class attribute gives an empty
        // string.
        NodeList compList = reg.getElementsByTagName(ELEMENT_COMPONENT);

        String[] compNames = new String[compList.getLength()];        
        for(int i = 0; i < compNames.length; i++){
            Element el = (Element) compList.item(i);                        
            compNames[i] = el.getAttribute(ATT_CLASS);            
        }
        return compNames;
    }

    /**
     * Append the component whose class is cname under the category whose name
     * is catName and save the registry back to fname. If cname already exists
     * in fname, it is removed first, then added.
     *
     * <p> If the file does not exist, a new registry is created.
     * If catName is null, a category with an empty name is used.<br>
     *
     * ctype is stored as the component's name; subCompNames are added as
     * sub-component entries.
     *
     * <p><b>Example:</b>
     * <br>To add the component com.mathworks.xyz:<br>
     * <pre>
     *      String[] subcomps = new String[1];
     *      subcomps[0] = "xyz.mydata";
     *      RptcomponentParser.appendComponent("c:/testfiles/rptcomponents.xml", "com.mathworks.xyz", "MATLAB Truth", "MathWorks Reports", subcomps, null);
     * </pre>
     *
     */
     public static void appendComponent(String fname, 
                                        String cname,
                                        String ctype,
                                        String catName,
                                        String[] subCompNames,
                                        String htmlHelp) throws Exception{                                   
        Document mydoc = null;

        // A missing file is replaced by a new registry. Any other failure, such as broken XML, is
        // passed to the caller and the file is left as it is.
        try{
            mydoc = parse(fname);
        }catch(FileNotFoundException e){
            mydoc = createRegistry();
        }

        /* Since the document is loaded lets do the appending. */
        appendComponent(mydoc, cname, ctype, catName, subCompNames, htmlHelp);

        /* Save the modified document to fname */
        XMLUtils.serializeXML(mydoc, fname);
    }

    /*
        appendComponent is used to add cname to a category whose name is catName
        in the XML document doc. If no category with name catName exists, one
        will be created. If cname already exists in doc, it is removed first,
        then added with the supplied information.

        Args:
            doc: DOM document to manipulate.
            cname: Class name of this component, stored as the "class" attribute.
            ctype: Stored as the "name" attribute.
            catName: Category to which this component is added. This category
                     is created if it does not exist.
            subCompNames: Classes added as component_v1 children (can be null).
            htmlHelp: Help file set on the category, if not empty.

        This will create:

        <registry>
            <category name="MathWorks Reports">
                <component class="com.mathworks.test" name="Test"/>
            </category>
        </registry>
    */
    public static Element appendComponent(Document doc, 
                                          String cname, 
                                          String ctype, 
                                          String catName, 
                                          String[] subCompNames,
                                          String htmlHelp){
        // if cname is already defined, remove it, then add it back under
        // catName. If catName does not name an existing category,
        // create that category
        /* remove existing entry */
        removeComponentElement(doc, cname);

        // Get the category (and make sure it exists)
        Element targetCategory = getCategoryElement(doc, catName);

        // Set helpfile
        if(htmlHelp != null && htmlHelp.length() > 0){
            // Overwrites any help file already set on the category. A null or empty value leaves
            // it unchanged.
            targetCategory.setAttribute("HelpHtmlFile", htmlHelp);
        }

        /* add here */
        Element component = createComponentElement(doc, cname, ctype, subCompNames);
        // Appended last, so re-adding an existing component moves it to the end of its category,
        // which may be a different one.
        targetCategory.appendChild(component);
        return component;
    }    

    /* Create the correct element for a component. */
    private static Element createComponentElement(Document doc, 
                                                  String cname, 
                                                  String ctype,
                                                  String[] subCompNames){
        Element component = doc.createElement(ELEMENT_COMPONENT);
        component.setAttribute(ATT_CLASS, cname);
        component.setAttribute("name", ctype);
        // A null subCompNames gives a component with no component_v1 children.
        if(subCompNames != null){
            for(int i = 0; i < subCompNames.length; i++){
                Element subComp = doc.createElement(ELEMENT_COMPONENTV1);
                subComp.setAttribute(ATT_CLASS,subCompNames[i]);
                component.appendChild(subComp);    
            }
        }
        return component;
    }

    private static Element removeComponentElement(Document doc, String cname){
        if(cname == null){
            return null;
        }

        /* remove existing entry */
        NodeList compList = doc.getElementsByTagName(ELEMENT_COMPONENT);
        // The NodeList is live, so the loop returns right after removing. Only the first
        // case-insensitive match is removed; further duplicates stay.
        for(int i = 0; i < compList.getLength(); i++){
            Element el = (Element) compList.item(i);
            if(cname.equalsIgnoreCase(el.getAttribute(ATT_CLASS))){
                el.getParentNode().removeChild(el);
                return el;
            }
        }
        return null;
    }

    /* Retrieve the category, or create it if its not there */
    private static Element getCategoryElement(Document doc, String catName){
        if(catName == null){
            // A null category name maps to "", which matches an existing category with an empty or
            // missing name attribute.
            catName = "";
        }
        NodeList catList = doc.getElementsByTagName(ELEMENT_CATEGORY);
        for(int i = 0; i < catList.getLength(); i++){
            Element el = (Element) catList.item(i);
            // Comparison is case-insensitive. The first category in document order wins, at any
            // depth.
            if(catName.equalsIgnoreCase(el.getAttribute("name"))){
                return el;
            }
        }

        /* add here */
        Element category = doc.createElement(ELEMENT_CATEGORY);
        category.setAttribute("name", catName);

        // New categories go directly under the root element, after its existing children.
        Element dElement = doc.getDocumentElement();
        dElement.appendChild(category);
        return category;
    }    

    /**
     * Builds the document in memory only; nothing is written until a caller serializes it.
     */
    public static Document createRegistry() throws Exception{
        /* Does little more than create an empty rptcomponents.xml file.    */
        Document doc = XMLUtils.
          createDocument(
            null, 
            ELEMENT_REGISTRY, 
            "-//MathWorks//Report Generator Component Registry v2.0//EN",
            "http://www.mathworks.com/namespace/rptgen/v2/rptcomps.xsd");
        
        Element rootElement = doc.getDocumentElement();
        // This comment becomes the root's first child, so components and categories added later
        // follow it.
        rootElement.appendChild(doc.createComment("\n\nMathWorks Report Generator Component Registry v2.0\n\n"));

        // Inserted before the root element, so this comment precedes it at document level.
        doc.insertBefore(doc.createComment(
                                    "\n\nThis file is used by the Report Generator to determine which components to \n" + 
                                    "display in the Report Explorer.  Please exercise caution when editing this \n" +
                                    "file.  If the XML syntax is corrupted, none of the components defined in \n" + 
                                    "this file will be available in the Report Explorer.  The 'name' and \n" +
                                    "'category' information in this file are duplicated in the component's \n" +
                                    "GETNAME and GETTYPE methods.\n\n"), rootElement);
        return doc;
    }

}
