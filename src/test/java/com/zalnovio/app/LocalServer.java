/*
 * Runs a loopback HTTP server for Robolectric tests that answers each path with the status and
 * bytes a test registered, and records every request it receives. A test builds it, registers
 * answers with serve, and points app data at it through url or useAppData. waitFor lets a test
 * drive the paused main looper until background work such as a download or push has finished.
 * close must run after each test so the server's threads stop.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.IAppData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** Serves what a test gives it on 127.0.0.1 and keeps the requests it got ("METHOD /path?query body"). */
public class LocalServer implements AutoCloseable
{
	/**
	 * Written on the server's handler thread and read by the test thread, hence a copy-on-write
	 * list; each entry carries the raw URI, so the query is kept.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Keyed by path only, without query; each value holds the Integer status first and the body
	 * bytes second.
	 */
	private final Map<String, Object[]> mAnswers = new ConcurrentHashMap<String, Object[]>();
	private final HttpServer mServer;

	public LocalServer() throws IOException
	{
		// Port 0 lets the system pick a free port; url reads back the real one.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	public LocalServer serve(String path, int status, byte[] body)
	{
		mAnswers.put(path, new Object[] { status, body });
		return this;
	}

	public LocalServer serve(String path, String body)
	{
		return serve(path, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/** Registers app data of this JSON, with {server} standing for this server's address. */
	public void useAppData(String json) throws Exception
	{
		appData(json.replace("{server}", url("")));
	}

	public static void appData(String json) throws Exception
	{
		// Replaces the app data that code receives from the Injector, so it must run before the
		// activity or service under test reads it.
		Injector.getInstance().register(IAppData.class, new AppData(new JSONObject(json)));
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		// Matching uses the path alone, so "/menu.pdf?x=1" gets the "/menu.pdf" answer; an
		// unregistered path gets 404 with no body.
		Object[] answer = mAnswers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 404, new byte[0] });
		byte[] bytes = (byte[]) answer[1];
		// A length of -1 tells HttpExchange that no body follows, whereas 0 would switch to
		// chunked encoding.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** Runs the main looper until the condition holds, for 10 seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Each pass idles the main looper before testing the condition, so work posted back to the
		// main thread is run before it is judged; the poll repeats every 10 ms.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	@Override
	public void close()
	{
		mServer.stop(0);
	}
}
