/*
 * Downloads the zipped flash-card data on a background thread, unpacks it into a timestamped
 * folder under the app's external files directory, and then hands the outcome to
 * UserPreferenceActivity. The constructor fixes the storage path and builds the two database
 * managers. doInBackground opens both databases, fetches the zip through the inner downloader,
 * extracts it, records the download and closes the databases. onPostExecute then runs on the main
 * thread and passes the result, the checksum, the storage path and the folder name to the activity
 * as intent extras.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.flashlib.activity.UserPreferenceActivity;
import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.Executor;

public class LoadFlashDataTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private boolean isNetworkAvailable;
    private String appSdCardPath;
    private QuestionManager questionManager;
    private ResponseManager responseManager;
    private String unzipedDirectoryName = null;
    private boolean askUserForDataPersistence = false;
    private String newCheckSum = null;

    /**
     * downloadFile copies the whole response into the given file in 8 KB chunks and returns that
     * same file. It returns null when opening, reading or writing throws, and doInBackground
     * treats that null as a failed download.
     */
    private class CustomFileDownloader {

        public CustomFileDownloader(String downloadObject) {

        }

        public File downloadFile(String url, File outputFile) {

            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();

                // Copied in chunks, so a reply that gives no length is read whole too; both
                // streams are closed on every path.
                try (DataInputStream stream = new DataInputStream(conn.getInputStream());
                     DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile))) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = stream.read(buffer)) != -1; )
                        fos.write(buffer, 0, read);
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                LoginLibUtils.logException(e);
                return null;
            } catch (IOException e) {
                LoginLibUtils.logException(e);
                return null;
            }

            return outputFile;
        }
    }

    public LoadFlashDataTask(Context context, boolean isNetworkAvailable,
                             boolean askUserForDataPersistence, String newCheckSum) {
        this.context = context;
        this.isNetworkAvailable = isNetworkAvailable;
        questionManager = new QuestionManager(context);
        responseManager = new ResponseManager(context);
        this.askUserForDataPersistence = askUserForDataPersistence;
        this.newCheckSum = newCheckSum;
        // Both the zip file and the extraction folder are created directly under this app-specific
        // directory.
        appSdCardPath = context.getExternalFilesDir(null).getPath();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This stays null on every early exit: no network, a failed download, a failed mkdir or a
        // failed extract. It becomes true on success and false only when an exception reaches the
        // catch, and onPostExecute forwards all three states.
        Boolean result = null;
        System.out.println("FLASHFLAH-2");
        questionManager.openQuestionDB();
        responseManager.openresponseDB();
        Date date = new Date();
        CustomFileDownloader customFileDownloader = new CustomFileDownloader(
                "FLashCardData");
        // One Date is used for both names, so they share a timestamp. For example, a time of
        // 1700000000000 ms gives FlashCardDataJson_1700000000000.zip and the folder
        // FlashCardData1700000000000.
        String zipName = "FlashCardDataJson_" + date.getTime() + ".zip";
        File zipFile = new File(appSdCardPath + "/" + zipName);
        // If creating the empty file fails, the error is only logged. The downloader's
        // FileOutputStream then tries to create the file again.
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                LoginLibUtils.logException(e);
                LoginLibUtils.logException(e);
            }
        }
        try {
            if (isNetworkAvailable) {
                boolean downloadSuccess = false;
                File downladedZippedFile = customFileDownloader.downloadFile(
                        FlashLibConstants.FLASH_CARD_JSON_API, zipFile);
                if (downladedZippedFile != null) {
                    downloadSuccess = true;
                }
                if (!downloadSuccess) {
                    return result;
                }
                // The name is set before mkdir runs, so the activity receives it even when the
                // folder could not be made.
                unzipedDirectoryName = "FlashCardData" + date.getTime();
                File unzipedDirectory = new File(appSdCardPath + "/"
                        + unzipedDirectoryName);
                if (!unzipedDirectory.exists()) {
                    if (!unzipedDirectory.mkdir()) {
                        return result;
                    }
                }

                // The zip is deleted only after a successful extract, so it stays on disk when
                // extraction fails.
                boolean unzipFlag = ZipExtracter.extract(new FileInputStream(
                                downladedZippedFile), appSdCardPath + "/" + unzipedDirectoryName + "/",
                        downladedZippedFile.getPath(), context);
                if (unzipFlag) {
                    downladedZippedFile.delete();
                } else {
                    return result;
                }
                result = true;
                //Put the flag that the flash card data is downloaded
                LoginLibUtils.putFlashZipDownloaded(context, 3719 + "", true);
            } else {
                return result;
            }

        } catch (Exception e) {
            LoginLibUtils.logException(e);
            result = false;
            LoginLibUtils.logException(e);
        } finally {
            // This runs on every path, including the early returns inside the try, so the
            // databases opened above are always closed.
            questionManager.closeQuestionDB();
            responseManager.closeresponseDB();
        }
        return result;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Intent intent = new Intent(context, UserPreferenceActivity.class);
        intent.setAction("com.zenrono.flashapp.askNewDataPersistence");
        intent.putExtra("resultFromLoadData", result);
        intent.putExtra("askUserForDataPersistence", askUserForDataPersistence);
        intent.putExtra("newCheckSum", newCheckSum);
        intent.putExtra("appSdCardPath", appSdCardPath);
        intent.putExtra("unzipedDirectoryName", unzipedDirectoryName);
        // A context that is not an Activity can only start an activity in a new task, so this flag
        // is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts a separate thread for each runnable, so tasks handed to it run at the same time
     * instead of one after another.
     */
    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }
}
