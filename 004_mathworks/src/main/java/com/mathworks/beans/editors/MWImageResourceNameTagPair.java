package com.mathworks.beans.editors;

/**
* This object hold the name of a MWImageResource and a corresponding tag
* Instances of this class are then passed into MWImageResourceEditor in an array
* for it to determine which resources to let the user choose from
*/

public class MWImageResourceNameTagPair
{
  private String fTag;
  private String fResourceName;

  /**
   * Both strings are kept as given. The editor matches them with equals against the chosen tag and
   * the resource name.
   */
  public MWImageResourceNameTagPair(String tag, String resourceName)
  {
    fTag = tag;
    fResourceName = resourceName;
  }

  public String getTag()
  {
    return fTag;
  }

  public String getResourceName()
  {
    return fResourceName;
  }
}
