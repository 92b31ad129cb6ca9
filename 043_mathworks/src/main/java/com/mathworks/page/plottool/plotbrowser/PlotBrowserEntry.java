/*
 * Plain mutable holder that links an axes child to its parent and a class name; the constructor
 * leaves Proxy null.
 */
package com.mathworks.page.plottool.plotbrowser;

public class PlotBrowserEntry
{
   public Object AxesChild;
   public Object Parent;
   public ChartObjectProxyFactory.ChartObjectProxy Proxy;
   public String NearestClassName;
   
   public PlotBrowserEntry(Object axesChild, Object parent, String nearestClassName)
   {
      AxesChild = axesChild;
      Parent = parent;
      NearestClassName = nearestClassName;
   }
}
