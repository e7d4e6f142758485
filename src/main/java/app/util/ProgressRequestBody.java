/*
 * Multipart request body that counts bytes as they are written out and reports the running total
 * to a listener.
 */
package app.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressRequestBody extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    public final ProgressListener listener;

    public void writeTo(OutputStream outputStream) throws IOException {
        // A new wrapper is made on each call, so the count restarts at zero every time the body is
        // written.
        ProgressOutputStream progressOutputStream = new ProgressOutputStream(outputStream, this.listener);
        super.writeTo(progressOutputStream);
    }

    public ProgressRequestBody(ProgressListener progressListener) {
        this.listener = progressListener;
    }


    public static class ProgressOutputStream extends FilterOutputStream {

        public long bytesWritten;
        public final ProgressListener listener;

        public ProgressOutputStream(OutputStream outputStream, ProgressListener progressListener) {
            super(outputStream);
            this.listener = progressListener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(int i) throws IOException {
            this.out.write(i);
            this.bytesWritten++;
            // On this path the listener is called once per byte. It must be non-null, since every
            // write calls it.
            this.listener.onProgress(this.bytesWritten);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            this.out.write(buffer, offset, length);
            this.bytesWritten += length;
            this.listener.onProgress(this.bytesWritten);
        }
    }
}
