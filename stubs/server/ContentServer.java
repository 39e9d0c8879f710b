/*
 * Stand-in for the institution's content server (stub, not part of the app). A small HTTP server on
 * localhost that serves a data folder (config plist, institution list, RSS/Atom feeds, ICS events, vCards,
 * gallery XML, generated PNGs) and answers the app's JSON APIs (login and SSO, alerts and notification
 * settings, courses, discussions, roster, directory, enrollment, bookstore) and the Twitter REST calls of
 * twitter4j by computing from the JSON data under data/api (searches, paging, cart and enrollment state,
 * posts live in memory). In every text it serves, $BASE becomes http://localhost:PORT and the date tokens
 * $DAY{n} $YMD{n} $DT{n} $MDY{n} $RFC{n} $ISO{n} $MS{n} $NET{n} (n days from now, optionally @HHmm) become dates.
 * Run alone: java server.ContentServer [port] [dataDir]  (or -Dserver.port / -Dserver.data).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentServer
{
	public static final int DEFAULT_PORT = 8765;

	private final HttpServer http;
	private final Path dir;
	private final String base;
	private final long started = System.currentTimeMillis();
	/** The parsed files of data/api (name without .json), changed in memory by the API calls. */
	private final Map<String, Object> db = new HashMap<>();
	private final Map<String, String> ssoSessions = new HashMap<>();
	private final Map<String, Map<String, Object>> devices = new HashMap<>();
	private int trackedViews;

	public ContentServer(int port, Path dataDir) throws IOException
	{
		dir = dataDir.toAbsolutePath().normalize();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://localhost:" + http.getAddress().getPort();
		try (var files = Files.list(dir.resolve("api")))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				if (f.toString().endsWith(".json"))
					db.put(f.getFileName().toString().replace(".json", ""), Json.parse(fill(Files.readString(f))));
		}
		http.createContext("/", x -> {
			try { handle(x); }
			catch (Throwable t) { t.printStackTrace(); send(x, 500, "text/plain", String.valueOf(t)); }
		});
	}

	public ContentServer start() { http.start(); return this; }

	public void stop() { http.stop(0); }

	public String getBase() { return base; }

	public int getPort() { return http.getAddress().getPort(); }

	/** The data folder shipped beside this class, found from the working directory or its parents. */
	public static Path defaultDataDir()
	{
		String prop = System.getProperty("server.data");
		if (prop != null) return Paths.get(prop);
		for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent())
			if (Files.isDirectory(p.resolve("stubs/server/data"))) return p.resolve("stubs/server/data");
		return Paths.get("stubs/server/data");
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT);
		ContentServer s = new ContentServer(port, args.length > 1 ? Paths.get(args[1]) : defaultDataDir()).start();
		System.out.println("Content server on " + s.base + " serving " + s.dir);
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange x) throws IOException
	{
		String path = x.getRequestURI().getPath();
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.startsWith("/api/")) api(x, path.substring(5), q, body);
		else if (path.startsWith("/twitter/")) twitter(x, path.substring(9), q);
		else if (path.equals("/image") || path.startsWith("/images/")) image(x, path, q);
		else if (path.startsWith("/sso/") || path.equals("/ssoResponse")) sso(x, path, q, body);
		else if (path.equals("/bookstore")) bookstore(x, body.isEmpty() ? q : query(body));
		else if (path.endsWith("/activity/capture/mobile"))
		{
			trackedViews += count(body, "\"Name\"") + count(body, "\\\"Name\\\"");
			json(x, 200, status("0", "Captured " + trackedViews + " page views"));
		}
		else file(x, path, q);
	}

	private void file(HttpExchange x, String path, Map<String, String> q) throws IOException
	{
		Path f = dir.resolve(path.substring(1)).normalize();
		if (Files.isDirectory(f)) f = f.resolve("index.html");
		if (!f.startsWith(dir) || !Files.isRegularFile(f))
		{
			send(x, 404, "text/plain", "Not found: " + path);
			return;
		}
		String name = f.getFileName().toString();
		String type = name.endsWith(".ics") ? "text/calendar" : name.endsWith(".vcf") ? "text/vcard"
				: name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html" : name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".rss") ? "application/rss+xml" : name.endsWith(".atom") ? "application/atom+xml" : "text/xml";
		String text = fill(Files.readString(f));
		// A config may be asked for with another home layout or an SSO sign-in: config.xml?layout=SidebarLayout&sso=IDP
		for (String[] k : new String[][] {{"layout", "designLayout"}, {"sso", "ssoUrl"}})
			if (q.get(k[0]) != null)
				text = text.replaceFirst("(<key>" + k[1] + "</key>\\s*<string>)[^<]*", "$1" + Matcher.quoteReplacement(q.get(k[0])));
		send(x, 200, type + "; charset=utf-8", text);
	}

	// ---------------------------------------------------------------- tokens

	private static final Pattern TOKEN = Pattern.compile("\\$(DAY|YMD|DT|MDY|RFC|ISO|MS|NET)\\{(-?[0-9.]+)(?:@([0-9]{4}))?\\}");

	/** Replaces $BASE and the date tokens of a data text. */
	private String fill(String text)
	{
		Matcher m = TOKEN.matcher(text.replace("$BASE", base));
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(started + (long) (Double.parseDouble(m.group(2)) * 86400000L));
			if (m.group(3) != null)
			{
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3).substring(0, 2)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(3).substring(2)));
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			Date d = c.getTime();
			String v;
			switch (m.group(1))
			{
				case "DAY": v = new SimpleDateFormat("yyyyMMdd").format(d); break;
				case "YMD": v = new SimpleDateFormat("yyyy-MM-dd").format(d); break;
				case "DT": v = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(d); break;
				case "MDY": v = new SimpleDateFormat("MM/dd/yyyy").format(d); break;
				case "RFC": v = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(d); break;
				case "ISO": v = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(d); break;
				case "MS": v = Long.toString(d.getTime()); break;
				default: v = "/Date(" + d.getTime() + ")/";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(v));
		}
		m.appendTail(out);
		return out.toString();
	}

	// ---------------------------------------------------------------- API

	private void api(HttpExchange x, String path, Map<String, String> q, String body) throws IOException
	{
		String[] seg = path.split("/");
		// NOBODY without credentials; wrong credentials are refused everywhere
		Map<String, Object> user = user(x);
		String name = user == null || user == NOBODY ? null : str(user.get("username"));
		if (seg[0].equals("login") && q.get("idp") != null)
		{
			String id = UUID.randomUUID().toString();
			ssoSessions.put(id, q.get("idp"));
			json(x, 200, obj("status", obj("responseCode", "0", "responseMessage", "OK"), "entry",
					obj("id", id, "redirectUrl", base + "/sso/login?session=" + id, "sso", obj("method", "GET"))));
			return;
		}
		if (user == null || user == NOBODY && seg[0].matches("login|courses|courseSearch|enroll"))
		{
			json(x, 401, status("401", user == null ? "Invalid user name or password" : "Sign in required"));
			return;
		}
		switch (seg[0])
		{
			case "login":
				json(x, 200, user.get("profile"));
				return;
			case "logout":
				json(x, 200, status("0", "Logged out " + (name == null ? "" : name)));
				return;
			case "push":
				Map<String, Object> reg = form(body).get("registration") instanceof Map ? map(form(body).get("registration")) : form(body);
				String device = str(reg == null ? null : reg.get("deviceid"));
				if (device == null) { json(x, 400, status("400", "No registration")); return; }
				devices.computeIfAbsent(device, d -> new HashMap<>()).putAll(reg);
				json(x, 200, status("0", "Registered " + device));
				return;
			case "alerts":
				alerts(x, q, name);
				return;
			case "registrations":
				manageRegistrations(x, q, body);
				return;
			case "courses": courses(x, seg, q, body, user); return;
			case "dirSearch": directory(x, seg, q); return;
			case "courseSearch":
				List<Object> advisors = list(map(map(db.get("directory")).get("advisors")), name);
				json(x, 200, obj("Advisors", advisors));
				return;
			case "enroll": enroll(x, seg.length > 1 ? Arrays.copyOfRange(seg, 1, seg.length) : new String[] {""}, q, body, user); return;
		}
		json(x, 404, status("404", "Unknown call " + path));
	}

	private static final Map<String, Object> NOBODY = new HashMap<>();

	/** The user of the Basic credentials: NOBODY without credentials, null for wrong ones. */
	private Map<String, Object> user(HttpExchange x)
	{
		String h = x.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Basic ")) return NOBODY;
		String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		for (Object o : list("users"))
			if (up.length == 2 && map(o).get("username").equals(up[0]) && map(o).get("password").equals(up[1])) return map(o);
		return null;
	}

	private void alerts(HttpExchange x, Map<String, String> q, String user) throws IOException
	{
		Map<String, Object> data = map(db.get("alerts"));
		Set<String> actions = q.get("action") == null ? null : new HashSet<>(Arrays.asList(q.get("action").split(",")));
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Object o : list(data.get("items")))
		{
			Map<String, Object> item = map(o);
			if ((actions == null || actions.contains(str(item.get("action"))))
					&& (item.get("user") == null || item.get("user").equals(user))) hits.add(item);
		}
		hits.sort((a, b) -> Long.compare(num(b.get("updated")), num(a.get("updated"))));
		int index = intOf(q.get("index"), 0), count = intOf(q.get("count"), 30);
		List<Map<String, Object>> page = hits.subList(Math.min(index, hits.size()), Math.min(index + count, hits.size()));
		int next = index + page.size() < hits.size() ? index + page.size() : 0;
		// the same page also in the older list shape that the background poll reads
		List<Object> older = new ArrayList<>();
		for (Map<String, Object> item : page)
			older.add(obj("NotificationKey", item.get("unique"), "Description", item.get("title"), "DescriptionDetails", item.get("message"),
					"Hyperlink", item.get("link"), "StartDate", "/Date(" + num(item.get("updated")) + ")/"));
		json(x, 200, obj("meta", obj("next", "" + next, "total", "" + hits.size(), "count", "" + page.size()), "items", page, "NotificationList", older));
	}

	/** registrations/manage: a device's enabled local and push actions; each list is checked against the sources. */
	private void manageRegistrations(HttpExchange x, Map<String, String> q, String body) throws IOException
	{
		Map<String, Object> reg = devices.computeIfAbsent(str(q.get("device")), d -> new HashMap<>());
		if (body.isEmpty()) { json(x, 200, reg); return; }
		Set<String> known = new HashSet<>();
		for (Object s : list(map(db.get("alerts")).get("sources"))) known.add(str(map(s).get("id")));
		Map<String, Object> req = form(body);
		List<Object> out = new ArrayList<>();
		for (String key : new String[] {"disableLocalActions", "enableLocalActions", "disablePushActions", "enablePushActions"})
		{
			String ids = str(req.get(key));
			if (ids == null || ids.isEmpty()) continue;
			List<String> bad = new ArrayList<>();
			for (String id : ids.split(",")) if (!known.contains(id.trim())) bad.add(id.trim());
			String setKey = key.contains("Local") ? "localActions" : "pushActions";
			@SuppressWarnings("unchecked") Set<String> set = (Set<String>) reg.computeIfAbsent(setKey, k -> new TreeSet<>(known));
			if (bad.isEmpty())
			{
				for (String id : ids.split(",")) { if (key.startsWith("enable")) set.add(id.trim()); else set.remove(id.trim()); }
				out.add(status("200", key + ": " + ids));
			}
			else out.add(status("400", "Unknown source " + String.join(",", bad) + " in " + ids));
		}
		json(x, 200, out);
	}

	// ---------------------------------------------------------------- courses

	private void courses(HttpExchange x, String[] seg, Map<String, String> q, String body, Map<String, Object> user) throws IOException
	{
		Map<String, Object> data = map(db.get("courses"));
		String name = str(user.get("username"));
		if (seg.length == 1)
		{
			List<Object> mine = new ArrayList<>();
			for (Object s : list(data.get("sections")))
				if (list(map(s).get("users")).contains(name))
				{
					Map<String, Object> copy = new LinkedHashMap<>(map(s));
					copy.put("IsInstructor", "" + list(map(s).get("teachers")).contains(name));
					mine.add(copy);
				}
			Map<String, Object> out = new LinkedHashMap<>(data);
			out.remove("courses");
			out.put("sections", mine);
			json(x, 200, out);
			return;
		}
		// a course is named by its courseId, or by its sectionId (roster)
		Map<String, Object> section = find(list(data.get("sections")), "courseId", seg[1]);
		if (section == null) section = find(list(data.get("sections")), "sectionId", seg[1]);
		Map<String, Object> course = section == null ? null : map(map(data.get("courses")).get(str(section.get("courseId"))));
		if (course == null || seg.length < 3) { json(x, 404, status("404", "No course " + seg[1])); return; }
		switch (seg[2])
		{
			case "announcements":
				// an RSS feed (the app reads it as a feed); the channel also lists the keys of the course's
				// other items (as the assignments, grades and discussions answers give them, by courseId), which the
				// app counts as unseen until it has shown them
				List<String> workKeys = new ArrayList<>(), gradeKeys = new ArrayList<>(), threadKeys = new ArrayList<>();
				for (Object a : list(course.get("assignments"))) workKeys.add(section.get("courseId") + "-" + map(a).get("label"));
				for (Map.Entry<String, Object> g : map(course.get("grades")).entrySet())
					if (map(g.getValue()).containsKey(name)) gradeKeys.add(section.get("courseId") + "-" + g.getKey() + "-" + map(g.getValue()).get(name));
				for (Object t : list(course.get("discussions"))) threadKeys.add(map(t).get("threadId") + "-" + postCount(list(map(t).get("posts"))));
				StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
						.append(xml(section.get("courseName"))).append("</title><assignments>").append(xml(String.join(",", workKeys)))
						.append("</assignments><discussions>").append(xml(String.join(",", threadKeys)))
						.append("</discussions><grades>").append(xml(String.join(",", gradeKeys))).append("</grades>");
				List<Object> news = list(course.get("announcements"));
				for (int i = 0; i < news.size(); i++)
				{
					rss.append("<item>");
					for (String k : new String[] {"title", "description", "pubDate", "link"}) rss.append('<').append(k).append('>').append(xml(map(news.get(i)).get(k))).append("</").append(k).append('>');
					rss.append("<uniqueKey>").append(seg[1]).append("-a").append(news.size() - i).append("</uniqueKey></item>");
				}
				send(x, 200, "application/rss+xml; charset=utf-8", rss.append("</channel></rss>").toString());
				return;
			case "assignments":
				List<Object> work = new ArrayList<>();
				for (Object a : list(course.get("assignments")))
				{
					Map<String, Object> copy = new LinkedHashMap<>(map(a));
					copy.put("AssignmentKey", section.get("courseId") + "-" + copy.get("label"));
					work.add(copy);
				}
				json(x, 200, obj("Assignments", work));
				return;
			case "grades":
				// Each item holds every student's grade; the answer gives this user's grade and the class average.
				List<Object> grades = new ArrayList<>();
				for (Map.Entry<String, Object> g : map(course.get("grades")).entrySet())
				{
					Map<String, Object> byUser = map(g.getValue());
					double sum = 0;
					int n = 0;
					for (Object v : byUser.values()) if (str(v).matches("[0-9.]+")) { sum += Double.parseDouble(str(v)); n++; }
					String avg = n == 0 ? "N/A" : String.format(Locale.US, "%.1f", sum / n);
					String grade = byUser.containsKey(name) ? str(byUser.get(name)) : "-";
					grades.add(obj("label", g.getKey(), "grade", grade, "averagegrade", avg, "GradeKey", section.get("courseId") + "-" + g.getKey() + "-" + grade));
				}
				json(x, 200, obj("Grades", grades));
				return;
			case "discussions":
			case "discussions2":
				discussions(x, list(course.get("discussions")), q, body, user);
				return;
			case "roster":
				List<Object> roster = new ArrayList<>();
				for (Object u : list("users"))
					if (list(section.get("users")).contains(map(u).get("username")))
						roster.add(obj("FirstName", map(u).get("firstName"), "LastName", map(u).get("lastName"),
								"UserName", map(map(map(u).get("profile")).get("entry")).get("id"), "IsFaculty", "" + list(section.get("teachers")).contains(map(u).get("username"))));
				json(x, 200, obj("ClassRosterList", roster));
				return;
		}
		json(x, 404, status("404", "Unknown course call " + seg[2]));
	}

	/** GET lists the threads (or the one named by threadId); a POST adds a thread, or a reply to threadId. */
	private void discussions(HttpExchange x, List<Object> threads, Map<String, String> q, String body, Map<String, Object> user) throws IOException
	{
		String threadId = q.get("threadId");
		if (!body.isEmpty() || q.containsKey("body"))
		{
			Map<String, Object> post = new HashMap<>(q);
			post.putAll(form(body));
			if (post.get("threadId") == null && threadId != null) post.put("threadId", threadId);
			String text = str(post.get("body"));
			if (text == null || text.trim().isEmpty()) { json(x, 200, obj("Meta", obj("responseCode", "400", "responseMessage", "The post is empty"))); return; }
			String first = str(user.get("firstName")), last = str(user.get("lastName"));
			Map<String, Object> entry = obj("title", post.get("title"), "body", text, "author", first + " " + last,
					"authorInitials", first.substring(0, 1) + last.substring(0, 1), "created", "/Date(" + System.currentTimeMillis() + ")/",
					"isLocked", "false", "messageId", UUID.randomUUID().toString().substring(0, 8), "posts", new ArrayList<>());
			Map<String, Object> parent = find(threads, "threadId", str(post.get("threadId")));
			if (post.get("threadId") != null && parent == null) { json(x, 200, obj("Meta", obj("responseCode", "404", "responseMessage", "No thread " + post.get("threadId")))); return; }
			if (parent != null && "true".equals(str(parent.get("isLocked")))) { json(x, 200, obj("Meta", obj("responseCode", "403", "responseMessage", "The thread is locked"))); return; }
			// a thread is its first message: its messageId is its threadId
			if (parent == null) { entry.put("threadId", "t" + (threads.size() + 1)); entry.put("messageId", entry.get("threadId")); threads.add(entry); }
			else
			{
				// a reply goes under the post named by messageId, else under the thread
				Map<String, Object> to = post(list(parent.get("posts")), str(post.get("messageId")));
				entry.put("threadId", parent.get("threadId"));
				list((to == null ? parent : to).get("posts")).add(entry);
			}
			json(x, 200, obj("Meta", obj("responseCode", "200", "responseMessage", "Posted"), "Discussions", List.of(entry)));
			return;
		}
		// a thread's key changes with each new post, so the app counts a thread with new posts as unseen
		for (Object t : threads) map(t).put("uniqueKey", map(t).get("threadId") + "-" + postCount(list(map(t).get("posts"))));
		Map<String, Object> one = threadId == null ? null : find(threads, "threadId", threadId);
		json(x, 200, obj("Discussions", one != null ? List.of(one) : threads));
	}

	private static int postCount(List<Object> posts)
	{
		int n = posts.size();
		for (Object p : posts) n += postCount(list(map(p).get("posts")));
		return n;
	}

	private static Map<String, Object> post(List<Object> posts, String messageId)
	{
		for (Object o : posts)
		{
			Map<String, Object> p = messageId == null ? null : messageId.equals(map(o).get("messageId")) ? map(o) : post(list(map(o).get("posts")), messageId);
			if (p != null) return p;
		}
		return null;
	}

	// ---------------------------------------------------------------- directory

	private void directory(HttpExchange x, String[] seg, Map<String, String> q) throws IOException
	{
		List<Object> people = list(map(db.get("directory")).get("people"));
		if (seg.length >= 3 && seg[1].equals("user"))
		{
			Map<String, Object> p = find(people, "id", seg[2]);
			if (p == null) json(x, 404, status("404", "No profile " + seg[2]));
			else json(x, 200, obj("entry", p));
			return;
		}
		// audience/{scope}/?q=text&s=start&n=count: every word of the text must begin a word of the person's name.
		String scope = seg.length > 2 ? seg[2] : "all";
		String[] words = q.getOrDefault("q", "").toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" ");
		List<Object> hits = new ArrayList<>();
		for (Object o : people)
		{
			Map<String, Object> p = map(o);
			if (!scope.equals("all") && !list(p.get("audience")).contains(scope)) continue;
			String all = " " + words(List.of(p.get("displayName"), p.get("name")), new StringBuilder()).toString().toLowerCase().replaceAll("[^a-z0-9]+", " ");
			boolean ok = true;
			for (String w : words) ok &= all.contains(" " + w);
			if (ok) hits.add(p);
		}
		int start = Math.max(1, intOf(q.get("s"), 1)), n = intOf(q.get("n"), 50);
		List<Object> page = hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + n, hits.size()));
		json(x, 200, obj("startIndex", start, "itemsPerPage", n, "totalResults", hits.size(), "entry", page));
	}

	/** The text values of a record, for matching search words. */
	private static StringBuilder words(Object v, StringBuilder b)
	{
		if (v instanceof Map) for (Object o : ((Map<?, ?>) v).values()) words(o, b);
		else if (v instanceof List) for (Object o : (List<?>) v) words(o, b);
		else b.append(v).append(' ');
		return b;
	}

	// ---------------------------------------------------------------- enrollment

	private void enroll(HttpExchange x, String[] seg, Map<String, String> q, String body, Map<String, Object> user) throws IOException
	{
		Map<String, Object> data = map(db.get("enrollment"));
		String name = str(user.get("username"));
		List<Object> classes = list(data.get("classes"));
		List<Object> cart = list(map(data.get("cart")), name);
		List<Object> enrolled = list(map(data.get("enrolled")), name);
		String a1 = seg.length > 1 ? seg[1] : "", a2 = seg.length > 2 ? seg[2] : "", a3 = seg.length > 3 ? seg[3] : "", a4 = seg.length > 4 ? seg[4] : "";
		switch (seg[0])
		{
			case "terms":
			{
				// terms/Y lists every term, terms/N (or terms/) only the terms that have not ended
				List<Object> terms = new ArrayList<>();
				for (Object t : list(data.get("TermList")))
					if (a1.equals("Y") || netDate(map(t).get("TermEndDate")) >= System.currentTimeMillis()) terms.add(t);
				json(x, 200, obj("TermList", terms, "status", statusBody("0", "OK")));
				return;
			}
			case "subjects":
			{
				// the subjects that have classes in the given term (or institution), else all
				Set<String> used = new HashSet<>();
				for (Object c : classes)
					if (a1.equals(map(c).get("termNo")) || a1.equals(map(c).get("institution"))) used.add(str(map(c).get("subject")));
				List<Object> subjects = new ArrayList<>();
				for (Object s : list(data.get("SubjectList"))) if (used.isEmpty() || used.contains(str(map(s).get("Subject")))) subjects.add(s);
				json(x, 200, obj("SubjectList", subjects, "status", statusBody("0", "OK")));
				return;
			}
			case "acadcareers":
			{
				Set<String> used = new HashSet<>();
				for (Object t : list(data.get("TermList"))) if (q.get("term") == null || q.get("term").equals(map(t).get("TermNo"))) used.add(str(map(t).get("AcadCareer")));
				List<Object> careers = new ArrayList<>();
				for (Object c : list(data.get("AcadCareerList"))) if (used.contains(str(map(c).get("Code")))) careers.add(c);
				json(x, 200, obj("AcadCareerList", careers, "status", statusBody("0", "OK")));
				return;
			}
			case "campusList":
				json(x, 200, obj("CampusList", data.get("CampusList"), "status", statusBody("0", "OK")));
				return;
			case "instructionmodes":
				json(x, 200, obj("InstructionModeList", data.get("InstructionModeList"), "status", statusBody("0", "OK")));
				return;
			case "institutionDetails":
				json(x, 200, obj("institution", data.get("institution"), "status", statusBody("0", "OK")));
				return;
			case "currentEnrollments":
			{
				// currentEnrollments/{termNo} gives that term's classes, currentEnrollments/{user} all of them
				List<Object> out = new ArrayList<>();
				for (Object e : enrolled)
				{
					Map<String, Object> c = new LinkedHashMap<>(find(classes, "classNo", str(map(e).get("classNo"))));
					c.putAll(map(e));
					if (find(list(data.get("TermList")), "TermNo", a1) == null || a1.equals(c.get("termNo"))) out.add(c);
				}
				json(x, 200, obj("ClassList", out, "status", statusBody("0", "OK")));
				return;
			}
			case "listShoppingCart":
			{
				List<Object> out = new ArrayList<>();
				for (Object no : cart)
				{
					Map<String, Object> c = find(classes, "classNo", str(no));
					if (c != null && (a1.isEmpty() || a1.equals(c.get("termNo")))) out.add(c);
				}
				json(x, 200, obj("ClassList", out, "status", statusBody("0", "OK")));
				return;
			}
			case "classes":
			{
				// classes/{inst}/{term}/{subject}/{catalogNo}, {inst}/{subject}/{catalogNo}/{career} and {inst}/{term}/{courseId}/{career}
				// give the course's sections, classes/{inst}/{term}/{classNo}/{related} the classes named
				List<Object> out = new ArrayList<>();
				for (Object o : classes)
				{
					Map<String, Object> c = map(o);
					if (!(a1.equals(c.get("institution")) || a1.equals(c.get("termNo")))) continue;
					if ((a3.equalsIgnoreCase(str(c.get("subject"))) && a4.equalsIgnoreCase(str(c.get("catalogNo"))))
							|| a2.equalsIgnoreCase(str(c.get("subject"))) && a3.equalsIgnoreCase(str(c.get("catalogNo"))) || a2.equals(c.get("termNo")) && a3.equals(c.get("courseId"))
							|| a3.equals(c.get("classNo")) || a4.equals(c.get("classNo")) || a4.equals(c.get("relatedClassNo")) && a3.equals(c.get("classNo")))
						out.add(c);
				}
				json(x, 200, obj("ClassList", out, "status", statusBody("0", "OK")));
				return;
			}
			case "search":
				search(x, classes, q, body, intOf(str(data.get("pageSize")), 10));
				return;
			case "planner":
			{
				List<Object> out = new ArrayList<>();
				for (Object p : list(map(data.get("PlannerList")), name))
					if (q.get("termNo") == null || q.get("termNo").equals(map(p).get("termNo"))) out.add(p);
				json(x, 200, obj("PlannerList", out, "status", statusBody("0", "OK")));
				return;
			}
			case "addToShoppingCart":
			{
				Map<String, Object> c = classOf(classes, a1, a2, a3);
				if (c == null) json(x, 200, status("1", "No class " + a3));
				else if (cart.contains(a3)) json(x, 200, status("2", c.get("classTitle") + " is already in the shopping cart"));
				else { cart.add(a3); if (classOf(classes, a1, a2, a4) != null && !cart.contains(a4)) cart.add(a4); json(x, 200, status("0", c.get("classTitle") + " added to the shopping cart")); }
				return;
			}
			case "dropFromShoppingCart":
				if (!cart.remove(a3)) json(x, 200, status("1", "Class " + a3 + " is not in the shopping cart"));
				else { cart.remove(a4); json(x, 200, status("0", "Class " + a3 + " removed from the shopping cart")); }
				return;
			case "enrollClass":
			{
				String coreq = q.get("coreq");
				Map<String, Object> c = classOf(classes, a1, a2, a3), co = coreq == null ? null : classOf(classes, a1, a2, coreq);
				if (c == null || coreq != null && co == null) { json(x, 200, status("1", "No class " + (c == null ? a3 : coreq))); return; }
				if (find(enrolled, "classNo", a3) != null) { json(x, 200, status("2", c.get("classTitle") + " is already in your schedule")); return; }
				boolean full = seats(c, "enrollment") <= 0 || co != null && seats(co, "enrollment") <= 0;
				if (full && (!a4.equals("Y") || seats(c, "waitList") <= 0)) { json(x, 200, status("3", c.get("classTitle") + " is full")); return; }
				for (Map<String, Object> k : co == null ? List.of(c) : List.of(c, co))
				{
					String kind = full ? "waitList" : "enrollment";
					k.put(kind + "Total", "" + (intOf(str(k.get(kind + "Total")), 0) + 1));
					Map<String, Object> e = obj("classNo", k.get("classNo"), "enrollmentStatus", full ? "W" : "E");
					if (full) e.put("waitListPosition", k.get("waitListTotal"));
					enrolled.add(e);
					cart.remove(k.get("classNo"));
					refreshStatus(k);
				}
				json(x, full ? 201 : 200, status(full ? "201" : "0", c.get("classTitle") + (full ? " wait listed" : " enrolled")));
				return;
			}
			case "dropClass":
			{
				Map<String, Object> e = find(enrolled, "classNo", a3);
				for (Object o : classes)  // the tablet names it by its course id: the user's section of that course in the term
					if (e == null && a3.equals(map(o).get("courseId")) && a2.equals(map(o).get("termNo"))) e = find(enrolled, "classNo", str(map(o).get("classNo")));
				if (e == null) { json(x, 200, status("1", "Class " + a3 + " is not in your schedule")); return; }
				drop(classes, enrolled, e);
				if (q.get("coreq") != null && find(enrolled, "classNo", q.get("coreq")) != null) drop(classes, enrolled, find(enrolled, "classNo", q.get("coreq")));
				json(x, 200, status("0", "Class " + a3 + " dropped"));
				return;
			}
			case "swapClass":
			{
				// swapClass/{inst}/{term}/{classNo taken}/{Y = check only}?to={enrolled classNo given up}&coreq={related section taken with it}
				Map<String, Object> add = classOf(classes, a1, a2, a3), e = find(enrolled, "classNo", q.get("to"));
				Map<String, Object> co = q.get("coreq") == null ? null : classOf(classes, a1, a2, q.get("coreq"));
				if (add == null || e == null) { json(x, 200, status("1", add == null ? "No class " + a3 : "Class " + q.get("to") + " is not in your schedule")); return; }
				if (seats(add, "enrollment") <= 0 || co != null && seats(co, "enrollment") <= 0) { json(x, 200, status("3", add.get("classTitle") + " is full")); return; }
				if (!a4.equals("Y"))
				{
					drop(classes, enrolled, e);
					for (Map<String, Object> k : co == null ? List.of(add) : List.of(add, co))
					{
						k.put("enrollmentTotal", "" + (intOf(str(k.get("enrollmentTotal")), 0) + 1));
						enrolled.add(obj("classNo", k.get("classNo"), "enrollmentStatus", "E"));
						cart.remove(k.get("classNo"));
						refreshStatus(k);
					}
				}
				json(x, 200, status("0", "Class " + q.get("to") + (a4.equals("Y") ? " can be swapped for " : " swapped for ") + a3));
				return;
			}
		}
		json(x, 404, status("404", "Unknown enrollment call " + seg[0]));
	}

	/** POST search?page=N: the body's searchparameters each filter the classes by the field of that name. */
	private void search(HttpExchange x, List<Object> classes, Map<String, String> q, String body, int pageSize) throws IOException
	{
		Map<String, Object> req = form(body);
		Map<String, Object> params = req.get("searchparameters") instanceof Map ? map(req.get("searchparameters")) : req;
		List<Object> hits = new ArrayList<>();
		for (Object o : classes)
		{
			Map<String, Object> c = map(o);
			boolean ok = true;
			for (Map.Entry<String, Object> p : params.entrySet())
			{
				String k = p.getKey(), v = str(p.getValue());
				if (v == null || v.isEmpty()) continue;
				if (k.equals("startTime")) ok &= str(c.get("startTime")).compareTo(v) >= 0;
				else if (k.equals("endTime")) ok &= str(c.get("endTime")).compareTo(v) <= 0;
				else if (k.equals("classType")) ok &= !v.equals("Y") || "E".equals(c.get("classType")); // enrollment sections, not their labs
				else if (k.equals("openOnly")) ok &= !v.equals("Y") || !"Closed".equalsIgnoreCase(str(c.get("classStatus")));
				else if (k.equals("classTitle") || k.equals("instructorName")) ok &= str(c.get(k)).toLowerCase().contains(v.toLowerCase());
				else if (k.equals("catalogNo")) ok &= str(c.get(k)).startsWith(v);
				else if (c.containsKey(k)) ok &= v.equalsIgnoreCase(str(c.get(k)));
			}
			if (ok) hits.add(c);
		}
		int page = Math.max(1, intOf(q.get("page"), 1)), from = (page - 1) * pageSize, to = Math.min(from + pageSize, hits.size());
		List<Object> part = from < hits.size() ? hits.subList(from, to) : List.of();
		json(x, 200, obj("ClassList", part, "total", "" + hits.size(), "start", "" + (part.isEmpty() ? 0 : from + 1), "end", "" + to,
				"nextPage", to < hits.size() ? "" + (page + 1) : "", "status", statusBody("0", "OK")));
	}

	private Map<String, Object> classOf(List<Object> classes, String inst, String term, String classNo)
	{
		for (Object o : classes)
			if (map(o).get("classNo").equals(classNo) && (inst.equals(map(o).get("institution")) || term.equals(map(o).get("termNo")))) return map(o);
		return null;
	}

	private static int seats(Map<String, Object> c, String kind)
	{
		return intOf(str(c.get(kind + "Cap")), 0) - intOf(str(c.get(kind + "Total")), 0);
	}

	private void drop(List<Object> classes, List<Object> enrolled, Map<String, Object> e)
	{
		enrolled.remove(e);
		Map<String, Object> c = find(classes, "classNo", str(e.get("classNo")));
		String kind = "W".equals(e.get("enrollmentStatus")) ? "waitList" : "enrollment";
		c.put(kind + "Total", "" + Math.max(0, intOf(str(c.get(kind + "Total")), 0) - 1));
		refreshStatus(c);
	}

	private static void refreshStatus(Map<String, Object> c)
	{
		c.put("classStatus", seats(c, "enrollment") > 0 ? "Open" : seats(c, "waitList") > 0 ? "Wait List" : "Closed");
	}

	// ---------------------------------------------------------------- SSO, bookstore, twitter, images

	private void sso(HttpExchange x, String path, Map<String, String> q, String body) throws IOException
	{
		if (path.equals("/ssoResponse")) { send(x, 200, "text/html", "<html><body><p>Signed in.</p></body></html>"); return; }
		Map<String, String> form = query(body);
		String session = form.getOrDefault("session", q.get("session")), error = "";
		if (session == null || !ssoSessions.containsKey(session)) { send(x, 403, "text/html", "<html><body><p>Unknown sign-in session.</p></body></html>"); return; }
		if (!form.isEmpty())
		{
			for (Object u : list("users"))
				if (map(u).get("username").equals(form.get("username")) && map(u).get("password").equals(form.get("password")))
				{
					x.getResponseHeaders().add("Location", base + "/ssoResponse?session=" + session + "&user=" + form.get("username"));
					send(x, 302, "text/html", "");
					return;
				}
			error = "<p>Invalid user name or password.</p>";
		}
		send(x, 200, "text/html", "<html><body><h3>Sign in (" + ssoSessions.get(session) + ")</h3>" + error
				+ "<form method='POST' action='/sso/login'><input type='hidden' name='session' value='" + session + "'/>"
				+ "<input name='username'/><input name='password' type='password'/><input type='submit' value='Sign in'/></form></body></html>");
	}

	/** POST merfnbr, termDir and courseRefIdN (a CRN) or departmentN/courseN/sectionN: the books of those sections. */
	private void bookstore(HttpExchange x, Map<String, String> form) throws IOException
	{
		StringBuilder html = new StringBuilder("<html><body><h3>Books for term " + form.get("termDir") + "</h3><ul>");
		int found = 0;
		for (Object o : list(map(db.get("courses")).get("sections")))
		{
			Map<String, Object> s = map(o);
			for (int i = 1; form.containsKey("courseRefId" + i) || form.containsKey("department" + i); i++)
				if (String.valueOf(s.get("CRN")).equals(form.get("courseRefId" + i))
						|| String.valueOf(s.get("SubjectCode")).equals(form.get("department" + i)) && String.valueOf(s.get("CourseNumber")).equals(form.get("course" + i))
						&& String.valueOf(s.get("SectionNumber")).equals(form.get("section" + i)))
					for (Object b : list(s.get("books"))) { html.append("<li>").append(s.get("courseName")).append(": ").append(b).append("</li>"); found++; }
		}
		send(x, 200, "text/html", html.append("</ul><p>").append(found).append(" books</p></body></html>").toString());
	}

	private void twitter(HttpExchange x, String path, Map<String, String> q) throws IOException
	{
		Map<String, Object> data = map(db.get("twitter"));
		if (path.startsWith("oauth/"))
		{
			// Any oauth/ call is answered without checking its OAuth signature or consumer key,
			// unlike Twitter, which refuses badly signed requests. The authorize page is a bare
			// link to a fixed callback with a fixed verifier, so nobody signs in.
			String token = "t" + Long.toHexString(System.nanoTime());
			if (path.equals("oauth/request_token")) send(x, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
			else if (path.equals("oauth/access_token"))
			{
				// The access token always names the first user in the twitter data, whichever
				// request token or verifier was sent, whereas Twitter gives the account that
				// authorized the request.
				Map<String, Object> u = map(list(data.get("users")).get(0));
				send(x, 200, "text/plain", "oauth_token=" + u.get("id_str") + "-" + token + "&oauth_token_secret=s" + token + "&user_id=" + u.get("id_str") + "&screen_name=" + u.get("screen_name"));
			}
			else send(x, 200, "text/html", "<html><body><a href='oauth://callback.example?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=v1'>Authorize</a></body></html>");
			return;
		}
		if (path.startsWith("1.1/users/show"))
		{
			Map<String, Object> u = q.get("user_id") != null ? find(list(data.get("users")), "id_str", q.get("user_id")) : find(list(data.get("users")), "screen_name", q.get("screen_name"));
			if (u == null) json(x, 404, obj("errors", List.of(obj("code", 50, "message", "User not found."))));
			else json(x, 200, twitterUser(u));
			return;
		}
		if (path.startsWith("1.1/statuses/user_timeline"))
		{
			String screen = q.get("screen_name");
			Map<String, Object> u = find(list(data.get("users")), "screen_name", screen);
			if (u == null && q.get("user_id") != null) u = find(list(data.get("users")), "id_str", q.get("user_id"));
			if (u == null) { json(x, 404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist.")))); return; }
			List<Object> out = new ArrayList<>();
			SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (Object o : list(data.get("statuses")))
			{
				Map<String, Object> s = map(o);
				if (!u.get("screen_name").equals(s.get("screen_name"))) continue;
				List<Object> urls = new ArrayList<>();
				String text = str(s.get("text"));
				if (s.get("url") != null)
				{
					urls.add(obj("url", s.get("url"), "expanded_url", s.get("url"), "display_url", s.get("url"), "indices", List.of(text.length() + 1, text.length() + 1 + str(s.get("url")).length())));
					text = text + " " + s.get("url");
				}
				// Every status gets retweet_count and favorite_count of 0, empty hashtags and
				// user_mentions, and lang "en". Twitter fills these from the tweet itself; here
				// only a url in the data becomes a url entity.
				out.add(obj("created_at", f.format(new Date(started - (long) (Double.parseDouble(str(s.get("hoursAgo"))) * 3600000L))),
						"id", Long.parseLong(str(s.get("id"))), "id_str", str(s.get("id")), "text", text, "truncated", false,
						"entities", obj("urls", urls, "hashtags", List.of(), "user_mentions", List.of()), "user", twitterUser(u),
						"retweet_count", 0, "favorite_count", 0, "lang", "en"));
			}
			out.sort((a, b) -> Long.compare((Long) map(b).get("id"), (Long) map(a).get("id")));
			// Only count is read here. since_id and max_id, which Twitter uses to page a timeline,
			// are ignored, and count has no upper limit.
			int count = intOf(q.get("count"), 20);
			json(x, 200, out.subList(0, Math.min(count, out.size())));
			return;
		}
		json(x, 404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist."))));
	}

	private Map<String, Object> twitterUser(Map<String, Object> u)
	{
		// followers_count, friends_count and created_at are the same fixed values for every user,
		// unlike Twitter, which reports each account's own. statuses_count counts every status in
		// the data, not just this user's.
		return obj("id", Long.parseLong(str(u.get("id_str"))), "id_str", u.get("id_str"), "name", u.get("name"), "screen_name", u.get("screen_name"),
				"description", u.get("description"), "profile_image_url", base + "/images/" + u.get("screen_name") + ".png",
				"created_at", "Mon Jan 05 10:00:00 +0000 2015", "followers_count", 100, "friends_count", 10, "statuses_count", list(map(db.get("twitter")).get("statuses")).size());
	}

	/** /images/NAME.png and /image?t=TEXT&w=&h=: a solid PNG whose colour comes from the name. */
	private void image(HttpExchange x, String path, Map<String, String> q) throws IOException
	{
		String key = path.equals("/image") ? q.getOrDefault("t", "") : path.substring(8);
		int w = Math.min(1024, intOf(q.get("w"), 64)), h = Math.min(1024, intOf(q.get("h"), 64)), rgb = key.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++)
		{
			raw.write(0);
			for (int i = 0; i < w; i++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		send(x, 200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> status(String code, String message)
	{
		return obj("status", statusBody(code, message));
	}

	private static Map<String, Object> statusBody(String code, String message)
	{
		return obj("responseCode", code, "responseMessage", message);
	}

	private static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

	private List<Object> list(String table) { return list(db.get(table)); }

	/** The list under key, created (and kept) when missing. */
	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key)
	{
		return m == null ? new ArrayList<>() : (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private static Map<String, Object> find(List<Object> items, String key, String value)
	{
		for (Object o : items) if (value != null && value.equals(str(map(o).get(key)))) return map(o);
		return null;
	}

	private static String str(Object o) { return o == null ? null : String.valueOf(o); }

	private static String xml(Object o) { return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private static long num(Object o) { try { return Long.parseLong(str(o)); } catch (Exception e) { return 0; } }

	private static long netDate(Object o) { return num(str(o).replaceAll("[^0-9]", "")); }

	private static int intOf(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

	private static int count(String s, String part) { return s.split(Pattern.quote(part), -1).length - 1; }

	private static Map<String, String> query(String raw)
	{
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** A request body: a JSON object, or form fields. */
	private static Map<String, Object> form(String body)
	{
		return body.trim().startsWith("{") ? map(Json.parse(body)) : new HashMap<>(query(body.trim()));
	}

	private static void json(HttpExchange x, int code, Object value) throws IOException
	{
		send(x, code, "application/json; charset=utf-8", Json.write(value));
	}

	private static void send(HttpExchange x, int code, String type, String text) throws IOException
	{
		send(x, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] bytes) throws IOException
	{
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
	}

	/** A small JSON reader and writer (maps keep their order; numbers become Long or Double). */
	static final class Json
	{
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		static Object parse(String text) { return new Json(text).value(); }

		private Object value()
		{
			ws();
			char c = s.charAt(i);
			if (c == '{')
			{
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				for (ws(); s.charAt(i) != '}'; ws())
				{
					String k = string();
					ws(); i++; // ':'
					m.put(k, value());
					ws();
					if (s.charAt(i) == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[')
			{
				List<Object> l = new ArrayList<>();
				i++;
				for (ws(); s.charAt(i) != ']'; ws())
				{
					l.add(value());
					ws();
					if (s.charAt(i) == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
		}

		private String string()
		{
			StringBuilder b = new StringBuilder();
			for (i++; s.charAt(i) != '"'; i++)
			{
				char c = s.charAt(i);
				if (c == '\\')
				{
					c = s.charAt(++i);
					if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; continue; }
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
				b.append(c);
			}
			i++;
			return b.toString();
		}

		private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		static String write(Object v)
		{
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		private static void write(StringBuilder b, Object v)
		{
			if (v instanceof Map)
			{
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { b.append(sep); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
				b.append('}');
			}
			else if (v instanceof Collection)
			{
				b.append('[');
				String sep = "";
				for (Object o : (Collection<?>) v) { b.append(sep); write(b, o); sep = ","; }
				b.append(']');
			}
			else if (v instanceof String)
			{
				b.append('"');
				for (char c : ((String) v).toCharArray())
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				b.append('"');
			}
			else b.append(v);
		}
	}
}
