/*
 * Presents the IndexNode tree as a two-column tree table: column 0 returns the node itself, shown
 * through its toString, and column 1 the product name, or an empty string when the node's item
 * hides it.
 */
package com.mathworks.mde.help;

import com.mathworks.mwswing.AbstractTreeTableModel;
import com.mathworks.mwswing.TreeTableModel;

class IndexModel extends AbstractTreeTableModel implements TreeTableModel
{
    protected String[] cNames = {HelpUtils.sRes.getString("index.name_header"),
				 HelpUtils.sRes.getString("index.product_header")};
    /**
     * The column classes are loaded by name once and cached in the static fields below, shared by
     * every instance.
     */
    protected Class[] cTypes = { treeTableModelClass == null ?
				     (treeTableModelClass = loadClass("com.mathworks.mwswing.TreeTableModel")) :
				     treeTableModelClass,
				 stringClass == null ? 
				     (stringClass = loadClass("java.lang.String")) :
				     stringClass};
    public IndexModel(IndexNode root)
    {
	super(root);
    }

    public int getChildCount(Object node)
    {
	return ((IndexNode)node).getChildCount();
    }

    public Object getChild(Object node, int i)
    {
	return ((IndexNode)node).getChildAt(i);
    }

    public int getColumnCount()
    {
	return cNames.length;
    }

    /**
     * column must be 0 or 1, since it indexes the arrays directly.
     */
    public String getColumnName(int column)
    {
	return cNames[column];
    }

    public Class getColumnClass(int column)
    {
	return cTypes[column];
    }

    public Object getValueAt(Object node, int column)
    {
	try
	{
	    IndexNode myNode = (IndexNode)node;
	    switch (column)
	    {
	    case 0:
		return myNode;
	    case 1:
		return myNode.shouldShowProductName() ?
		    myNode.getProduct() : "";
	    default:
		return null;
	    }
	}
	catch (SecurityException e)
	{
	    return null;
	}
    }

    static Class loadClass( String className )
    {
	try {
	    // A missing class becomes an Error instead of a checked exception.
	    return Class.forName( className );
	} catch( ClassNotFoundException e ) {
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }
    
    static Class treeTableModelClass;
    static Class stringClass;
}
