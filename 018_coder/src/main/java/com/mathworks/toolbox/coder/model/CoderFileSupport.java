/*
 * Classifies the files a coder app works with (MATLAB source, generated C/C++/HDL sources,
 * binaries, MEX files, HTML reports), validates entry-point candidates, reads and writes MATLAB
 * source, checksums folder contents and converts byte offsets to char offsets. Reads through
 * readMatlabSource go via a shared FileCache that keys text by File and trusts an entry only while
 * the file's lastModified matches the stored timestamp. writeMatlabSource refreshes that cache
 * after writing. A static registry observer turns caching on only while apps are active, and the
 * cache then listens for file-system events. Each cached TextContext lazily builds an
 * OffsetConverter that maps encoded byte offsets back to char indices.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.Support;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.services.Prefs;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.screener.DependencyFileSystem;
import com.mathworks.toolbox.coder.util.CoderLogger;
import com.mathworks.toolbox.coder.util.LRUMap;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoderFileSupport {
    /**
     * Extensions are stored in lower case; isGeneratedSourceFile lower-cases the file's extension
     * before the lookup.
     */
    private static final Set<String> GENERATED_SOURCE_EXTENSIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList("c", "h", "cpp", "hpp", "vhd", "v")));
    private static final Set<String> ADDITIONAL_BINARY_EXTENSIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList("dll", "so", "lib", "a", "exe", "dylib")));
    /**
     * isGeneratedMainFile matches this against the whole absolute path, so the leading .* absorbs
     * everything before the examples folder; the separator is escaped so it is taken literally on
     * either platform.
     */
    private static final Pattern EXAMPLE_MAIN_FILENAME_PATTERN = Pattern.compile(".*examples\\" + File.separator + "main\\.[ch][pp]?$");
    private static final String M_EXTENSION = ".m";
    private static final String MLX_EXTENSION = ".mlx";
    /**
     * Preference key; isCoderMlxEnabled and setCoderMlxEnabled spell the same text out literally
     * rather than using this constant.
     */
    private static final String KEY_MLX_ENABLED = "CoderMlxEnabled";
    /**
     * Chosen once at class load: UTF-8 when LanguageUtils.isEnglish() holds, otherwise the
     * platform default; used to compute byte offsets and as the fallback write encoding.
     */
    private static final Charset OFFSET_CONVERSION_CHARSET = LanguageUtils.isEnglish() ? Charset.forName("UTF-8") : Charset.defaultCharset();
    private static final CoderLogger LOGGER = new CoderLogger(CoderFileSupport.class);
    /**
     * The cache considers eviction once it holds more than 5 entries, but only while the cached
     * text also totals more than 300000 chars.
     */
    private static final FileCache FILE_CACHE = new FileCache(5, 300000);

    static {
        // The cache is only active while at least one coder app is open.
        CoderRegistry.getInstance().addChangeObserver(new Runnable() {
            public void run() {
                // Any active app keeps the cache enabled; the count dropping to zero disables it
                // and clears it.
                CoderFileSupport.setFileCachingEnabled(CoderRegistry.getInstance().getActiveCount() > 0);
            }
        });
    }

    private CoderFileSupport() {
    }

    /**
     * MLX support is opt-in: an absent preference counts as disabled.
     */
    public static boolean isCoderMlxEnabled() {
        return Prefs.exists("CoderMlxEnabled") && Prefs.getBooleanPref("CoderMlxEnabled");
    }

    /**
     * Disabling removes the key instead of storing false, which isCoderMlxEnabled reads as
     * disabled as well.
     */
    public static void setCoderMlxEnabled(boolean enabled) {
        if (enabled) {
            Prefs.setBooleanPref("CoderMlxEnabled", enabled);
        } else {
            Prefs.remove("CoderMlxEnabled");
        }

    }

    public static void setFileCachingEnabled(boolean enabled) {
        FILE_CACHE.setCachingEnabled(enabled);
    }

    /**
     * Any IOException while reading the entry leaves the result as UNKNOWN, so callers never see
     * the exception.
     */
    public static MFileType getMatlabFileType(File file) {
        MFileType type = MFileType.UNKNOWN;

        try {
            type = MFileTypeFinder.findMFileType(RealFileSystem.getInstance().getEntry(new FileLocation(file)));
        } catch (IOException e) {
            // Falls back to UNKNOWN.
        }

        return type;
    }

    public static boolean isMatlabSourceFile(FileLocation location) {
        return isMatlabSourceFile(location.toFile());
    }

    /**
     * Overloads without an explicit flag read the MLX preference on every call, so a preference
     * change takes effect right away.
     */
    public static boolean isMatlabSourceFile(File file) {
        return isMatlabSourceFile(file, isCoderMlxEnabled());
    }

    public static boolean isMatlabSourceFile(File file, boolean mlxEnabled) {
        return isMatlabSourceFile(file.getAbsolutePath(), mlxEnabled);
    }

    public static boolean isMatlabSourceFile(String path) {
        return isMatlabSourceFile(path, isCoderMlxEnabled());
    }

    /**
     * && binds tighter than ||, so .m files always qualify and .mlx files only when mlxEnabled;
     * for example foo.mlx with mlxEnabled false gives false.
     */
    public static boolean isMatlabSourceFile(String path, boolean mlxEnabled) {
        return MLFileUtils.isMFile(path) || MlxFileUtils.isMlxFile(path) && mlxEnabled;
    }

    /**
     * Existing MATLAB source counts as generated output; otherwise only the extension decides, so
     * a missing path such as out/Main.CPP still returns true.
     */
    public static boolean isGeneratedSourceFile(File file) {
        if (file.isFile() && isMatlabSourceFile(file)) {
            return true;
        } else {
            String extension = (new FileLocation(file)).getExtension();
            return extension != null && GENERATED_SOURCE_EXTENSIONS.contains(extension.toLowerCase());
        }
    }

    public static boolean isGeneratedMainFile(File file) {
        return file.isFile() && file.getAbsolutePath().matches(EXAMPLE_MAIN_FILENAME_PATTERN.pattern());
    }

    /**
     * A regular file with no extension counts as binary, alongside MEX files and the listed
     * library and executable extensions.
     */
    public static boolean isGeneratedBinaryFile(File file) {
        return file.isFile() && (MLFileUtils.isMexFile(file.getName()) || (new FileLocation(file)).getExtension() == null || ADDITIONAL_BINARY_EXTENSIONS.contains((new FileLocation(file)).getExtension().toLowerCase()));
    }

    /**
     * Narrows isGeneratedBinaryFile to files without an extension or ending in .exe; for example
     * lib.dll gives false and an extensionless build output gives true.
     */
    public static boolean isExecutableFile(File file) {
        FileLocation location = new FileLocation(file);
        String extension = location.getExtension();
        return isGeneratedBinaryFile(file) && (extension == null || extension.toLowerCase().equals("exe"));
    }

    public static boolean isGeneratedMexFile(File file) {
        return file.isFile() && MLFileUtils.isMexFile(file.getName());
    }

    public static String getMexExtension() {
        return Support.mexExtension();
    }

    /**
     * Directories are never reports; a missing path is not a directory, so it is judged by its
     * .html or .htm extension alone.
     */
    public static boolean isGeneratedReportFile(File file) {
        if (file.isDirectory()) {
            return false;
        } else {
            String extension = (new FileLocation(file)).getExtension();
            if (extension == null) {
                return false;
            } else {
                String lowerExtension = extension.toLowerCase();
                return lowerExtension.equals("html") || lowerExtension.equals("htm");
            }
        }
    }

    /**
     * Checks run in a fixed order and each runs only while no failure is set, so at most one
     * failure type reaches the handler. The order is: missing, null or empty path; unsupported
     * extension; file already an entry point; file under a toolbox; class or script file; file
     * inside an @-folder. Returns true only when every check passes.
     */
    public static boolean performEntryPointCheck(CoderApp app, String path, ParameterRunnable<EntryPointCheckFailureType> failureHandler) {
        EntryPointCheckFailureType failure = null;
        if (path != null && !path.isEmpty() && (new File(path)).exists()) {
            File file = new File(path);
            if (!isMatlabSourceFile(file)) {
                failure = EntryPointCheckFailureType.UNSUPPORTED_EXTENSION;
            } else if (!app.getModel().supportsMultipleEntryPoints() && !app.getModel().isTemporaryProjectFile() && !app.getModel().hasOverwriteWarning()) {
                ;
            }

            if (failure == null && app.getModel().getEntryPointFiles().contains(file)) {
                failure = EntryPointCheckFailureType.PRE_EXISTING_FUNCTION;
            }

            if (failure == null && DependencyFileSystem.isInToolbox(file.getAbsolutePath())) {
                failure = EntryPointCheckFailureType.TOOLBOX_FUNCTION;
            }

            if (failure == null) {
                // Reads the file to classify it; an UNKNOWN type passes this check.
                MFileType fileType = getMatlabFileType(file);
                if (fileType == MFileType.CLASS) {
                    failure = EntryPointCheckFailureType.CLASS;
                } else if (fileType == MFileType.SCRIPT) {
                    failure = EntryPointCheckFailureType.SCRIPT;
                }
            }

            // A parent folder whose name starts with "@" marks a class folder, even for a function
            // file.
            if (failure == null && file.getParentFile() != null && file.getParentFile().getName().startsWith("@")) {
                failure = EntryPointCheckFailureType.CLASS_FOLDER;
            }
        } else {
            failure = EntryPointCheckFailureType.FUNCTION_NOT_FOUND;
        }

        // The handler is optional; without it the boolean result is the only signal.
        if (failure != null && failureHandler != null) {
            failureHandler.run(failure);
        }

        return failure == null;
    }

    /**
     * Prefers name.m over name.mlx when both exist; .mlx is looked for only while the MLX
     * preference is on, and null means no matching source file exists.
     */
    @Nullable
    public static File toExistingSourceFile(File folder, String name) {
        File mFile = new File(folder, name + ".m");
        if (mFile.exists()) {
            return mFile;
        } else if (isCoderMlxEnabled()) {
            File mlxFile = new File(folder, name + ".mlx");
            return mlxFile.exists() ? mlxFile : null;
        } else {
            return null;
        }
    }

    /**
     * Returns the file itself for MATLAB code files and for any other file that is not binary, MAT
     * or MEX. Binary, MAT and MEX files give null. A P-file maps to its sibling .m file.
     */
    @Nullable
    public static File getMFileIfCurrent(File file) {
        if (MLFileUtils.isMatlabCodeFile(file.getName())) {
            return file;
        } else if (!isGeneratedBinaryFile(file) && !MLFileUtils.isMatFile(file.getName()) && !MLFileUtils.isMexFile(file.getName())) {
            if (MLFileUtils.isPFile(file.getName())) {
                // A P-file maps to its M-file only if that source is not older.
                File mFile = new File(file.getParentFile(), (new FileLocation(file)).getNameBeforeDot() + ".m");
                // Equal timestamps count as current, so an M-file saved at the same moment as its
                // P-file is still returned.
                return mFile.exists() && mFile.lastModified() >= file.lastModified() ? mFile : null;
            } else {
                return file;
            }
        } else {
            return null;
        }
    }

    /**
     * Runs asynchronously through MATLAB feval with the parent folder, the base name without
     * extension and the content. The continuation, if any, receives true only when the execution
     * status is 0.
     */
    public static void createMFileFromMatlab(File file, String content, @Nullable final ParameterRunnable<Boolean> continuation) {
        Object[] args = new Object[]{file.getParent(), (new FileLocation(file)).getNameBeforeDot(), content};
        (new Matlab()).feval("coder.internal.Helper.createMATLABFile", args, new CompletionObserver() {
            public void completed(int status, Object result) {
                if (continuation != null) {
                    continuation.run(Matlab.getExecutionStatus(status) == 0);
                }

            }
        });
    }

    /**
     * Every readMatlabSource overload ends in FILE_CACHE.getFileText. While caching is disabled
     * the text is still loaded, just not kept.
     */
    @Nullable
    public static String readMatlabSource(FileLocation location) throws IOException {
        return readMatlabSource(location.toString());
    }

    @Nullable
    private static String readMatlabSource(String path) throws IOException {
        return readMatlabSource(new File(path));
    }

    @Nullable
    public static String readMatlabSource(File file) throws IOException {
        return FILE_CACHE.getFileText(file);
    }

    /**
     * .m files are written as text in an encoding that can represent the text; .mlx files go
     * through MlxFileUtils. Any other extension throws IllegalArgumentException before anything is
     * written. existed is captured before writing so the file-system notification can tell
     * creation from change.
     */
    public static void writeMatlabSource(@NotNull String text, @NotNull File file) throws IOException {
        boolean existed = file.exists();
        if (MLFileUtils.isMFile(file.getAbsolutePath())) {
            String encoding = determineSuitableEncoding(text, file);
            PrintWriter writer = new PrintWriter(file, encoding);

            try {
                LOGGER.info("Writing MATLAB file: file=[%s] encoding=[%s]", file.getAbsolutePath(), encoding);
                writer.write(text);
                FileUtils.notifyFileSystemOfFileChange(file, existed);
            } finally {
                writer.flush();
                writer.close();
            }
        } else {
            if (!MlxFileUtils.isMlxFile(file.getAbsolutePath())) {
                throw new IllegalArgumentException("Unsupported MATLAB source extension: " + (new FileLocation(file)).getExtension());
            }

            LOGGER.info("Writing file as .mlx file: %s", file.getAbsolutePath());
            MlxFileUtils.writeCode(file, text);
            FileUtils.notifyFileSystemOfFileChange(file, existed);
        }

        // Stores the written text with the file's new timestamp, so a later read sees a matching
        // lastModified and is served without reloading; ignored while caching is disabled.
        FILE_CACHE.setFileText(file, text);
    }

    /**
     * Keeps the file's default encoding when it can encode every char of text; otherwise falls
     * back to OFFSET_CONVERSION_CHARSET. Returns the display name that PrintWriter accepts as a
     * charset name.
     */
    private static String determineSuitableEncoding(String text, File file) {
        Charset defaultEncoding = SyntaxTextPaneUtilities.getDefaultFileEncoding(file);
        return (defaultEncoding.newEncoder().canEncode(text) ? defaultEncoding : OFFSET_CONVERSION_CHARSET).displayName();
    }

    /**
     * Reads from disk and bypasses the cache, which calls this on a miss. The .mlx check ignores
     * case. A name ending in .mlx that MlxFileUtils does not accept throws
     * IllegalArgumentException.
     */
    @Nullable
    public static String loadMatlabSource(File file) throws IOException {
        if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".mlx")) {
            if (MlxFileUtils.isMlxFile(file.getAbsolutePath())) {
                LOGGER.info("Reading file as .mlx file: %s", file.getAbsolutePath());
                return MlxFileUtils.getCode(file);
            } else {
                LOGGER.info("MLX support not enabled in MATLAB. Skipping read: %s", file);
                throw new IllegalArgumentException("MLX unsupported: " + file.getPath());
            }
        } else {
            LOGGER.info("Reading file as text file: %s", file.getAbsolutePath());
            // Text files are decoded with the file's default encoding and CRLF becomes LF, so each
            // line break counts as one char in later offsets.
            return stripCRLF(FileSystemUtils.readText(RealFileSystem.getInstance(), new FileLocation(file), SyntaxTextPaneUtilities.getDefaultFileEncoding(file).displayName()));
        }
    }

    /**
     * Never null: a file without loadable text gets an identity converter.
     */
    @NotNull
    public static CoderFileSupport.OffsetConverter getOffsetConverter(File file) throws IOException {
        return FILE_CACHE.getOffsetConverter(file);
    }

    /**
     * Only CR LF pairs are replaced; a lone CR is left in the text.
     */
    private static String stripCRLF(String text) {
        return text.replaceAll("\r\n", "\n");
    }

    // Maps each encoded byte offset to the index of the char it came from; null when bytes and chars line up.
    @Nullable
    private static int[] byteToCharOffests(@NotNull String text) throws CharacterCodingException {
        // Unmappable chars are replaced rather than reported, so only malformed input makes encode
        // throw CharacterCodingException, which TextContext catches.
        CharsetEncoder encoder = OFFSET_CONVERSION_CHARSET.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer encoded = encoder.encode(CharBuffer.wrap(text));
        // Equal byte and char counts mean one byte per char, so null tells the caller to use
        // identity mapping.
        if (encoded.limit() == text.length()) {
            return null;
        } else {
            int[] offsets = new int[encoded.limit()];
            encoder.reset();
            int byteIndex = 0;

            // Each char fills one slot per byte it encodes to. For "aéb" in UTF-8 the array is
            // [0,1,1,2], so byte offset 3 maps to char 2.
            for(int charIndex = 0; charIndex < text.length(); ++charIndex) {
                // Chars up to 127 are taken as one byte; others are encoded one at a time to learn
                // their width.
                if (text.charAt(charIndex) > 127) {
                    ByteBuffer charBytes = encoder.encode(CharBuffer.wrap(text.substring(charIndex, charIndex + 1)));
                    int i = 0;

                    while(i < charBytes.limit()) {
                        offsets[byteIndex++] = charIndex;
                        ++i;
                    }
                } else {
                    offsets[byteIndex++] = charIndex;
                }
            }

            return offsets;
        }
    }

    /**
     * Falls back to the given file unchanged when canonicalization throws, so callers always get a
     * non-null File.
     */
    public static File getCanonicalFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * A null argument checksums no folders, which gives the CRC32 initial value as the string "0".
     */
    @NotNull
    public static String generateFolderChecksum(String... paths) {
        File[] folders = paths != null ? new File[paths.length] : new File[0];
        if (paths != null) {
            for(int i = 0; i < paths.length; ++i) {
                folders[i] = new File(paths[i]);
            }
        }

        return generateFolderChecksum(folders);
    }

    /**
     * Relative paths are resolved against the MATLAB root and missing folders are skipped. The
     * result is the decimal CRC32 value, so equal folder contents and timestamps give equal
     * strings. The filter keeps directories plus M and P files.
     */
    @NotNull
    public static String generateFolderChecksum(File... folders) {
        CRC32 crc = new CRC32();
        if (folders != null) {
            File[] folderArray = folders;
            int count = folders.length;

            for(int i = 0; i < count; ++i) {
                File folder = folderArray[i];
                File resolved = folder;
                if (!folder.isAbsolute()) {
                    resolved = new File(Matlab.matlabRoot(), folder.getPath());
                }

                if (resolved.exists()) {
                    addFolderToChecksum(crc, resolved, new FileFilter() {
                        public boolean accept(File candidate) {
                            return candidate.isDirectory() || MLFileUtils.isMFile(candidate.getName()) || MLFileUtils.isPFile(candidate.getName());
                        }
                    }, (ByteBuffer)null);
                }
            }
        }

        return String.valueOf(crc.getValue());
    }

    /**
     * Non-directories add nothing. Children are sorted so the checksum does not depend on listing
     * order. Each subfolder is hashed recursively before its name. Each M-file contributes a name,
     * a length and a timestamp, taken from its P-file sibling when one exists. P-files without a
     * matching M-file add nothing.
     */
    private static void addFolderToChecksum(CRC32 crc, File folder, FileFilter filter, @Nullable ByteBuffer buffer) {
        if (folder.isDirectory()) {
            // One 8-byte buffer is shared through the whole recursion to avoid allocating per
            // value.
            ByteBuffer longBuffer = buffer != null ? buffer : ByteBuffer.allocate(8);
            LinkedHashMap mFiles = new LinkedHashMap(30);
            HashMap pFiles = new HashMap(30);
            File[] children = folder.listFiles(filter);
            Arrays.sort(children);
            File[] childArray = children;
            int count = children.length;

            for(int i = 0; i < count; ++i) {
                File child = childArray[i];
                if (child.isDirectory()) {
                    addFolderToChecksum(crc, child, filter, longBuffer);
                    crc.update(child.getName().getBytes());
                } else if (child.isFile()) {
                    if (MLFileUtils.isMFile(child.getName())) {
                        // Keyed by base name so the P-file lookup below matches foo.m with foo.p;
                        // LinkedHashMap keeps the sorted order.
                        mFiles.put((new FileLocation(child)).getNameBeforeDot(), child);
                    } else if (MLFileUtils.isPFile(child.getName())) {
                        pFiles.put((new FileLocation(child)).getNameBeforeDot(), child);
                    }
                }
            }

            Iterator iterator = mFiles.entrySet().iterator();

            // A P-file takes the place of the M-file with the same name.
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                File effective = pFiles.containsKey(entry.getKey()) ? (File)pFiles.get(entry.getKey()) : (File)entry.getValue();
                crc.update(effective.getName().getBytes());
                // Length and lastModified are hashed as 8 big-endian bytes each, so any edit that
                // changes size or timestamp changes the checksum.
                crc.update(longToBytes(effective.length(), longBuffer));
                crc.update(longToBytes(effective.lastModified(), longBuffer));
            }

        }
    }

    /**
     * Returns the buffer's backing array, which the next call overwrites. Callers must use the
     * bytes at once, as crc.update does. For example, 1 becomes seven zero bytes followed by 1.
     */
    @NotNull
    private static byte[] longToBytes(long value, @Nullable ByteBuffer buffer) {
        ByteBuffer target;
        // Only an 8-byte buffer is reused; clear rewinds it so putLong writes from index 0.
        if (buffer != null && buffer.capacity() == 8) {
            target = buffer;
            buffer.limit(8);
            buffer.clear();
        } else {
            target = ByteBuffer.allocate(8);
        }

        target.putLong(value);
        target.flip();
        return target.array();
    }

    /**
     * Caches file text keyed by File. A parallel timestamp map makes an entry valid only while the
     * file's lastModified still equals the stored value. fCharTotal tracks the cached text size
     * for the eviction rule. All state changes hold fMutex. While disabled nothing is stored and
     * every read loads from disk.
     */
    private static class FileCache {
        private final Map<File, CoderFileSupport.TextContext> fCacheMap;
        private final Map<File, Long> fTimestamps;
        private final FileSystemListener fFileSystemListener;
        private final Object fMutex;
        private final int fCapacity;
        /**
         * Total cached chars that must be exceeded, together with the entry capacity, before the
         * eldest entry may be evicted.
         */
        private final int fCharFloor;
        private boolean fEnabled;
        /**
         * Sum of cached text lengths, kept by the CharCountingMap add and remove hooks.
         */
        private int fCharTotal;

        FileCache(int capacity, int charFloor) {
            this.fCapacity = capacity;
            this.fCharFloor = charFloor;
            this.fMutex = new Object();
            this.fCacheMap = new CoderFileSupport.FileCache.CharCountingMap();
            this.fTimestamps = new HashMap();
            this.fFileSystemListener = this.createFileSystemListener();
        }

        /**
         * Acts only on a real transition; repeated calls with the current state return early. Both
         * transitions clear every entry so no stale text survives a period without listening.
         */
        void setCachingEnabled(boolean enabled) {
            synchronized(this.fMutex) {
                if (enabled && !this.fEnabled) {
                    CoderFileSupport.LOGGER.info("Enabling cache, registering FileSystemListener");
                    com.mathworks.util.FileSystemUtils.getFileSystemNotifier().addFileSystemListener(this.fFileSystemListener);
                } else {
                    if (enabled || !this.fEnabled) {
                        return;
                    }

                    CoderFileSupport.LOGGER.info("Disabling cache, deregistering FileSystemListener");
                    com.mathworks.util.FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(this.fFileSystemListener);
                }

                // fCharTotal is zeroed explicitly so it matches the emptied map whatever clear
                // does with the removal hook.
                this.fCacheMap.clear();
                this.fTimestamps.clear();
                this.fCharTotal = 0;
                this.fEnabled = enabled;
            }
        }

        @Nullable
        String getFileText(File file) throws IOException {
            CoderFileSupport.TextContext context = this.getTextContext(file);
            return context != null ? context.getText() : null;
        }

        /**
         * The timestamp is read after the write, so it matches the file as written.
         */
        void setFileText(File file, String text) {
            synchronized(this.fMutex) {
                if (this.fEnabled) {
                    this.fCacheMap.put(file, new CoderFileSupport.TextContext(text));
                    this.fTimestamps.put(file, file.lastModified());
                }

            }
        }

        @NotNull
        CoderFileSupport.OffsetConverter getOffsetConverter(File file) throws IOException {
            CoderFileSupport.TextContext context = this.getTextContext(file);
            return context != null ? context.getOffsetConverter() : new CoderFileSupport.OffsetConverter() {
                public int byteToCharOffset(int offset) {
                    return offset;
                }
            };
        }

        /**
         * Works in three phases: validate under the lock, load from disk outside it, publish under
         * the lock again. An entry whose timestamp differs or is missing is dropped before
         * reloading.
         */
        private CoderFileSupport.TextContext getTextContext(File file) throws IOException {
            CoderFileSupport.TextContext context = null;
            synchronized(this.fMutex) {
                // The stored Long is unboxed for comparison with the primitive lastModified, so
                // values are compared, not references.
                if (this.fTimestamps.containsKey(file) && this.fTimestamps.get(file) == file.lastModified()) {
                    context = this.fCacheMap.get(file);
                }

                if (context == null) {
                    this.fTimestamps.remove(file);
                    this.fCacheMap.remove(file);
                } else {
                    CoderFileSupport.LOGGER.debug("Text for '%s' served from cache.", new Object[]{file.getAbsolutePath()});
                }
            }

            // Loading happens outside the lock; another thread may have cached the file meanwhile.
            if (context == null) {
                String text = CoderFileSupport.loadMatlabSource(file);
                if (text != null) {
                    context = new CoderFileSupport.TextContext(text);
                }
            }

            synchronized(this.fMutex) {
                if (this.fEnabled) {
                    // If another thread cached the file during the unlocked load, its context wins
                    // and the fresh one is discarded. While disabled, the freshly loaded context
                    // is returned without being stored.
                    if (context != null && !this.fCacheMap.containsKey(file)) {
                        this.fTimestamps.put(file, file.lastModified());
                        this.fCacheMap.put(file, context);
                        CoderFileSupport.LOGGER.info("File '%s' loaded with timestamp %d and cached.", new Object[]{file.getAbsolutePath(), file.lastModified()});
                    } else {
                        context = this.fCacheMap.get(file);
                    }
                }

                return context;
            }
        }

        /**
         * Creation is ignored since nothing can be cached for a new file. A move re-keys the
         * cached text, and a change or delete drops the entry so the next read reloads it.
         */
        private FileSystemListener createFileSystemListener() {
            return new FileSystemListener() {
                public void fileCreated(File file) {
                }

                public void fileMoved(File oldFile, File newFile) {
                    // The unlocked containsKey is only a quick filter; the remove under the lock
                    // decides whether anything is remapped.
                    if (FileCache.this.fCacheMap.containsKey(oldFile)) {
                        CoderFileSupport.TextContext context = null;
                        synchronized(FileCache.this.fMutex) {
                            context = FileCache.this.fCacheMap.remove(oldFile);
                            if (context != null) {
                                FileCache.this.fCacheMap.put(newFile, context);
                            }
                        }

                        if (context != null) {
                            CoderFileSupport.LOGGER.info("Cached file moved from '%s' to '%s', remapping cache entry.", new Object[]{oldFile, newFile});
                        }

                    }
                }

                public void fileDeleted(File file) {
                    CoderFileSupport.LOGGER.info("Cached file deleted, removing from cache: %s", new Object[]{file});
                    FileCache.this.removeMapping(file);
                }

                public void fileChanged(File file) {
                    CoderFileSupport.LOGGER.info("Cached file changed, removing from cache: %s", new Object[]{file});
                    FileCache.this.removeMapping(file);
                }
            };
        }

        private void removeMapping(File file) {
            synchronized(this.fMutex) {
                this.fCacheMap.remove(file);
                this.fTimestamps.remove(file);
            }
        }

        // Evicts only when both the entry count and the total cached characters exceed their limits.
        private class CharCountingMap extends LRUMap<File, CoderFileSupport.TextContext> {
            CharCountingMap() {
                super(new LRUMap.LRUPredicate<File, CoderFileSupport.TextContext>() {
                    public boolean evictEldestEntry(Map.Entry<File, CoderFileSupport.TextContext> eldest, Map<File, CoderFileSupport.TextContext> map) {
                        // Both limits must be exceeded. With capacity 5 and floor 300000, six
                        // small files all stay cached, while six files totalling over 300000 chars
                        // make the eldest evictable.
                        boolean evict = map.size() > FileCache.this.fCapacity && FileCache.this.fCharTotal > FileCache.this.fCharFloor;
                        if (evict) {
                            CoderFileSupport.LOGGER.info("Evicting oldest file '%s' from cache: fillRatio='%d/%d', charRatio ='%d/%d'", new Object[]{eldest.getKey(), map.size(), FileCache.this.fCapacity, FileCache.this.fCharTotal, FileCache.this.fCharFloor});
                        }

                        return evict;
                    }
                });
            }

            /**
             * The lock is reentrant, so this works when the map is changed by a caller that
             * already holds fMutex.
             */
            protected void onPendingAddition(File file, CoderFileSupport.TextContext context) {
                synchronized(FileCache.this.fMutex) {
                    FileCache.this.fCharTotal += context.getText().length();
                }
            }

            /**
             * Mirrors onPendingAddition so fCharTotal tracks the lengths of the texts still in the
             * map.
             */
            protected void onPendingRemoval(File file, CoderFileSupport.TextContext context) {
                synchronized(FileCache.this.fMutex) {
                    FileCache.this.fCharTotal -= context.getText().length();
                }
            }
        }
    }

    /**
     * Pairs immutable file text with a converter built on first request and then reused for that
     * text.
     */
    private static class TextContext {
        private final String fText;
        private CoderFileSupport.OffsetConverter fOffsetConverter;

        TextContext(@NotNull String text) {
            this.fText = text;
        }

        String getText() {
            return this.fText;
        }

        /**
         * Builds the converter once: a lookup table when bytes and chars differ, identity when
         * they line up, and a converter returning -1 when encoding fails.
         */
        CoderFileSupport.OffsetConverter getOffsetConverter() {
            if (this.fOffsetConverter == null) {
                try {
                    final int[] unicodeMap = CoderFileSupport.byteToCharOffests(this.getText());
                    this.fOffsetConverter = unicodeMap != null ? new CoderFileSupport.OffsetConverter() {
                        public int byteToCharOffset(int offset) {
                            // Offsets outside the table are returned unchanged rather than
                            // throwing.
                            return offset >= 0 && offset < unicodeMap.length ? unicodeMap[offset] : offset;
                        }
                    } : new CoderFileSupport.OffsetConverter() {
                        public int byteToCharOffset(int offset) {
                            return offset;
                        }
                    };
                } catch (CharacterCodingException e) {
                    // Every offset maps to -1, marking it unconvertible for callers.
                    this.fOffsetConverter = new CoderFileSupport.OffsetConverter() {
                        public int byteToCharOffset(int offset) {
                            return -1;
                        }
                    };
                }
            }

            return this.fOffsetConverter;
        }
    }

    /**
     * Positions are 1-based and offsets 0-based. Each helper reduces to byteToCharOffset, so a
     * subclass implements only that one method.
     */
    public abstract static class OffsetConverter {
        public int byteToCharPosition(int position) {
            // Shifts the 1-based position to a 0-based byte offset before mapping; the result is
            // the mapped char offset.
            return this.byteToCharOffset(position - 1);
        }

        /**
         * Maps both ends and subtracts, clamped at 0. With the "aéb" table [0,1,1,2], offset 1 and
         * length 2 give 2 - 1 = 1 char.
         */
        public int byteToCharOffsetLength(int offset, int length) {
            int start = this.byteToCharOffset(offset);
            return Math.max(this.byteToCharOffset(offset + length) - start, 0);
        }

        public int byteToCharPositionLength(int position, int length) {
            return this.byteToCharOffsetLength(position - 1, length);
        }

        /**
         * Implementations here are identity, table lookup, or -1 for every offset.
         */
        public abstract int byteToCharOffset(int offset);
    }
}
