// Stand-in for the dowloadcomple library (not served from any registry): downloads a zip, unzips it into <dir>/<name> and reports the folder.
package com.download.dowloadcomple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager {
    private final String dir;
    private final CheckDataDownload checkDataDownload;

    public DownloadManager(Context context, String dir, CheckDataDownload checkDataDownload) {
        this.dir = dir;
        this.checkDataDownload = checkDataDownload;
    }

    /** Downloads on a worker thread; checkData gets the folder on the main thread, only on success. */
    public void downloadFileid(final String link, final String name) {
        new Thread(() -> {
            final File folder = new File(dir, name);
            try (ZipInputStream zip = new ZipInputStream(new URL(link).openStream())) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // Entries that would land outside the folder are skipped.
                    if (entry.getName().contains("..")) continue;
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> checkDataDownload.checkData(folder.getPath()));
        }).start();
    }

    public interface CheckDataDownload {
        void checkData(String linkZip);
    }
}
