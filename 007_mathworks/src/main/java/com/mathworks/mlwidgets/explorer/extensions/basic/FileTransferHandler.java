package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drag and drop and copy and paste of a file view: its entries leave as a group of entries and as
 * a list of files; files dropped on a folder row (or between rows: the shown folder) are moved
 * there, or copied when they come from elsewhere or copying is asked for.
 */
public class FileTransferHandler implements SendHandler<FileSystemEntry>, ReceiveHandler<FileSystemEntry> {
    public static final DataFlavor sTransferDocumentGroupFlavor =
            new DataFlavor(TransferFileGroup.class, "File browser entries");

    private final NavigationContext fContext;

    public FileTransferHandler(NavigationContext context) {
        fContext = context;
    }

    @Override
    public boolean accept(List<FileSystemEntry> dataObjects) {
        return !dataObjects.isEmpty();
    }

    @Override
    public boolean moveByDefault() {
        return true;
    }

    @Override
    public boolean supportsMove() {
        return true;
    }

    @Override
    public boolean supportsCopy() {
        return true;
    }

    @Override
    public Transferable wrap(GroupingTable<FileSystemEntry> table, final List<FileSystemEntry> dataObjects,
                             boolean forceCopyToTable) {
        final TransferFileGroup group = new TransferFileGroup(dataObjects);
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{sTransferDocumentGroupFlavor, DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(sTransferDocumentGroupFlavor) || flavor.equals(DataFlavor.javaFileListFlavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (flavor.equals(sTransferDocumentGroupFlavor)) {
                    return group;
                }
                if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    List<File> files = new ArrayList<File>();
                    for (FileSystemEntry entry : group.getFiles()) {
                        files.add(entry.getLocation().toFile());
                    }
                    return files;
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }

    /** Files can go to a folder, not into themselves. */
    @Override
    public boolean accept(FileSystemEntry item, Transfer data, boolean anInsertMode) {
        FileLocation target = target(item);
        if (target == null || !data.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
            return false;
        }
        for (File file : data.getFileTransferList()) {
            if (target.hasPrefix(new FileLocation(file))) {
                return false;
            }
        }
        return true;
    }

    /** Files from outside any file view are copied. */
    @Override
    public boolean shouldForceCopy(Transfer transfer) {
        return !transfer.isDataFlavorAvailable(sTransferDocumentGroupFlavor);
    }

    @Override
    public Status transfer(GroupingTable<FileSystemEntry> table, FileSystemEntry dataObject, Transfer t,
                           boolean copyOnly, boolean cutOnly, boolean addToEndOfGroup) {
        FileLocation target = target(dataObject);
        boolean copy = copyOnly || shouldForceCopy(t);
        try {
            FileSystemTransaction transaction = fContext.getSystem().createTransaction();
            try {
                for (File file : t.getFileTransferList()) {
                    FileLocation destination = new FileLocation(target, file.getName());
                    if (copy) {
                        transaction.copy(new FileLocation(file), destination);
                    } else {
                        transaction.move(new FileLocation(file), destination);
                    }
                }
            } finally {
                transaction.close();
            }
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(table, x.getMessage());
        }
        table.getGroupingModel().refreshAllExpansionContexts();
        return Status.COMPLETED;
    }

    private FileLocation target(FileSystemEntry item) {
        if (item == null) {
            return fContext.getLocation();
        }
        return item.isFolder() ? item.getLocation() : item.getLocation().getParent();
    }
}
