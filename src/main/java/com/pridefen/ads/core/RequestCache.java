package com.pridefen.ads.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holders by request id. Child holders of a multi-ad reply are put from the HTTP worker thread.
 */
public class RequestCache {
    /**
     * A concurrent map, because puts come from both the caller's thread and HTTP worker threads.
     */
    private static Map<Integer, RequestHolder> holders = new ConcurrentHashMap<Integer, RequestHolder>();

    public static void put(RequestHolder holder) {
        // A holder with an id already present replaces the earlier one.
        holders.put(holder.getRequestId(), holder);
    }

    public static RequestHolder get(int requestId) {
        return holders.get(requestId);
    }
}
