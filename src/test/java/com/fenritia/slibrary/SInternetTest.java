/*
 * Tests that SInternet.openUrl waits for a response body sent well after the headers, and that it
 * reports an error once the server is gone.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class SInternetTest
{
	@Test
	void readsBodyThatArrivesAfterTheHeaders() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow", ex -> {
			// Headers are flushed with chunked length, then the body follows after 300 ms, so the
			// reader must block instead of treating the stream as ended.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody())
			{
				out.flush();
				Thread.sleep(300);
				out.write("line1\nline2".getBytes());
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		int port = server.getAddress().getPort();
		try
		{
			SString result = new SString("old");
			assertNull(SInternet.openUrl("http://127.0.0.1:" + port + "/slow", result));
			// The earlier "old" text is replaced, and each line, including the last, ends with a
			// newline.
			assertEquals("line1\nline2\n", result.str());
		}
		finally
		{
			server.stop(0);
		}
		// After the server stops, the connection fails and an error text is returned.
		assertNotNull(SInternet.openUrl("http://127.0.0.1:" + port + "/slow", new SString()));
	}
}
