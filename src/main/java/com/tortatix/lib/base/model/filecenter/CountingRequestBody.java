/*
 * Wraps another upload body to report upload progress. Content type and length come from the
 * wrapped body. writeTo puts a counting sink between the wrapped body and the real sink and calls
 * the listener after each chunk passes through. The total it reports is the file's length on disk,
 * not the wrapped body's content length.
 */
package com.tortatix.lib.base.model.filecenter;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps an upload body and reports, as it is written, how many bytes of the file went out and
 * the file's size.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final File file;
    private final Listener listener;

    public CountingRequestBody(RequestBody delegate, File file, Listener listener) {
        this.delegate = delegate;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once for each writeTo call, before any bytes go out.
        final long total = file.length();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            // A new counter for each writeTo call, so a repeated write reports again from zero.
            private long bytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The chunk is passed on before it is counted, so the reported count covers only
                // bytes already handed to the real sink; the listener runs on the writing thread.
                super.write(source, byteCount);
                bytesWritten += byteCount;
                listener.onRequestProgress(bytesWritten, total);
            }
        });
        delegate.writeTo(countingSink);
        // The buffered wrapper can still hold the last bytes; flushing sends them through the
        // counting sink, which makes the final progress call.
        countingSink.flush();
    }
}
