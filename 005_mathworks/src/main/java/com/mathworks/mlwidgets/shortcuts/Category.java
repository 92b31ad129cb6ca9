package com.mathworks.mlwidgets.shortcuts;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 *
 * <B>Category</B> is the class representation of a shortcuts category.
 *     - CategoryIcon==null -> set default icon
 *  
 */
public class Category extends Shortcut{
    private String fName;
    private Vector fObjects;
    
    private static final String sFolderIconPath = "/com/mathworks/mwswing/resources/folder.gif";
    private static ImageIcon sFolderIcon;
    
    public Category(String label, Vector items, String iconPath){
        // A category has no callback and is always created editable.
        super(label, null, iconPath, true);
        fName = label;
        // The shared folder icon is reloaded on every construction and used by all categories.
        sFolderIcon = new ImageIcon(getClass().getResource(sFolderIconPath));
        // A non-null vector is kept as is, so adds and removes here change the caller's vector
        // too.
        if(items == null) fObjects = new Vector(); 
        else fObjects = items;
    }
    
    /**
     * @return category display name
     */
    public String getLabel(){
        return fName;
    }
    
    /**
     * Set category display name
     * @param name
     */
    public void setLabel(String name){
        // Only fName changes; toString below returns fName, so the display follows the new name.
        fName = name;
    }
    
    /**
     * @return category display name
     */
    public String toString(){
        return fName;
    }
    
    /**
     * @return ImageIcon of the category icon, or the folder icon if none is set
     */
    public ImageIcon getIcon(){
        ImageIcon icon = super.getIcon();
        // Shortcut.getIcon returns null when no icon path was given, which selects the folder
        // icon.
        if(icon == null) return sFolderIcon;
        else return icon;
    }

    /**
     * add item to the end of this category
     * @param object
     */
    void addItem(Object object){
        fObjects.addElement(object);
    }
    
    /**
     * remove item from this category
     * @param object
     */
    void removeItem(Object object){
        fObjects.removeElement(object);        
    }
    
    /**
     * insert item into this category 
     * @param object
     * @param at index
     */
    void insertItem(Object object, int at){
        // at must be between 0 and the item count, or Vector throws
        // ArrayIndexOutOfBoundsException.
        fObjects.insertElementAt(object, at);
    }
    
    /**
     * @return TRUE; Categories are categories
     */
    boolean isCategory(){
        return true;
    }
    
    /**
     * @return Vector of items in this category
     */
    public Vector getItems(){
        return fObjects;
    }
    
    /**
     * 
     * @return index of item relative to this category
     * @param item
     */
    int getItemIndex(Object item){
        // Returns -1 when the item is not in this category.
        return fObjects.indexOf(item);
    }
    
    /**
     * @return number of items in category
     */
    int getItemCount(){
        return fObjects.size();
    }
    
    Object getObject(String identifier){
        // Each item is cast to Shortcut, and the first label match wins; a null identifier matches
        // nothing and gives null.
        for(int i = 0; i < fObjects.size(); i++)
            if(((Shortcut)fObjects.elementAt(i)).getLabel().equals(identifier)) return fObjects.elementAt(i);
        
        return null;
        
    }
    
    boolean moveUp(Shortcut shortcut){
        // Always false: this class does not reorder shortcuts.
        return false;
    }
    
    boolean moveDown(Shortcut shortcut){
        return false;
    }
}
