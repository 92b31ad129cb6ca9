package com.mathworks.toolbox.compiler;

import java.io.File;
import java.util.Vector;

import javax.swing.Icon;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Description:The user can manage the type and quantity of files associated with the category.</p>
 * 
 */
class Category implements INamedTree
{
    /**
     * getModelCategory matches these names ignoring case; any other name is treated as a class
     * name.
     */
    public static final String MAIN		="Main Function";
    public static final String EXPORTED	="Exported Function";
    public static final String CPPFILES	="C/C++ Files";
    public static final String OTHERFILES="Other Files";
    public static final String CLASS		="class";

    private String m_categoryName; /** Name of the category */

    private final int m_minFileCount; /** Minimum number of files required to deploy */

    private final int m_maxFileCount; /** Maximum number of files */

    private final int m_cardinality; /** Max no. of files associated with a single entry,mostly it is one, except in the case of class which allows
                                  multiple files associated with a single entry */

    private final String m_tooltip; /** Tooltip to be displayed */

    /**
     * The allowed and excluded type lists are only stored and returned; addFile decides by the
     * file filters alone.
     */
    private Vector m_fileTypesAllowed;

    private Vector m_fileTypesExcluded;

    private Vector m_files; /** Vector of strings containing the information children of the node */

    private Icon m_icon; /** Icon for the category */

    private final boolean m_isModifiable; /** If we should allow the user to modify the entries */

    /**
     * Fixed capacity of eight, so a ninth addFileFilter call throws
     * ArrayIndexOutOfBoundsException. Only the first numFiltersUsed slots are filled.
     */
    private FileFilters[] m_acceptableFileFilters = new FileFilters[8]; /** Array of file filters deemed acceptable for the files */
    private int numFiltersUsed = 0; /** Number of filters being used */

    /**
     * Constructs a Category node with given attributes
     * @param categoryName Name of the category getting created
     * @param minFileCount Minimum no of files required to pass off a valid deployment
     * @param maxFileCount Maximum no. of files required to pass off a valid deployment
     * @param fileCardinality If x, specifies that a single entry in the project tree
     * may have x files associated with it. Normally, this will just be 1.
     * @param isModifiable If the category name can be modified by the user
     * @param toolTip Tooltip string for the category
     * @param i Icon for the category
     */
    public Category(String categoryName, int minFileCount, int maxFileCount, int fileCardinality, boolean isModifiable,
            String toolTip, Icon i)
    {
            this.m_categoryName = categoryName;
            m_minFileCount = minFileCount;
            m_maxFileCount = maxFileCount;
            m_cardinality = fileCardinality;
            m_tooltip = toolTip;

            /** construct Vectors to hold the file type strings */
            m_fileTypesAllowed = new Vector();
            m_fileTypesExcluded = new Vector();
            m_files = new Vector();

            m_isModifiable = isModifiable;
            m_icon = i;
    }

    /**
     * Constructs a clone of the Category node without its files
     * @param inputNode The node that needs to be cloned
     */
    public Category(Category inputNode)
    {
            // The type vectors and the filter array are shared with inputNode, not copied, while
            // the filter count is copied. The copy starts with no files.
            m_categoryName = inputNode.getName();
            m_minFileCount = inputNode.m_minFileCount;
            m_maxFileCount = inputNode.m_maxFileCount;
            m_cardinality = inputNode.m_cardinality;
            m_tooltip = inputNode.m_tooltip;
            m_fileTypesAllowed = inputNode.m_fileTypesAllowed;
            m_fileTypesExcluded = inputNode.m_fileTypesExcluded;
            m_files = new Vector();
            m_isModifiable = inputNode.m_isModifiable;
            m_acceptableFileFilters = inputNode.m_acceptableFileFilters;
            numFiltersUsed = inputNode.numFiltersUsed;
            m_icon = inputNode.m_icon;
    }

    /** 
     * Get the name
     */
    public String getName()
    {
            return m_categoryName;
    }

    /** 
     * @return The minimum number of files associated with this node 
     */
    public int getMinFileCount()
    {
            return m_minFileCount;
    }

    /**
      * @return The maximum number of files associated with this node 
      */
    public int getMaxFileCount()
    {
            return m_maxFileCount;
    }

    /**
      * @return The no of files associated with a single entry in the project tree
      */
    public int getCardinality()
    {
            return m_cardinality;
    }

    /**
      * @return The tooltip to be displayed on this node 
      */
    public String getTooltip()
    {
            return m_tooltip;
    }

    /**
      * @return Array of file types accepted by this node 
      */
    public String[] getFileTypesAllowed()
    {
            // toArray copies into a new String array, so every element added must be a String.
            return (String[])m_fileTypesAllowed.toArray(new String[0]);
    }

    /**
      * @return Array of file types excluded by this node 
      */
    public String[] getFileTypesExcluded()
    {
            return (String[])m_fileTypesExcluded.toArray(new String[0]);
    }

    /** 
     * Adds a file type to the list of accepted file types 
     */
    public void addFileTypesAllowed(String fileType)
    {
        m_fileTypesAllowed.addElement(fileType);
    }

    /** 
    * Adds a file type to the list of excluded file types 
    */
    public void addFileTypesExcluded(String fileType)
    {
        m_fileTypesExcluded.addElement(fileType);
    }

    /**
     * Add a filter identifying acceptable files
     */
    public void addFileFilter(FileFilters fileFilters)
    {
        m_acceptableFileFilters[numFiltersUsed++] = fileFilters;
    }

