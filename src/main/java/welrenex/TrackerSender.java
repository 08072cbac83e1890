/*
 * Sends tracker URLs as HTTP GETs on one shared daemon thread. send copies the list and queues a
 * single task that requests each URL in turn, so batches run one after another in the order they
 * were sent. Each request uses the timeouts and user agent from TrackerRequest. A failed URL is
 * logged and the rest of its batch still runs.
 */
package welrenex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends tracker URLs as HTTP GETs, in order, on its own background thread, so callers on the main
 * thread never wait. A failed request is logged and not retried; the answer body is ignored.
 */
public final class TrackerSender {

    private static final Logger2 log = LoggerFactory.getLogger(TrackerSender.class);
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "vast-trackers");
            // Daemon, so the sending thread does not keep the process alive.
            t.setDaemon(true);
            return t;
        }
    });

    private TrackerSender() {
    }

    public static void send(final TrackerRequest request, List<String> urls) {
        // Copied now so that later changes to the caller's list do not alter the queued batch.
        final List<String> copy = new ArrayList<String>(urls);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : copy) {
                    get(request, url);
                }
            }
        });
    }

    private static void get(TrackerRequest request, String url) {
        HttpURLConnection connection = null;
        try {
            // Non-HTTP URLs are rejected before any connection is opened, so the HttpURLConnection
            // cast below only sees http or https URLs.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new IOException("not an HTTP URL");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TrackerRequest.TIMEOUT_MS);
            connection.setReadTimeout(TrackerRequest.TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", request.userAgent);
            int code = connection.getResponseCode();
            // HttpURLConnection.getInputStream throws for status 400 and above, so only successful
            // or redirect answers are drained.
            if (code < 400) {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drained so the connection can be reused
                }
                in.close();
            }
            log.debug("tracker " + code + " " + url);
        } catch (IOException e) {
            log.error("tracker failed " + url, e);
        } finally {
            // Released in every case, including after a failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
