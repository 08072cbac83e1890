package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * HTTP utility for posting signed JSON requests and fetching urls.
 */
public final class HttpHelper {

    private static long xorKey = 3486854645629683554L;
    private static char[] encodedChars = {};

    /**
     * Posts an HTTP JSON request to a specific url with a provided body.
     *
     * @param jsonBody the body of the request in JSON format.
     * @param urlStr   the request url.
     * @return a {@link KeyedValue} with the request's response body, status
     *         code and status message.
     */
    public static KeyedValue postJson(JSONObject jsonBody, String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(decode(95, 4, '\ud001').intern());
            connection.setRequestProperty(decode(99, 12, '\ubbd0').intern(), decode(111, 31, '\0').intern());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            jsonBody.put(decode(167, 2, '\0').intern(), TraceUtils.currentTimeMillis());

            String json = jsonBody.toString();
            String signature = TraceUtils.computeSignature(json);
            // Insert the signature before the closing brace of the JSON body
            json = json.substring(0, json.lastIndexOf('}'));
            json += decode(169, 7, '\0').intern() + signature + decode(176, 2, '\u25a4').intern();
            byte[] requestBody = json.getBytes(decode(70, 5, '\0').intern());

            boolean requiresGzip = (json.length() > 256);
            if (requiresGzip) {
                connection.setRequestProperty(decode(75, 16, '\0').intern(), decode(91, 4, '\0').intern());
                requestBody = gzip(requestBody);
            }

            connection.connect();

            DataOutputStream wr = null;

            try {
                wr = new DataOutputStream(connection.getOutputStream());
                wr.write(requestBody);
                wr.flush();
            } finally {
                try {
                    if (wr != null) {
                        wr.close();
                    }
                } catch (Exception ignore) {
                }
            }

            String resBody = readResponse(connection);
            int resStatus  = connection.getResponseCode();
            String resMessage  = connection.getResponseMessage();

            if (resStatus >= 400) {
                connection.disconnect();
            }

            return new KeyedValue(resBody, resStatus, resMessage);
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u78e9').intern(), decode(15, 28, '\uf134').intern() +
                    e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Performs an HTTP request to a provided <code>urlStr</code>.
     *
     * @param urlStr the request url.
     * @return a {@link KeyedValue} with the request's response body, status
     *         code and status message.
     */
    public static KeyedValue fetch(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(decode(142, 3, '\uc6a9').intern());

            String resBody = readResponse(connection);
            int resStatus  = connection.getResponseCode();
            String resMessage  = connection.getResponseMessage();

            if (resStatus >= 400) {
                connection.disconnect();
            }

            return new KeyedValue(resBody, resStatus, resMessage);
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u78e9').intern(), decode(43, 27, '\ub017').intern() +
                    e.getLocalizedMessage(), e);
        }

        return null;
    }

    private static String readResponse(HttpURLConnection connection) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader( is ));

            StringBuffer response = new StringBuffer();
            String line;
            // Read until the response body ends
            while((line = reader.readLine()) != null) {
                // Lines are joined with '\r'
                if(response.length() > 0) {
                    response.append('\r');
                }

                response.append(line);
            }

            return response.toString();
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u78e9').intern(), decode(145, 22, '\0').intern(), e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignore) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    private static byte[] gzip(byte[] bytes) {
        ByteArrayOutputStream buf;
        GZIPOutputStream gos = null;

        try {
            buf = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(buf);
            gos.write(bytes);
            gos.flush();
            gos.close();
            return buf.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch(Exception ignore) {}
            }
        }
    }

    /**
     * Returns the response body of the given response, or null if there is no response.
     */
    public static String getResponseBody(KeyedValue response) {
        if (response == null) {
            return null;
        }
        return response.getName();
    }

    // Decodes a string from the encoded character table with a position-dependent XOR key
    private static String decode(int offset, int length, char key) {
        char[] ch = new char[length];
        for (int i = 0; i < length; i++) {
            ch[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(ch);
    }

}
