// Part of the in-memory stand-in for the app's backend "OKSystem": the parameters of one request
// (query string plus an x-www-form-urlencoded or multipart/form-data body, parsed by hand).
package oksystem;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileNames = new HashMap<>();

	Form(HttpExchange ex) throws IOException {
		decode(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : BOUNDARY.matcher(type);
		if (m != null && type.toLowerCase().startsWith("multipart/form-data") && m.find())
			multipart(body, ("--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1));
		else
			decode(new String(body, StandardCharsets.UTF_8));
	}

	/** The text parameter, or null when it was not sent. */
	String s(String key) {
		return params.get(key);
	}

	/** The parameter as an int, -1 when absent or not a number (e.g. the text "null"). */
	int i(String key) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	byte[] file(String key) {
		return files.get(key);
	}

	String fileName(String key) {
		return fileNames.get(key);
	}

	private void decode(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, byte[] delim) {
		byte[] crlf2 = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start), head = indexOf(body, crlf2, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
			if (n.find()) {
				if (f.find()) {
					files.put(n.group(1), content);
					fileNames.put(n.group(1), f.group(1));
				} else {
					params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
