package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.xml.XMLValidator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Title: Product
 * </p>
 *
 * <p>
 * Description: The Product class contains information about a product
 * including the list of items that belong to the product.
 *
 * Additional requirements: - The getItems() function dynamically creates the
 * array of items.
 * </p>
 */

public class Product implements Comparable
{
    // Possible Producttypes
    static final String TOOLBOX_TYPE = "toolbox";

    static final String BLOCKSET_TYPE = "blockset";

    static final String MATLAB_TYPE = "matlab";

    static final String SIMULINK_TYPE = "simulink";

    // -----Local variables -------

    // the filename for info.xml
    private String fFilename;

    // The product Name
    private String fName;

    // MathWorks product identifier
    private int fID = -1;

    // Product category, e.g. toolbox or blockset
    private String fCategory;

    // determines if the product name already ends with the category
    private boolean fProductNameEndsWithType;

    // Has validation been reported yet?
    private boolean fValidationResultsReported = false;

    // Location of the Product Icon
    private String fIconLoc;

    // Location of the help doc.
    private String fHelpLoc;

    // Location of the Product Icon for Help Addons
    private String fHelpIconLoc;

    // Help addons for this Product
    private HelpAddonItem[] fHelpAddonItems;

    //Product level help addons
    private List fProductLevelHelpAddons;
    
    // Prefpanel items for this Product
    private PrefPanelItem[] fPrefPanelItems;

    // Dialog Prefpanel items for this Product
    private String[] fDialogPrefPanelItems;

    // An array for all the items in the product
    private ProductItem[] fItems;

    // Current info.xml root document element. Contains the listitems.
    private Element fDocElement;

    // XML validation string
    private static final String sSchemaPath = "/sys/namespace/info/v1/info.xsd";

    // full schema path
    private static String sFullSchemaPath;

    // Errors and warnings that occurred parsing info.xml
    private XMLValidator.ValidationResults fValidationResults;

    // Resource Bundle to get strings from
    private static ResourceBundle sRes;

    /**
     * Loaded once when the class initializes; if the bundle is missing, class initialization fails
     * and no Product can be created.
     */
    static
    {
        // get resource bundle
        sRes = ResourceBundle.getBundle(
                "com.mathworks.mlwidgets.util.productinfo.resources.RES_ProductInfo");
    }

    /*
     * Creates a new Product instance. The DocumentElement represents the root
     * node of the info.xml currently being parsed
     */
    Product(String filename, String name, int mathWorksID, String category,
            boolean productNameEndsWithType, String iconLoc, String helpLoc,
            String helpIconLoc, PrefPanelItem[] prefPanelItems, String[] dialogPrefsPanelItems,
            ProductItem[] items, Element documentElement)
    {
        setFilename(filename);
        setName(name);
        setMathWorksID(mathWorksID);
        setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
        setIconLoc(iconLoc);
        setHelpLoc(helpLoc);
        setHelpIconLoc(helpIconLoc);
        setPrefPanelItems(prefPanelItems);
        setDialogPrefItems(dialogPrefsPanelItems);
        setProductItems(items);
        // for validation
        sFullSchemaPath = Matlab.matlabRoot() + sSchemaPath;

        // hasItems and the lazy parse in getItems both read listitem elements from this element,
        // so it must be non-null before either is called.
        fDocElement = documentElement;
    }

    /**
     * Orders by name only, so two products with the same name compare as equal. A non-Product
     * argument throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        Product fp = (Product) obj;
        return getName().compareTo(fp.getName());
    }

    // -----------accessor and modifier methods-------------
    private void setFilename(String filename)
    {
        fFilename = filename;
    }

    private void setName(String name)
    {
        fName = name;
    }

    private void setMathWorksID(int mathWorksID)
    {
        fID = mathWorksID;
    }

    private void setCategory(String type)
    {
        fCategory = type;
    }

    private void setProductNameEndsWithType(boolean b)
    {
        fProductNameEndsWithType = b;
    }

    private void setIconLoc(String il)
    {
        fIconLoc = il;
    }

    public String getHelpIconLoc()
    {
        return fHelpIconLoc;
    }

    private void setHelpIconLoc(String hiLoc)
    {
        fHelpIconLoc = hiLoc;
    }

    private void setHelpLoc(String hl)
    {
        fHelpLoc = hl;
    }

    void setHelpAddonItems(HelpAddonItem[] hais)
    {
        fHelpAddonItems = hais;
    }

    /**
     * The list is created on the first add, so getProductLevelHelpAddons returns null until one
     * addon has been added.
     */
    void addProductLevelHelpAddon(HelpAddonItem hai)
    {
        if (fProductLevelHelpAddons == null)
        {
            fProductLevelHelpAddons = new ArrayList();
        }

        fProductLevelHelpAddons.add(hai);
    }

