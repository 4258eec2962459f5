/*
 * Sends a form-encoded POST and parses the reply body as one JSON object. The body is read only on
 * status 200; any other status leaves the text empty, which fails to parse and so also yields
 * null, as does a body that is not a JSON object. A new client is made per call and its
 * connections are shut down in finally, whether the request succeeded or not.
 */
package com.altarel.localhero.push;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    // posts the params as a form and parses the answer; null when there is none to parse
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // Params are encoded as UTF-8 form fields.
            httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse response = client.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inp = response.getEntity().getContent();
                Scanner s = new Scanner(inp);
                while (s.hasNext()) {
                    // Lines are joined without separators, which JSON parsing does not need.
                    sb.append(s.nextLine());
                }
                s.close();
            }
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
