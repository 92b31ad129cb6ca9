/*
 * Declares eleven callbacks for a group, each receiving a DTGroupEvent, covering activation,
 * deactivation, docking, undocking, relocation, opening and closing.
 */
package com.mathworks.mwswing.desk;

public interface DTGroupListener
{
  void groupActivating(DTGroupEvent iEvent);
  void groupActivated(DTGroupEvent iEvent);
  void groupDeactivated(DTGroupEvent iEvent);
  void groupDocking(DTGroupEvent iEvent);
  void groupDocked(DTGroupEvent iEvent);
  void groupUndocking(DTGroupEvent iEvent);
  void groupUndocked(DTGroupEvent iEvent);
  void groupRelocated(DTGroupEvent iEvent);
  void groupOpened(DTGroupEvent iEvent);
  void groupClosing(DTGroupEvent iEvent);
  void groupClosed(DTGroupEvent iEvent);
}
