/*
 * Checks downloadImages against a local HTTP server that echoes each request path as the body and
 * answers 404 when the path contains missing.
 */
package com.cyvotec.qyxt.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DownloadTest extends HostCase {

	@Test
	public void downloadImagesFetchesEachAvatar() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		File dir = new File("/mnt/sdcard/.qyxtavatars");
		try {
			// Arguments are comma-separated user ids, group ids and the two base URLs, so each
			// saved file should hold its own request path, e.g. /g/100 for group 100.
			host.call("downloadImages", alice + "," + bob, "100", url + "/u/", url + "/g/");
			assertEquals(callback("downloadCallBack", "success"), last());
			assertArrayEquals(("/u/" + bob).getBytes(), Files.readAllBytes(new File(dir, bob).toPath()));
			assertArrayEquals("/g/100".getBytes(), Files.readAllBytes(new File(dir, "100").toPath()));
			int sent = host.view.scripts.size();
			// A failing user download is expected to send no callback and to leave no file behind.
			host.call("downloadImages", "missing" + alice, "100", url + "/u/", url + "/g/");
			assertEquals(sent, host.view.scripts.size());
			assertFalse(new File(dir, "missing" + alice).exists());
		} finally {
			server.stop(0);
			for (String name : new String[] { alice, bob, "100" }) {
				new File(dir, name).delete();
			}
		}
	}
}
