package com.mathworks.toolbox.dastudio.truthtable;

import com.mathworks.jmi.Matlab;

/**
 * The truth-table editor's shared state that its grids read: the engine's root folder, with
 * forward slashes and a trailing one, under which the grids' images sit.
 */
class TruthTableEditor
{
  private static String sMatlabRoot = null;

  static String getMatlabRoot()
  {
    if (sMatlabRoot == null)
      sMatlabRoot = Matlab.matlabRoot().replace('\\', '/').concat("/");
    return sMatlabRoot;
  }
}
