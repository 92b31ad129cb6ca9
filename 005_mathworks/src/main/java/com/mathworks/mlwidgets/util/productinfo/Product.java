package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.xml.XMLValidator;

import java.io.FileNotFoundException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Products sort by name through compareTo; passing anything but a Product throws
 * ClassCastException.
 */
public class Product implements Comparable
{
    private int fPathPos;
    private String fFilename;
    private String fName;
    private String fCategory;
    private boolean fProductNameEndsWithType = false;

    private boolean fValidationResultsReported = false;

    private String fIconLoc;

    private String fHelpLoc;

    private String fHelpIconLoc;

    private HelpAddonItem[] fHelpAddonItems;

    private PrefPanelItem[] fPrefPanelItems;
    private String[] fDialogPrefPanelItems;

    private ProductItem[] fItems;
    private Element fDocElement;

    /**
     * This is appended to the MATLAB root to locate the schema used to validate product files.
     */
    private static final String sSchemaPath = "/sys/namespace/info/v1/info.xsd";
    private static String sFullSchemaPath;

    private XMLValidator.ValidationResults fValidationResults;

    // constructor for Product
    public Product( int pathPos,
                    String filename,
                    String name,
                    String category,
                    boolean productNameEndsWithType,
                    String iconLoc,
                    String helpLoc,
                    String helpIconLoc,
                    HelpAddonItem[] helpAddonItems,
                    PrefPanelItem[] prefPanelItems,
                    String[] dialogPrefPanelItems,
                    ProductItem[] items,
                    Element docElement)
    {
        setPathPos(pathPos);
        setFilename(filename);
        setName(name);
        setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
        setIconLoc(iconLoc);
        setHelpLoc(helpLoc);
        setHelpIconLoc(helpIconLoc);
        setHelpAddonItems(helpAddonItems);
        setPrefPanelItems(prefPanelItems);
        setDialogPrefItems(dialogPrefPanelItems);
        setProductItems(items);

        // The static path is recomputed for every new Product and shared by all instances;
        // getItems reads it.
        sFullSchemaPath = new StringBuffer().append(Matlab.matlabRoot()).append(sSchemaPath).toString();
        fDocElement = docElement;
    }

    public int compareTo(Object obj)
    {
        Product prod = (Product) obj;
        // This uses String.compareTo, so the order is case-sensitive: "Zeta" sorts before "alpha".
        return(getName().compareTo(prod.getName()));
    }

    // ***************************************************************************************************
    // Mutators for all instance data except product item nodes. That is handled separately.
    // ***************************************************************************************************

    private void setFilename(String fName)
    {
        fFilename = fName;
    }

    private void setPathPos(int pos)
    {
        fPathPos = pos;
    }

    private void setName(String name)
    {
        fName = name;
    }

    private void setCategory(String category)
    {
        fCategory = category;
    }

    private void setProductNameEndsWithType(boolean suffixToggle)
    {
        fProductNameEndsWithType = suffixToggle;
    }

    private void setIconLoc(String loc)
    {
        fIconLoc = loc;
    }

    public String getHelpIconLoc() { return fHelpIconLoc; }

    private void setHelpIconLoc(String helpIconLoc)
    {
        fHelpIconLoc = helpIconLoc;
    }

    private void setHelpLoc(String loc)
    {
        fHelpLoc = loc;
    }

    private void setHelpAddonItems(HelpAddonItem[] helpAddonItemNodes)
    {
        fHelpAddonItems = helpAddonItemNodes;
    }

    private void setPrefPanelItems(PrefPanelItem[] prefsPanelItems)
    {
        fPrefPanelItems = prefsPanelItems;
    }

    private void setDialogPrefItems(String[] dialogPrefsPanelItems)
    {
        fDialogPrefPanelItems = dialogPrefsPanelItems;
    }

    private void setProductItems(ProductItem[] prodItems)
    {
        fItems = prodItems;
    }

