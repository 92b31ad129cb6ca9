/*
 * Mirrors the MATLAB workspace into the ObjectRegistry. An instance registers itself as a
 * top-level object and asks MATLAB to run whos. It then turns each row of the reply into a child
 * BrowserInfo object. WorkspaceCallback routes the replies: interest notifications run refresh
 * again, and whos replies go to whosReply, which replaces all children inside one registry
 * transaction. finish stops further refreshes and removes the object and its children, and
 * getWorkspaceVariableNames reads the children's labels back.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.widgets.BrowserInfo;

import java.util.Vector;

public class WorkspaceObject
{
  /**
   * These tags are stored in each WorkspaceCallback to choose how completed handles a reply; any
   * value other than INTEREST_REPLY is treated as whos output.
   */
  static private final int INTEREST_REPLY = 1;
  static private final int WHOS_REPLY = 2;

  /**
   * Null when MATLAB was unavailable at construction, or after finish; refresh checks it before
   * every eval.
   */
  private Matlab fMatlab;
  private WorkspaceCallback fInterestCallback;
  private WorkspaceCallback fWhosCallback;

  /**
   * Set only by initializeWorkspaceObject; the public constructors create instances without
   * touching it.
   */
  private static WorkspaceObject sWorkspaceObject;


  /**
   * Creates the shared instance on the first call only; later calls ignore their argument, even
   * when it is a different proxy.
   */
  public static void initializeWorkspaceObject(Matlab matlabJ)
  {
    if (sWorkspaceObject == null)
      sWorkspaceObject = new WorkspaceObject(matlabJ);
  }

  /**
   * Handles replies from MATLAB: interest notifications trigger a refresh,
   * 'whos' output is parsed into the workspace variables.
   */
  class WorkspaceCallback implements CompletionObserver
    {
      int  fReplyType;

      public WorkspaceCallback( int replyType )
      {
        super();
        fReplyType = replyType;
      }


      /**
       * The whos result is cast to String; a null result passes through, and whosReply then ends
       * with no children.
       */
      public void completed (int callID, Object returnObject)
      {
        if( fReplyType == INTEREST_REPLY )
          {
            WorkspaceObject.this.refresh();
          }
        else
        {
        String theText = (String) returnObject;
        WorkspaceObject.this.whosReply( theText );
        }

      }
    }


  /**
   * Rebuilds this object's children from whos text. The old children are removed first, so a null
   * or short reply leaves none. For example, the row "  x  1x1  8  double array" yields the name
   * x, skips 1x1 and 8, reads the class "double array" and becomes a FullMatrix.
   */
  private void whosReply( String theText )
  { int  theStart = 0;
    int  theEnd = 0;
    int  theCount = 0;
    int  theHeaderEnd, theDividerEnd;
    Object[] theBrowserObjects;
    int  theIndex;
    int  theTextLength = (theText == null) ? 0 : theText.length();

    int theTransKey = ObjectRegistry.getRegistry().beginTransaction();
    ObjectRegistry.getRegistry().unregisterChildren(this, theTransKey);

    // The transaction is ended on this early return too, matching the beginTransaction above.
    if( (theText == null) || (theTextLength < 5) )
      {
        ObjectRegistry.getRegistry().endTransaction(theTransKey);
        return;
      }
    // Find out where the header ends
    for( theHeaderEnd = 0; theHeaderEnd < theTextLength; theHeaderEnd++ )
      {
        if( ( theText.charAt( theHeaderEnd ) == '\n' ) || ( theText.charAt( theHeaderEnd ) == '\r' ) )
	  break;
      }
    // Skip past divider
    theDividerEnd = theHeaderEnd;
    for( int theTempCount = 0; theTempCount < theTextLength; theTempCount++ )
      {
        if( theText.charAt( theTempCount ) != ' ' )
	  break;
      }
    // Skip past blank lines
    for( theStart = theDividerEnd; theStart < theTextLength; theStart++ )
      {
        if( ( theText.charAt( theStart ) != '\n' ) && ( theText.charAt( theStart ) != '\r' ) )
	  break;
      }
    // Count newlines until 'blank line' (two newlines in a row)
    for( int theTempCount3 = theStart; theTempCount3 < theTextLength; theTempCount3++ )
      {
        if ( (( theText.charAt( theTempCount3 ) == '\n' ) || ( theText.charAt( theTempCount3 ) == '\r' ) ))
	  {
 	    theCount++;
	    if( theTempCount3+1 < theTextLength )
	      {
                if( ( theText.charAt( theTempCount3+1 ) == '\n' ) || ( theText.charAt( theTempCount3+1 ) == '\r' ) )
		  break;
	      }
          }
      }

    theBrowserObjects = new Object[ theCount ];
    // Create BrowserObjects from rest of lines

     theIndex = 0;
    while( true )
      {
	String theMatrixName;
	int theMatrixNameEnd, theMatrixSizeEnd, theMatrixClassEnd;
	String theMatrixClass;

        // Skip whitespace in front of theMatrixName
        while( theStart < theTextLength )
          {
            if( Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
          }
        theMatrixNameEnd = theStart;
	while( theMatrixNameEnd < theTextLength )
	  {
	    if( !Character.isWhitespace( theText.charAt( theMatrixNameEnd ) ) )
	      theMatrixNameEnd++;
	    else
	      break;
	  }
	theMatrixName = new String( theText.substring( theStart, theMatrixNameEnd ) );
        theStart = theMatrixNameEnd;
        // Skip 2nd column
        while( theStart < theTextLength )
          {
            if( Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
          }
	while( theStart < theTextLength )
	  {
	    if( !Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
	  }
        // Skip 3rd column
        while( theStart < theTextLength )
          {
            if( Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
          }
        theMatrixSizeEnd = theStart;
	while( theStart < theTextLength )
	  {
	    if( !Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
	  }
        // Read the class column up to the end of the line
        while( theStart < theTextLength )
          {
            if( Character.isWhitespace( theText.charAt( theStart ) ) )
	      theStart++;
	    else
	      break;
          }
        // Unlike the other columns, the class runs to the end of the line and keeps its inner
        // spaces, so "double array" stays whole.
        theMatrixClassEnd = theStart;
	while( theStart < theTextLength )
	  {
	    if( ( theText.charAt( theStart ) != '\n' ) && ( theText.charAt( theStart ) != '\r' ) )
	      theStart++;
	    else
	      break;
	  }

        theMatrixClass = new String( theText.substring( theMatrixClassEnd, theStart ) );
	theStart++;
        
        // The first matching test wins. A class containing " object" is an ObjectMatrix unless it
        // starts with struct, cell or char. A class with no space at all, such as
        // java.lang.String, becomes a JavaMatrix.
        if (theMatrixClass.indexOf("struct ") == 0)
          theBrowserObjects[theIndex] = new StructMatrix(theMatrixName);
        else if (theMatrixClass.indexOf("cell ") == 0)
          theBrowserObjects[theIndex] = new CellMatrix(theMatrixName);
        else if (theMatrixClass.indexOf("char") == 0)
          theBrowserObjects[theIndex] = new CharMatrix(theMatrixName);
        else if (theMatrixClass.indexOf(" object") != -1)
          theBrowserObjects[theIndex] = new ObjectMatrix(theMatrixName);
        else if (theMatrixClass.indexOf("sparse ") == 0)
          theBrowserObjects[theIndex] = new SparseMatrix(theMatrixName);
        else if (theMatrixClass.indexOf(" ") == -1)
          theBrowserObjects[theIndex] = new JavaMatrix(theMatrixName);
        else
          theBrowserObjects[theIndex] = new FullMatrix(theMatrixName);
                
        theIndex++;
        
	// Another row is read only if the next character is not a line break, so a blank line or the
	// end of the text stops parsing.
	if( (theStart < theTextLength ) && ( ( theText.charAt( theStart ) != '\n' ) && ( theText.charAt( theStart ) != '\r' ) ) )
	  continue;

	break;
      }

    // All new rows are registered with this object as parent, in the same transaction that removed
    // the old children.
    ObjectRegistry.getRegistry().register(theBrowserObjects, this, -1, null, false, theTransKey);
    ObjectRegistry.getRegistry().endTransaction(theTransKey);
  }

  /**
   * Send refresh request to MATLAB.  A refresh request fires off
   * a 'whos' to find out what MATLAB variables are in its workspace.
   */
  public void refresh()
  {
    // Does nothing before MATLAB is available or after finish; the whos output arrives later
    // through fWhosCallback.
    if (fMatlab != null)
      fMatlab.eval("whos", fWhosCallback);
  }

  /**
   * Stops MATLAB notifications and removes the registry entries that the constructor and whosReply
   * created.
   */
  public void finish()
  {
    if (fMatlab != null)
    {
      fMatlab.unregisterAll();
      // Immediately set this MatlabProxy to null to prevent subsequent refreshes from occurring.
      fMatlab = null;
    }
    // Remove this object and its children from the registry.
    ObjectRegistry.getRegistry().unregisterChildren(this);
    ObjectRegistry.getRegistry().unregister(this);
  }

  /**
   * A null proxy means a new Matlab is created. Both callbacks are built before registerInterest
   * and refresh, which use them. Self-registration and the first refresh still happen without
   * MATLAB, and refresh then does nothing.
   */
  public WorkspaceObject(Matlab matlabProxy)
  { 
    if (Matlab.isMatlabAvailable())
    {
      fMatlab = (matlabProxy == null) ? new Matlab() : matlabProxy;
      fWhosCallback = new WorkspaceCallback( WHOS_REPLY );
      fInterestCallback = new WorkspaceCallback( INTEREST_REPLY );
      
      // Every interest notification goes to the same callback, and each one triggers a new whos.
      fMatlab.registerInterest(3, Integer.MIN_VALUE, fInterestCallback);
      fMatlab.registerInterest(3, 1073741824, fInterestCallback);
      fMatlab.registerInterest(3, 536870912, fInterestCallback);
      fMatlab.registerInterest(3, 268435456, fInterestCallback);
      fMatlab.registerInterest(3, 1, fInterestCallback);
    }
    ObjectRegistry.getRegistry().register(this, null, -1, null, true);
    refresh();
  }

  public WorkspaceObject()
  {
    this(null);
  }
  public static void main(String[] args)
  {
    new WorkspaceObject();
  }

  /**
   * Returns, in registry order, the labels of the children of the first top-level WorkspaceObject,
   * or an empty array when there is none; each child is cast to BrowserInfo.
   */
  public static String[] getWorkspaceVariableNames()
  {
    String[] retval = new String[0];
    Vector theWorkspaceObjects = ObjectRegistry.getRegistry().getTopLevelObjects();
    for (int i = 0; i < theWorkspaceObjects.size(); i++)
    {
      if (theWorkspaceObjects.elementAt(i) instanceof WorkspaceObject)
      {
        Vector theWorkspaceVariables = ObjectRegistry.getRegistry().getChildren(theWorkspaceObjects.elementAt(i));
        retval = new String[theWorkspaceVariables.size()];
        for (int j = 0; j < retval.length; j++)
          retval[j] = ((BrowserInfo)(theWorkspaceVariables.elementAt(j))).getBrowserLabel();
        break;
      }
    }
    return retval;
  }
}
