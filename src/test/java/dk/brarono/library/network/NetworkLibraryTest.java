/*
 * Exercises the request handler and memory cache the application builds against a local HttpServer
 * that logs each request and answers with the same JSON body. Req sets on an SHPRequest the class
 * to parse into, the JSON element to parse, the cache time and the classes to invalidate, and Seq
 * groups requests into a sequence run one by one or in parallel. Results arrive as events on the
 * shared Otto bus; a catch-all subscriber collects them and next consumes them in order. The
 * server's seen log and in-flight counters tell cache hits from network calls and serial from
 * parallel runs.
 */
package dk.brarono.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.jalrirel.expatguide.android.AppTestBase;
import com.jalrirel.expatguide.android.CustomApplication;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import dk.brarono.library.network.caching.memory.InMemoryCache;
import dk.brarono.library.network.events.*;
import dk.brarono.library.network.volley.requests.BaseRequestSequence;
import dk.brarono.library.network.volley.requests.IRequest;
import dk.brarono.library.network.volley.requests.SHPRequest;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J19: the network library as a caller uses it, against a server on 127.0.0.1. */
public class NetworkLibraryTest extends AppTestBase {

	/**
	 * The toString form item:<name> lets asserts compare parsed results and gives
	 * ToStringSerializer a distinct body to write.
	 */
	public static class Item {
		public String name;
		@Override public String toString() { return "item:" + name; }
	}

	/**
	 * Static so that Req and the static helpers can prefix relative paths; each test's setup
	 * points it at the new port.
	 */
	static String base;

	static class Req extends SHPRequest {
		Req(int method, String path, Class<?> clazz, String element, long cacheTime, Class<?>... invalidate) {
			// Paths that already start with http are used as given, which lets a test aim at a
			// closed port; others are appended to base.
			super(method, path.startsWith("http") ? path : base + path);
			_clazz = clazz;
			_elementInResponseToParse = element;
			_cacheTime = cacheTime;
			_classesToInvalidate.addAll(Arrays.asList(invalidate));
		}
	}

	static Req get(String path) {
		// The default GET parses the data element into an Item and allows a cached answer for
		// 60000 ms.
		return new Req(Method.GET, path, Item.class, "data", 60000);
	}

	static class Seq extends BaseRequestSequence {
		Seq(boolean async, IRequest... requests) {
			super(async);
			// async chooses a parallel run over one-by-one, as the last test measures through
			// maxInFlight.
			_requests.addAll(Arrays.asList(requests));
		}
	}

	private HttpServer server;
	/**
	 * The server's executor is a cached thread pool, so these are written from handler threads and
	 * use thread-safe types.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<>();
	private final AtomicInteger inFlight = new AtomicInteger(), maxInFlight = new AtomicInteger();
	/**
	 * Filled by on and emptied from the front by next, so each test reads events in the order they
	 * were posted.
	 */
	private final List<Object> events = new ArrayList<>();
	private RequestHandler handler;
	private InMemoryCache cache;

	@Before
	public void startLibraryServer() throws Exception {
		// Port 0 lets the system pick a free port, which base then records.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Each request is logged as method, path, body and X-Caller header, which reads null
			// when the header is absent.
			seen.add(ex.getRequestMethod() + " " + path + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8")
					+ " " + ex.getRequestHeaders().getFirst("X-Caller"));
			// inFlight counts requests being handled at once and maxInFlight keeps the highest
			// count, which shows whether a sequence overlapped its requests.
			maxInFlight.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
			try {
				// Paths under /slow take 300 ms, long enough for parallel requests to overlap and
				// for a 50 ms timeout to expire.
				Thread.sleep(path.startsWith("/slow") ? 300 : 0);
			} catch (InterruptedException ignored) {
			}
			inFlight.decrementAndGet();
			byte[] out = "{\"data\":{\"name\":\"a\"}}".getBytes("UTF-8");
			// Under /status/ the text after the 8-character prefix is the status, so /status/500
			// answers 500, still with the JSON body; every other path gets 200.
			ex.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
		handler = app.getRequestHandler();
		cache = app.getMemoryCache();
		BusProvider.getInstance().register(this);
	}

