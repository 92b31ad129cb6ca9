package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.Disposable;

/**
 * Subclass of MJToolBar that implements Disposable interface.
 */
public class DisposableMJToolBar extends MJToolBar implements Disposable
{

}
