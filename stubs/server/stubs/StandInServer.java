/*
 * Stand-in for the web hosts the app calls and that can't be had here: the club's scripts
 * (team, news, schedule, photos, uploads, in-game forms, polls), the YouTube feed and thumbnails,
 * the text club's sign-up and Twitter's OAuth and status calls. It answers from the data files in
 * stubs/data, keeps what is sent to it in memory, and draws a plain coloured placeholder for each
 * picture it lists. stubs/hosts points those host names at 127.0.0.1 (ports 80 and 443, the
 * https side keyed by stubs/standin.p12).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request goes through one handler that routes on host and path. Whatever is posted is kept
 * only in the static lists and maps, so it is lost when the JVM exits. Pictures are generated
 * placeholders rather than real files.
 */
public class StandInServer {
	static final String DATA = "stubs/data/";
	static final String CLUB = "www.hockeyclub.example";

	private static boolean running;
	/** Scripts whose getstatus answers "inactive" (start option standin.inactive, or SetInactive). */
	static final Set<String> inactive = ConcurrentHashMap.newKeySet();
	/** Scripts that get no answer at all: the connection is closed unanswered. */
	static final Set<String> down = ConcurrentHashMap.newKeySet();
	static String currentPoll;

	public static final List<String> guesses = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> problems = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> votes = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> signups = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, byte[]> fanUploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	public static final Map<String, byte[]> funUploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	/** Twitter tokens handed out: request token to verifier, access token to screen name. */
	public static final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