	@After
	public void stopLibraryServer() {
		server.stop(0);
	}

	@Subscribe
	public void on(Object event) {
		events.add(event);
	}

	/**
	 * Fails unless the oldest event is exactly of the given class; a subclass does not pass.
	 */
	private <T> T next(Class<T> type) throws Exception {
		waitFor(() -> !events.isEmpty());
		assertEquals(type, events.get(0).getClass());
		return type.cast(events.remove(0));
	}

	/**
	 * Expects a network answer, not a cached one, and returns the parsed object.
	 */
	private Object result(IRequest request, boolean ignoreCache) throws Exception {
		handler.handleRequest(request, ignoreCache);
		DownloadCompletedEvent event = next(DownloadCompletedEvent.class);
		assertFalse(event.isCached());
		return event.getObject();
	}

	@Test
	public void cacheAnswersGetsWithinTheirTimeAndDropsInvalidatedClasses() throws Exception {
		Req first = get("/item");
		assertEquals("GET " + base + "/item", first.getCompleteUrl());
		assertEquals("item:a", result(first, false).toString());
		// Without the flag the cache is used, so a second GET within 60000 ms is answered from it
		// and the server has seen one request.
		handler.handleRequest(get("/item"));
		DownloadCompletedEvent hit = next(DownloadCompletedEvent.class);
		assertTrue(hit.isCached());
		assertEquals(1, seen.size());
		// Ignoring the cache, or a cache time of 0, goes to the server again: three requests in
		// all.
		assertNotNull(result(get("/item"), true));
		assertNotNull(result(new Req(Method.GET, "/item", Item.class, "data", 0), false));
		assertEquals(3, seen.size());

		Req node = new Req(Method.GET, "/node", ObjectNode.class, "data", 60000);
		assertEquals("a", ((ObjectNode) result(node, false)).get("name").asText());
		// A DELETE with no class to parse posts ServerSuccessEvent and drops cached Item
		// responses; the ObjectNode entry stays until clearCache.
		handler.handleRequest(new Req(Method.DELETE, "/item", null, null, 0, Item.class));
		next(ServerSuccessEvent.class);
		assertNull(cache.getCachedResponse(get("/item")));
		assertNotNull(cache.getCachedResponse(node));
		cache.clearCache();
		assertNull(cache.getCachedResponse(node));
	}

	@Test
	public void sequencesInvalidateOnNetworkResponsesOnly() throws Exception {
		result(get("/item"), false);
		result(new Req(Method.GET, "/node", ObjectNode.class, "data", 60000), false);
		// Here the GET is answered from the cache, and the asserts expect Item to stay cached; the
		// POST reaches the server and drops it, so the next Item GET is the fourth request.
		handler.handleRequestSequence(new Seq(false, new Req(Method.GET, "/node", ObjectNode.class, "data", 60000, Item.class)));
		next(DownloadCompletedEvent.class);
		assertNotNull(cache.getCachedResponse(get("/item")));
		handler.handleRequestSequence(new Seq(false, new Req(Method.POST, "/item", null, null, 0, Item.class)));
		next(DownloadCompletedEvent.class);
		assertNotNull(result(get("/item"), false));
		assertEquals(4, seen.size());
	}

	@Test
	public void resultsAndVolleyErrorsPostTheirOwnEvents() throws Exception {
		// An element that is absent from the body gives DownloadErrorEvent; parsing the whole
		// body, with no element named, gives JsonParseErrorEvent.
		handler.handleRequest(new Req(Method.GET, "/missing", Item.class, "nope", 0));
		next(DownloadErrorEvent.class);
		handler.handleRequest(new Req(Method.GET, "/whole", Item.class, null, 0));
		next(JsonParseErrorEvent.class);
		handler.handleRequest(new Req(Method.GET, "/status/500", Item.class, "data", 0));
		next(ServerErrorEvent.class);
		handler.handleRequest(new Req(Method.GET, "/status/401", Item.class, "data", 0));
		next(AuthFailureEvent.class);
		// A port that was just bound and closed has nothing listening, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		handler.handleRequest(new Req(Method.GET, "http://127.0.0.1:" + closed.getLocalPort() + "/", Item.class, "data", 0));
		next(NoConnectionEvent.class);
		Req slow = new Req(Method.GET, "/slow", Item.class, "data", 0);
		// 50 ms timeout, no retries and a backoff multiplier of 1, so the 300 ms /slow reply comes
		// too late.
		slow.getRequest().setRetryPolicy(new DefaultRetryPolicy(50, 0, 1f));
		handler.handleRequest(slow);
		next(TimeoutEvent.class);
	}

