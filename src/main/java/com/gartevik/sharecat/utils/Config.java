package com.gartevik.sharecat.utils;

/**
 * Values shared across screens for the running process, and the one setting that points the app
 * at a server on this machine.
 */
public class Config {
    /** Stroke actions of a drawing message: pen down, pen moved, pen lifted. */
    public static final String BEGIN = "begin";
    public static final String MOVE = "move";
    public static final String END = "end";
    /** Set from /all_update; the chat socket reconnects on its timer only while this is true. */
    public static boolean SocketRetry;
    /** Time of the last accepted share click; clicks within 2 s of it are refused. */
    public static long clickTime;
    /** Encoder resolution: 0 for 720, 1 for 1080, 2 for 460. */
    public static int resolution;
    /** The resolution button shown as selected, in the same coding as resolution. */
    public static int resolutionBtntype;

    /**
     * The system property or environment variable sharecat.server ("host:port") replaces the
     * scheme, host and port of a URL that the code names (https becomes http; a socket URL, ws or
     * wss, becomes ws on the next port). Unset, the URL stays as it is.
     */
    public static String server(String url) {
        String server = System.getProperty("sharecat.server", System.getenv("SHARECAT_SERVER"));
        if (server == null || server.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (url.startsWith("ws")) {
            int colon = server.lastIndexOf(':');
            int port = Integer.parseInt(server.substring(colon + 1)) + 1;
            return "ws://" + server.substring(0, colon) + ":" + port + path;
        }
        return "http://" + server + path;
    }
}
