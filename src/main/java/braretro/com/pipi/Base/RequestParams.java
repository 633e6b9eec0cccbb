/*
 * Collects request parameters under string keys and renders them either as a URL-encoded query
 * string or as a multipart body. String and int values go into one ordered map and streams into
 * another, so the same key can exist once in each. getParamString reads only the strings, while
 * getEntity writes the strings as text parts followed by the streams as file parts.
 */
package braretro.com.pipi.Base;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put: string values for the query string, streams for
 * a multipart body. A null value or stream is not added.
 */
public class RequestParams {
    /**
     * A LinkedHashMap keeps first-insertion order: putting an existing key replaces its value but
     * leaves it in its old position.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, StreamPart> streamParams = new LinkedHashMap<String, StreamPart>();

    private static class StreamPart {
        final InputStream stream;
        final String fileName;
        final String contentType;

        StreamPart(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, int value) {
        // Stored as decimal text, so put("page", 3) is the same as put("page", "3").
        put(key, String.valueOf(value));
    }

    public void put(String key, InputStream stream, String fileName, String contentType) {
        if (key != null && stream != null) {
            streamParams.put(key, new StreamPart(stream, fileName, contentType));
        }
    }

    /**
     * URL-encoded "k=v&k=v" of the string values; empty when there are none.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into '+' and escapes '&' and '=', so put("q", "a b")
                // then put("n", 3) gives "q=a+b&n=3".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * A multipart body with the string values as text parts and the streams as file parts.
     */
    public HttpEntity getEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue(), text);
        }
        for (Map.Entry<String, StreamPart> entry : streamParams.entrySet()) {
            StreamPart part = entry.getValue();
            // A file part with no declared content type is sent as application/octet-stream.
            ContentType type = part.contentType != null ? ContentType.create(part.contentType) : ContentType.APPLICATION_OCTET_STREAM;
            builder.addBinaryBody(entry.getKey(), part.stream, type, part.fileName);
        }
        return builder.build();
    }
}
