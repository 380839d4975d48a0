/*
 * Builds a multipart/form-data POST body over one HttpURLConnection and returns the server's reply
 * as text. The constructor opens the connection, sets the headers, adds a Cookie header from
 * ServerConnection.cookies and opens the body stream. Each addFormField or addFilePart call then
 * appends one part, in call order, and finish writes the closing boundary, sends the request and
 * reads the reply. Text goes through writer while file bytes go straight to outputStream, so
 * writer is flushed before any raw bytes follow. After finish the stream is closed, so no part can
 * be added.
 */
package com.torlevex.LSA_College.util.common;

import com.torlevex.LSA_College.server.common.ServerConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST request with form fields and files, carrying the session
 * cookies, and returns the response body.
 */
public class MultiPartUtility {
	
	private static final String LINE_FEED = "\r\n";
	
	private final String boundary;
	private final HttpURLConnection httpConn;
	private final String charset;
	private final OutputStream outputStream;
	private final PrintWriter writer;
	
	public MultiPartUtility(String requestUrl, String charset) throws IOException {
		this.charset = charset;
		// Time-based boundary: at millisecond 123 it is ===123===, and each part starts with --
		// followed by this value.
		boundary = "===" + System.currentTimeMillis() + "===";
		
		httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Each stored cookie keeps only its text before the first semicolon, so ["a=1; Path=/",
		// "b=2"] becomes "a=1; b=2"; a null or empty list sends no Cookie header.
		if (ServerConnection.cookies != null && !ServerConnection.cookies.isEmpty()) {
			StringBuilder cookie = new StringBuilder();
			for (String c : ServerConnection.cookies) {
				if (cookie.length() > 0)
					cookie.append("; ");
				cookie.append(c.split(";", 2)[0]);
			}
			httpConn.setRequestProperty("Cookie", cookie.toString());
		}
		// All headers must be set before this call, because it connects and HttpURLConnection
		// refuses request properties once connected.
		outputStream = httpConn.getOutputStream();
		// Autoflush works only for println and format, not append, so every method here flushes by
		// hand.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}
	
	public void addFormField(String name, String value) {
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}
	
	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The headers must be flushed before the file bytes go to outputStream directly; otherwise
		// the buffered headers would land after the content.
		writer.flush();
		
		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		} finally {
			inputStream.close();
		}
		// This CRLF ends the file content before the next boundary line.
		writer.append(LINE_FEED);
		writer.flush();
	}
	
	/**
	 * Ends the request and returns the response body.
	 * @throws IOException when the server does not answer with status OK.
	 */
	public String finish() throws IOException {
		StringBuilder response = new StringBuilder();
		// The closing delimiter is the boundary wrapped in -- on both sides.
		writer.append("--").append(boundary).append("--").append(LINE_FEED);
		// Closing the writer also closes outputStream, which ends the request body.
		writer.close();
		
		try {
			int status = httpConn.getResponseCode();
			// Any status but 200 throws, including other 2xx codes; the finally block still
			// disconnects.
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("Server returned non-OK status: " + status);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends, so each line gets \n back; a CRLF reply comes out with
				// LF endings, and an empty body gives "".
				response.append(line).append("\n");
			}
			reader.close();
		} finally {
			httpConn.disconnect();
		}
		return response.toString();
	}
}