	@Test
	public void bodiesAreSerialisedByTheMapperAndHeadersSent() throws Exception {
		// ToStringSerializer writes an Item as the JSON string of its toString, so a handler with
		// this module sends "item:b" where the default mapper sends {"name":"b"}.
		SimpleModule module = new SimpleModule().addSerializer(Item.class, ToStringSerializer.instance);
		Item item = new Item();
		item.name = "b";
		handler.handleRequest(send(Method.PUT, item));
		next(ServerSuccessEvent.class);
		new RequestHandler(RuntimeEnvironment.getApplication(), module).handleRequest(send(Method.POST, item));
		next(ServerSuccessEvent.class);
		assertEquals(Arrays.asList("PUT /body {\"name\":\"b\"} yes", "POST /body \"item:b\" yes"), seen);
		// The JVM's HttpURLConnection, unlike Android's, refuses PATCH, so only the body Volley would
		// write is checked.
		RequestHandler later = new RequestHandler(RuntimeEnvironment.getApplication());
		// Registering the module on an existing handler is expected to serialise as passing it to
		// the constructor does.
		later.registerModule(module);
		Req patch = send(Method.PATCH, item);
		later.handleRequest(patch);
		assertEquals("\"item:b\"", new String(patch.getRequest().getBody(), "UTF-8"));
		assertEquals("yes", patch.getRequest().getHeaders().get("X-Caller"));
		// The PATCH is still handed to Volley; the test waits until it has posted some event.
		waitFor(() -> !events.isEmpty());
	}

	/**
	 * With no class to parse, success comes as ServerSuccessEvent.
	 */
	private static Req send(int method, Object body) {
		Req request = new Req(method, "/body", null, null, 0);
		request.setBody(body);
		request.addHeader("X-Caller", "yes");
		return request;
	}

	@Test
	public void sequencesCompleteWithTheirResultsOrCancelOnError() throws Exception {
		Req a = get("/slow/a"), b = get("/slow/b");
		// The serial sequence runs /slow/a and /slow/b one at a time and posts a single
		// DownloadCompletedEvent whose object maps each request to its result.
		handler.handleRequestSequence(new Seq(false, a, b));
		Map<?, ?> results = (Map<?, ?>) next(DownloadCompletedEvent.class).getObject();
		assertEquals(2, results.size());
		assertEquals("item:a", results.get(a).toString());
		assertEquals(1, maxInFlight.get());
		assertTrue(events.isEmpty());

		Req c = get("/slow/a");
		// /slow/a is now cached, so only /slow/c reaches the server: three requests in all.
		handler.handleRequestSequence(new Seq(true, c, get("/slow/c")));
		results = (Map<?, ?>) next(DownloadCompletedEvent.class).getObject();
		assertEquals(2, results.size());
		assertNotNull(results.get(c));
		assertEquals(3, seen.size());
		// The trailing true ignores the cache, so both go out together: maxInFlight reaches 2 and
		// seen grows to 5.
		handler.handleRequestSequence(new Seq(true, get("/slow/a"), get("/slow/c")), true);
		next(DownloadCompletedEvent.class);
		assertEquals(2, maxInFlight.get());
		assertEquals(5, seen.size());

		Req waiting = get("/slow/d");
		// When one request of an async sequence fails, its error event is posted, the /slow/d
		// request still waiting is cancelled, and once its 300 ms have passed and the looper has
		// run, no further event arrives.
		handler.handleRequestSequence(new Seq(true, waiting, new Req(Method.GET, "/status/500", Item.class, "data", 0)));
		next(ServerErrorEvent.class);
		assertTrue(waiting.getRequest().isCanceled());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}
}
