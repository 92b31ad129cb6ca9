/*
 * Lets the user pick an image resource from a list of text tags: None, the named resources
 * supplied through setData, and From File..., which opens a GIF or JPG file dialog. getTags builds
 * that list, setAsText maps a choice back to a resource, and getAsText maps the current resource
 * back to its tag or file name. The last directory and file chosen are remembered for the next
 * dialog and forgotten when None or a named tag is picked.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.util.PlatformInfo;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;

/**
* This PropertyEditor allows the user to chose either a MWImageResource from a tagged set
* or to find a particular image in a file which will be set in a newly created MWImageResource
* The tagged set of MWImageResource's is passed in as data when calling setData
*
* This is a constrained EnumEditor.
*/

public class MWImageResourceEditor extends EnumEditor
{
  public static final String NONE        = "None";
  public static final String FROM_FILE   = "From File...";
  public static final String VALUE_KEY   = "NamedResources";

  private static Image sEditorIcon = null;

  private MWImageResourceNameTagPair[] fTaggedValues;
  private String fCurrentDir = null;
  private String fCurrentFileName = null;
  private Frame fFrame = null;

  public MWImageResourceEditor()
  {
  }

  public String getAsText()
  {
    String value = NONE;
    if (getValue() instanceof MWImageResource)
    {
      String name = ((MWImageResource) getValue()).getResourceName();
      String tag = findTag(name);
      if (tag == null)
      {
        // An untagged resource shows only its file name: the part after the last slash, or after
        // the last backslash when there is no slash, so /img/a.gif shows as a.gif.
        int index = name.lastIndexOf('/');
        if (index == -1)
          index = name.lastIndexOf('\\');

        if (index != -1)
          value = name.substring(index + 1);
        else
          value = name;
      }
      else
        value = tag;
    }
    return value;
  }

  public void setAsText(String value)
  {
    // value must not be null, because it is compared with equals before any other check.
    if (value.equals(NONE))
    {
      fCurrentDir = null;
      fCurrentFileName = null;
      setValue(null);
    }
    else if (value.equals(FROM_FILE))
      setFromFile();
    else
    {
      fCurrentDir = null;
      fCurrentFileName = null;
      // For an unknown tag, findResource returns null, which is passed on to MWImageResource as it
      // is.
      setValue(new MWImageResource(findResource(value)));
    }
  }

  private void setFromFile()
  {
    if (fFrame != null)
    {
      // The dialog directory is set through static calls, so the current one is saved first and
      // can be restored if the user cancels.
      String existingDir = MWFileDialog.getCurrentDirectory();
      MWFileDialog fileDialog;
      String allowedFiles[] = {".gif", ".jpg"};
      MWFileFilter filter = new MWFileFilter(allowedFiles);
      fileDialog = new MWFileDialog(fFrame, "Select a GIF or JPG file", FileDialog.LOAD, filter);
      if (fCurrentDir != null)
        MWFileDialog.setCurrentDirectory(fCurrentDir);
      if (fCurrentFileName != null)
        fileDialog.setFile(fCurrentFileName);
      fileDialog.setVisible(true);
      if (fileDialog.getFile() != null)
      {
        fCurrentFileName = fileDialog.getFile();
        fCurrentDir = fileDialog.getDirectory();
        // The chosen path is the dialog directory joined directly to the file name, with no
        // separator added.
        String filename = fCurrentDir + fCurrentFileName;
        setValue(new MWImageResource(filename));
      }
      else if (PlatformInfo.getAppearance() != 0)
      {
        // Restore the previous directory after the dialog was cancelled.
        MWFileDialog.setCurrentDirectory(existingDir);
      }
    }
    else
      setValue(null);
  }

  public String[] getTags()
  {
    // Two slots are reserved, for None at the front and From File... at the end; with three named
    // pairs the result is None, the three tags, then From File....
    int numberOfTags = (fTaggedValues != null) ? (fTaggedValues.length + 2) : 2;
    String[] tags = new String[numberOfTags];
    tags[0] = NONE;
    tags[numberOfTags - 1] = FROM_FILE;
    if (numberOfTags > 2)
    {
      for (int i = 0; i < numberOfTags - 2; i++)
      {
        tags[i + 1] = fTaggedValues[i].getTag();
      }
    }
    return tags;
  }

  /**
   * Both lookups scan the pairs in order, so with duplicates the first match wins; null means
   * there is no data or no match.
   */
  private String findTag(String resourceName)
  {
    if (fTaggedValues != null)
    {
      for (int i = 0; i < fTaggedValues.length; i++)
      {
        if (resourceName.equals(fTaggedValues[i].getResourceName()))
          return fTaggedValues[i].getTag();
      }
      return null;
    }
    else
      return null;
  }

  private String findResource(String tag)
  {
    if (fTaggedValues != null)
    {
      for (int i = 0; i < fTaggedValues.length; i++)
      {
        if (tag.equals(fTaggedValues[i].getTag()))
          return fTaggedValues[i].getResourceName();
      }
      return null;
    }
    else
      return null;
  }

  private void initIcons()
  {
    if (sEditorIcon == null)
    {
      sEditorIcon = (new MWImageResource("/com/mathworks/beans/editors/resources/ImageResourceIcon.gif")).getImage();
    }
  }

  public Image getIcon()
  {
    initIcons();
    return sEditorIcon;
  }

  public void setFrame(Frame f)
  {
    fFrame = f;
  }

  public boolean hasAttachedData()
  {
    return true;
  }

  public String getDataKey()
  {
    return VALUE_KEY;
  }

  public void setData(Object data)
  {
    // Data of any other type is ignored, and the previous tag list is kept.
    if (data instanceof MWImageResourceNameTagPair[])
    {
      fTaggedValues = (MWImageResourceNameTagPair[]) data;
    }
  }
}
