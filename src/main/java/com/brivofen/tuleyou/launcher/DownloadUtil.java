/*
 * Fetches a URL asynchronously with OkHttp and streams the response body into a fixed APK file at
 * the external storage root. It reports through OnDownloadListener: percent progress, then success
 * with the saved path, or failure with a message. Callbacks arrive on OkHttp's worker thread, so a
 * listener must move any UI work to the main thread itself.
 */
package com.brivofen.tuleyou.launcher;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    public static void download(final String url,final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)throws IOException {
                // Non-2xx responses are closed without reading the body and reported as text such
                // as "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed("HTTP " + response.code());
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String path = Environment.getExternalStorageDirectory()+ File.separator+"banmi_330.apk";
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening without append truncates any earlier download at the same path.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length=0;
                long currentProgress=0;
                while((length=inputStream.read(buffer))!=-1){
                    fileOutputStream.write(buffer,0,length);
                    currentProgress+=length;
                    // Multiplying by 100L keeps the math in long. For example, 524288 of 2097152
                    // bytes gives 25. It is reported after every chunk of up to 1024 bytes, so the
                    // same value repeats many times.
                    listener.onDownloading((int) (100L * currentProgress / total));
                }
                inputStream.close();
                fileOutputStream.close();
                // Success is signalled only after both streams are closed, so the listener sees a
                // complete file.
                listener.onDownloadSuccess(path);
            }
        });
    }


    public interface OnDownloadListener {
        void onDownloadSuccess(String filepath);
        void onDownloading(int progress);
        void onDownloadFailed(String msg);
    }
}