	/**
	 * Starts listening once per JVM; a second call, or one from another class loader that finds
	 * the ports taken, leaves the running server alone.
	 */
	public static synchronized void Start() throws Exception {
		if (running)
			return;
		for (String s : System.getProperty("standin.inactive", "").split(","))
			if (!s.isEmpty())
				inactive.add(s);
		currentPoll = System.getProperty("standin.poll", Records("polls.txt").get(0).get("QuestionID"));
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream("stubs/standin.p12"), "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StandInServer::Handle);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
		} catch (BindException e) {
			// Another copy of this class already serves these ports.
		}
		running = true;
	}

	public static void SetInactive(String script, boolean off) {
		if (off)
			inactive.add(script);
		else
			inactive.remove(script);
	}

	public static void SetDown(String script, boolean off) {
		if (off)
			down.add(script);
		else
			down.remove(script);
	}

	public static void SetPoll(String id) {
		currentPoll = id;
	}

	static class Reply {
		int code = 200;
		String type;
		byte[] body;
		String location;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		Reply(String type, String body) {
			this(type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	static void Handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String script = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> q = Params(ex.getRequestURI().getRawQuery());
		if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded"))
			q.putAll(Params(new String(body, StandardCharsets.ISO_8859_1)));
		if (down.contains(script)) {
			ex.close();
			return;
		}
		Reply r;
		try {
			r = Route(host, path, script, q, body, ctype, ex.getRequestHeaders().getFirst("Authorization"));
		} catch (RuntimeException e) {
			r = null;
		}
		if (r == null) {
			r = new Reply("text/plain", "not found");
			r.code = 404;
		}
		if (r.location != null)
			ex.getResponseHeaders().set("Location", r.location);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	static Reply Route(String host, String path, String script, Map<String, String> q, byte[] body, String ctype,
			String auth) throws IOException {
		String type = q.getOrDefault("type", "");
		if (host.equals("api.twitter.com"))
			return Twitter(path, q, auth);
		if (host.equals(CLUB) && path.equals("/apps/scripts/team.php"))
			return Xml(Element("team", "player", Records("team.txt"), 0, Integer.MAX_VALUE, ""));
		if (host.equals(CLUB) && path.equals("/apps/scripts/schedule.php"))
			return Xml(Element("events", "event", Records("schedule.txt"), 0, Integer.MAX_VALUE, ""));
		if (host.equals(CLUB) && path.equals("/apps/scripts/news.php"))
			return Xml(Element("news", "article", Records("news.txt"), Int(q, "start"), Int(q, "count"), ""));
		if (host.equals("gdata.youtube.com") && path.equals("/feeds/api/videos")) {
			StringBuilder sb = new StringBuilder("<rss>\n<channel>\n");
			List<Map<String, String>> videos = Records("videos.txt");
			// When max-results is absent, Int gives 0, so the feed comes back empty where the
			// YouTube feed would use its own default page size. Each item here carries only a
			// title and a link.
			int from = Int(q, "start-index") - 1;
			for (int i = Math.max(from, 0); i < Math.min(videos.size(), from + Int(q, "max-results")); i++)
				sb.append("<item>\n<title>").append(Escape(videos.get(i).get("Title")))
						.append("</title>\n<link>http://www.youtube.com/watch?v=").append(videos.get(i).get("ID"))
						.append("&amp;feature=youtube_gdata</link>\n</item>\n");
			return Xml(sb.append("</channel>\n</rss>").toString());
		}
		if (host.equals("www.hockeyteam.example") && path.equals("/apps/scripts/teamphotos.php"))
			return Xml(Element("photos", "photo", Names("teamphotos.txt"), Int(q, "start"), Int(q, "count"), "{filedir_1}"));
		if (host.equals("www.teamsite.example") && path.equals("/apps/scripts/getfanphotos.php"))
			return Xml(Element("fanphotos", "photo", FanPhotos(), Int(q, "start"), Int(q, "count"), ""));
		if (host.equals("www.hockeyteam.example") && path.equals("/apps/scripts/uploadfanphoto.php")) {
			String[] name = new String[1];
			byte[] photo = Part(body, ctype, "photo", name);
			if (photo == null)
				return new Reply("text/plain", "failed");
			fanUploads.put("upload" + (fanUploads.size() + 1) + ".png", photo);
			return new Reply("text/plain", "success");
		}
		if (host.equals("www.polarskaters.example") && path.equals("/apps/scripts/uploadfunphoto.php")) {
			String[] name = new String[1];
			byte[] photo = Part(body, ctype, "photo", name);
			if (photo == null || !name[0].matches("[A-Za-z0-9._-]+"))
				return new Reply("text/plain", "failed");
			funUploads.put(name[0], photo);
			return new Reply("text/plain", name[0] + "\n");
		}
		if (path.startsWith("/apps/scripts/submit") && type.equals("getstatus") && host.equals(CLUB))
			return new Reply("text/plain", inactive.contains(script) ? "inactive" : "active");
		if (path.equals("/apps/scripts/submitpoll.php") && type.equals("getquestion") && host.equals(CLUB)) {
			for (Map<String, String> poll : Records("polls.txt"))
				if (poll.get("QuestionID").equals(currentPoll))
					return Xml(Element("polls", "poll", Collections.singletonList(poll), 0, 1, ""));
			return null;
		}
		if (type.equals("submit")) {
			if (host.equals(CLUB) && path.equals("/apps/scripts/submitguess.php"))
				return Record(guesses, q, Filled(q, "name", "phone", "email", "seat") && q.getOrDefault("guess", "").matches("\\d+"),
						"name", "phone", "email", "seat", "guess");
			if (host.equals(CLUB) && path.equals("/apps/scripts/submitchuck.php"))
				return Record(orders, q, Filled(q, "section", "seat") && q.getOrDefault("pucks", "").matches("\\d+"),
						"section", "seat", "pucks");
			if (host.equals("www.teamsite.example") && path.equals("/apps/scripts/submitproblem.php"))
				return Record(problems, q, Filled(q, "message"), "message");
			if (host.equals("www.teamsite.example") && path.equals("/apps/scripts/submitpoll.php")) {
				boolean known = false;
				for (Map<String, String> poll : Records("polls.txt"))
					known |= poll.get("QuestionID").equals(q.get("id"));
				return Record(votes, q, known && q.getOrDefault("vote", "").matches("[A-D]"), "id", "vote");
			}
		}
		if (host.equals("www.textclub.example") && path.equals("/fuzion/landing/insert.php"))
			return Record(signups, q, Filled(q, "u_firstname", "u_lastname", "u_phone", "u_email"),
					"u_firstname", "u_lastname", "u_phone", "u_email");
		return Image(host, path, script);
	}

	/** Pictures: placeholders for the names the data lists, and the uploaded photos as sent. */
	static Reply Image(String host, String path, String name) throws IOException {
		boolean listed = false;
		if ((host.equals(CLUB) && path.startsWith("/images/team/")))
			for (Map<String, String> player : Records("team.txt"))
				listed |= player.get("ImageLink").equals("{filedir_3}" + name);
		else if (host.equals("hockeyclub.example") && path.equals("/images/graphics/blank.jpg"))
			listed = true;
		else if (host.equals("www.hockeyteam.example") && path.startsWith("/images/uploads/"))
			listed = Names("teamphotos.txt").stream().anyMatch(r -> r.get("URL").equals(name));
		else if (host.equals("i.ytimg.com") && path.endsWith("/2.jpg")) {
			// Only video IDs listed in videos.txt get a thumbnail, and it is a one-colour
			// placeholder PNG rather than a JPEG frame from the video.
			String id = path.split("/")[2];
			listed = Records("videos.txt").stream().anyMatch(r -> r.get("ID").equals(id));
		} else if (host.equals("www.teamsite.example") && path.startsWith("/apps/images/")) {
			if (fanUploads.containsKey(name))
				return new Reply("image/png", fanUploads.get(name));
			listed = Names("fanphotos.txt").stream().anyMatch(r -> r.get("URL").equals(name));
		} else if (host.equals("www.polarskaters.example") && path.startsWith("/apps/images/") && funUploads.containsKey(name))
			return new Reply("image/png", funUploads.get(name));
		if (!listed)
			return null;
		// Every listed picture, whatever its extension, is a 160 by 120 PNG of one colour. The low
		// byte of path.hashCode() picks the hue, so a given path always gets the same colour.
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, .6f, .8f)));
		g.fillRect(0, 0, 160, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply("image/png", out.toByteArray());
	}

	/**
	 * Only oauth_token and oauth_verifier are taken from the Authorization header. The consumer
	 * key, nonce, timestamp and signature are never checked, whereas Twitter's OAuth 1.0a rejects
	 * a request whose signature does not verify.
	 */
	static Reply Twitter(String path, Map<String, String> q, String auth) {
		Map<String, String> oauth = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		while (m.find())
			oauth.put(m.group(1), Decode(m.group(2)));
		String token = oauth.getOrDefault("oauth_token", "");
		Reply denied = new Reply("text/plain", "denied");
		denied.code = 401;
		if (path.equals("/oauth/request_token")) {
			// Any caller gets a fresh request token, numbered by count (request1, request2, ...).
			// The oauth_callback it sent is ignored.
			String t = "request" + (requestTokens.size() + 1);
			requestTokens.put(t, "verifier" + t);
			return new Reply("text/plain", "oauth_token=" + t + "&oauth_token_secret=secret" + t + "&oauth_callback_confirmed=true");
		}
		if (path.equals("/oauth/authenticate") && requestTokens.containsKey(q.getOrDefault("oauth_token", ""))) {
			// The page a person signs in on: it sends the browser back to the app with a verifier.
			Reply r = new Reply("text/plain", "");
			r.code = 302;
			r.location = "oauth://brilevik?oauth_token=" + q.get("oauth_token") + "&oauth_verifier="
					+ requestTokens.get(q.get("oauth_token"));
			return r;
		}
		if (path.equals("/oauth/access_token")) {
			// twitter4j sends the verifier in the form body; other clients put it in the header.
			String verifier = oauth.getOrDefault("oauth_verifier", q.getOrDefault("oauth_verifier", ""));
			if (!verifier.equals(requestTokens.remove(token)))
				return denied;
			String t = "access" + (accessTokens.size() + 1);
			// Every access token maps to the same screen name, wolvesfan, and the reply gives
			// user_id 4242, whoever signed in.
			accessTokens.put(t, "wolvesfan");
			return new Reply("text/plain", "oauth_token=" + t + "&oauth_token_secret=secret" + t
					+ "&user_id=4242&screen_name=wolvesfan");
		}
		if (path.equals("/1.1/statuses/update.json")) {
			if (!accessTokens.containsKey(token) || !Filled(q, "status"))
				return denied;
			// Twitter refuses a status identical to the user's previous one and one over its
			// length limit, but this stub accepts any non-blank text. The id it returns is the
			// count of tweets so far, and created_at is a fixed value.
			tweets.add(q.get("status"));
			String text = q.get("status").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
			return new Reply("application/json", "{\"created_at\":\"Wed Dec 16 12:00:00 +0000 2026\",\"id\":" + tweets.size()
					+ ",\"text\":\"" + text + "\",\"user\":{\"id\":4242,\"name\":\"" + accessTokens.get(token)
					+ "\",\"screen_name\":\"" + accessTokens.get(token) + "\"}}");
		}
		return null;
	}

	static Reply Record(List<String> into, Map<String, String> q, boolean ok, String... fields) {
		if (!ok)
			return new Reply("text/plain", "failed");
		StringBuilder sb = new StringBuilder();
		for (String f : fields)
			sb.append(sb.length() == 0 ? "" : "|").append(q.get(f));
		into.add(sb.toString());
		return new Reply("text/plain", "success");
	}

	static boolean Filled(Map<String, String> q, String... fields) {
		for (String f : fields)
			if (q.getOrDefault(f, "").trim().isEmpty())
				return false;
		return true;
	}

	/** Newest upload first, then the fan photos from the data file. */
	static List<Map<String, String>> FanPhotos() throws IOException {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		synchronized (fanUploads) {
			for (String name : fanUploads.keySet())
				all.add(0, Collections.singletonMap("URL", name));
		}
		all.addAll(Names("fanphotos.txt"));
		return all;
	}

	static List<Map<String, String>> Names(String file) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : Records(file))
			list.add(Collections.singletonMap("URL", r.get("Name")));
		return list;
	}

	/** Reads a data file: a header line of field names, then one record a line, split on '|'. */
	static List<Map<String, String>> Records(String file) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\\|");
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\\|", -1);
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++)
				r.put(names[i], values[i]);
			records.add(r);
		}
		return records;
	}

	/**
	 * One element a record from index from on, at most count, each field a child element, one
	 * element a line. A "URL" field gets the prefix.
	 */
	static String Element(String root, String item, List<Map<String, String>> records, int from, int count, String prefix) {
		StringBuilder sb = new StringBuilder("<" + root + ">\n");
		for (int i = Math.max(from, 0); i < records.size() && i - from < count; i++) {
			sb.append("<").append(item).append(">\n");
			for (Map.Entry<String, String> f : records.get(i).entrySet())
				sb.append("<").append(f.getKey()).append(">")
						.append(Escape((f.getKey().equals("URL") ? prefix : "") + f.getValue()))
						.append("</").append(f.getKey()).append(">\n");
			sb.append("</").append(item).append(">\n");
		}
		return sb.append("</").append(root).append(">").toString();
	}

	static Reply Xml(String xml) {
		return new Reply("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
	}

	static String Escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static int Int(Map<String, String> q, String name) {
		return Integer.parseInt(q.getOrDefault(name, "0"));
	}

	static String Decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> Params(String query) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					q.put(Decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Decode(pair.substring(eq + 1)));
				}
		return q;
	}

	/**
	 * The bytes of the named part of a multipart body, when they are a PNG or JPEG picture; the
	 * part's file name goes to filename[0].
	 */
	static byte[] Part(byte[] body, String ctype, String name, String[] filename) {
		if (ctype == null || !ctype.contains("boundary="))
			return null;
		String delimiter = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\""))
				continue;
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
			filename[0] = m.find() ? m.group(1) : "";
			String data = part.substring(headerEnd + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			boolean png = data.startsWith("\u0089PNG");
			boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
			return png || jpeg ? bytes : null;
		}
		return null;
	}
}
