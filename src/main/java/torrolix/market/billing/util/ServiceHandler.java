package torrolix.market.billing.util;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Blocking HTTP calls; call them off the main thread.
 */
public class ServiceHandler {

    private static final String TAG = "ServiceHandler";
    public final static int GET = 1;

    /**
     * Returns the response body as text, decoded as EntityUtils does by default (the charset of
     * the Content-Type, else ISO-8859-1). Returns null when the call fails or the method is not
     * GET.
     */
    public String makeServiceCall(String url, int method) {
        String response = null;
        try {
            if (method == GET) {
                HttpClient client = HttpClientBuilder.create().build();
                HttpResponse httpResponse = client.execute(new HttpGet(url));
                HttpEntity httpEntity = httpResponse.getEntity();
                response = EntityUtils.toString(httpEntity);
            }
        } catch (Exception e) {
            Log.e(TAG, "makeServiceCall " + url, e);
        }
        return response;
    }
}