    /**
     * Adds a file to the list of files to be deployed
     * @param file File to be added
     * @return Whether the file was added successfully
     */
    public boolean addFile(String file)
    {
        // A file already present counts as success without a second entry. Otherwise it is added
        // only while the count is below m_maxFileCount, and only if some filter accepts it. With
        // no filters every new file is refused. Directories pass every FileFilters filter.
        if(m_files.contains(file))
            return true;

        /** can't add files when the maximum number reached */
        if(m_files.size() < m_maxFileCount)
        {
            for(int i = 0; i < numFiltersUsed; i++)
            {
                File f = new File(file);
                if(m_acceptableFileFilters[i].accept(f))
                {
                    m_files.add(file);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *  Removes a file from the list of files to be deployed
     * @param file File to be remved
     */
    public void removeFile(String file)
    {
            // Vector.remove drops the first equal entry; a file that is absent is ignored.
            if(m_files.contains(file))
                m_files.remove(file);
    }

    /** 
      * @return Files belonging to this node 
      */
    public Vector getChildren()
    {
            // Returns the internal vector itself, so entries added through it skip the count and
            // filter checks of addFile.
            return m_files;
    }

    /** 
     * Sets the name of this node 
     */
    public void setName(String newName)
    {
        // On a non-modifiable category the new name is ignored without any signal.
        if(m_isModifiable)
                this.m_categoryName = newName;
    }

    public String toString()
    {
            return getName();
    }

    /**
     * @return The icon associated with this node 
     */
    public Icon getIcon()
    {
        return m_icon;
    }


    /**    
     * @return If the category name be changed by the user
     */
    public boolean isModifiable()
    {
            return m_isModifiable;
    }

    /**
     * Creates a new Category Node with default properties 
     */
    public static final Category getModelCategory(String catName)
    {
        Category category;

        // Defaults, given as min files, max files, cardinality: Main 1, 1, 1; Exported 1,
        // unbounded, 1; Other Files 0, unbounded, 1; C/C++ Files 0, unbounded, 1; a class 1,
        // unbounded, unbounded. Only a class can be renamed. catName must not be null.
        if(catName.compareToIgnoreCase(MAIN) == 0)
        {
            category = new Category(Category.MAIN, 1, 1, 1, false,
                    Utils.sRes.getString("Category.mainTip"),
                    null
            );
            category.addFileFilter(FileFilters.MLEXES);
            category.addFileFilter(FileFilters.C_CPPFILES);
        }
        else
        {
            if(catName.compareToIgnoreCase(EXPORTED) == 0)
            {
                category = new Category(Category.EXPORTED, 1, Integer.MAX_VALUE, 1, false,
                        Utils.sRes.getString("Category.exportedTip"),
                        null
                );
                category.addFileFilter(FileFilters.MLEXES);
            }
            else
            {
                if(catName.compareToIgnoreCase(OTHERFILES) == 0)
                {
                    category = new Category(Category.OTHERFILES, 0, Integer.MAX_VALUE, 1, false
                            , Utils.sRes.getString("Category.otherTip"),
                            null
                    );
                    category.addFileFilter(FileFilters.ALLFILES);
                }
                else
                {
                    if(catName.compareToIgnoreCase(CPPFILES) == 0)
                    {
                        category = new Category(Category.CPPFILES, 0, Integer.MAX_VALUE, 1, false
                        , Utils.sRes.getString("Category.cfilesTip"),
                                null
                        );
                        category.addFileFilter(FileFilters.C_CPPFILES);
                    }
                    else//assume class
                    {
                        // The class category keeps catName as given rather than a constant, and
                        // accepts only the MLEXES types.
                        category = new Category(catName, 1, Integer.MAX_VALUE, Integer.MAX_VALUE, true,
                                Utils.sRes.getString("Category.classTip"),
                                null
                        );
                        category.addFileFilter(FileFilters.MLEXES);
                    }
                }
            }
        }

        return category;   
    }

    public String toXML(String tab)
    {
        // leftTab is empty, so each line starts with tab, and file lines get one extra two-space
        // indent.
        String unitTab = "  ";
        String leftTab = "";

        String xml = "";

        xml += leftTab + tab + "<category name=\""+ escapeXml(getName()) + "\"> " +
                "<!--" + " Do not modify the value of the name attribute, unless it is a class name. " + "-->\n";

        for(int i = 0; i < getChildren().size(); i++)
        {
                xml += leftTab + tab + unitTab  + "<" + "file>" + escapeXml((String)getChildren().elementAt(i)) + "<" + "/file>\n";
        }

        xml += leftTab + tab + "</category>\n";

        return xml;
    }

    private static String escapeXml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public Node getXMLNode(Document doc) throws Exception
    {
        // The resource note goes in as the first child comment, before the file elements, so it
        // appears inside the category element.
        String category = Utils.sRes.getString("Category.categoryNote");
        //create the parent category nodes
        Element cat = doc.createElement("category");
        cat.setAttribute("name", getName());

        Comment categoryComment = doc.createComment(category);
        cat.appendChild(categoryComment);

        //create the file entries
        Element file = null;

        for(int i = 0; i < getChildren().size(); i++)
        {
            file = doc.createElement("file");
            file.appendChild(doc.createTextNode(getChildren().elementAt(i).toString()));
            cat.appendChild(file);
        }

        return cat;
    }
};
