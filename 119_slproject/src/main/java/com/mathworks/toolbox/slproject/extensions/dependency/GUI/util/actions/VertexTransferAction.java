package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

/**
 * Action that transfers the files of the given vertices using a {@link TransferRegistry}.
 *
 * {@link #VertexTransferAction(com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry, com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry.Key, java.util.Collection)}
 */
public class VertexTransferAction extends MJAbstractAction {

  private final TransferRegistry<File> fRegistry;
  private final TransferRegistry.Key fTransferKey;
  private final Collection<File> fFiles;

  /**
   * Constructs a new {@link VertexTransferAction}.
   *
   * @param registry used to transfer files.
   * @param transferKey the key of the transfer to perform.
   * @param vertices to transfer
   */
  public VertexTransferAction(TransferRegistry<File> registry, TransferRegistry.Key transferKey,
                              Collection<DependencyVertex> vertices) {
    super(transferKey.getTitle(), transferKey.getIcon());
    fRegistry = registry;
    fTransferKey = transferKey;
    // The file list is taken once here. Later changes to the vertex collection do not change what
    // is transferred.
    fFiles = GraphUtils.getFiles(vertices);
    // Enablement is decided once at construction and is not checked again before the transfer
    // runs.
    this.setEnabled(fRegistry.canTransfer(fTransferKey, fFiles));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ProjectExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Transfers the files captured at construction, using the same key that decided
        // enablement.
        fRegistry.transfer(fTransferKey, fFiles);
      }
    });
  }
}
