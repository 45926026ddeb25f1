package btime.appcore.connection;

import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One POST to the back end: form fields (UTF-8, url-encoded, each value as its text, so a
 * JSONArray goes as its JSON) or a multipart entity.
 */
public class PostConnection {
    private final String url;
    private final int timeout;
    private Map<String, Object> fields;
    private MultipartEntity entity;
    private HttpURLConnection connection;
    private int responseCode;
    private String responseText;

    public PostConnection(String url, Map<String, Object> fields, boolean download, boolean background) {
        this.url = url;
        this.fields = fields;
        this.timeout = timeout(download, background);
    }

    public PostConnection(String url, MultipartEntity entity, boolean download, boolean background) {
        this.url = url;
        this.entity = entity;
        this.timeout = timeout(download, background);
    }

    /**
     * In milliseconds; the constants are in seconds.
     */
    private static int timeout(boolean download, boolean background) {
        return 1000 * (download ? ConnectionConstants.TIMEOUT_DOWNLOAD
                : background ? ConnectionConstants.TIMEOUT_BACKGROUND : ConnectionConstants.TIMEOUT);
    }

    /**
     * Sends the request and waits for the reply's status. Throws when the back end can't be
     * reached.
     */
    public void sendPost() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", entity != null ? entity.getContentType()
                : "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        if (entity != null) {
            entity.writeTo(out);
        } else {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            out.write(body.toString().getBytes("UTF-8"));
        }
        out.close();
        responseCode = connection.getResponseCode();
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The reply's body, read on the first call; an error reply's body comes from the error stream.
     */
    public String getResponseText() throws IOException {
        if (responseText == null) {
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            responseText = body.toString("UTF-8");
        }
        return responseText;
    }
}
