/*
 * Sends HTTP requests and returns the response body as a string. Interrupts and any status outside
 * 200–299 become IOException.
 */
package cg.cz.integration;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HttpServerImpl implements IHttpServer {
	/**
	 * One client, pinned to HTTP/1.1, is built per instance and shared by both request methods.
	 */
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@Override
	public String executePost(String url, String inputData) throws IOException {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(inputData))
				.build();
		return execute(request);
	}

	@Override
	public String executeGet(String url) throws IOException {
		return execute(HttpRequest.newBuilder(URI.create(url)).GET().build());
	}

	private String execute(HttpRequest request) throws IOException {
		HttpResponse<String> response;
		try {
			response = client.send(request, HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException ex) {
			throw new IOException(ex);
		}
		if (response.statusCode() < 200 || response.statusCode() >= 300) {
			throw new IOException(String.format("%s %s: %d %s", request.method(), request.uri(), response.statusCode(), response.body()));
		}
		return response.body();
	}
}
