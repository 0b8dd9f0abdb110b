/*
 * Finds the server record for a product key. It downloads a list of Server entries from a fixed
 * array of resolver URLs, trying each in turn until one succeeds. It then returns the entry whose
 * domain_id equals an id built from the digits among the key's first four characters. Before
 * returning the match, it makes both domain_name and reseller_path end in a slash. Requests use
 * AndroidNetworking's executeForObjectList, a blocking call, so getDomain blocks its thread for up
 * to one request per URL.
 */
package com.lorrirex.i3drc.util;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.lorrirex.i3drc.ORM.Server;

import java.util.Iterator;
import java.util.List;

public class DomainResolver {

    private static String TAG = "DomainResolver";


    public DomainResolver() {

    }

    private String[] urls = {"https://resolver1.example/domain/domain.php", "https://resolver2.example/domain/domain.php", "https://resolver3.example/domain/domain.php", "https://resolver4.example/domain/domain.php"};

    public Server getDomain(String productKey) {
        List<Server> result = null;
        int tryNumber = 0;
        // Stops at the first non-null list or once every URL has been tried. A successful but
        // empty list still ends the loop.
        do {
            result = downloadResolverResult(tryNumber);
            tryNumber++;
        } while (result == null && tryNumber < urls.length);

        String id = getServerId(productKey);
        // The id is null when none of the first four characters is a digit. In that case, or when
        // no entry matches, null is returned.
        if (id != null && result != null && result instanceof List) {
            for (Server server : result) {
                if (server.domain_id.equals(id)) {

                    if (!server.domain_name.endsWith("/")) {
                        server.domain_name += "/";
                    }
                    if (!server.reseller_path.endsWith("/")) {
                        server.reseller_path += "/";
                    }
                    return server;
                }
            }
        }
        return null;
    }


    public List<Server> downloadResolverResult(int tryNumber) {
        // random query parameter avoids cached responses
        String url = urls[tryNumber] + "?rand=" + (Math.random() * 5000);
        Log.d(TAG, "downloadResolver try="+tryNumber+" url=" + url);
        ANRequest request = AndroidNetworking.get(url)
                .build();

        ANResponse<List<Server>> result = request.executeForObjectList(Server.class);
        List<Server> servers = null;
        if (result.isSuccess()) {
            servers = result.getResult();

        } else {
            // A failed request yields null, which makes getDomain move on to the next URL.
            if (result.getError().getErrorCode() == 0) {
                Log.e(TAG, "Network error :" + result.getError().getErrorDetail());
            } else {
                Log.e(TAG, "Server error :" + result.getError().getErrorDetail());
            }
        }
        return servers;
    }

    public String getServerId(String productKey) {


        // substring throws if productKey has fewer than four characters.
        String codes[] = {productKey.substring(0, 1), productKey.substring(1, 2), productKey.substring(2, 3), productKey.substring(3, 4)
        };
        StringBuilder sb = new StringBuilder();
        if (isNumeric(codes[0])) {
            sb.append(codes[0]);
        }
        if (isNumeric(codes[1])) {
            sb.append(codes[1]);
        }
        if (isNumeric(codes[2])) {
            sb.append(codes[2]);
        }
        if (isNumeric(codes[3])) {
            sb.append(codes[3]);
        }
        // For example, the key "A0B7" keeps "0" and "7" to form "07", and Long.parseLong turns
        // that into "7", dropping leading zeros.
        return sb.length() > 0 ? String.valueOf(Long.parseLong(sb.toString())) : null;

    }

    public boolean isNumeric(String str) {
        // The pattern allows signed integers or decimals. For the single characters passed in
        // here, only a digit matches.
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }
}
