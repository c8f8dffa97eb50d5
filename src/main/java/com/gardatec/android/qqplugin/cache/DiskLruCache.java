package com.gardatec.android.qqplugin.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded file cache in one directory. Each key holds valueCount files named "key.i"; an
 * edit writes "key.i.tmp" files that replace them on commit. When the total size passes maxSize,
 * the least recently used entries are deleted.
 */
public final class DiskLruCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    private final HashSet<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".tmp")) {
                    file.delete();
                    continue;
                }
                int dot = name.lastIndexOf('.');
                if (dot <= 0) {
                    continue;
                }
                String key = name.substring(0, dot);
                Long old = cache.entries.get(key);
                cache.entries.put(key, (old == null ? 0L : old) + file.length());
                cache.size += file.length();
            }
        }
        return cache;
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File tmpFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    public synchronized Snapshot get(String key) throws IOException {
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i);
            if (!f.exists()) {
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            ins[i] = new FileInputStream(f);
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    public synchronized void flush() throws IOException {
        trimToSize();
    }

    public synchronized boolean remove(String key) throws IOException {
        Long old = entries.remove(key);
        if (old == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            file(key, i).delete();
        }
        size -= old;
        return true;
    }

    private synchronized void complete(String key, boolean success) throws IOException {
        editing.remove(key);
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                tmpFile(key, i).delete();
            }
            return;
        }
        long newLength = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = tmpFile(key, i);
            File dst = file(key, i);
            if (tmp.exists()) {
                dst.delete();
                if (!tmp.renameTo(dst)) {
                    throw new IOException("cannot commit " + dst);
                }
            }
            newLength += dst.exists() ? dst.length() : 0;
        }
        Long old = entries.put(key, newLength);
        size += newLength - (old == null ? 0 : old);
        trimToSize();
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> it = new ArrayList<Map.Entry<String, Long>>(entries.entrySet()).iterator();
        while (size > maxSize && it.hasNext()) {
            remove(it.next().getKey());
        }
    }

    /** The committed values of one entry, opened for reading. */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    /** Writes the values of one entry; commit makes them visible, abort drops them. */
    public final class Editor {
        private final String key;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(tmpFile(key, index));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                complete(key, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                complete(key, false);
            }
        }
    }
}
