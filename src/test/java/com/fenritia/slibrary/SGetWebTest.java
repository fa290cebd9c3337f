/*
 * Tests SGetWeb against an in-process HTTP server on a loopback ephemeral port. The fixed routes
 * echo the request, fail with 404, return an <error> body, return nothing, or stream a file in
 * chunks. The tests cover parameter encoding, headers, status and error reporting, and file
 * downloads with progress callbacks.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class SGetWebTest
{
	/**
	 * Started once in start and stopped in stop, so all tests share one server and base URL.
	 */
	private static HttpServer server;
	private static String base;

	/**
	 * A zero-length body is sent with length -1, which tells HttpServer there is no response body.
	 */
	private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, raw query, X-Test header, Content-Type and body in one
		// space-separated line, so one string shows everything the client sent.
		server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
				+ ex.getRequestHeaders().getFirst("X-Test") + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		server.createContext("/missing", ex -> reply(ex, 404, "not here"));
		server.createContext("/err", ex -> reply(ex, 200, "<error>bad thing</error>"));
		server.createContext("/empty", ex -> reply(ex, 200, ""));
		// Length 0 selects chunked transfer. Three 4000-byte writes with pauses give 12000 bytes
		// and room for several progress reports.
		server.createContext("/file", ex -> {
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody())
			{
				for (int i = 0; i < 3; i++)
				{
					out.write("a".repeat(4000).getBytes());
					out.flush();
					Thread.sleep(30);
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	@Test
	void connectsWithParametersHeadersAndBody()
	{
		SGetWeb web = new SGetWeb();
		// With no parameters the line is empty, with no "?".
		assertEquals("", web.getUrlParamLine());
		web.addParameter("a", SGetWeb.encodeURL("x y&z"));
		web.addParameter("b", "2");
		web.addSiteProperty("X-Test", "t1");
		web.addSiteProperty_Json();
		// Parameters are joined as "?a=...&b=...". The value of a was already URL-encoded, so it
		// is passed through as given.
		assertEquals("?a=x+y%26z&b=2", web.getUrlParamLine());
		// The parameters go in the query string while the text goes in the body, and the response
		// gains a trailing newline.
		assertEquals("POST a=x+y%26z&b=2 t1 application/json {\"k\":1}\n", web.connect(base + "/echo", SGetWeb.Method.POST, "{\"k\":1}"));
		assertEquals(200, web.get_response_status_code());
		assertNull(web.getErrors());
		// A null method defaults to GET with no query, headers or body, hence the null fields.
		assertEquals("GET null null null \n", new SGetWeb().connect(base + "/echo", null, null));
		assertEquals("a+b%2F%C3%B1", SGetWeb.encodeURL("a b/\u00f1"));
	}

	@Test
	void reportsServerErrors() throws Exception
	{
		SGetWeb web = new SGetWeb();
		// A 404 returns an empty result and an error joining the body and the reason phrase.
		assertEquals("", web.connect(base + "/missing", SGetWeb.Method.GET, null));
		assertEquals(404, web.get_response_status_code());
		assertEquals("Web response error: not here\n *** Not Found", web.getErrors());

		web = new SGetWeb();
		// The body is still returned, but its <error> text is also reported in getErrors.
		assertEquals("<error>bad thing</error>\n", web.connect(base + "/err", null, null));
		assertEquals("Server Error: bad thing", web.getErrors());

		// Binding and then closing a socket yields a port with no listener, so the connection is
		// refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/x";
		socket.close();
		web = new SGetWeb();
		assertEquals("", web.connect(closed, null, null));
		assertTrue(web.getErrors().endsWith(" url=" + closed), web.getErrors());

		assertEquals("Server Error: x", SGetWeb.checkServerError(new SString("<error>x</error>")));
		// An empty error tag, or one not at the start of the text, is not treated as a server
		// error.
		assertNull(SGetWeb.checkServerError(new SString("<error></error>")));
		assertNull(SGetWeb.checkServerError(new SString("<b><error>x</error>")));
		assertNull(SGetWeb.checkServerError(new SString("ok")));
	}

	@Test
	void downloadsFilesWithProgress(@TempDir Path dir) throws Exception
	{
		String path = dir.toString() + "/";
		List<String> reports = new ArrayList<String>();
		SGetWeb web = new SGetWeb();
		web.downloadFile(base + "/file", path, "f.bin", 0, new SLog_Progress_Listener()
		{
			@Override
			public void report(String text)
			{
				reports.add(text);
			}
		});
		assertNull(web.getErrors());
		// All three 4000-byte chunks arrive, 12000 bytes in total, and the temporary-prefixed file
		// is gone after completion.
		assertEquals(12000, Files.size(dir.resolve("f.bin")));
		assertFalse(Files.exists(dir.resolve(SGetWeb.TEMPORAL_FILENAME_PREFIX + "f.bin")));
		assertFalse(reports.isEmpty());
		assertTrue(reports.get(reports.size() - 1).matches("Downloading f\\.bin [0-9,]+KB"), reports.toString());

		web = new SGetWeb();
		web.downloadFile(base + "/err", path, "g.bin", 1000, null);
		// A server error body aborts the download and no file is left.
		assertTrue(web.getErrors().startsWith("Server Error: bad thing / Error Downloading File. Name:g.bin"), web.getErrors());
		assertFalse(Files.exists(dir.resolve("g.bin")));

		web = new SGetWeb();
		web.downloadFile(base + "/empty", path, "h.bin", 1000, null);
		assertEquals("No data or file could not be found: h.bin", web.getErrors());
		assertFalse(Files.exists(dir.resolve("h.bin")));

		web = new SGetWeb();
		web.downloadFile(base + "/missing", path, "i.bin", 1000, null);
		assertTrue(web.getErrors().startsWith("Error Downloading File. Name:i.bin Url:" + base + "/missing Description:"), web.getErrors());
	}
}
