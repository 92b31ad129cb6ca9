package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.AsyncReceiver;

import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Moves the entries to the trash (deletes them where there is none); the receiver hears of each one gone. */
public class UiFileTransfer implements Runnable {
    private final Component fParent;
    private final UiFileTransferType fType;
    private final List<FileSystemEntry> fEntries;
    private final AsyncReceiver<FileLocation> fReceiver;

    public UiFileTransfer(Component parent, UiFileTransferType type, List<FileSystemEntry> entries,
                          AsyncReceiver<FileLocation> receiver) {
        fParent = parent;
        fType = type;
        fEntries = new ArrayList<FileSystemEntry>(entries);
        fReceiver = receiver;
    }

    @Override
    public void run() {
        if (fType != UiFileTransferType.RECYCLE_OR_TRASH || fEntries.isEmpty()) {
            throw new UnsupportedOperationException(fType + " needs a destination");
        }
        boolean trash = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
        List<FileLocation> locations = new ArrayList<FileLocation>();
        for (FileSystemEntry entry : fEntries) {
            if (trash && Desktop.getDesktop().moveToTrash(entry.getLocation().toFile())) {
                fReceiver.receive(entry.getLocation());
            } else {
                locations.add(entry.getLocation());
            }
        }
        try {
            if (!locations.isEmpty()) {
                FileSystemTransaction transaction = fEntries.get(0).getSystem().createTransaction();
                try {
                    transaction.delete(fParent, locations, true, null, fReceiver);
                } finally {
                    transaction.close();
                }
            }
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(fParent, x.getMessage());
        }
        fReceiver.finished();
    }
}
