/*
 * Abstracts HTTP access so that callers receive response bodies as strings.
 */
package cg.cz.integration;

import java.io.IOException;

public interface IHttpServer {
	String executePost(String url, String inputData) throws IOException;

	String executeGet(String url) throws IOException;

}