    private void setPrefPanelItems(PrefPanelItem[] ppis)
    {
        fPrefPanelItems = ppis;
    }

    private void setDialogPrefItems(String[] items)
    {
        fDialogPrefPanelItems = items;
    }

    
    private void setProductItems(ProductItem[] hts)
    {
        fItems = hts;
    }

    public String getFilename()
    {
        return fFilename;
    }

    public String getName()
    {
        return fName;
    }

    /**
     * The localized suffix is appended only when the flag is true and the category is toolbox or
     * blockset. With the flag set, a toolbox named "X" becomes "X" + " " + the product.toolbox
     * string. Every other category returns the bare name.
     */
    public String getFullName()
    {
        String fullName = getName();
        if (getProductNameEndsWithType())
        {
            if (getCategory().equals(TOOLBOX_TYPE))
            {
                fullName = getName() + " " +
                        sRes.getString("product.toolbox");
            }
            else if (getCategory().equals(BLOCKSET_TYPE))
            {
                fullName = getName() + " " +
                        sRes.getString("product.blockset");
            }
        }
        return fullName;
    }

    public int getMathWorksID()
    {
        return fID;
    }

    public String getCategory()
    {
        return fCategory;
    }

    private boolean getProductNameEndsWithType()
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

    List getProductLevelHelpAddons()
    {
        return fProductLevelHelpAddons;
    }

    public PrefPanelItem[] getPrefsPanelItems()
    {
        return fPrefPanelItems;
    }

    public String[] getDialogPrefsPanelItems()
    {
        return fDialogPrefPanelItems;
    }

    public ProductItem[] getItems()
    {

        // Parsing happens only while fItems is null and a filename exists. Items passed to the
        // constructor are returned without validation. After a validation error fItems stays null,
        // so each later call validates again.
        if (fItems == null && getFilename() != null)
        {
            try
            {
                setValidationResults(XMLValidator.validateFile(getFilename(), sFullSchemaPath));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return fItems;

            }
            // On errors nothing is parsed. printValidationErrors reports only while
            // resultsReported() is false, so repeated calls stay silent after the first report.
            if (fValidationResults.hasErrors())
            {
                // Reset global items null because there was an error on one of
                // the entries.
                fItems = null;
                printValidationErrors();
            }
            else
            {
                parseForItems(); // call dynamic parsing method
            }
        }
        return fItems;
    }

    public boolean hasItems()
    {
        // Counts raw listitem elements without validating or parsing them, so this can be true
        // while getItems returns null.
        return fDocElement.getElementsByTagName("listitem").getLength() > 0;
    }

    /*
     * parseForItems() used to create the product items from the xml tree.
     */
    private void parseForItems()
    {
        // The count is taken once. createProductItemNode looks up the same listitem list again by
        // index, so the tree must not change during the loop.
        for (int i = 0, numItems = fDocElement.getElementsByTagName("listitem").
                getLength(); i < numItems; i++)
        {
            addItem(createProductItemNode(i));
        }

    } // parseForItems()