    // ***************************************************************************************************
    // Accessor methods for all instance data except item nodes. That is handled separately.
    // ***************************************************************************************************

    public String getFilename()
    {
        return fFilename;
    }

    public String getName()
    {
        return fName;
    }

    public int getPathPos()
    {
        return fPathPos;
    }

    public String getCategory()
    {
        return fCategory;
    }

    public boolean getProductNameEndsWithType()
    {
        return fProductNameEndsWithType;
    }

    public String getIconLoc()
    {
        return fIconLoc;
    }

    public String getHelpLoc()
    {
        return fHelpLoc;
    }

    public HelpAddonItem[] getHelpAddonItems()
    {
        return fHelpAddonItems;
    }

    public PrefPanelItem[] getPrefsPanelItems()
    {
        return fPrefPanelItems;
    }

    public String[] getDialogPrefsPanelItems()
    {
        return fDialogPrefPanelItems;
    }

    // accessor method for item nodes
    //
    // If we aren't already storing the items, retrieve them, parse them and store them.
    // This ensures that we don't lose time on files for which we don't have anything.
    // For those files which we do read, we only parse them once, then store the result.
    // We validate as we go in case there are errors.
    public ProductItem[] getItems()
    {
        // Items given to the constructor are non-null, so they skip both validation and parsing.
        // If the file has no listitem elements, fItems stays null and each call validates and
        // parses again, then returns null.
        if (fItems == null)
        {
            try
            {
                // Validation happens only at this point, so the validation getters return no
                // errors until getItems has parsed the file.
                setValidationResults(XMLValidator.validateFile(getFilename(), sFullSchemaPath));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            // Parsing goes ahead even when the file could not be found for validation.
            parseForItems();
        }
        return fItems;
    }

    // ***************************************************************************************************
    // Parsing methods
    // ***************************************************************************************************

    public boolean hasItems()
    {
        // This counts listitem elements directly in the DOM without parsing or validating, and
        // finds them at any depth below the document element.
        NodeList nodeList = fDocElement.getElementsByTagName("listitem");
        return nodeList.getLength() > 0 ? true : false;
    }

    private void parseForItems()
    {
        // retrieve all item nodes
        NodeList nodeList = fDocElement.getElementsByTagName("listitem");

        // An item whose creation failed is added as null, so the array can hold null entries.
        for (int i = 0; i < nodeList.getLength(); i++)
            addItem(createProductItemNode(i));
    }

    // creates a ProductItem node from the i'th item element.
    private ProductItem createProductItemNode(int i)
    {
        String itemLabel = new String();
        String itemCallback = new String();
        String itemIcon = new String();
        ProductItem itemNode = null;

        // try catch block here: if the given file is incorrectly-formatted,
        // getFirstChild() and other methods will return null and throw an exception.
        // We catch this exception and return a null node.
        try
        {
            // The list is fetched again by index, so the same index i as in parseForItems selects
            // the same element.
            Element itemNodeElement = (Element) fDocElement.getElementsByTagName("listitem").item(i);
            // A missing label, callback or icon element, or an empty one with no child text,
            // throws a NullPointerException. The catch below turns this into a null item.
            itemLabel = itemNodeElement.getElementsByTagName("label").item(0).getFirstChild().getNodeValue();
            itemCallback = itemNodeElement.getElementsByTagName("callback").item(0).getFirstChild().getNodeValue();
            itemIcon = itemNodeElement.getElementsByTagName("icon").item(0).getFirstChild().getNodeValue();

            // loop through the "<dependency>" elements and extract the values
            NodeList dependencies = itemNodeElement.getElementsByTagName("dependency");
            String[] fileDependencies = new String[dependencies.getLength()];
            for (int j = 0; j < dependencies.getLength(); j++)
            {
                // An empty dependency element has no first child, so it throws and discards the
                // whole item.
                if (dependencies.item(j) != null)
                    fileDependencies[j] = dependencies.item(j).getFirstChild().getNodeValue();
            }

            // loop through the <unsupported-platform> elements nodes and put their values in an array
            NodeList unsupportedPlatforms = itemNodeElement.getElementsByTagName("unsupported-platform");
            String[] fileUnsupportedPlatforms = new String[unsupportedPlatforms.getLength()];
            for (int j = 0; j < unsupportedPlatforms.getLength(); j++)
            {
                if (unsupportedPlatforms.item(j) != null)
                    fileUnsupportedPlatforms[j] = unsupportedPlatforms.item(j).getFirstChild().getNodeValue();
            }

            // The icon location is resolved against this product's file, so relative icon paths in
            // the XML point next to that file.
            itemNode = new ProductItem(itemLabel,
                                       itemCallback,
                                       ProductInfoUtils.getAbsolutePath(itemIcon, getFilename()),
                                       fileDependencies,
                                       fileUnsupportedPlatforms);
        }
        // catch all exceptions here
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(itemNode);
    }


    void save()
    {
        System.out.println("Save is not yet implemented");
    }

    // ***************************************************************************************************
    // Mutators for item nodes
    // ***************************************************************************************************

    private void addItem(ProductItem item)
    {
        // The array grows by exactly one slot per call, so adding n items copies about n*n/2
        // elements. For example, with 3 items a new array of length 4 is built, indices 0..2 are
        // copied and the new item goes to index 3.
        ProductItem[] tmp = null;

        // case: fItems is empty
        if (fItems == null)
        {
            fItems = new ProductItem[1];
        }

        // case: fItems is not empty
        else
        {
            int nItems = fItems.length;
            tmp = fItems;
            fItems = null;
            fItems = new ProductItem[nItems+1];
        }

        if (tmp != null)
        {
            // copy the values. Since the array is ordered, we simply
            // copy the first elements over.
            for (int i = 0; i < tmp.length; i++)
                fItems[i] = tmp[i];
        }
        fItems[fItems.length-1] = item;
        tmp = null;
    }

    /**
     * Items are matched by reference, not equals; for example, removing b from [a, b, c] leaves
     * [a, c]. Removing the only item leaves an empty array, not null.
     */
    void removeItem(ProductItem item)
    {
        ProductItem[] tmp = null;

        if (fItems == null)
            return;

        int nItems = fItems.length;
        int pos = 0;
        while (pos < nItems && fItems[pos] != item)
            pos++;
        if (pos == nItems)
            return;

        tmp = fItems;
        fItems = null;
        fItems = new ProductItem[nItems-1];

        // copy the remaining items, closing the gap left by the removed one
        int j = 0;
        for (int i = 0; i < tmp.length; i++)
            if (tmp[i] != item && j < fItems.length)
                fItems[j++] = tmp[i];
        tmp = null;
    }

    private void setValidationResults(XMLValidator.ValidationResults results)
    {
        fValidationResults = results;
    }

    /**
     * This returns null both before validation has run and when it found no errors.
     */
    public Vector getValidationErrors()
    {
        if (fValidationResults != null)
        {
            if (fValidationResults.hasErrors())
            {
                return fValidationResults.getErrors();
            }
        }
        return null;
    }

    /**
     * Unlike getValidationErrors, this returns an empty string when there are no errors.
     */
    public String getValidationErrorString()
    {
        if (fValidationResults != null)
        {
            if (fValidationResults.hasErrors())
            {
                return fValidationResults.getErrorMessage();
            }
        }
        return "";
    }

    // returns whether or not these validation results have been reported
    public boolean resultsReported()
    {
         // The flag is only stored here; callers set it once they have shown the validation
         // results.
         return fValidationResultsReported;
    }

    // sets whether or not these validation results have been reported
    public void setResultsReported(boolean resultsReported)
    {
         fValidationResultsReported = resultsReported;
    }
}
