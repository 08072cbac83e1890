/*
 * Keeps ad videos in a vast_videos folder under the app cache, naming each file by a hash of its
 * URL so that a repeat request reuses the stored file. A download is written to a .part file and
 * renamed only after the whole body has been copied, so the final name is given only to a fully
 * written file. Every call marks the returned file as recently used, then prunes the folder to the
 * newest maxFiles files by modification time.
 */
package welrenex;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Ad videos kept in the app's cache folder, one file per URL. A URL already cached is not fetched
 * again; after each download only the maxFiles most recently used files are kept.
 */
public final class VideoCache {

    private static final Logger2 log = LoggerFactory.getLogger(VideoCache.class);

    private VideoCache() {
    }

    public static File download(Context context, String url, int maxFiles) throws IOException {
        File dir = new File(context.getCacheDir(), "vast_videos");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name(url));
        // An empty file counts as not cached and is fetched again.
        if (!file.isFile() || file.length() == 0) {
            File part = new File(dir, file.getName() + ".part");
            InputStream in = new URL(url).openConnection().getInputStream();
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot store " + file);
            }
        }
        // Touching the file makes it the newest, so the prune below keeps it and a cache hit
        // counts as recent use.
        file.setLastModified(System.currentTimeMillis());
        prune(dir, maxFiles, file);
        return file;
    }

    /** Null (nothing downloaded) is ignored. */
    public static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            log.debug("could not delete " + file);
        }
    }

    private static void prune(File dir, int maxFiles, File keep) {
        File[] files = dir.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorted newest first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Starts at 1 because the file just returned is kept without being counted in the loop.
        // With maxFiles 3, that file plus the two newest others remain, and older ones are
        // deleted.
        int kept = 1;
        for (File f : files) {
            // .part files and the kept file are skipped; every other file beyond the limit is
            // deleted.
            if (!f.equals(keep) && !f.getName().endsWith(".part") && ++kept > maxFiles) {
                delete(f);
            }
        }
    }

    /** SHA-1 of the URL, with the URL's file extension so the player can tell the format. */
    private static String name(String url) {
        // The query and fragment are cut before the extension is read; for example,
        // a/video.mp4?t=1 gives .mp4.
        String path = url.replaceAll("[?#].*", "");
        int dot = path.lastIndexOf('.');
        // The dot must fall in the last path segment with at most four characters after it;
        // otherwise no extension is added.
        String ext = dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            StringBuilder hex = new StringBuilder();
            // The hash covers the full URL, query included, so URLs that differ only in their
            // query get separate files.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex + ext;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
