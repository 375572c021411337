// Stand-in for the company's server: its SignalR hub, on the same port as the socket protocol (a connection
// whose first byte is not 06 is HTTP). POST <any path>/negotiate answers a connection id and token; a GET with
// "Upgrade: websocket" on any path opens the hub (hand-rolled WebSocket: text frames, masked by the client).
// JSON hub protocol, each record ended by 0x1E: the handshake is answered with {}; an invocation of
// SendToServer2(Base64 frame) gets a completion whose result is the Base64 reply frame, handled as on the
// socket; data changes invoke StartServerInitiatedSync on the client; the hub pings every 15 seconds.
// The app reaches it with Path (or SignalRConnectionString) set, e.g. Path "signalr": http://127.0.0.1:<port>/signalr/.
// GET <any path>/Documents?id=<order guid>&type=<1|2> answers the shipment's document as a PDF (Data.document).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class SignalRHub
{
	private static final char RECORD_SEPARATOR = '\u001e';
	private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final StandInServer mServer;

	SignalRHub(StandInServer server)
	{
		mServer = server;
	}

	/**
	 * Only one HTTP request is handled per connection, and every HTTP answer says Connection:
	 * close, whereas an HTTP/1.1 server would keep the connection open for more requests.
	 */
	void serve(Socket socket, InputStream in) throws IOException
	{
		String[] request = readLine(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		String path = request.length > 1 ? request[1].split("\\?")[0] : "";
		OutputStream out = socket.getOutputStream();
		if (request[0].equals("POST") && path.endsWith("/negotiate"))
		{
			in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			respond(out, "200 OK", "{\"negotiateVersion\":1,\"connectionId\":\"" + UUID.randomUUID()
					+ "\",\"connectionToken\":\"" + UUID.randomUUID()
					+ "\",\"availableTransports\":[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\",\"Binary\"]}]}");
		}
		else if (request[0].equals("GET") && "websocket".equalsIgnoreCase(headers.get("upgrade")))
		{
			// A missing Sec-WebSocket-Key is hashed as an empty string and the upgrade is still
			// accepted, and Sec-WebSocket-Version is never checked; an RFC 6455 server refuses
			// such a handshake.
			String accept = Base64.getEncoder().encodeToString(sha1(headers.getOrDefault("sec-websocket-key", "") + WEBSOCKET_GUID));
			out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
					+ accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			HubClient client = new HubClient(socket, out);
			mServer.addClient(client);
			try
			{
				readMessages(client, new DataInputStream(in));
			}
			finally
			{
				mServer.removeClient(client);
			}
		}
		else if (request[0].equals("GET") && path.endsWith("/Documents"))
		{
			Map<String, String> query = new HashMap<>();
			// Query values are used exactly as sent, without the percent-decoding that a web
			// server applies.
			for (String pair : (request[1].contains("?") ? request[1].substring(request[1].indexOf('?') + 1) : "").split("&"))
				query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
			byte[] document = mServer.document(query.getOrDefault("id", ""), query.getOrDefault("type", ""));
			if (document == null)
				respond(out, "404 Not Found", "{}");
			else
			{
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nContent-Length: " + document.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(document);
				out.flush();
			}
		}
		else
			respond(out, "404 Not Found", "{}");
	}

	private static void respond(OutputStream out, String status, String json) throws IOException
	{
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** Reads WebSocket frames until the client closes, and hands each complete record to handleRecord. */
	private void readMessages(HubClient client, DataInputStream in) throws IOException
	{
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		StringBuilder records = new StringBuilder();
		while (true)
		{
			int first = in.readUnsignedByte();
			int second = in.readUnsignedByte();
			long length = second & 0x7F;
			if (length == 126)
				length = in.readUnsignedShort();
			else if (length == 127)
				length = in.readLong();
			byte[] mask = new byte[4];
			// A client frame without the mask bit is accepted as it stands, whereas RFC 6455
			// requires the server to close the connection.
			if ((second & 0x80) != 0)
				in.readFully(mask);
			byte[] payload = new byte[(int) length];
			in.readFully(payload);
			for (int i = 0; i < payload.length; i++)
				payload[i] ^= mask[i % 4];
			int opcode = first & 0x0F;
			if (opcode == 8)
			{
				client.sendFrame(0x88, new byte[0]);
				return;
			}
			if (opcode == 9)
				client.sendFrame(0x8A, payload);
			if (opcode > 2)
				continue;
			message.write(payload);
			if ((first & 0x80) == 0)
				continue;
			records.append(message.toString(StandardCharsets.UTF_8));
			message.reset();
			for (int end = records.indexOf(String.valueOf(RECORD_SEPARATOR)); end >= 0; end = records.indexOf(String.valueOf(RECORD_SEPARATOR)))
			{
				String record = records.substring(0, end);
				records.delete(0, end + 1);
				if (!handleRecord(client, record))
					return;
			}
		}
	}

	/** Returns false when the connection is to end. */
	private boolean handleRecord(HubClient client, String record) throws IOException
	{
		if (!client.mHandshakeDone)
		{
			if (!"json".equals(jsonString(record, "protocol")))
			{
				client.send("{\"error\":\"Only the JSON hub protocol is supported.\"}");
				return false;
			}
			client.mHandshakeDone = true;
			client.send("{}");
			return true;
		}
		int type = jsonInt(record, "type");
		if (type == 7)
			return false;
		// Other message types, stream invocations among them, are ignored and get no completion,
		// whereas a SignalR server would start a stream for them.
		if (type != 1)
			return true;
		String invocationId = jsonString(record, "invocationId");
		String completion;
		if ("SendToServer2".equals(jsonString(record, "target")) && firstArgument(record) != null)
		{
			byte[] reply = mServer.handleFrame(client, Base64.getDecoder().decode(firstArgument(record)));
			completion = "\"result\":\"" + (reply == null ? "" : Base64.getEncoder().encodeToString(reply)) + "\"";
		}
		else
			completion = "\"error\":\"Unknown hub method\"";
		if (invocationId != null)
			client.send("{\"type\":3,\"invocationId\":" + Data.quote(invocationId) + "," + completion + "}");
		return true;
	}

	private final class HubClient extends StandInServer.Client
	{
		private final Socket mSocket;
		private final OutputStream mOut;
		private volatile boolean mHandshakeDone;

		HubClient(Socket socket, OutputStream out)
		{
			mSocket = socket;
			mOut = out;
		}

		void send(String json) throws IOException
		{
			sendFrame(0x81, (json + RECORD_SEPARATOR).getBytes(StandardCharsets.UTF_8));
		}

		/** One unmasked frame from the server: FIN and opcode byte, length, payload. */
		synchronized void sendFrame(int finAndOpcode, byte[] payload) throws IOException
		{
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(finAndOpcode);
			if (payload.length < 126)
				frame.write(payload.length);
			else if (payload.length < 65536)
			{
				frame.write(126);
				frame.write(payload.length >> 8);
				frame.write(payload.length);
			}
			else
			{
				frame.write(127);
				for (int shift = 56; shift >= 0; shift -= 8)
					frame.write((int) ((long) payload.length >> shift));
			}
			frame.write(payload);
			mOut.write(frame.toByteArray());
			mOut.flush();
		}

		@Override
		void push()
		{
			if (guid != null)
				trySend("{\"type\":1,\"target\":\"StartServerInitiatedSync\",\"arguments\":[]}");
		}

		@Override
		void ping()
		{
			if (mHandshakeDone)
				trySend("{\"type\":6}");
		}

		private void trySend(String json)
		{
			try
			{
				send(json);
			}
			catch (IOException e)
			{
				close();
			}
		}

		@Override
		void close()
		{
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}

	// ---- the little JSON the hub protocol needs

	private static int valueStart(String json, String key)
	{
		// The key is found by plain text search, so its first quoted occurrence counts even inside
		// a string value, unlike with a JSON parser; jsonInt reads only unsigned digits and gives
		// -1 otherwise.
		int at = json.indexOf("\"" + key + "\"");
		if (at < 0)
			return -1;
		at = json.indexOf(':', at + key.length() + 2) + 1;
		while (at > 0 && at < json.length() && Character.isWhitespace(json.charAt(at)))
			at++;
		return at > 0 && at < json.length() ? at : -1;
	}

	static String jsonString(String json, String key)
	{
		int at = valueStart(json, key);
		return at < 0 ? null : readString(json, at);
	}

	static int jsonInt(String json, String key)
	{
		int at = valueStart(json, key), end = at;
		while (end >= 0 && end < json.length() && Character.isDigit(json.charAt(end)))
			end++;
		return end > at ? Integer.parseInt(json.substring(at, end)) : -1;
	}

	static String firstArgument(String json)
	{
		int at = valueStart(json, "arguments");
		if (at < 0 || json.charAt(at) != '[')
			return null;
		at++;
		while (at < json.length() && Character.isWhitespace(json.charAt(at)))
			at++;
		return readString(json, at);
	}

	/** The JSON string starting at the quote at index at, unescaped; null if there is no string there. */
	private static String readString(String json, int at)
	{
		if (at >= json.length() || json.charAt(at) != '"')
			return null;
		StringBuilder text = new StringBuilder();
		for (int i = at + 1; i < json.length(); i++)
		{
			char c = json.charAt(i);
			if (c == '"')
				return text.toString();
			if (c != '\\' || i + 1 >= json.length())
			{
				text.append(c);
				continue;
			}
			char escaped = json.charAt(++i);
			switch (escaped)
			{
				case 'u':
					text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
					i += 4;
					break;
				case 'n':
					text.append('\n');
					break;
				case 'r':
					text.append('\r');
					break;
				case 't':
					text.append('\t');
					break;
				case 'b':
					text.append('\b');
					break;
				case 'f':
					text.append('\f');
					break;
				default:
					text.append(escaped);
			}
		}
		return null;
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static byte[] sha1(String text)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
