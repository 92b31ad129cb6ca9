/*
 * Writes a worker's own logs as one named entry of a zip stream by opening the entry, letting the
 * WorkerLocal stream its logs into it, then closing the entry.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.util.zip.ZipEntryWriter;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WorkerLogsZipEntryWriter implements ZipEntryWriter {
    private WorkerLocal fWorkerLocal;
    private ExporterFactory fExporterFactory;
    private String fZipEntryName;

    public WorkerLogsZipEntryWriter(WorkerLocal aWorkerLocal,
                                    ExporterFactory aExporterFactory,
                                    String aZipEntryName) {
        super();
        fWorkerLocal = aWorkerLocal;
        fExporterFactory = aExporterFactory;
        fZipEntryName = aZipEntryName;
    }

    @Override
    public void writeEntry(final ZipOutputStream aZipOutputStream) throws IOException {
        ZipEntry zipEntry = new ZipEntry(fZipEntryName);
        // putNextEntry must come first so the log bytes land in this entry; if getLogs throws,
        // closeEntry is skipped and the IOException propagates.
        aZipOutputStream.putNextEntry(zipEntry);
        fWorkerLocal.getLogs(aZipOutputStream, fExporterFactory);
        aZipOutputStream.closeEntry();
    }
}
