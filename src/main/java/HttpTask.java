/*
 * Runs one HTTP request on a background thread and keeps the text reply for polling. A caller
 * picks the request with startGet or startPost, which set url, body and mode. run spins until mode
 * becomes nonzero, performs the exchange through request, records the outcome in succeeded and
 * response, and resets mode to 0. Callers poll isIdle, then read isSuccess and getResponse. mode
 * and running are volatile because the caller's thread and the run thread both touch them.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask implements Runnable
{
    private volatile boolean running;
    /**
     * 0 means idle, 1 a GET and 2 a POST; a nonzero value starts the work in run, and reset sets
     * it back to 0.
     */
    private volatile int mode;
    private String response;
    private String url;
    private String body;
    private boolean succeeded;

    public HttpTask() {
        this.running = false;
        this.succeeded = false;
        this.mode = 0;
        this.response = "";
        this.url = "";
        this.body = "";
    }

    public final void run() {
        this.running = true;
        // reset also clears running, so the loop ends after one request, successful or not;
        // another request needs run to be called again.
        while (this.running) {
            try {
                if (this.mode == 0) {
                    // Nothing has been requested yet, so the loop checks again at once until a
                    // start method sets mode.
                    continue;
                }
                this.response = this.request(this.mode);
                // a POST is followed by a GET on the same URL
                if (this.mode == 2) {
                    this.mode = 1;
                    this.response = this.request(this.mode);
                }
                // These fields are written before reset's volatile write to mode, so a thread that
                // then sees isIdle turn true also sees these values.
                this.succeeded = true;
                this.reset();
            }
            catch (Exception ex) {
                System.out.println("error at run() in HTTP\n" + ex.toString());
                // response keeps whatever the last finished request stored; if the follow-up GET
                // of a POST fails, it holds the POST reply.
                this.succeeded = false;
                this.reset();
            }
        }
    }

    private void reset() {
        this.mode = 0;
        this.running = false;
    }

    public final void startGet(final String url) {
        this.url = url;
        this.mode = 1;
    }

    public final void startPost(final String url, final String body) {
        this.url = url;
        this.body = body;
        this.mode = 2;
    }

    public final String getResponse() {
        return this.response;
    }

    public final boolean isIdle() {
        return this.mode == 0;
    }

    public final boolean isSuccess() {
        return this.succeeded;
    }

    /**
     * Sends a GET when requestMode is 1 and a POST otherwise, and returns the reply body decoded
     * with the platform default charset. Any status other than 200 throws IOException, and a URL
     * that does not open as an HttpConnection becomes IllegalArgumentException. The finally block
     * closes the streams and the connection on every path.
     */
    private String request(final int requestMode) throws IOException {
        HttpConnection httpConnection = null;
        String s;
        InputStream openInputStream = null;
        OutputStream openOutputStream = null;
        try {
            // READ_WRITE is needed to write a POST body.
            httpConnection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);
            if (requestMode == 1) {
                httpConnection.setRequestMethod("GET");
            }
            else {
                httpConnection.setRequestMethod("POST");
            }
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (requestMode == 2) {
                httpConnection.setRequestProperty("Content-Length", String.valueOf(this.body.length()));
                httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                (openOutputStream = httpConnection.openOutputStream()).write(this.body.getBytes(), 0, this.body.length());
                openOutputStream.flush();
            }
            // Reading the status completes the exchange with the server, so the POST body must be
            // written and flushed before this call.
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }
            openInputStream = httpConnection.openInputStream();
            // getLength gives -1 when the server sends no length, so both 0 and -1 take the
            // byte-by-byte path below.
            final int length = (int)httpConnection.getLength();
            if (length > 0) {
                int offset = 0;
                final byte[] array = new byte[length];
                // Fills the array in chunks until it holds length bytes or read signals end of
                // stream.
                for (int count = 0; offset != length && count != -1; count = openInputStream.read(array, offset, length - offset), offset += count) {}
                s = new String(array);
            }
            else {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                // Length unknown, so bytes are copied one at a time until read returns -1.
                while ((read = openInputStream.read()) != -1) {
                    byteArrayOutputStream.write(read);
                }
                s = new String(byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.close();
            }
        }
        catch (ClassCastException ex) {
            throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally {
            if (openInputStream != null) {
                openInputStream.close();
            }
            if (openOutputStream != null) {
                openOutputStream.close();
            }
            if (httpConnection != null) {
                httpConnection.close();
            }
        }


        return s;
    }
}
