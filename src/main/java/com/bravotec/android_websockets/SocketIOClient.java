/*
 * Adapts an io.socket Socket to the Handler callbacks. connect() tears down any previous socket
 * and builds a fresh one for the current uri. It wires that socket's connect, disconnect, error
 * and STREAM_EVENT events to the handler, then starts connecting. setNewStreamerURL changes
 * nothing until the next connect(). emit and disconnect act on the socket from the last connect(),
 * so emit needs connect() to have run first.
 */
package com.bravotec.android_websockets;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket.IO client (protocol 2, over io.socket:socket.io-client 1.0.2) with the callback shape of
 * the old android_websockets client. Callbacks arrive on the socket's event thread.
 *
 * Server events listened to: only STREAM_EVENT ("message"); its arguments (each a JSON object such
 * as {"time":...} or {"asset_12":{"rate":..,"lastUpdated":"HH:mm:ss"}}) reach Handler.on as one
 * JSONArray. onMessage and onJSON are never called: protocol 2 has only named events.
 */
public class SocketIOClient
{
	public static final String STREAM_EVENT = "message";

	private URI uri;
	private Handler handler;
	private Socket socket;

	public SocketIOClient(URI uri, Handler handler)
	{
		this.uri = uri;
		this.handler = handler;
	}

	public void setNewStreamerURL(URI uri)
	{
		this.uri = uri;
	}

	/** Opens a new connection to the current URI; an earlier connection is dropped silently. */
	public void connect()
	{
		if (socket != null)
		{
			// Listeners are removed before disconnecting, so the old socket's disconnect and error
			// events never reach the handler.
			socket.off();
			socket.disconnect();
		}
		IO.Options options = new IO.Options();
		// forceNew gives this socket its own connection instead of sharing one with an earlier
		// socket to the same host.
		options.forceNew = true;
		// With automatic reconnection off, a dropped connection ends with a single onDisconnect,
		// and a new connection only starts when connect() is called again.
		options.reconnection = false;
		DebugLog.printDebugLogI("connect " + uri);
		socket = IO.socket(uri, options);

		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				handler.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// The code is always 0. The reason is the text of the first event argument, or
				// null when the event carries none.
				handler.onDisconnect(0, args.length > 0 ? String.valueOf(args[0]) : null);
			}
		});
		Emitter.Listener errorListener = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object error = args.length > 0 ? args[0] : null;
				// Non-exception payloads are wrapped so the handler always gets an Exception; with
				// no argument the message is the string "null".
				handler.onError(error instanceof Exception ? (Exception) error : new Exception(String.valueOf(error)));
			}
		};
		socket.on(Socket.EVENT_CONNECT_ERROR, errorListener);
		socket.on(Socket.EVENT_CONNECT_TIMEOUT, errorListener);
		socket.on(Socket.EVENT_ERROR, errorListener);
		socket.on(STREAM_EVENT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// Arguments are gathered in arrival order, so one object {"time":...} reaches the
				// handler as the one-element array [{"time":...}].
				JSONArray arguments = new JSONArray();
				for (Object arg : args)
					arguments.put(arg);
				handler.on(STREAM_EVENT, arguments);
			}
		});
		socket.connect();
	}

	public void disconnect() throws IOException
	{
		if (socket != null)
			socket.disconnect();
	}

	/** Each element of args goes as one argument of the event. */
	public void emit(String event, JSONArray args) throws JSONException
	{
		Object[] arguments = new Object[args.length()];
		for (int i = 0; i < arguments.length; i++)
			arguments[i] = args.get(i);
		socket.emit(event, arguments);
	}

	public interface Handler
	{
		void onConnect();
		void onMessage(String message);
		void onJSON(JSONObject json);
		void onDisconnect(int code, String reason);
		void onError(Exception error);
		void on(String event, JSONArray arguments);
	}
}
