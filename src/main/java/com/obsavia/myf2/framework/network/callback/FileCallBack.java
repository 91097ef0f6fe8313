/*
 * Streams a response body into a file while posting progress to the main thread.
 * parseNetworkResponse runs saveFile on the network thread, and the File it returns is the object
 * OkHttpUtils hands to onResponse.
 */
package com.obsavia.myf2.framework.network.callback;

import com.obsavia.myf2.framework.network.utils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the body as destDir/destFileName, reporting progress, and delivers the File. Kept raw
 * (the delivered object is a File) so that subclasses override onResponse(Object, int).
 */
public abstract class FileCallBack extends Callback<Object> {
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    /**
     * An existing file of the same name is overwritten. The body, its stream and the file stream
     * are closed in finally whether the copy ends normally or throws, and an IOException thrown
     * here reaches onError.
     */
    public File saveFile(Response response, final int id) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[2048];
        try {
            is = response.body().byteStream();
            // -1 when the server sends no length.
            final long total = response.body().contentLength();
            long sum = 0;
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            int len;
            // One progress post per read of up to 2048 bytes; with a total of 8192, the first full
            // read reports 0.25.
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // Copied into a final local because the Runnable runs later, while sum keeps
                // changing.
                final long finalSum = sum;
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        // An unknown length (-1) reports no fraction.
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id);
                    }
                });
            }
            fos.flush();
            return file;
        } finally {
            response.body().close();
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
}
