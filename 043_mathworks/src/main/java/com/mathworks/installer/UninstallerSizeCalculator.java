/*
 * Measures the disk space the uninstaller occupies. It walks the "uninstall" entry under util's
 * source path and the bin and java directories under the temp source, adding each file's length to
 * two accumulators. One accumulator keeps raw lengths, and the other rounds each file up to whole
 * clusters. run fills both, and the getters read the totals. The accumulators lock their totals,
 * so the getters can be called from another thread while run is going; running run again adds onto
 * the earlier totals.
 */
package com.mathworks.installer;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class UninstallerSizeCalculator implements Runnable {
    /**
     * setClusterSize must be called before sizes are added; run does this.
     */
    private final UninstallerSizeCalculator.ClusterSizeAccumulator fClusterSizeAccumulator = new UninstallerSizeCalculator.ClusterSizeAccumulator();
    private final UninstallerSizeCalculator.SizeAccumulator fSizeAccumulator = new UninstallerSizeCalculator.DefaultSizeAccumulator();

    public void run() {
        String destinationDir = util.getSourcePath();
        String installerDir = util.getTempSource();
        this.fClusterSizeAccumulator.setClusterSize(util.getClusterSize());
        // destinationDir is joined to "uninstall" with no separator, so the path must already end
        // with one. A missing entry is not a directory and has length 0, so it adds nothing.
        calcuateSize(this.fClusterSizeAccumulator, this.fSizeAccumulator, new File(destinationDir + "uninstall"), new File(installerDir + File.separator + "bin"), new File(installerDir + File.separator + "java"));
    }

    public long getUninstallerSizeWithClusterSize() {
        return this.fClusterSizeAccumulator.getSize();
    }

    public long getUninstallerSizeWithoutClusterSize() {
        return this.fSizeAccumulator.getSize();
    }

    /**
     * A null array (listFiles gives null for an unreadable directory) is skipped; each directory
     * is walked recursively.
     */
    private static void calcuateSize(UninstallerSizeCalculator.SizeAccumulator clusterSizeAccumulator, UninstallerSizeCalculator.SizeAccumulator sizeAccumulator, File... files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                calcuateSize(clusterSizeAccumulator, sizeAccumulator, file.listFiles());
            } else {
                long length = file.length();
                clusterSizeAccumulator.addToSize(length);
                sizeAccumulator.addToSize(length);
            }
        }

    }

    static final class DefaultSizeAccumulator extends UninstallerSizeCalculator.SizeAccumulator {
        long getEffectiveSize(long fileSize) {
            return fileSize;
        }
    }

    static final class ClusterSizeAccumulator extends UninstallerSizeCalculator.SizeAccumulator {
        private long fClusterSize = 0L;

        void setClusterSize(long clusterSize) {
            this.fClusterSize = clusterSize;
        }

        // Rounds the size up to a whole number of clusters.
        long getEffectiveSize(long fileSize) {
            long effectiveSize;
            if (this.fClusterSize == 0L) {
                effectiveSize = fileSize;
            } else {
                // With a cluster size of 4096, 5000 becomes 4096, then 8192 because a remainder is
                // left; 8192 stays 8192, and 0 stays 0.
                effectiveSize = fileSize / this.fClusterSize * this.fClusterSize;
                if (fileSize != effectiveSize) {
                    effectiveSize += this.fClusterSize;
                }
            }

            return effectiveSize;
        }
    }

    /**
     * The total is written under the write lock and read under the read lock, so every read sees
     * whole updates; getEffectiveSize decides what each file adds.
     */
    private abstract static class SizeAccumulator {
        private final ReadWriteLock fLock = new ReentrantReadWriteLock();
        private final Lock fR;
        private final Lock fW;
        private long fSize;

        private SizeAccumulator() {
            this.fR = this.fLock.readLock();
            this.fW = this.fLock.writeLock();
            this.fSize = 0L;
        }

        abstract long getEffectiveSize(long fileSize);

        void addToSize(long fileSize) {
            this.fW.lock();

            try {
                this.fSize += this.getEffectiveSize(fileSize);
            } finally {
                this.fW.unlock();
            }

        }

        long getSize() {
            this.fR.lock();

            long size;
            try {
                size = this.fSize;
            } finally {
                this.fR.unlock();
            }

            return size;
        }
    }
}
