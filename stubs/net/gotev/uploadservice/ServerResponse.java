// Stand-in for gotev android-upload-service's ServerResponse (not served by Maven Central): the
// HTTP status and body the upload server answered.
package net.gotev.uploadservice;

import java.nio.charset.Charset;

public class ServerResponse {
	private final int httpCode;
	private final byte[] body;

	ServerResponse(int httpCode, byte[] body) {
		this.httpCode = httpCode;
		this.body = body != null ? body : new byte[0];
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getBodyAsString() {
		return new String(body, Charset.forName("UTF-8"));
	}

	@Override
	public String toString() {
		return "ServerResponse{httpCode=" + httpCode + ", body='" + getBodyAsString() + "'}";
	}
}
