/*
 * Loads a settings file into the system properties and builds the service over a PostgreSQL data
 * source. It then serves every path under /meddi/ through one IServer. Each request's upper-cased
 * headers, path and JSON body go to IServer.post. The JSON result, or an error object built from
 * any exception, is written back as the UTF-8 response.
 */
package cg.cz.integration;

import cg.cz.integration.client.GenericOutputBuilder;
import cg.cz.integration.repository.RepositoryImpl;
import cg.cz.integration.server.meddi.HttpsCallerImpl;
import cg.cz.integration.server.meddi.MeddiCallerImpl;

import cz.cgm.saplicensing.sapLicence.NowGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.postgresql.ds.PGSimpleDataSource;

public class Main {

	/** Starts the service; the argument names the settings file, loaded into the system properties. */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		// args[0] must name a readable properties file, which is read as UTF-8. With no argument
		// this throws before anything starts.
		try (Reader reader = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		// Copying the settings into the system properties lets start() and the other parts read
		// db.*, port, cgmserver.name, meddi.hostname and meddi.apikey through System.getProperty.
		System.getProperties().putAll(settings);
		PGSimpleDataSource dataSource = new PGSimpleDataSource();
		dataSource.setUrl(System.getProperty("db.url"));
		dataSource.setUser(System.getProperty("db.user"));
		dataSource.setPassword(System.getProperty("db.password"));
		start(dataSource);
	}

	/** Joins the service's parts over the data source and serves /meddi/ on the setting port. */
	public static HttpServer start(DataSource dataSource) throws IOException {
		// One NowGenerator is shared by the repository and the MEDDI caller.
		NowGenerator nowGenerator = new NowGenerator();
		IServer server = new ServerImpl(
				new CgmserverServerSideImpl(new CgmserverCaller2(System.getProperty("cgmserver.name"), new HttpServerImpl())),
				new RepositoryImpl(dataSource, nowGenerator),
				new MeddiCallerImpl(new HttpsCallerImpl(), nowGenerator, System.getProperty("meddi.hostname")));
		// A missing or non-numeric port setting throws NumberFormatException here. Backlog 0
		// leaves the queue length to the system default.
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(Integer.parseInt(System.getProperty("port"))), 0);
		// The trailing slash makes this handler receive /meddi/ and every path below it. The full
		// path is passed on to CgmHeaderParams.
		httpServer.createContext("/meddi/", exchange -> post(server, exchange));
		httpServer.start();
		return httpServer;
	}

	private static void post(IServer server, HttpExchange exchange) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			// Names are upper-cased with the root locale, so lookups do not depend on case or on
			// the default locale. Only the first value of a repeated header is kept.
			headers.put(header.getKey().toUpperCase(Locale.ROOT), header.getValue().get(0));
		}
		int status = 200;
		JSONObject result;
		try {
			// An empty or malformed body throws here and is answered as a 500 below.
			JSONObject inputJson = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			result = server.post(new CgmHeaderParams(headers, exchange.getRequestURI().getPath()), inputJson);
		} catch (Exception ex) {
			status = 500;
			GenericOutputBuilder error = new GenericOutputBuilder();
			error.fromException(ex);
			result = error.build();
		}
		// The length sent counts bytes, not characters: an "é" counts as two bytes in UTF-8.
		// Closing the body stream below ends the exchange.
		byte[] bytes = result.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
