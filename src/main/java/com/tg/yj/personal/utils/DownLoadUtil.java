/*
 * Downloads HTTP resources into local files on AsyncTask worker threads and reports results
 * through callback interfaces. downloadFile does the blocking copy and turns any exception into
 * false. DownloadHeadTask wraps it for one URL, while DownloadCloudFileTask runs it over a list of
 * cloud files. The cloud task puts each file in a folder chosen by its type and skips names that
 * resolve outside that folder or files that already exist.
 */
package com.tg.yj.personal.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownLoadUtil {
    public static final String TAG = DownLoadUtil.class.getSimpleName();

    /**
     * Blocks until the whole body is written, so it must run off the main thread. Returns true
     * only when the copy loop finishes without an exception; a failure midway can leave a partial
     * file behind.
     */
    private static boolean downloadFile(String urlStr, String filename) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            inputStream = urlConnection.getInputStream();
            urlConnection.getContentLength();
            if (inputStream != null) {
                LogUtil.e(TAG, "下载文件中，正在读取流==================== ");
                outputStream = new FileOutputStream(filename);
                byte[] bt = new byte[1024];
                int count = 0;
                // read returns -1 at the end of the stream, which ends the loop; data moves
                // through a 1024-byte buffer.
                while ((count = inputStream.read(bt)) > 0) {
                    outputStream.write(bt, 0, count);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "下载失败。url==" + urlStr);
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static class DownloadHeadTask extends AsyncTask<String, Void, Boolean> {
        DownloadCallback callback;

        public DownloadHeadTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the URL and params[1] the target path, matching the array built in
            // download.
            return downloadFile(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                callback.onDownloadEnd(1);
            } else {
                callback.onDownloadEnd(0);
            }
        }
    }

    public static void download(String url, String localFile, DownloadCallback callback) {
        // The prefix test also accepts "https". For any other URL nothing runs and the callback is
        // never called.
        if (!url.startsWith("http")) {
            LogUtil.e(TAG, "not a enable http url");
        } else {
            new DownloadHeadTask(callback).execute(new String[]{url, localFile});
        }
    }


    public static class DownloadCloudFileTask extends AsyncTask<List<CloudFileInfo>, Void, List<CloudFileInfo>> {
        DownloadCloudFileCallback callback;
        private Activity activity;
        private List<CloudFileInfo> fileList;
        /**
         * totalCount is the size of the input list, while downloadedCount counts only successful
         * downloads. Skipped or already present files therefore leave the final progress below
         * totalCount.
         */
        int totalCount;
        int downloadedCount;

        public DownloadCloudFileTask(Activity activity, DownloadCloudFileCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected List<CloudFileInfo> doInBackground(List<CloudFileInfo>... params) {
            List<CloudFileInfo> downloadedList = new ArrayList<CloudFileInfo>();
            fileList = params[0];
            totalCount = fileList.size();
            // Runs on the worker thread before any file is fetched, as does onDownloadProgress.
            callback.onDownloadStart(totalCount);
            for (CloudFileInfo info : fileList) {
                // fileType "0" (video) selects the recordings folder. Any other value selects the
                // pictures folder.
                boolean image = info.fileType.equals("0");
                String dirPath = FileUtils.getUserPath(activity, image);
                String fileName = dirPath + "/" + info.fileName;
                // A name such as "../x.jpg" resolves outside dirPath and is skipped without a
                // callback.
                if (!isInsideDir(dirPath, fileName)) {
                    LogUtil.e(TAG, "invalid file name==" + info.fileName);
                    continue;
                }
                // A file already in the folder is not fetched again: the album's local scan skips
                // names without "tg_" or ".jpg"/".bmp", so it asks for such a picture on every pass.
                if (new File(fileName).exists()) {
                    continue;
                }
                // A failed download's file is deleted and left out of the returned list, which
                // onPostExecute passes to onDownloadEnd on the main thread.
                boolean success = downloadFile(info.fileUrl, fileName);
                if (success) {
                    downloadedCount++;
                    callback.onDownloadProgress(downloadedCount);
                    downloadedList.add(info);
                } else {
                    new File(fileName).delete();
                }
            }
            return downloadedList;
        }

        @Override
        protected void onPostExecute(List<CloudFileInfo> localFiles) {
            super.onPostExecute(localFiles);
            callback.onDownloadEnd(localFiles);
        }

        /**
         * Canonicalizes both paths, then walks up the file's ancestors looking for the base
         * folder. With base "/a/b", the file "/a/b/c/d.jpg" reaches "/a/b" and returns true. The
         * file "/a/b/../e.jpg" has parent "/a" and reaches the root without a match. An
         * IOException counts as outside.
         */
        private static boolean isInsideDir(String dirPath, String filePath) {
            try {
                File base = new File(dirPath + "/").getCanonicalFile();
                File parent = new File(filePath).getCanonicalFile().getParentFile();
                while (parent != null) {
                    if (parent.equals(base)) {
                        return true;
                    }
                    parent = parent.getParentFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Receives the outcome of download; DownloadHeadTask calls only onDownloadEnd.
     */
    public interface DownloadCallback {
        // int 0 下载失败
        // int 1 下载成功
        void onDownloadEnd(int resultCode);

        void onDownloadProgress(int counter);

        void onDownloadStart(int totalCount);
    }

    public interface DownloadCloudFileCallback {
        void onDownloadEnd(List<CloudFileInfo> downloadedList);

        void onDownloadProgress(int counter);

        void onDownloadStart(int totalCount);
    }

}
