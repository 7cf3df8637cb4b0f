/*
 * Pairs a response body stream with its declared length, so a reader can report progress or size
 * its buffers. This class never closes the stream, so the reader has to close it.
 */
package http;

import java.io.InputStream;

/**
 * An opened response: its content stream and its length (-1 when the server doesn't say).
 */
public class HttpResponse {

    private final InputStream content;
    private final long contentLength;

    public HttpResponse(InputStream content, long contentLength) {
        this.content = content;
        this.contentLength = contentLength;
    }

    public InputStream getContent() {
        return content;
    }

    public long getContentLength() {
        return contentLength;
    }
}
