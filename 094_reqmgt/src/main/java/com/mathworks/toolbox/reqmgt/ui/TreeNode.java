package com.mathworks.toolbox.reqmgt.ui;

import java.awt.Image;

/**
 * This simple class is a node from the Tree class.
 */
public class TreeNode {

  private boolean _hasChildren;
  private boolean _isExpanded;
  private String _text;
  private Image _image;
  private Object _userObject;
  private int _id;

  /**
   * Constructs a generic TreeNode object.
   *
   * @param txt The node's String representation
   * @param img The image associated with the node
   * @param user The object for the application to attach to the node
   */
  public TreeNode(String txt, Image img, Object user) {
    // New nodes default to possibly having children, collapsed, and id -1 until Tree.add assigns
    // one.
    _hasChildren = true;
    _isExpanded = false;
    _text = new String();
    _image = null;
    // These placeholders are overwritten by the setters below. The image and user object may end
    // up null, and a null text makes the constructor throw.
    _userObject = new Object();
    _id = -1;

    setText(txt);
    setImage(img);
    setUserObject(user);
  }

  /**
   * Sets the text for this node. By default, this is the text that gets
   * displayed by the tree but if the dev. wants the text to be different, they
   * can override the renderCell(TreeNode n, Tree tree) method of the
   * TreeModelInterface.
   */
  public void setText(String txt) throws IllegalArgumentException {
    // Rejecting null keeps getText() from ever returning null, since Tree passes the text straight
    // to the list.
    if (txt == null) {
      throw new IllegalArgumentException("Trying to set the text to null");
    }

    _text = txt;
  }

  /**
   * Gets the text that gets displayed for this node.
   */
  public String getText() {
    return _text;
  }

  /**
   * Sets the image for this node. By default, this is the image that is
   * displayed by the tree but if the dev. wants the image to be different, they
   * can override the renderCell(TreeNode n, Tree tree) method of the
   * TreeModelInterface.
   */
  public void setImage(Image img) {
    _image = img;
  }

  /**
   * Gets the image that gets displayed for this node.
   */
  public Image getImage() {
    return _image;
  }

  /**
   * Sets the user object associated with this node.
   */
  public void setUserObject(Object user) {
    _userObject = user;
  }

  /**
   * Gets the user object associated with this node.
   */
  public Object getUserObject() {
    return _userObject;
  }

  /**
   * Sets this node to indicate whether or not it can have children.
   */
  public void setCanHaveChildren(boolean b) {
    _hasChildren = b;
  }

  /**
   * Can this node have children?
   */
  public boolean getCanHaveChildren() {
    return _hasChildren;
  }

  /**
   * Set by Tree.add; the id is both the list item id and the cache key for this node's children.
   */
  protected void setId(int i) {
    _id = i;
  }

  protected int getId() {
    return _id;
  }

  /**
   * The flag survives collapsing an ancestor, which lets re-expansion reopen this branch.
   */
  protected void setExpanded(boolean b) {
    _isExpanded = b;
  }

  protected boolean isExpanded() {
    return _isExpanded;
  }
} // end TreeNode
