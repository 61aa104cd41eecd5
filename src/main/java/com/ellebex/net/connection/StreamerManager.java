/*
 * Manages one Socket.IO streaming connection for the whole app, trying a list of ports until one
 * works. prepareValidPortsList must run first: it orders availablePorts and stores the stream URL
 * without its port. startStreaming then connects to URL plus the port at currPortToConnect. On a
 * disconnect or error the handler moves to the next port and retries while allowReconnect is set;
 * only when the list runs out does it reset the index and notify the ResultCallback. The port that
 * delivers stream events is saved as goodPort and moved to the front on the next preparation.
 */
package com.ellebex.net.connection;

import com.bravotec.android_websockets.SocketIOClient;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StreamerManager {

    /**
     * Default candidates. The list is replaced only when the config has non-empty
     * alternativePorts, so ports added by an earlier prepareValidPortsList call otherwise remain.
     */
    private static ArrayList<String> availablePorts = new ArrayList<String>(Arrays.asList("8082", "8080"));
    /**
     * Index into availablePorts of the port being tried; advanced by the handler and reset to 0
     * once every port has failed.
     */
    private static int currPortToConnect = 0;

    /**
     * Stream URL with its ":port" part removed; the chosen port is appended in startStreaming.
     */
    private static String URL;

    /**
     * Created once and reused for retries on other ports; stopStreaming sets it back to null.
     */
    private static SocketIOClient client;

    private static String goodPort = null;

    private static boolean isConnected = false;

    private static ResultCallback mResultCallback = null;

    /**
     * Cleared by stopStreaming so handler callbacks stop starting new attempts.
     */
    private static boolean allowReconnect = false;

    public static void prepareValidPortsList(String streamUrl) {
        goodPort = ValuesAndPreferencesManager.getGoodStreamerPort();
        currPortToConnect = 0;

        if (AppConfigAndVars.configData.alternativePorts != null && !AppConfigAndVars.configData.alternativePorts.isEmpty()) {
            availablePorts.clear();
            availablePorts.addAll(AppConfigAndVars.configData.alternativePorts);
        }
        if (AppConfigAndVars.configData.mainPort != null) {
            if (!availablePorts.contains(AppConfigAndVars.configData.mainPort)) {
                availablePorts.add(0, AppConfigAndVars.configData.mainPort);
            }
        } else {
            String tempURL = null;
            if (streamUrl.contains("http://")) {
                tempURL = streamUrl.replace("http://", "");
            } else if (streamUrl.contains("https://")) {
                tempURL = streamUrl.replace("https://", "");
            }

            if (tempURL != null) {
                if (tempURL.contains(":")) {
                    String defaultPort = tempURL.substring(tempURL.indexOf(":") + 1);
                    if (!availablePorts.contains(defaultPort)) {
                        availablePorts.add(0, defaultPort);
                    }
                } else {
                    // A forced port is appended at the end, so the existing candidates are still
                    // tried before it.
                    if (AppConfigAndVars.configData.forcedStreamer_Port != null) {
                        if (!availablePorts.contains(AppConfigAndVars.configData.forcedStreamer_Port)) {
                            availablePorts.add(AppConfigAndVars.configData.forcedStreamer_Port);
                        }
                    } else {
                        if (streamUrl.contains("http://")) {
                            if (!availablePorts.contains("80")) {
                                availablePorts.add(0, "80");
                            }
                        } else if (streamUrl.contains("https://")) {
                            if (!availablePorts.contains("443")) {
                                availablePorts.add(0, "443");
                            }
                        }
                    }
                }
            }
        }
        // Whatever branch ran above, the scheme's default port ends up somewhere in the list as a
        // fallback.
        if (streamUrl.contains("http://")) {
            if (!availablePorts.contains("80")) {
                availablePorts.add("80");
            }
        } else if (streamUrl.contains("https://")) {
            if (!availablePorts.contains("443")) {
                availablePorts.add("443");
            }
        }


        // the last port that delivered data is tried first
        if (goodPort != null && availablePorts.contains(goodPort) && !availablePorts.get(0).equals(goodPort)) {
            int index = availablePorts.indexOf(goodPort);
            availablePorts.remove(index);
            availablePorts.add(0, goodPort);
        }


        URL = getCleanStreamerURL(streamUrl);


    }

    private static String getCleanStreamerURL(String streamUrl) {
        String result = streamUrl;
        String tempURL = "";

        if (streamUrl.contains("http://")) {
            tempURL = streamUrl.replace("http://", "");
        } else if (streamUrl.contains("https://")) {
            tempURL = streamUrl.replace("https://", "");
        }

        if (tempURL.contains(":")) {
            String removeStr = tempURL.substring(tempURL.indexOf(":"));
            result = streamUrl.replace(removeStr, "");
        }
        return result;
    }


    /**
     * The first call creates the client and its handler. Retries from the handler reach the else
     * branch and reuse the client with the new port's URI.
     */
    public static void startStreaming(ResultCallback cb) {

        URI uri = null;
        if (availablePorts.size() > currPortToConnect) {
            uri = URI.create(URL + ":" + availablePorts.get(currPortToConnect));
        }

        // Set on every start, including retries, so only stopStreaming can stop the retry chain.
        allowReconnect = true;
        mResultCallback = cb;
        mLogger.printInfo("GOOD PORT: " + " " + goodPort);

        if (client == null && uri != null) {
            mLogger.printInfo("Connection With: " + "Stream url: " + uri.toString());
            client = new SocketIOClient(uri, new SocketIOClient.Handler() {

                @Override
                public void onConnect() {
                    if (mResultCallback != null) {
                        mResultCallback.onConnect();
                    }
                    mLogger.printInfo("STREAMER :  Connected !!!");
                    isConnected = true;
                }

                @Override
                public void onMessage(String message) {
                    // This is where you receive regular messages!
                }

                @Override
                public void onJSON(JSONObject json) {
                    // This is where you receive JSON messages!
                }

                // Example with three ports: failures at index 0 and 1 advance the index and retry.
                // A failure at index 2 makes it 3, which is not less than the size, so the index
                // resets to 0 and the callback hears of the disconnect.
                @Override
                public void onDisconnect(int code, String reason) {

                    // try the next port in the list before reporting the disconnect
                    currPortToConnect++;
                    if (availablePorts.size() > currPortToConnect) {
                        if (allowReconnect) {
                            startStreaming(mResultCallback);
                        }
                    } else {
                        currPortToConnect = 0;
                        if (mResultCallback != null) {
                            mResultCallback.onDisconnect(code, reason);
                        }
                    }
                    isConnected = false;
                    mLogger.printInfo(String.format(Locale.US, "Disconnected! Code: %d Reason: %s", code, reason));
                }

                @Override
                public void onError(Exception error) {

                    // Same port-advancing retry as onDisconnect, but the final report goes to
                    // onError.
                    currPortToConnect++;
                    if (availablePorts.size() > currPortToConnect) {
                        if (allowReconnect) {
                            startStreaming(mResultCallback);
                        }
                    } else {
                        currPortToConnect = 0;
                        if (mResultCallback != null) {
                            mResultCallback.onError(error);
                        }
                    }
                    isConnected = false;

                    mLogger.printInfo(String.format("Error! Streamer"));
                }

                // Every named event is forwarded as the JSON text of its arguments, whatever the
                // event name.
                @Override
                public void on(String event, JSONArray arguments) {
                    if (mResultCallback != null) {
                        mResultCallback.onStream(arguments.toString());
                    }
                    // Preferences are written only when the working port differs from the saved
                    // one, not on every event.
                    if (goodPort != null) {
                        if (availablePorts.size() > currPortToConnect && !availablePorts.get(currPortToConnect).equals(goodPort)) {
                            goodPort = availablePorts.get(currPortToConnect);
                            ValuesAndPreferencesManager.saveGoodStreamerPort(goodPort);
                            mLogger.printInfo("UPDATED GOOD PORT: " + " " + goodPort);
                        }
                    } else if (availablePorts.size() > currPortToConnect) {
                        goodPort = availablePorts.get(currPortToConnect);
                        ValuesAndPreferencesManager.saveGoodStreamerPort(goodPort);
                        mLogger.printInfo("SET GOOD PORT: " + " " + goodPort);
                    }
                }
            });

            client.connect();

        } else {
            mLogger.printInfo("Connection With: " + "Stream url: " + uri.toString());
            // Points the existing client at the next port's URI before connecting again.
            client.setNewStreamerURL(uri);
            client.connect();
        }
    }

    /**
     * allowReconnect is cleared first, so disconnect callbacks do not start another attempt. Even
     * if disconnect throws, the client is dropped and the next start builds a new one.
     */
    public static void stopStreaming() {
        allowReconnect = false;
        try {
            if (client != null) {
                client.disconnect();
            }
        } catch (IOException e) {
        }
        isConnected = false;
        client = null;
    }

    /**
     * The asset array is wrapped in an outer array so it is emitted as one argument of the "add"
     * event. Any exception, including the one from a missing client, is caught and ignored.
     */
    public static void addAssestsForUpdate(JSONArray asstes) {

        if (asstes != null) {
            try {

                JSONArray wraper = new JSONArray();
                wraper.put(asstes);


                client.emit("add", wraper);

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Mirrors addAssestsForUpdate, emitting the wrapped array under "remove".
     */
    public static void removeAssetsFromUpdate(JSONArray asstes) {


        if (asstes != null) {
            try {

                JSONArray wraper = new JSONArray();
                wraper.put(asstes);

                client.emit("remove", wraper);

            } catch (Exception ex) {
            }
        }


    }

    /**
     * Replaces the listener without reconnecting; the handler reads mResultCallback at event time,
     * so later events go to the new one.
     */
    public static void setCurrentResultCallback(ResultCallback cb) {
        mResultCallback = cb;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static boolean isAllowReconnect() {
        return allowReconnect;
    }

    public static String getStreamerStatusInfoString() {
        StringBuilder sb = new StringBuilder();
        sb.append(URL);
        if (availablePorts.size() > currPortToConnect) {
            sb.append(":" + availablePorts.get(currPortToConnect));
        }
        if (isConnected) {
            sb.append(" - connected");
        } else {
            sb.append(" - disconnected");
        }
        return sb.toString();
    }


    /**
     * onDisconnect and onError fire only after every port has failed; onStream fires once per
     * received event.
     */
    public static interface ResultCallback {

        public void onConnect();

        public void onDisconnect(int code, String reason);

        public void onError(Exception error);

        public void onStream(String data);
    }
}
