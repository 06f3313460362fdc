/*
 * Answers the SDK's list_folder, download and upload requests from files under folder, and unlike
 * Dropbox's server never checks the access token.
 */
package stubs;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for Dropbox's server, which can't be had here: a shadow of the SDK's StandardHttpRequestor
 * (named in robolectric.properties) that answers files/list_folder, download and upload from folder.
 */
@Implements(StandardHttpRequestor.class)
public class DropboxServer {
	public static File folder;

	@RealObject
	private StandardHttpRequestor mRequestor;

	@Implementation
	protected HttpRequestor.Uploader startPost(String url, Iterable<HttpRequestor.Header> headers) throws Exception {
		String arg = null;
		for (HttpRequestor.Header header : headers) {
			if (header.getKey().equals("Dropbox-API-Arg")) {
				arg = header.getValue();
			}
		}
		Constructor<?> uploader = Class.forName(StandardHttpRequestor.class.getName() + "$Uploader")
				.getDeclaredConstructor(StandardHttpRequestor.class, HttpURLConnection.class);
		uploader.setAccessible(true);
		return (HttpRequestor.Uploader) uploader.newInstance(mRequestor, new Connection(new URL(url), arg));
	}

	@Implementation
	protected HttpRequestor.Uploader startPostInStreamingMode(String url, Iterable<HttpRequestor.Header> headers) throws Exception {
		return startPost(url, headers);
	}

	private static JSONObject metadata(File file) throws Exception {
		// The SDK reads ".tag" only as the first field.
		JSONObject json = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", file.getName()).put("id", "id:" + file.getPath());
		if (file.isDirectory()) {
			return json;
		}
		String modified = Instant.ofEpochMilli(file.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
		return json.put("size", file.length()).put("client_modified", modified)
				.put("server_modified", modified).put("rev", String.format("%09x", file.lastModified()));
	}

	// One request, whose body the SDK writes.
	private static class Connection extends HttpURLConnection {
		private final String mArg;
		private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
		private final Map<String, List<String>> mHeaders = new HashMap<>();
		private byte[] mAnswer;

		Connection(URL url, String arg) {
			super(url);
			mArg = arg;
		}

		// The SDK reads the code first, then the body.
		@Override
		public int getResponseCode() throws IOException {
			try {
				File file = new File(folder, new JSONObject(mArg != null ? mArg : mBody.toString()).getString("path"));
				if (url.getPath().endsWith("/upload")) {
					// Overwrites any existing file whatever the write mode, whereas Dropbox's
					// default add mode reports a conflict.
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), mBody.toByteArray());
					mAnswer = metadata(file).toString().getBytes();
				} else if (url.getPath().endsWith("/download") && file.isFile()) {
					mHeaders.put("dropbox-api-result", Collections.singletonList(metadata(file).toString()));
					mAnswer = Files.readAllBytes(file.toPath());
				} else if (url.getPath().endsWith("/list_folder") && file.isDirectory()) {
					JSONArray entries = new JSONArray();
					for (File entry : file.listFiles()) {
						entries.put(metadata(entry));
					}
					// Returns every entry in one page, whereas Dropbox may split a listing across
					// pages.
					mAnswer = new JSONObject().put("entries", entries).put("cursor", "end").put("has_more", false).toString().getBytes();
				} else {
					// A missing path or unknown endpoint fails as an IOException here, while
					// Dropbox answers HTTP 409 with an error body.
					throw new FileNotFoundException(file.getPath());
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			return 200;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(mAnswer);
		}

		@Override
		public Map<String, List<String>> getHeaderFields() {
			return mHeaders;
		}

		@Override
		public OutputStream getOutputStream() {
			return mBody;
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
