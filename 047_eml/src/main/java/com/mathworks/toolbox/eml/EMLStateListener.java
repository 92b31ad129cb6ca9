package com.mathworks.toolbox.eml;

///////////////////////////////////////////////////////////////////////
//
//  Interface EMLStateListener
//
//  Interface for listeners for state changes to the EMLState machine
//
///////////////////////////////////////////////////////////////////////
interface EMLStateListener
{
  /**
   * Delivered on the event dispatch thread through SwingUtilities.invokeLater. Calling e.consume()
   * stops delivery to later listeners.
   */
  void emlStateChanged(EMLStateEvent e);  // called when state changes
}
