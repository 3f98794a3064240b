package com.torravan.common.lazyloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * A named folder under the app's external files dir (internal files dir when no external storage),
 * used for media, downloaded images and database copies.
 */
public class FileCache {

    private File cacheDir;

    /**
     * @param create make the folder now if it does not exist yet
     */
    public FileCache(String folder, Context context, boolean create) {
        File base = context.getExternalFilesDir(null);
        if (base == null)
            base = context.getFilesDir();
        cacheDir = new File(base, folder);
        if (create && !cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The file of that name in this folder (not created, any old file is kept); the folder is made
     * when missing.
     */
    public File getImageFile(Context context, String name) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs())
            throw new IOException("Cannot create folder " + cacheDir.getAbsolutePath());
        return new File(cacheDir, name);
    }

    /**
     * Deletes everything inside the folder, subfolders included; the folder itself stays.
     */
    public void clear() {
        deleteContents(cacheDir);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                deleteContents(f);
            f.delete();
        }
    }
}