    /*
     * creates the individual Product Item's for info objects - these nodes are
     * currently within the xml tree for this product
     */
    private ProductItem createProductItemNode(int i)
    {
        // Stays null if any step throws, for example when a list item has no label, callback or
        // icon element, or that element has no text. parseForItems still appends the null.
        ProductItem productItem = null;
        try
        {
            Element listItem =
                    (Element) fDocElement.getElementsByTagName("listitem").
                    item(i);
            String productName =
                    listItem.getElementsByTagName("label").item(0).
                    getFirstChild().getNodeValue();
            String callback =
                    listItem.getElementsByTagName("callback").item(0).
                    getFirstChild().getNodeValue();
            String icon =
                    listItem.getElementsByTagName("icon").item(0).
                    getFirstChild().getNodeValue();
            NodeList depList =
                    listItem.getElementsByTagName("dependency");

            String dependency[] = new String[depList.getLength()];
            for (int index = 0;
                    index < depList.getLength();
                    index++)
            {
                if (depList.item(index) != null)
                {
                    dependency[index] = depList.item(index).getFirstChild().getNodeValue();
                }
            }

            // Grab the list of unsupported platform elements.
            NodeList platformList = listItem.getElementsByTagName("unsupported-platform");
            String[] unsupportedPlatforms = new String[platformList.getLength()];
            for (int index = 0; index < platformList.getLength(); index++)
            {
                if (platformList.item(index) != null)
                {
                    unsupportedPlatforms[index] = platformList.item(index).getFirstChild().getNodeValue();
                }
            }


            // The icon path is resolved against the info.xml filename, so relative icon entries
            // depend on where that file lives.
            productItem = new ProductItem(productName, callback,
                    ProductInfoUtils.getAbsolutePath(icon, getFilename()),
                    dependency, unsupportedPlatforms);

        }
        catch (Exception e)
        {
            e.printStackTrace(); //printout to java just to make sure no
                                 // problems here
        }

        return productItem;
    }

    void save()
    {
        System.out.println("Save is not yet implemented");
    }

    /**
     * The array grows by exactly one slot per call and the old contents are copied over. Adding n
     * items costs about n²/2 element copies; the third add copies 2 items into a new array of
     * length 3.
     */
    private void addItem(ProductItem hpi)
    {
        ProductItem[] temp = null;

        if (fItems == null)
        {
            fItems = new ProductItem[1];
        }
        else
        {
            int arraySize = fItems.length;

            temp = fItems;
            fItems = null;
            fItems = new ProductItem[arraySize + 1];

        }

        if (temp != null)
        {
            System.arraycopy(temp, 0, fItems, 0, temp.length);
        }

        fItems[fItems.length - 1] = hpi;

    } // addItem()

    /**
     * Matching is by reference, not equals. The new array is always one shorter than the old one,
     * so the item is expected to be present exactly once.
     */
    void removeItem(ProductItem item)
    {
        // nothing to remove
        if (fItems == null)
        {
            return;
        }

        int arraySize = fItems.length;
        int pos = 0;
        while (pos < arraySize && fItems[pos] != item)
        {
            pos++;
        }
        if (pos == arraySize)
        {
            return;
        }

        ProductItem[] temp = fItems;
        fItems = new ProductItem[arraySize - 1];

        int j = 0;
        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i] != item)
            {
                fItems[j++] = temp[i];
            }
        }
    } // removeItem()

    private void setValidationResults(XMLValidator.ValidationResults results)
    {
        fValidationResults = results;
    }


    /**
     * Returns null, not an empty Vector, when there are no results or no errors.
     */
    public Vector getValidationErrors()
    {
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrors();
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns an empty string rather than null, so callers can concatenate it directly.
     */
    public String getValidationErrorString()
    {
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrorMessage();
        }
        else
        {
            return "";
        }
    }

    public boolean resultsReported()
    {
        return fValidationResultsReported;
    }

    public void setResultsReported(boolean b)
    {
        fValidationResultsReported = b;
    }

    /**
     * Raises a MATLAB error in the console at most once while the reported flag stays set;
     * setResultsReported(false) allows another report.
     */
    private void printValidationErrors()
    {
        if (getValidationErrors() != null &&
                !resultsReported())
        {
            // quotes are doubled so the message stays a single MATLAB string
            MLExecuteServices.consoleEval("error(\'MATLAB:infoXmlValidationError\', \'" +
                                          getValidationErrorString().replace("'", "''") + "\');");
            setResultsReported(true);
        }
    }

}
