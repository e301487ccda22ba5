package de.galbetra.app.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Size-bounded least-recently-used cache of files in one folder, safe across threads. Each key is
 * one file (its name made file-name-safe) holding a single value; the order of use is rebuilt from
 * the files' modification times when the cache is opened. Keys may contain dots, e.g.
 * "osm_12_2150_1420.png".
 */
public final class DiskLruCache {
    private static final String TMP = ".tmp";

    private final File directory;
    private final long maxSize;
    /** File name to file length, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<String> editing = new HashSet<>();
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in dir, creating the folder if needed. appVersion and valueCount are not
     * used: every key holds one value at index 0.
     */
    public static DiskLruCache open(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + dir);
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        DiskLruCache cache = new DiskLruCache(dir, maxSize);
        for (File file : files) {
            if (file.getName().endsWith(TMP)) {
                // Left over from an edit that was never committed.
                file.delete();
            } else if (file.isFile()) {
                cache.entries.put(file.getName(), file.length());
                cache.size += file.length();
            }
        }
        cache.trimToSize();
        return cache;
    }

    private static String fileName(String key) {
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private void checkNotClosed() throws IOException {
        if (closed) {
            throw new IOException("cache is closed");
        }
    }

    /** Returns the entry for key, or null if there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        String name = fileName(key);
        if (entries.get(name) == null) {
            return null;
        }
        File file = new File(directory, name);
        // Keeps the order of use across a reopen.
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(file);
    }

    /** Returns an editor for key, or null while another edit of that key is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        String name = fileName(key);
        return editing.add(name) ? new Editor(name) : null;
    }

    private synchronized void complete(Editor editor, boolean success) throws IOException {
        editing.remove(editor.name);
        File tmp = new File(directory, editor.name + TMP);
        if (!success || closed || !tmp.exists()) {
            tmp.delete();
            return;
        }
        File file = new File(directory, editor.name);
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Cannot write " + file);
        }
        Long old = entries.put(editor.name, file.length());
        size += file.length() - (old == null ? 0 : old);
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            it.remove();
        }
    }

    /** Closes the cache; later calls of get and edit fail and open edits are dropped. */
    public synchronized void close() {
        closed = true;
    }

    /** Closes the cache and deletes its folder with all entries. */
    public synchronized void delete() throws IOException {
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        entries.clear();
        size = 0;
        if (directory.exists() && !directory.delete()) {
            throw new IOException("Cannot delete " + directory);
        }
    }

    /** The value of one entry. */
    public final class Snapshot {
        private final File file;

        private Snapshot(File file) {
            this.file = file;
        }

        /** Opens the value; the caller closes the stream. */
        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(file);
        }
    }

    /** Writes one entry; the data replaces the old value at commit. */
    public final class Editor {
        private final String name;
        private OutputStream out;

        private Editor(String name) {
            this.name = name;
        }

        /** Opens the stream to write the value to; commit may be called before it is closed. */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                checkNotClosed();
                if (out == null) {
                    out = new FileOutputStream(new File(directory, name + TMP));
                }
            }
            return out;
        }

        /** Closes the stream (a later close by the caller does nothing) and stores the entry. */
        public void commit() throws IOException {
            if (out != null) {
                out.close();
            }
            complete(this, true);
        }

        /** Drops what was written. */
        public void abort() throws IOException {
            if (out != null) {
                out.close();
            }
            complete(this, false);
        }
    }
}
