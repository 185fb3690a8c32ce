/*
 * Downloads one URL into a ".temp" sibling of the target file and resumes from that file's length
 * with an HTTP Range request. The temp file is renamed to the target only when the body is read to
 * the end without being cancelled. download builds a new Retrofit service on each call and
 * restarts without Range when the server answers 416 or the request ended at another URL. Progress
 * goes to a ProgressListener, and cancel only sets a flag that the copy loop checks between reads.
 */
package com.gartetec.speedadjuster.separation;

import retrofit2.Response;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

class FileDownloader {

    /**
     * totalSize includes any resumed prefix, and so does totalWritten, except in the first call,
     * which passes 0.
     */
    interface ProgressListener {
        void onProgress(long totalWritten, long totalSize, float kbPerSecond);
    }

    /**
     * Once set, it stays set; ModelDownloader creates a new FileDownloader for each run.
     */
    private boolean cancelled = false;

    /**
     * Deletes both the target and its temp file and ignores each delete result, so the next
     * download starts from byte zero.
     */
    static void clearPartialDownload(File targetFile) {
        if (targetFile.exists()) {
            targetFile.delete();
        }

        var tempFile = tempFileOf(targetFile);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Appends ".temp" to the absolute path, so a target at .../models/lq2_1.bin is staged as
     * .../models/lq2_1.bin.temp.
     */
    static File tempFileOf(File targetFile) {
        return new File(targetFile.getAbsoluteFile() + ".temp");
    }

    /**
     * Compares the URL of the last request OkHttp made with the one asked for; after a redirect
     * they differ, and the held bytes are not taken to belong to the new location.
     */
    private boolean hasDifferentUrl(String url, Response<ResponseBody> response) {
        String effectiveUrl = response.raw().request().url().toString();
        return !effectiveUrl.equals(url);
    }

    public void cancel() {
        this.cancelled = true;
    }

    public long download(String url,
                         File targetFile,
                         ProgressListener listener) throws IOException, GeneralSecurityException {

        File tempFile = tempFileOf(targetFile);

        long rangeStart = 0;

        if (tempFile.exists()) {
            rangeStart = tempFile.length();
        }

        Map<String, String> headers = new HashMap<>();

        if (rangeStart != 0) {
            // Asks for an open-ended range: with 1,000 bytes held, the header is "bytes=1000-".
            headers.put("Range", "bytes=" + rangeStart + "-");
        }

        ModelApi service = ServiceFactory.createService();

        var call = service.fetchModel(url, headers);

        Response<ResponseBody> ret = call.execute();

        if (ret.code() == 416 || hasDifferentUrl(url, ret)) {
            //Range header defunc - delete partial file & restart

            clearPartialDownload(targetFile);

            headers.remove("Range");

            call = service.fetchModel(url, headers);

            ret = call.execute();

            rangeStart = 0;

        }

        try (var responseBody = ret.body()) {
            if (ret.code() >= 200 && ret.code() < 300 && responseBody != null) {

                // A value of -1 means the server sent no length, and it is rejected because every
                // progress total is built from it.
                long length = responseBody.contentLength();

                if (length < 0) {
                    throw new IOException("Content Length is wrong: " + length);
                }

                // Only a 206 answer continues the held bytes; any other success carries the full body.
                if (ret.code() != 206) {
                    rangeStart = 0;
                }

                // Turns the body length into the size of the whole file: 1,000 held bytes plus a
                // 206 body of 4,000 gives 5,000.
                length += rangeStart;

                var inputStream = responseBody.byteStream();

                // Opened in append mode when resuming so the new bytes follow the resumed ones;
                // otherwise the temp file is written from the start.
                try (var fileOutputStream = new FileOutputStream(tempFile, rangeStart != 0)) {

                    if (rangeStart == 0) {
                        rangeStart = 0L;
                    }

                    listener.onProgress(0, length, 0f);

                    byte[] bytes = new byte[4096];
                    int count = inputStream.read(bytes);

                    long startTime = System.currentTimeMillis();
                    long bytesRead = 0;

                    // The loop ends at end of stream, when read returns -1, or after cancel; a
                    // cancel takes effect only after the current 4 KB block is written.
                    while (!cancelled && count >= 0) {
                        fileOutputStream.write(bytes, 0, count);
                        rangeStart += count;
                        bytesRead += count;
                        count = inputStream.read(bytes);

                        // Reports at most every 1.5 seconds, and bytes per millisecond equals
                        // kilobytes per second: 3,000,000 bytes in 1,500 ms gives 2000.
                        long deltaTime = (System.currentTimeMillis() - startTime);
                        if (deltaTime >= 1500) {
                            float speed = bytesRead * 1f / deltaTime;
                            startTime = System.currentTimeMillis();
                            // Keeps the reported position from passing the total when the server
                            // sends more than it announced.
                            rangeStart = rangeStart > length ? length : rangeStart;
                            if (!cancelled) {
                                listener.onProgress(rangeStart, length, speed);
                            }

                            bytesRead = 0;

                        }
                    }
                }

                // Only a complete, uncancelled copy is renamed over the target, and the result is
                // the full file size in bytes.
                if (!cancelled) {
                    listener.onProgress(length, length, 0f);

                    if (!tempFile.renameTo(targetFile)) {
                        throw new IOException("Temp file rename failed");
                    } else {
                        return length;
                    }
                } else {
                    //delete the partial file
                    tempFile.delete();
                    // A return of 0 marks a cancelled run; the temp file is gone, so the next
                    // download starts over.
                    return 0;
                }

            } else {
                // Any code outside 2xx, including one from the retry request, ends here as an
                // IOException, which ModelDownloader counts as a failed attempt.
                throw new IOException("Something went wrong, response code: " +
                        ret.code() +
                        ", responseBody null: " +
                        (responseBody == null));
            }
        }

    }
}
