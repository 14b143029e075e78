// Stand-in for the game server (not rebuilt here): a small HTTP server on loopback that keeps its
// accounts in memory and answers SgpPlay's /start and /link from each request.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** One player's account. */
	public static class Account {
		public final String authCode;
		public final String termId;
		public String googleId;
		public String facebookId;
		public int playLimit;

		public Account(String authCode, String termId) {
			this.authCode = authCode;
			this.termId = termId;
		}
	}

	public final List<Account> accounts = new ArrayList<Account>();
	/** The lowest app version that may start; older ones get 499. */
	public int minVersion = 1;
	/** How many accounts one device may make; one more gets 432. */
	public int accountsPerDevice = 3;

	private final HttpServer server;
	private int serial = 0;

	public GameServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("game server at " + new GameServer(Integer.parseInt(args[0])).getUrl());
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		int code;
		synchronized (this) {
			Object answer = answer(exchange.getRequestURI().getPath(), q);
			code = (answer instanceof Integer) ? (Integer) answer : 200;
			body = (answer instanceof Account) ? json((Account) answer) : (answer instanceof String) ? (String) answer : "";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** An Account, a JSON String, or an error code. */
	private Object answer(String path, Map<String, String> q) {
		// An empty Google or Facebook id is the same as none.
		q.entrySet().removeIf(e -> e.getValue().isEmpty() && !e.getKey().equals("auth"));
		int version = Integer.parseInt(q.getOrDefault("version", "0"));
		if (version < minVersion) {
			return 499;
		}
		String term = q.getOrDefault("term", "");
		String auth = q.get("auth");
		String gid = q.get("gid");
		String fid = q.get("fid");
		Account byAuth = find(auth, null, null);
		if (path.equals("/link")) {
			// Links the Facebook id to the stored account.
			if (byAuth == null) {
				return 404;
			}
			Account other = find(null, null, fid);
			if (other != null && other != byAuth) {
				return 432;
			}
			byAuth.facebookId = fid;
			return byAuth;
		}
		if (!path.equals("/start")) {
			return 404;
		}
		Account known = (fid != null) ? find(null, null, fid) : (gid != null) ? find(null, gid, null) : null;
		if (known != null) {
			return known;
		}
		if ("1".equals(q.get("login")) && (fid != null || gid != null)) {
			return (fid != null) ? 404 : 433;
		}
		if (auth != null && auth.length() > 0) {
			return (byAuth == null) ? 404 : byAuth;
		}
		if (auth != null) {
			// The device asks for its account and has none yet.
			return "{\"user_id\":\"\",\"token\":\"" + term + "\"}";
		}
		return create(term, gid, fid, q.get("invite"));
	}

	private Object create(String term, String gid, String fid, String invite) {
		if (invite != null && find(invite, null, null) == null) {
			return 434;
		}
		if (term.length() == 0) {
			term = "T" + (++serial);
		}
		int made = 0;
		for (Account a : accounts) {
			made += a.termId.equals(term) ? 1 : 0;
		}
		if (made >= accountsPerDevice) {
			return 432;
		}
		Account account = new Account("U" + (++serial), term);
		account.googleId = gid;
		account.facebookId = fid;
		accounts.add(account);
		return account;
	}

	private Account find(String authCode, String googleId, String facebookId) {
		for (Account a : accounts) {
			if ((authCode != null && authCode.equals(a.authCode)) || (googleId != null && googleId.equals(a.googleId))
					|| (facebookId != null && facebookId.equals(a.facebookId))) {
				return a;
			}
		}
		return null;
	}

	private static String json(Account a) {
		return "{\"user_id\":\"" + a.authCode + "\",\"token\":\"" + a.termId + "\",\"user_name\":\"player " + a.authCode
				+ "\",\"play_limit\":" + a.playLimit + "}";
	}
}
