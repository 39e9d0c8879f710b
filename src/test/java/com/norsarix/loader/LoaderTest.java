/*
 * Sends requests through SyncRequest to an in-process HttpServer on a loopback port, which serves
 * bodies from the pages map and counts every request in hits. The tests check that JSON, plist,
 * ICS, vCard and RSS bodies come back as their model types, and that an unknown path gives status
 * 404. They also check how modes 0 to 3 choose between the cache and the network. The dispatcher
 * is created once and shared by all tests, while the cache singleton is reset and a new server
 * started before each test.
 */
package com.norsarix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.b.a.a.storage.LocalCache;
import com.b.a.recurrence.JsonWriter;
import com.b.a.tracking.RequestHandler;
import com.net.http.app.AppContext;
import com.net.http.util.SyncRequest;
import com.school.app.module.HomeModule;
import com.school.core.model.EventList;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.DiningHall;
import com.school.model.Entries;
import com.school.model.EventItem;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.VCardContent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The loader as the app uses it: a request sent through SyncRequest is fetched from a local HTTP
 * server, cached as its mode says and answered with the parsed model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderTest {
    /**
     * Static, so it is created by the first test and kept for the rest of the run. JUnit builds a
     * new test instance per test, so server, pages and hits start fresh each time.
     */
    private static RequestDispatcher dispatcher;
    private HttpServer server;
    private final Map<String, String> pages = new HashMap<>();
    /**
     * Counts every request the server handles, including 404 answers. cacheModes uses it to tell
     * network fetches apart from cache answers.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void setUp() throws Exception {
        new AppContext(RuntimeEnvironment.getApplication());
        // each test has its own database, so the cache is opened again
        Field instance = LocalCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field named instance to null after setAccessible, which works whatever
        // the field's visibility.
        instance.set(null, null);
        if (dispatcher == null) dispatcher = new RequestDispatcher();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default. base is
        // built from the port actually bound, after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Looks up only the URI path, so a query string is ignored. An unknown path gets the
            // text "no such page" with status 404.
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "no such page" : page).getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 body, computed before the headers.
            // Closing the stream ends the exchange.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * Blocks for up to 10000 ms. cacheModes shows what each mode does: 0 stores the answer and
     * serves it from the cache afterwards, 1 answers only from the cache, 2 fetches without
     * storing, and 3 gives the cached answer and then a fresh one.
     */
    private NetworkResponse send(String path, int mode) {
        HttpRequest request = new HttpRequest(base + path);
        request.setMode(mode);
        return SyncRequest.execute(request, 10000L);
    }

    @Test
    public void jsonComesBackAsDataObject() {
        // count is sent as the string "1", and the test expects getInt to read it as the number 1.
        pages.put("/terms.json", "{\"TermList\":[{\"TermNo\":\"2271\",\"TermDescr\":\"Fall 2027\"}],\"count\":\"1\"}");
        NetworkResponse result = send("/terms.json", 2);
        assertNotNull(result);
        DataObject terms = (DataObject) result.getValue();
        assertEquals(1, terms.getInt("count"));
        assertEquals(1, terms.getArray("TermList").length);
    }

    @Test
    public void plistConfigComesBackAsConfigNode() {
        pages.put("/config.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>HomeModule</key><dict><key>versions</key><dict><key>1.0</key><dict>"
                + "<key>designLayout</key><string>grid</string><key>items</key><array><string>a</string><string>b</string></array>"
                + "</dict></dict></dict></dict></plist>");
        NetworkResponse result = send("/config.plist", 2);
        ConfigNode config = ConfigNode.wrap(result.getValue());
        // The test expects HomeModule's config to expose designLayout and the two-element items
        // array from the dict nested under HomeModule, versions and 1.0.
        ConfigNode home = new HomeModule(config).getConfig();
        assertEquals("grid", home.getString("designLayout"));
        assertEquals(2, home.getChildren("items").length);
    }

    @Test
    public void icsRecurrenceIsExpanded() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Starts one day ahead. DTSTART and DTEND are written in UTC with a trailing Z, one hour
        // apart. With COUNT=3, three events are expected, each keeping the 3600000 ms length.
        long start = System.currentTimeMillis() + 86400000L;
        pages.put("/events.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:Lecture\r\n"
                + "DTSTART:" + format.format(new Date(start)) + "\r\nDTEND:" + format.format(new Date(start + 3600000L))
                + "\r\nRRULE:FREQ=DAILY;COUNT=3\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        NetworkResponse result = send("/events.ics", 2);
        EventItem[] events = EventList.fromDataNode(result.getValue()).getEvents();
        assertEquals(3, events.length);
        assertEquals("Lecture", events[2].getTitle());
        assertEquals(3600000L, events[2].getEnd() - events[2].getStart());
    }

    @Test
    public void icsExceptionDateDropsThatDayOnly() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Rounds down to a whole minute so the time, written without milliseconds, parses back
        // exactly. For example, 12:34:56.789 becomes 12:34:00.000, which lets getStart() == start
        // match.
        long start = (System.currentTimeMillis() + 86400000L) / 60000L * 60000L;
        pages.put("/exdate.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:Lab\r\n"
                + "DTSTART:" + format.format(new Date(start)) + "\r\nRRULE:FREQ=DAILY;COUNT=3\r\n"
                + "EXDATE:" + format.format(new Date(start + 86400000L)) + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        EventItem[] events = EventList.fromDataNode(send("/exdate.ics", 2).getValue()).getEvents();
        boolean firstDay = false;
        for (EventItem event : events) {
            firstDay |= event.getStart() == start;
            // The excluded occurrence is at start + 86400000. Any event starting within 7200000 ms
            // of it fails the test.
            assertTrue(Math.abs(event.getStart() - start - 86400000L) > 7200000L);
        }
        // The first occurrence must still be there, so EXDATE removes only the second day.
        assertTrue(firstDay);
    }

    @Test
    public void vCardComesBackAsEntries() {
        pages.put("/dining.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:North Hall\r\nX-D-BLDG-ID:B12\r\n"
                + "TEL;TYPE=WORK:555-0100\r\nGEO:42.05;-87.67\r\nEND:VCARD\r\n");
        NetworkResponse result = send("/dining.vcf", 2);
        DiningHall[] halls = VCardContent.parse(result.getValue()).getHalls();
        assertEquals(1, halls.length);
        assertEquals("North Hall", halls[0].getName());
        assertEquals("B12", halls[0].getId());
        // The TEL;TYPE=WORK line becomes the first phone item, and its value is read back through
        // getNumber.
        assertEquals("555-0100", halls[0].getPhoneNumbers().getPhoneNumbers()[0].getNumber());
    }

    @Test
    public void rssComesBackAsFeedEntries() {
        pages.put("/news.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                + "<item><title>First</title><link>http://example.org/1</link>"
                + "<pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>"
                + "<item><title>Second</title><link>http://example.org/2</link></item></channel></rss>");
        NetworkResponse result = send("/news.xml", 2);
        Entries entries = Entries.parse(result.getValue());
        assertEquals(2, entries.getEntries().length);
        assertEquals("First", entries.getEntries()[0].getTitle());
        // The first item's pubDate must parse to a positive time. The second item has no pubDate
        // and must still count as an entry.
        assertTrue(entries.getEntries()[0].getPublishedDate() > 0);
    }

    @Test
    public void primitiveArrayIsWrittenAsJsonArray() {
        Hashtable table = new Hashtable();
        table.put("ids", new int[] {3, 5});
        // Elements of an int[] are written as a JSON array of numbers.
        assertEquals("{\"ids\":[3,5]}", new JsonWriter().toJson(table));
    }

    @Test
    public void errorStatusComesBackAsCount() {
        // No page is registered for this path, so the server answers 404. hasError is true because
        // the status is above zero, and SyncRequest.lastStatus keeps that status too.
        NetworkResponse result = send("/missing.json", 2);
        assertTrue(result.hasError());
        assertEquals(404, result.getStatusCode());
        assertEquals(404, SyncRequest.lastStatus);
    }

    @Test
    public void cacheModes() throws Exception {
        pages.put("/cached.json", "{\"value\":\"one\"}");
        // cache only, nothing cached yet
        NetworkResponse result = send("/cached.json", 1);
        // 996 with zero hits shows that mode 1 never reaches the server.
        assertEquals(996, result.getStatusCode());
        assertEquals(0, hits.get());
        // no cache: fetched and not stored
        assertEquals("one", ((DataObject) send("/cached.json", 2).getValue()).getString("value"));
        // After the mode 2 fetch the cache is still empty, so mode 1 again gives 996.
        assertEquals(996, send("/cached.json", 1).getStatusCode());
        // cache when fresh: fetched once and stored, then answered from the cache
        send("/cached.json", 0);
        // Two fetches so far: the one in mode 2 and the one in mode 0.
        assertEquals(2, hits.get());
        // Changes the page to "two", so any "one" answer from now on can only come from the cache.
        pages.put("/cached.json", "{\"value\":\"two\"}");
        assertEquals("one", ((DataObject) send("/cached.json", 0).getValue()).getString("value"));
        assertEquals("one", ((DataObject) send("/cached.json", 1).getValue()).getString("value"));
        assertEquals(2, hits.get());
        // cache then refresh: the cached answer, then the fresh one
        List<String> values = collect("/cached.json", 3, 2);
        assertEquals("one", values.get(0));
        assertEquals("two", values.get(1));
        // Mode 3 made exactly one more request, and its cached answer arrived before the fresh
        // one.
        assertEquals(3, hits.get());
    }

    // sends a request and gathers the "value" of each answer until count arrive
    private List<String> collect(String path, int mode, int count) throws InterruptedException {
        final List<String> values = new ArrayList<>();
        // onResult compares the code with this id, so results for other requests are ignored.
        final int id = 4242;
        RequestHandler collector = new RequestHandler() {
            @Override
            protected void onResult(int event, int code, NetworkResponse result) {
                if (code == id) {
                    synchronized (values) {
                        // Adds under the values lock and wakes the waiting thread, which checks
                        // the list size under the same lock.
                        values.add(((DataObject) result.getValue()).getString("value"));
                        values.notifyAll();
                    }
                }
            }
        };
        // Registered before the request is delivered and unregistered only after the wait ends.
        collector.register(1001);
        HttpRequest request = new HttpRequest(base + path);
        request.setMode(mode);
        collector.deliverResponse(1000, id, request);
        // Waits in 500 ms slices until count values arrive or 10 s pass. Whatever arrived is
        // returned, so a short list fails the caller's assertions instead of hanging.
        synchronized (values) {
            long end = System.currentTimeMillis() + 10000L;
            while (values.size() < count && System.currentTimeMillis() < end) values.wait(500);
        }
        collector.unregister(1001);
        return values;
    }
}
