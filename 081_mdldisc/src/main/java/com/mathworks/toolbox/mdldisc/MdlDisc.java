/*
 * Connects the discretizer's Swing window to MATLAB. Each query or command goes through
 * runMatlabCommand, which dispatches a MATLAB function or eval string with a CompletionObserver.
 * The observer then writes the answer into a static field (isDirWritable, isConfLibDirty,
 * allEvaluated, checkBlock) or into discData. In synchronous mode isCompleted is cleared before
 * each dispatch, and the observers set it back to true when they finish. The static discWindow
 * must be assigned before warnDirtyConf, checkConfLibDirty or discretizeBlocks run, because they
 * read its tree and status bar. discretizeBlocks packs one argument row per tree node, sends the
 * rows to slmdldisc and, on success, writes the returned names and configuration back onto the
 * same nodes.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.util.ResourceBundle;

public class MdlDisc
{
  /**
   * Looked up once when the class loads, so a missing bundle makes class initialisation fail.
   */
  private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.mdldisc.resources.bundle");
  /**
   * Shared by every method here, both to dispatch calls and to read a call's execution status by
   * its id.
   */
  public static Matlab MATLAB = new Matlab();
  /**
   * Holds the answer of the last getdiscdata call made through this instance. It stays null until
   * that answer arrives, and becomes null when MATLAB reports a nonzero execution status.
   */
  public Object[] discData = null;
  /**
   * Holds the nodes passed to the latest discretizeBlocks call. Its observer reads them back by
   * index so that the returned names land on the same nodes.
   */
  public static DynamicDiscNode[] lastDiscNodes = null;

  /**
   * Must be assigned before any method that reads mdlDiscTree or statusBar is called.
   */
  public static MdlDiscWindow discWindow = null;
  /**
   * Cleared before a dispatch when runMatlabSync is true, and set again by the completion
   * observers.
   */
  public static boolean isCompleted = true;
  public static boolean runMatlabSync = true;
  /**
   * Answer of the last check_writable call; it starts as true.
   */
  public static boolean isDirWritable = true;
  /**
   * Answer of the last check_dirty call.
   */
  public static boolean isConfLibDirty = true;
  public static boolean allEvaluated = true; /*Indicates if all expressions entered in mdldisc can be evaluated in base workspace*/
  /**
   * Block type from the last get_blocktype call, or null when MATLAB reported an error.
   */
  public static String checkBlock = null;

  public MdlDisc(){}

  /**
   * Starts getdiscdata for sysName. Unlike loadDiscData it does not wait for the observer, so
   * discData is set only when the observer runs.
   */
  public MdlDisc(String sysName)
  {
    runMatlabCommand("getdiscdata", new Object [] {sysName}, 1,
                     new GetDiscCompletionObsr());
  }

  public void loadDiscData(String sysName)
  {
    // The callers rebuild the tree from discData when this returns, so it returns once the answer is in.
    final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
    runMatlabCommand("getdiscdata", new Object [] {sysName}, 1,
                     new GetDiscCompletionObsr()
    {
      public void completed(int id, Object result)
      {
        // countDown sits in finally so that a cast failure in the parent observer still releases
        // the waiting caller.
        try { super.completed(id, result); } finally { answered.countDown(); }
      }
    });
    // On interrupt the flag is restored, and the method returns with discData possibly still
    // unset.
    try { answered.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  /**
   * Stores the getdiscdata answer on the enclosing instance. Status 0 casts the result to
   * Object[], and any other status leaves discData null; either way isCompleted becomes true.
   */
  class GetDiscCompletionObsr implements CompletionObserver
  {
    public GetDiscCompletionObsr(){}
    public void completed(int id, Object result)
    {
      if (MATLAB.getExecutionStatus(id) == 0)
      {
        discData = (Object [])result;
        setCompleted (true);
      }
      else /*not valid system name*/
      {
        discData = null;
        setCompleted (true);
      }
    }
  }

  /**
   * Wraps data that was already fetched, without contacting MATLAB.
   */
  public MdlDisc(Object [] discData)
  {
    this.discData = discData;
  }

  /**
   * Writes go through the class lock, so observer threads and callers update the flag under one
   * monitor.
   */
  public static synchronized void setCompleted(boolean isCompleted)
  {
    MdlDisc.isCompleted = isCompleted;
  }

  /**
   * Non-null args call cmd as a function with nargout outputs. Null args evaluate cmd as a whole
   * command string and ignore nargout, which setMatlabCWD relies on. The two branches differ only
   * in clearing isCompleted first when runMatlabSync is true.
   */
  public static void runMatlabCommand(String cmd, Object [] args,
                                      int nargout, CompletionObserver ob)
  {
    if (runMatlabSync)
    {
      setCompleted(false);
      if (args != null)
        MATLAB.fevalConsoleOutput(cmd, args, nargout, ob);
      else
        MATLAB.evalConsoleOutput(cmd, ob);
    }
    else
    {
      if (args != null)
        MATLAB.fevalConsoleOutput(cmd, args, nargout, ob);
      else
        MATLAB.evalConsoleOutput(cmd, ob);
    }
  }

  /**
   * Throws MissingResourceException when the key is absent from the bundle.
   */
  public static String getString(String key)
  {
    return res.getString(key);
  }

  /**
   * Sends sldiscutil restore_subsystem a list of {source block, full name} pairs. A configurable
   * or discretizable node sends one pair; any other node sends one pair per discretizable child,
   * so a master with three such children sends three pairs. Nodes without continuous content, or
   * inside a configurable, are left alone.
   */
  public static void restoreSubSystem(DynamicDiscNode curNode)
  {
    if (!curNode.hasContinuous() || curNode.isInConfigurable())
    {
      return;
    }
    Object [] args = null;
    if (curNode.isConfigurable() || curNode.isDiscretizable())
    {
      // The single pair is still wrapped in an outer array so that MATLAB receives the same list
      // shape as in the master case.
      args = new Object[]{"restore_subsystem", new Object []{
                            new Object [] {curNode.getSrcBlock(), curNode.getFullName()}}};
    }
    else /*Master block*/
    {
      DynamicDiscNode [] nodes = curNode.getDiscretizableChildren();
      Object [] arr = new Object [nodes.length];
      for (int i = 0; i < nodes.length; i++)
      {
        arr[i] = new Object [] {nodes[i].getSrcBlock(), nodes[i].getFullName()};
      }
      args = new Object[] {"restore_subsystem", arr};
    }
    runMatlabCommand("sldiscutil", args, 0,
                     new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        setCompleted(true);
      }
    });
  }

  /**
   * Dispatches check_writable and returns isDirWritable as it stands when the dispatch returns.
   * The observer sets it to false on a MATLAB error or a result of 0, and to true for any other
   * integer.
   */
  public static boolean checkWritable()
  {
    runMatlabCommand("sldiscutil", new Object [] {
                       "check_writable"}, 1,
                       new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        if (MATLAB.getExecutionStatus(id) != 0) /*Base dir is not writeable*/
          isDirWritable = false;
        else
        {
          if (((Integer)result).intValue() == 0)
            isDirWritable = false;
          else
            isDirWritable = true;
        }
        setCompleted(true);
      }
    });
    return isDirWritable;
  }

  /**
   * Warns, naming the configuration library and the system, when the library has unsaved changes.
   * It skips MATLAB entirely when no system is loaded or the root has no configurable nodes.
   */
  public static void warnDirtyConf()
  {
    if (discWindow.mdlDiscTree.getSysName() == null) return;

    DynamicDiscNode root = (DynamicDiscNode)discWindow.mdlDiscTree.getModel().getRoot();
    if (!root.hasConfigurable()) return;

    if (checkConfLibDirty())
    {
      // The message is the warndirtyconf1 text, the quoted library name, the warndirtyconf2 text
      // and the quoted system name, followed by a full stop.
      StringBuffer buff = new StringBuffer();
      buff.append(getString("warndirtyconf1"));
      buff.append(" \"");
      buff.append(discWindow.mdlDiscTree.libName);
      buff.append(" \" ");
      buff.append(getString("warndirtyconf2"));
      buff.append(" \"");
      buff.append(discWindow.mdlDiscTree.getSysName());
      buff.append("\".");
      Util.showMsg(buff.toString(),
                   getString("warndirtyconftitle"));
    }
    return;
  }

  /**
   * Returns checkBlock as the observer set it; a MATLAB error leaves it null.
   */
  public static String getBlockType(String block)
  {
    runMatlabCommand("sldiscutil", new Object[]{"get_blocktype", new Object [] {block}}, 1,
                     new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        if (MATLAB.getExecutionStatus(id) != 0) /*invalid block path?*/
        {
          checkBlock = null;
        }
        else
        {
          checkBlock = (String)result; /*it can be null if block type is not available*/
        }
        setCompleted(true);
      }
    });
    return checkBlock;
  }

  /**
   * A null library name, or "none" in any case, means there is no configuration, so false is
   * returned without a MATLAB call. Otherwise a MATLAB error or a result of 0 counts as not dirty.
   */
  public static boolean checkConfLibDirty()
  {
    if (discWindow.mdlDiscTree.libName == null ||
        discWindow.mdlDiscTree.libName.equalsIgnoreCase("none")) /*Means no configuration now*/
      return false;

    runMatlabCommand("sldiscutil", new Object [] {
                       "check_dirty", new Object []{discWindow.mdlDiscTree.libName}}, 1,
                       new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        if (MATLAB.getExecutionStatus(id) != 0) /*lib file not saved to disk*/
        {
          isConfLibDirty = false;
        }
        else
        {
          if (((Integer)result).intValue() == 0)
            isConfLibDirty = false;
          else
            isConfLibDirty = true;
        }
        setCompleted(true);
      }
    });
    return isConfLibDirty;
  }

  /**
   * Sends all expressions to eval_string as one array argument. A result of 0 or a MATLAB error
   * marks them as not all evaluable.
   */
  public static boolean checkEvaluated(String [] exps)
  {
    runMatlabCommand("sldiscutil",
                     new Object [] {"eval_string", exps}, 1,
                     new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        if (MATLAB.getExecutionStatus(id) != 0) /*Some exps can't be evaluated*/
        {
          allEvaluated = false;
        }
        else
        {
          if (((Integer)result).intValue() == 0)
            allEvaluated = false;
          else
            allEvaluated = true;
        }
        setCompleted(true);
      }
    });
    return allEvaluated;
  }

  /**
   * Uses the eval path (args null), so the work folder is spliced straight into the command text.
   */
  public static void setMatlabCWD()
  {
    runMatlabCommand ("cd " + Util.WORK_FOLDER, null, 0,
                      new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        setCompleted (true);
      }
    });
  }

  /**
   * Builds one argument row per node and sends {libName, confName, cells} to slmdldisc, asking for
   * three outputs. Numeric Double fields are sent unless replaceWith is parammask; in that case
   * the raw strings strSampleTime, strOffset and strCf go instead. Configurable rows have nine
   * entries and discretizable rows eight; other rows have nine, with the full name repeated in
   * place of the source block.
   */
  public static void discretizeBlocks(final DynamicDiscNode [] discNodes, String libName, String confName)
  {
    lastDiscNodes = discNodes;
    int nbDiscItem = discNodes.length;

    Object [] cells = new Object [nbDiscItem];
    Object [] args = null;

    DiscControlParams ctrl = null;
    String fullName = null;
    DynamicDiscNode curNode = null;

    for (int i = 0; i < nbDiscItem; i++)
    {
      curNode = discNodes[i];
      ctrl = curNode.getDiscControlParams();
      fullName = curNode.getFullName();
      double newCf = ctrl.criticalFrequency;
      // Example: a criticalFrequency of 6.2832 in any unit other than Hz becomes 6.2832/2/π ≈ 1.0
      // Hz.
      if (!ctrl.cfUnit.equalsIgnoreCase("Hz"))
        newCf = ctrl.criticalFrequency/2.0/Math.PI; /*convert into Hz*/
      if (!ctrl.replaceWith.equalsIgnoreCase("parammask"))
      {
        if (curNode.isConfigurable())
        {
          // whichChoice is shifted by 2 before sending, so 0 is sent as 2.
          args = new Object [] {curNode.getSrcBlock(), fullName,
                                new Double (ctrl.sampleTime),
                                new Double (ctrl.offset),
                                ctrl.method,
                                new Double (newCf),
                                ctrl.replaceWith,
                                ctrl.putInto, new Integer (ctrl.whichChoice + 2)};
        }
        else if (curNode.isDiscretizable())
        {
          args = new Object [] {curNode.getSrcBlock(), fullName,
                                new Double (ctrl.sampleTime),
                                new Double (ctrl.offset),
                                ctrl.method,
                                new Double (newCf),
                                ctrl.replaceWith,
                                ctrl.putInto};
        }
        else /*Master block or block in configurable*/
        {
          args = new Object [] {fullName, fullName, new Double(ctrl.sampleTime), new Double(ctrl.offset),
                                ctrl.method, new Double(newCf), ctrl.replaceWith, ctrl.putInto, new Integer(ctrl.whichChoice+2)};
        }
      }
      else /*parammask*/
      {
        if (curNode.isConfigurable())
        {
          args = new Object [] {curNode.getSrcBlock(), fullName,
                                ctrl.strSampleTime,
                                ctrl.strOffset,
                                ctrl.method,
                                ctrl.strCf,
                                ctrl.replaceWith,
                                ctrl.putInto, new Integer (ctrl.whichChoice + 2)};
        }
        else if (curNode.isDiscretizable())
        {
          args = new Object [] {curNode.getSrcBlock(), fullName,
                                ctrl.strSampleTime,
                                ctrl.strOffset,
                                ctrl.method,
                                ctrl.strCf,
                                ctrl.replaceWith,
                                ctrl.putInto};
        }
        else /*Master block or block in configurable*/
        {
          args = new Object [] {fullName, fullName, ctrl.strSampleTime, ctrl.strOffset,
                                ctrl.method, ctrl.strCf, ctrl.replaceWith,
                                ctrl.putInto, new Integer(ctrl.whichChoice+2)
                               };
        }
      }
      // cells stays index-aligned with discNodes, which the observer relies on when it writes
      // results back.
      cells[i] = args;
    }//for each node

    args = new Object [] {libName, confName, cells};
    // Captured before the dispatch so it can be compared with the tree's library name afterwards.
    final String oldLibName = discWindow.mdlDiscTree.libName;

    runMatlabCommand("slmdldisc", args, 3,
                     new CompletionObserver()
    {
      public void completed(int id, Object result)
      {
        if (MATLAB.getExecutionStatus(id) == 0)
        {
          if (result == null) /*no blocks to discretize*/
          {
            setCompleted (true);
            return;
          }
          Object [] output = (Object [])result;
          // When output[0] is the names array, the String cast throws and the empty catch lets
          // execution continue into the success path. Only a string equal to "error", in any case,
          // stops here.
          try
          {
            if (((String)output[0]).equalsIgnoreCase("error")) /*infeasible*/
            {
              setCompleted (true);
              return;
            }
          }catch (Exception e) {}
          /*ok*/
          Object [] names = (Object []) output[0]; /*src names*/
          Object [] fns = (Object []) output[1]; /*full names*/
          Object [] conf = (Object []) output[2]; /*{master, replacement, library}*/

          // Loops over the returned full names, so any node beyond fns.length is left untouched.
          // Each visited node has its preset flag cleared, its names replaced and is marked
          // discretized.
          for (int i = 0; i < fns.length; i++) {
            lastDiscNodes[i].getDiscItem().isPreset = false; /*reset it*/
            lastDiscNodes[i].setFullName((String)fns[i]);
            lastDiscNodes[i].setSrcName((String)names[i]);
            lastDiscNodes[i].markDiscretized();

            // Only configurable nodes, or nodes put into a new subsystem, read conf[i], whose
            // entry is {master, replacement, library}. Its library name becomes the tree's current
            // library, so the last such node decides the final name.
            if (lastDiscNodes[i].isConfigurable() ||
                lastDiscNodes[i].getPutInto().equalsIgnoreCase("new"))
            {
              Object [] obj = (Object [])conf[i];
              discWindow.mdlDiscTree.libName = (String)obj[2];
              lastDiscNodes[i].setConfData((String)obj[0], (String)obj[1], false);
            }
          }
          setCompleted (true);
        }
        else
        {
          setCompleted (true);
        }
        return;
      }
    });
    // Null-safe comparison of the two names. A different name shows warnConfigString, a space and
    // the name plus .mdl: for conf1 the text ends in "conf1.mdl". An unchanged name restores the
    // default message.
    if (oldLibName == null ? discWindow.mdlDiscTree.libName != null
                           : !oldLibName.equalsIgnoreCase(discWindow.mdlDiscTree.libName))
    {
      String msg = getString("warnConfigString");
      discWindow.statusBar.setText(msg.concat(" ").concat(discWindow.mdlDiscTree.libName).concat(".mdl"));
    }
    else
    {
      discWindow.statusBar.setText(getString("disc_default_message"));
    }
  }
}
