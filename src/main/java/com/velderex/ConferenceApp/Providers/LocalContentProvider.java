/*
 * Serves pages from files under dataDirectory: a URL is mapped to a file by dropping its baseUrl
 * prefix. getContent reports a running download, a failed download or a missing file as Errors of
 * distinct domains. performDownload fetches the whole archive from baseUrl + "/api/download" into
 * memory on a new thread, unpacks it into dataDirectory, and then clears the progress and
 * broadcasts "downloadStatusChanged". The state lives in static maps keyed by dataDirectory, so
 * separate instances for one directory see the same download.
 */
package com.velderex.ConferenceApp.Providers;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Serves URLs under baseUrl from the API's archive, downloaded into dataDirectory. Download state
 * is kept per directory (providers are made anew on every call) and broadcast on each change.
 */
public class LocalContentProvider implements Provider {

    /**
     * A key is present only while a download for that directory runs, and its value is the percent
     * done, from 0 up to 100.
     */
    private static final Map<String, Integer> downloadProgress = new ConcurrentHashMap<>();
    /**
     * Holds the message of the last failed download for a directory until the next performDownload
     * removes it.
     */
    private static final Map<String, String> downloadFailures = new ConcurrentHashMap<>();

    public final String baseUrl;
    public final String dataDirectory;

    public LocalContentProvider (String baseUrl, String dataDirectory) {
        this.baseUrl = baseUrl;
        this.dataDirectory = dataDirectory;
    }

    @Override
    public @NonNull String getContent (@NonNull String url) throws Error {
        // The in-progress check comes first, so a running download is reported even while a file
        // is already readable.
        if (downloadProgress.containsKey(dataDirectory)) {
            throw new Error(Error.Domain.DOWNLOAD_IN_PROGRESS, "download_in_progress", "De gegevens worden opgehaald.");
        }
        if (downloadFailures.containsKey(dataDirectory)) {
            throw new Error(Error.Domain.DOWNLOAD_FAILED, "download_failed", downloadFailures.get(dataDirectory));
        }
        try {
            // Cuts as many leading characters as baseUrl has: with baseUrl "B" and url
            // "B/pages/a.html", it reads dataDirectory/pages/a.html as UTF-8.
            return new String(Files.readAllBytes(new File(dataDirectory, url.substring(baseUrl.length())).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read failure, a missing file included, is reported as needing a download rather
            // than as a network error.
            throw new Error(Error.Domain.DOWNLOAD_NEEDED, "download_needed", "Data niet aanwezig");
        }
    }

    public Integer getDownloadProgress () {
        // 100 means no download is running for this directory.
        return downloadProgress.getOrDefault(dataDirectory, 100);
    }

    public void performDownload (Activity activity) {
        // The old failure is cleared first, so once this download ends without error, getContent
        // no longer reports the previous failure.
        downloadFailures.remove(dataDirectory);
        // Marks the download as running before the thread starts, so a getContent called right
        // after sees DOWNLOAD_IN_PROGRESS; it also sends the first broadcast, since no value was
        // there before.
        setDownloadProgress(activity, 0);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)new URL(baseUrl + "/api/download").openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException();
                }
                ByteArrayOutputStream archive = new ByteArrayOutputStream();
                try (InputStream input = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        archive.write(buffer, 0, read);
                        // 100L makes the product a long, so large archives don't overflow int; for
                        // example, 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25.
                        setDownloadProgress(activity, (int)(archive.size() * 100L / connection.getContentLengthLong()));
                    }
                }
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive.toByteArray()));
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File file = new File(dataDirectory, entry.getName());
                    // Parent folders are made for every entry, so files unpack even when their
                    // directory entries are absent or come later.
                    file.getParentFile().mkdirs();
                    if (!entry.isDirectory()) {
                        // Files.copy reads the ZipInputStream only up to the end of the current
                        // entry, so the loop can go on to the next one.
                        Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                // Only IOExceptions are recorded; the message is what getContent later gives as
                // the DOWNLOAD_FAILED error.
                downloadFailures.put(dataDirectory, "Het ophalen van de gegevens is mislukt.");
            }
            // Runs after success and after a caught failure alike, so the in-progress state ends,
            // and the broadcast makes listening fragments reload.
            downloadProgress.remove(dataDirectory);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("downloadStatusChanged"));
        }).start();
    }

    private void setDownloadProgress (Activity activity, int progress) {
        // put returns the previous value, so a broadcast goes out only when the percent changes;
        // many 8 KB chunks within the same percent send one broadcast, and the first put (previous
        // null) always sends one.
        if (!Integer.valueOf(progress).equals(downloadProgress.put(dataDirectory, progress))) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("downloadStatusChanged"));
        }
    }
}
