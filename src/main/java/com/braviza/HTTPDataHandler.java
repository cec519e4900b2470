/*
 * Fetches a URL's body as a single string, with a 10 s connect limit and a 15 s read limit. Both a
 * thrown error and a non-200 status come back as null, so every caller must test for null before
 * parsing.
 */
package com.braviza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a URL; GetHTTPData returns the response body, or null when the request fails or
 * the answer is not 200.
 */
public class HTTPDataHandler {

    public String GetHTTPData(String urlString) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            try {
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } finally {
                // Runs on the early null return as well as after a full read.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Catches malformed URLs, timeouts and read errors alike.
            return null;
        }
    }
}
