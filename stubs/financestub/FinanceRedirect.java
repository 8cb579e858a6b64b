// Stands in for the network path to the finance web services: sends every https URL the app opens
// to the stand-in FinanceServer on 127.0.0.1, the original host as the first path segment
// (https://query1.finance.yahoo.com/v7/finance/quote?... opens
// http://127.0.0.1:PORT/query1.finance.yahoo.com/v7/finance/quote?...), so the app's URLs stay as written.
package financestub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

public final class FinanceRedirect {
	/** JVM-wide flag: the https redirect is installed. */
	public static final String INSTALLED_PROPERTY = "financestub.redirect";

	private FinanceRedirect() {
	}

	/**
	 * Starts the server if needed and installs the redirect once per JVM; later calls, from any class
	 * loader, find both in place. Returns the server's port.
	 */
	public static int install() {
		int port = FinanceServer.start();
		synchronized (FinanceServer.LOCK) {
			if (System.getProperty(INSTALLED_PROPERTY) == null) {
				try {
					// made before the factory exists, so it keeps the JDK's own http handler
					final URL base = new URL("http://127.0.0.1:" + port + "/");
					URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(base) : null);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				System.setProperty(INSTALLED_PROPERTY, String.valueOf(port));
			}
		}
		return port;
	}

	private static final class Handler extends URLStreamHandler {
		private final URL base;

		Handler(URL base) {
			this.base = base;
		}

		private URL target(URL u) throws IOException {
			String file = u.getFile().isEmpty() ? "/" : u.getFile();
			String host = u.getPort() < 0 ? u.getHost() : u.getHost() + ":" + u.getPort();
			return new URL(base, "/" + host + encode(file));
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return target(u).openConnection();
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy p) throws IOException {
			return target(u).openConnection(p);
		}

		/** No name lookups for the original hosts. */
		@Override
		protected synchronized InetAddress getHostAddress(URL u) {
			// URL equals and hashCode then compare host names; the JDK handler compares resolved
			// addresses.
			return null;
		}

		@Override
		protected int getDefaultPort() {
			return 443;
		}

		/** Percent-encodes what a request line may not carry raw (^, |, spaces, non-ASCII...). */
		private static String encode(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				boolean escape = c == '%' ? !(i + 2 < s.length() && hex(s.charAt(i + 1)) && hex(s.charAt(i + 2)))
						: c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0;
				if (!escape) {
					sb.append(c);
					continue;
				}
				String ch = new String(Character.toChars(s.codePointAt(i)));
				i += ch.length() - 1;
				for (byte b : ch.getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
			return sb.toString();
		}

		private static boolean hex(char c) {
			return Character.digit(c, 16) >= 0;
		}
	}
}
