/*
 * Blocking HTTP helpers built on HttpURLConnection that return the whole response body as one
 * string. getHtml fetches a URL and keeps its line breaks. post and get both call request, which
 * sends the non-null parameter pairs as a UTF-8 JSON body and joins the response lines with no
 * separator. Every failure is swallowed, so callers receive an empty or partial string rather than
 * an exception. Each finally block closes whatever was opened and ignores the throw from a null
 * reference.
 */
package kr.dalranor.smartyimdo.utils;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import kr.dalranor.smartyimdo.Constants;

public class HttpUtil
{
    /**
     * The body is read with the default charset, and a '\n' follows every line read, so any
     * non-empty result ends with a newline.
     */
    public static String getHtml(String url) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder(Constants.SIZE_BUFF_STRING);
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(Constants.TIMEOUT_NET_CONNECTION_MS);
            urlConnection.setReadTimeout(Constants.TIMEOUT_NET_READ_MS);

            inputStream = urlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch(Exception e) {
        } catch(Error e) {
        } finally {
            // Each close has its own try, so a stream that was never opened (still null) or a
            // close that fails does not skip the closes after it.
            try {
                bufferedReader.close();
            } catch(Throwable t) {
            }
            try {
                inputStreamReader.close();
            } catch(Throwable t) {
            }
            try {
                inputStream.close();
            } catch(Throwable t) {
            }
            try {
                urlConnection.disconnect();
            } catch(Throwable t) {
            }
        }

        // The whole body is logged, and on failure whatever was read before the error is returned,
        // possibly empty.
        Logger.dmesg("Reponse : " + sb.toString());
        return sb.toString();
    }

    /**
     * Accepts a list of any Pair subtype, while get takes only raw Pair lists.
     */
    public static String post(CharSequence url, ArrayList<? extends Pair> params) {
        return request("POST", url, params);
    }

    public static String get(CharSequence url, ArrayList<Pair> params) {
        return request("GET", url, params);
    }

    private static String request(String method, CharSequence url, ArrayList<? extends Pair> params) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        OutputStream os = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String line = null;
        StringBuilder result = new StringBuilder(Constants.SIZE_BUFF_STRING);

        try {
            connection = (HttpURLConnection)new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);

            // Output is enabled only when there are parameters, so a request with no parameters
            // never opens a request body.
            if (params != null && !params.isEmpty()) {
                connection.setDoOutput(true);
            }

            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setConnectTimeout(Constants.TIMEOUT_NET_CONNECTION_MS);
            connection.setReadTimeout(Constants.TIMEOUT_NET_READ_MS);

            // The request headers and timeouts must all be set before this connect call.
            connection.connect();

            JSONObject jsonParam = new JSONObject();
            Logger.dmesg("URL : " + url);

            if (params != null && !params.isEmpty()) {
                for (Pair param : params) {
                    // A pair with a null key or value is skipped rather than sent as JSON null.
                    if (param.first == null) {
                        continue;
                    }
                    if (param.second == null) {
                        continue;
                    }
                    // accumulate turns a repeated key into an array, so ("id","1") and ("id","2")
                    // become {"id":["1","2"]}, and every value is sent as a string.
                    jsonParam.accumulate(param.first.toString(), param.second.toString());
                }
                Logger.dmesg("Params : " + jsonParam);
                os = connection.getOutputStream();
                outputStream = new DataOutputStream(os);
                // If every pair was skipped, the body is still sent as {}.
                outputStream.write(jsonParam.toString().getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }

            inputStream = connection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            // The lines are joined with no separator, so any line breaks inside the response are
            // dropped.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
        } catch (Error e) {
            // Failures are only logged, and the caller gets whatever part of the body was read.
            Logger.dmesg(e);
        } catch (Exception e) {
            Logger.dmesg(e);
        } finally {
            // outputStream is closed before os, the stream it wraps.
            try {
                outputStream.close();
            } catch (Throwable t) {
            }
            try {
                os.close();
            } catch (Throwable t) {
            }
            try {
                bufferedReader.close();
            } catch (Throwable t) {
            }
            try {
                inputStreamReader.close();
            } catch (Throwable t) {
            }
            try {
                inputStream.close();
            } catch (Throwable t) {
            }
            try {
                connection.disconnect();
            } catch (Throwable t) {
            }
        }

        return result.toString();
    }
}
