/*
 * Matches query words against image file names in sorted order and pages through the hits by
 * start, four at a time; each hit carries only its url.
 */
package com.EvdaDor.Pro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the public image search service, for RunApp and the tests; it is a test source and
 * does not ship in the app. An HTTP server on 127.0.0.1 over a folder of images: /search with q
 * (words) and start (offset, 0 when absent) answers {"responseData":{"results":[{"url":...}]}}
 * with up to 4 images whose file names hold every query word, ignoring case, from that offset;
 * /image/NAME serves that image.
 */
public class ImageSearchStandIn {

	/** Starts a server over folder and returns its search address, ready for "&q=...". */
	public static String start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/search", exchange -> {
			String[] words = {};
			int start = 0;
			for(String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if(kv[0].equals("q")) {
					words = value.toLowerCase().trim().split("\\s+");
				} else if(kv[0].equals("start")) {
					start = Integer.parseInt(value);
				}
			}
			ArrayList<String> matches = new ArrayList<String>();
			String[] names = folder.list();
			Arrays.sort(names);
			for(String name : names) {
				boolean all = true;
				for(String w : words) {
					all &= name.toLowerCase().contains(w);
				}
				if(all) {
					matches.add(name);
				}
			}
			try {
				JSONArray results = new JSONArray();
				for(int i = start; i < Math.min(start + 4, matches.size()); i++) {
					results.put(new JSONObject().put("url", base + "/image/" + URLEncoder.encode(matches.get(i), "UTF-8")));
				}
				JSONObject data = new JSONObject().put("results", results);
				send(exchange, new JSONObject().put("responseData", data).toString().getBytes("UTF-8"));
			} catch(org.json.JSONException e) {
				throw new IOException(e);
			}
		});
		// Served as octet-stream: for image/* the JVM's URL.getContent() gives an ImageProducer
		// where Android gives the InputStream that AlbumGallery decodes.
		server.createContext("/image/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(7), "UTF-8");
			send(exchange, Files.readAllBytes(new File(folder, new File(name).getName()).toPath()));
		});
		server.start();
		return base + "/search?v=1.0";
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
