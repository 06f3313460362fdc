package stubs;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
 * Stand-in for Dropbox's server, which can't be had here: a Robolectric shadow of the SDK's
 * StandardHttpRequestor (named in robolectric.properties) that answers the API v2 calls that the
 * app makes (files/list_folder, files/download, files/upload) from the local folder {@link #folder}.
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

	// Uploads come this way.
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

	// One request: the SDK writes its body, then the first read makes the answer.
	private static class Connection extends HttpURLConnection {
		private final String mArg;
		private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
		private final Map<String, List<String>> mHeaders = new HashMap<>();
		private byte[] mAnswer;

		Connection(URL url, String arg) {
			super(url);
			mArg = arg;
		}

		private void answer() throws Exception {
			String call = url.getPath();
			File file = new File(folder, new JSONObject(mArg != null ? mArg : mBody.toString()).getString("path"));
			responseCode = 200;
			if (call.endsWith("/upload")) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), mBody.toByteArray());
				mAnswer = metadata(file).toString().getBytes();
			} else if (call.endsWith("/download") && file.isFile()) {
				mHeaders.put("dropbox-api-result", Collections.singletonList(metadata(file).toString()));
				mAnswer = Files.readAllBytes(file.toPath());
			} else if (call.endsWith("/list_folder") && file.isDirectory()) {
				JSONArray entries = new JSONArray();
				for (File entry : file.listFiles()) {
					entries.put(metadata(entry));
				}
				mAnswer = new JSONObject().put("entries", entries).put("cursor", "end").put("has_more", false).toString().getBytes();
			} else {
				responseCode = 409;
				mAnswer = "{\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}".getBytes();
			}
		}

		@Override
		public int getResponseCode() {
			try {
				if (mAnswer == null) {
					answer();
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return responseCode;
		}

		@Override
		public InputStream getInputStream() {
			getResponseCode();
			return new ByteArrayInputStream(mAnswer);
		}

		@Override
		public InputStream getErrorStream() {
			return getInputStream();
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
