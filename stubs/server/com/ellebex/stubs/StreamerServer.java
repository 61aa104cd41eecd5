// Stands in for the platform's Socket.IO rate streamer: listens on the ports applicationSettings names, keeps
// each client's subscriptions from its "add"/"remove" events, and on every market tick sends, for each subscribed
// value, one "message" event whose one argument is a one-key object: "time", "asset_<id>",
// "asset_<asset>_<option>_<label>" rates and "customerBalance_<label>_<customer>" balances (the latter only when
// the balance changed).
package com.ellebex.stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

/**
 * start binds one Socket.IO server per port and skips ports that fail; add and remove flatten
 * their payload to strings and edit the client's key set, which keys creates on first use along
 * with the sent map; push looks each key up through value, which returns null for unknown keys,
 * unparsable ids or missing assets or balances, so nothing is sent for them, and skips a balance
 * whose text matches the last one sent.
 */
public class StreamerServer {

	public static final String EVENT = "message";

	private final Market market;
	private final Ledger ledger;
	private final List<SocketIOServer> servers = new ArrayList<SocketIOServer>();

	public StreamerServer(Market market, Ledger ledger) {
		this.market = market;
		this.ledger = ledger;
	}

	public void start(int... ports) {
		for (int port : ports) {
			Configuration config = new Configuration();
			config.setHostname("localhost");
			config.setPort(port);
			// quick restarts (where the system allows it with connections of the last run in TIME_WAIT)
			config.getSocketConfig().setReuseAddress(true);
			SocketIOServer server = new SocketIOServer(config);
			server.addEventListener("add", Object.class, (client, data, ack) -> keys(client).addAll(flatten(data)));
			server.addEventListener("remove", Object.class, (client, data, ack) -> keys(client).removeAll(flatten(data)));
			try {
				server.start();
				servers.add(server);
			} catch (Exception e) {
				// the app moves on to the next port, as it would with a real streamer that is down on one port
				System.out.println("streamer: port " + port + " not available: " + e);
				server.stop();
			}
		}
	}

	public void stop() {
		for (SocketIOServer server : servers) {
			server.stop();
		}
		servers.clear();
	}

	private static Set<String> keys(SocketIOClient client) {
		synchronized (client) {
			Set<String> keys = client.get("keys");
			if (keys == null) {
				keys = Collections.synchronizedSet(new LinkedHashSet<String>());
				client.set("keys", keys);
				client.set("sent", new HashMap<String, String>());
			}
			return keys;
		}
	}

	/** The app wraps its key list in an array; any nesting is accepted. */
	private static List<String> flatten(Object data) {
		List<String> out = new ArrayList<String>();
		if (data instanceof Collection) {
			for (Object o : (Collection<?>) data) {
				out.addAll(flatten(o));
			}
		} else if (data != null) {
			out.add(data.toString());
		}
		return out;
	}

	/** Sends every subscribed value to every client. */
	public void push(long now) {
		for (SocketIOServer server : servers) {
			for (SocketIOClient client : server.getAllClients()) {
				Map<String, String> sent = client.get("sent");
				String[] subscribed = keys(client).toArray(new String[0]);
				for (String key : subscribed) {
					Object value = value(key, now);
					if (key.startsWith("customerBalance_")) {
						if (value == null || value.toString().equals(sent.get(key))) {
							continue;
						}
						sent.put(key, value.toString());
					}
					if (value != null) {
						Map<String, Object> arg = new LinkedHashMap<String, Object>();
						arg.put(key, value);
						client.sendEvent(EVENT, arg);
					}
				}
			}
		}
	}

	private Object value(String key, long now) {
		String[] parts = key.split("_");
		Map<String, String> info = new LinkedHashMap<String, String>();
		try {
			if (key.equals("time")) {
				return now;
			} else if (parts[0].equals("customerBalance") && parts.length >= 3) {
				String balance = ledger.balance(Integer.parseInt(parts[parts.length - 1]));
				if (balance == null) {
					return null;
				}
				info.put("balance", balance);
			} else if (parts[0].equals("asset") && parts.length >= 2) {
				Market.Asset a = market.assets.get(Integer.parseInt(parts[1]));
				if (a == null) {
					return null;
				}
				synchronized (market) {
					info.put("rate", Market.fmt(a.rate, a.tail));
					info.put("lastUpdated", Market.date(a.updated, "HH:mm:ss"));
				}
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return info;
	}
}
