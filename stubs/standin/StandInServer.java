// Stand-in for the company's server. It listens on 127.0.0.1 and speaks the app's binary socket protocol
// (handshake 06 06 06, then frames 0x40, type, int32 LE length, payload, 0x40; one reply per request of the
// same type) and, on the same port, its SignalR hub (see SignalRHub). It holds its data in memory (Data) and
// computes every answer from that data and from what the app sends.
//
//   java -cp <classes> standin.StandInServer <port> [user password]     (port 0 = any free port)
//
// Tests start it in-process: new StandInServer().start(0) returns the port; stop() ends it. While it runs,
// addFreeTextMessage, addShipment and change alter its data and push (a PUSH frame to subscribed push sockets,
// StartServerInitiatedSync to SignalR clients); setUpdateTargetVersion sets the version the app must have;
// setChooseAtLogon leaves the vehicle (or driver) for the app to choose; startTls adds a TLS port (a keystore's key);
// loseNextSyncReply drops the connection instead of answering the next sync that brings rows;
// received() gives the tables the app sent, requests(type) the other requests, held() the rows the server holds.
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer
{
	// Message types: the ordinals of the app's BinaryMessage.MessageType.
	static final int CORRUPT = 1, NOT_LOGGED_ON = 2, LOGON = 3, VERIFY_LOGON = 4, SYNCHRONIZE = 5,
			ASSIGN_SHIPMENT_TO_ANOTHER_RESOURCE = 7, GET_DESIGN = 10, GET_UPDATE_TARGET_VERSION = 11,
			ONLINE_SCAN_FIND_AND_UPDATE = 12, ONLINE_SCAN_UPDATE_SPECIFIC_DELIVERY = 13, ONLINE_SCAN_UPDATE_SPECIFIC_PACKAGE = 14,
			ERROR = 15, SERVER_NOTIFICATION_PUSH = 16, GET_OPTIONAL_UPDATE_TARGET_VERSION = 17, SYNCHRONIZE_MISSING_RESPONSE = 18,
			DISCONNECT = 19, SHIPMENT_DELIVERY_AT_TERMINAL = 20, REGISTER_DELIVERY_ATTACHMENT = 21, PRINT_REQUEST = 23,
			CREATE_SCAN_BATCH = 24, GET_EMPLOYEES = 25, GET_VEHICLES = 26, GET_CUSTOMER_IMAGE = 27;

	private static final String DESIGN_FILE = "src/main/res/raw/layout_default.xml";
	private static final String MINIMAL_DESIGN = "<designs><design designname=\"default\" default=\"true\">"
			+ "<summaryrows><row><item itemname=\"ORDERID\"/><item itemname=\"CURRENTSTATUS\"/></row>"
			+ "<row><item itemname=\"ADDRESSFROM\"/><item itemname=\"CITYFROM\"/></row>"
			+ "<row><item itemname=\"ADDRESSTO\"/><item itemname=\"CITYTO\"/></row></summaryrows>"
			+ "<expandedrows><row><item itemname=\"ORDERID\"/><item itemname=\"CURRENTSTATUS\"/></row>"
			+ "<row><item itemname=\"ADDRESSFROM\"/><item itemname=\"STREETFROM\"/><item itemname=\"CITYFROM\"/></row>"
			+ "<row><item itemname=\"ADDRESSTO\"/><item itemname=\"STREETTO\"/><item itemname=\"CITYTO\"/></row>"
			+ "<row><item itemname=\"PACKAGES\"/><item itemname=\"WEIGHT\"/></row><row><item itemname=\"MESSAGE\"/></row></expandedrows>"
			+ "<scanrows><row><item itemname=\"ORDERID\"/><item itemname=\"FREIGHTBILL\"/></row></scanrows>"
			+ "</design></designs>";

	/** One connection of the app: a socket, or a SignalR hub connection. */
	abstract static class Client
	{
		/** The session this connection logged on to, or null. */
		volatile String guid;
		/** Set on a socket after ServerNotificationPush: the app waits on it for PUSH frames. */
		volatile boolean subscribed;

		abstract void push();

		void ping()
		{
		}

		abstract void close();
	}

	private final String mUser;
	private final String mPassword;
	private final Data mData = new Data();
	private final SignalRHub mHub = new SignalRHub(this);
	private final List<Client> mClients = new CopyOnWriteArrayList<>();
	private final List<Map.Entry<Integer, String[]>> mRequests = new CopyOnWriteArrayList<>();
	private volatile String mTargetVersion = "2.0.3";
	private volatile String mOptionalTargetVersion = "2.0.3";
	/** The design XML GetDesign answers instead of the design file, or null. */
	private volatile String mDesign;
	private volatile boolean mChooseAtLogon;
	private volatile boolean mLoseReply;
	private volatile boolean mVehicleDevice;
	private volatile ServerSocket mServerSocket;
	private volatile ServerSocket mTlsServerSocket;
	private Thread mAcceptThread;

	public StandInServer()
	{
		this("driver", "driver");
	}

	public StandInServer(String user, String password)
	{
		mUser = user;
		mPassword = password;
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = args.length >= 3 ? new StandInServer(args[1], args[2]) : new StandInServer();
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("listening on 127.0.0.1:" + port);
		server.mAcceptThread.join();
	}

	// ---- running

	/** Binds 127.0.0.1 on the port (0 = any free port) and returns the port. */
	public synchronized int start(int port) throws IOException
	{
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		ServerSocket serverSocket = mServerSocket;
		mAcceptThread = daemon("stand-in server", () -> acceptConnections(serverSocket));
		daemon("stand-in server hub ping", this::pingHubClients);
		return mServerSocket.getLocalPort();
	}

	/**
	 * Also listens on another free port of 127.0.0.1 with TLS, with the key and certificate of this keystore
	 * (e.g. a self-signed one made by keytool), and returns that port.
	 */
	public synchronized int startTls(Path keystore, String password) throws IOException, GeneralSecurityException
	{
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore.toFile(), password.toCharArray()), password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		ServerSocket serverSocket = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		mTlsServerSocket = serverSocket;
		daemon("stand-in server tls", () -> acceptConnections(serverSocket));
		return serverSocket.getLocalPort();
	}

	public int getPort()
	{
		return mServerSocket.getLocalPort();
	}

	public synchronized void stop()
	{
		try
		{
			mServerSocket.close();
			if (mTlsServerSocket != null)
				mTlsServerSocket.close();
		}
		catch (IOException e)
		{
			// already closed
		}
		for (Client client : mClients)
			client.close();
	}

	private void acceptConnections(ServerSocket serverSocket)
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				daemon("stand-in connection " + socket.getPort(), () -> serve(socket));
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	private void pingHubClients()
	{
		while (!mServerSocket.isClosed())
		{
			try
			{
				Thread.sleep(15000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			for (Client client : mClients)
				client.ping();
		}
	}

	private static Thread daemon(String name, Runnable runnable)
	{
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** A connection that starts with 06 speaks the socket protocol; anything else is HTTP for the SignalR hub. */
	private void serve(Socket socket)
	{
		try (Socket connection = socket)
		{
			BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first == 6)
				serveSocket(connection, in);
			else if (first >= 0)
				mHub.serve(connection, in);
		}
		catch (IOException e)
		{
			// the app closed the connection
		}
	}

	private void serveSocket(Socket socket, InputStream in) throws IOException
	{
		DataInputStream input = new DataInputStream(in);
		byte[] handshake = new byte[3];
		input.readFully(handshake);
		if (handshake[1] != 6 || handshake[2] != 6)
			return;
		SocketClient client = new SocketClient(socket);
		client.write(handshake);
		addClient(client);
		try
		{
			while (true)
			{
				byte[] header = new byte[6];
				input.readFully(header);
				int length = ByteBuffer.wrap(header, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				if (header[0] != 0x40 || length < 0)
				{
					client.write(frame(CORRUPT, new byte[0]));
					return;
				}
				byte[] payload = new byte[length];
				input.readFully(payload);
				if (input.read() != 0x40)
				{
					client.write(frame(CORRUPT, new byte[0]));
					return;
				}
				byte[] reply = handle(client, header[1], payload);
				if (reply == null)
					return;
				client.write(reply);
			}
		}
		finally
		{
			removeClient(client);
		}
	}

	void addClient(Client client)
	{
		mClients.add(client);
	}

	void removeClient(Client client)
	{
		mClients.remove(client);
	}

	private final class SocketClient extends Client
	{
		private final Socket mSocket;
		private final OutputStream mOut;

		SocketClient(Socket socket) throws IOException
		{
			mSocket = socket;
			mOut = socket.getOutputStream();
		}

		/** Each frame goes out in one write: the app drops bytes that arrive after the frame it reads. */
		synchronized void write(byte[] bytes) throws IOException
		{
			mOut.write(bytes);
			mOut.flush();
		}

		@Override
		void push()
		{
			if (!subscribed)
				return;
			try
			{
				write(frame(SERVER_NOTIFICATION_PUSH, Data.utf8("PUSH")));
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

	// ---- requests

	/** Handles one whole frame (as the SignalR hub receives it) and returns the reply frame, or null for Disconnect. */
	byte[] handleFrame(Client client, byte[] frame)
	{
		if (frame.length < 7 || frame[0] != 0x40)
			return frame(CORRUPT, new byte[0]);
		int length = ByteBuffer.wrap(frame, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length < 0 || frame.length < length + 7 || frame[length + 6] != 0x40)
			return frame(CORRUPT, new byte[0]);
		byte[] payload = new byte[length];
		System.arraycopy(frame, 6, payload, 0, length);
		return handle(client, frame[1], payload);
	}

	/**
	 * Answers one request with a frame of the same type. Before a Logon or VerifyLogon succeeds every other
	 * type gets NotLoggedOn; Disconnect gets no answer (null); a request that fails gets Error.
	 */
	private byte[] handle(Client client, int type, byte[] payload)
	{
		String[] lines = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
		if (type == DISCONNECT)
		{
			client.guid = null;
			return null;
		}
		if (type == LOGON)
			return frame(type, logon(client, lines));
		if (type == VERIFY_LOGON)
			return frame(type, Data.utf8(verifyLogon(client, lines)));
		if (!mData.hasSession(client.guid))
			return frame(NOT_LOGGED_ON, new byte[0]);
		if (type != SYNCHRONIZE && type != SYNCHRONIZE_MISSING_RESPONSE)
			mRequests.add(Map.entry(type, lines));
		try
		{
			String reply;
			switch (type)
			{
				case SYNCHRONIZE:
					int received = mData.received().size();
					byte[] synced = frame(type, mData.synchronize(client.guid, payload));
					if (mLoseReply && mData.received().size() > received)
					{
						// A reply lost on the way: the rows are applied, then the connection drops.
						mLoseReply = false;
						return null;
					}
					return synced;
				case SYNCHRONIZE_MISSING_RESPONSE:
					return frame(type, mData.missingResponse(client.guid));
				case SERVER_NOTIFICATION_PUSH:
					client.subscribed = true;
					reply = "NOTIFICATION";
					break;
				case GET_DESIGN:
					reply = mDesign != null ? mDesign : design();
					break;
				case GET_UPDATE_TARGET_VERSION:
					reply = "0\n0\n0\n" + String.join("\n", versionParts(mTargetVersion));
					break;
				case GET_OPTIONAL_UPDATE_TARGET_VERSION:
					reply = "0\n0\n0\n" + String.join("\n", versionParts(mOptionalTargetVersion));
					break;
				case GET_EMPLOYEES:
					reply = mData.employees();
					break;
				case GET_VEHICLES:
					reply = mData.vehicles();
					break;
				case GET_CUSTOMER_IMAGE:
					reply = mData.customerImage(lines);
					break;
				case ASSIGN_SHIPMENT_TO_ANOTHER_RESOURCE:
					reply = mData.assign(client.guid, lines);
					push();
					break;
				case SHIPMENT_DELIVERY_AT_TERMINAL:
					reply = mData.deliveryAtTerminal(lines);
					push();
					break;
				case REGISTER_DELIVERY_ATTACHMENT:
					reply = mData.registerDeliveryAttachment(lines);
					push();
					break;
				case CREATE_SCAN_BATCH:
					reply = mData.createScanBatch();
					break;
				case PRINT_REQUEST:
					reply = mData.printRequest(lines);
					break;
				case ONLINE_SCAN_FIND_AND_UPDATE:
					reply = mData.onlineScanFindAndUpdate(lines);
					break;
				case ONLINE_SCAN_UPDATE_SPECIFIC_DELIVERY:
					reply = mData.onlineScanUpdateSpecific(lines, false);
					break;
				case ONLINE_SCAN_UPDATE_SPECIFIC_PACKAGE:
					reply = mData.onlineScanUpdateSpecific(lines, true);
					break;
				default:
					return frame(ERROR, new byte[0]);
			}
			return frame(type, Data.utf8(reply));
		}
		catch (RuntimeException e)
		{
			System.err.println("stand-in server: request " + type + " failed: " + e);
			return frame(ERROR, new byte[0]);
		}
	}

	/** 20 lines: office, resource, name, guid, vehicle, flags and versions; a wrong account gets an empty payload. */
	private byte[] logon(Client client, String[] lines)
	{
		if (lines.length < 2 || !lines[0].equals(mUser) || !lines[1].equals(mPassword))
			return new byte[0];
		client.guid = mData.newSession(Data.DRIVER_RES_ID, Data.DRIVER_VHC_ID);
		String[] version = versionParts(mTargetVersion);
		boolean chooseDriver = mChooseAtLogon && mVehicleDevice, chooseVehicle = mChooseAtLogon && !mVehicleDevice;
		return Data.utf8(String.join("\n", String.valueOf(Data.OFFICE_ID), String.valueOf(chooseDriver ? 0 : Data.DRIVER_RES_ID),
				mData.resourceName(Data.DRIVER_RES_ID), client.guid, String.valueOf(chooseVehicle ? 0 : Data.DRIVER_VHC_ID),
				String.valueOf(mChooseAtLogon), version[0], version[1], version[2], "false", "false",
				String.valueOf(Data.DRIVER_RES_ID), "0", String.valueOf(mVehicleDevice),
				"false", "false", "", "true", "false", "true"));
	}

	private String verifyLogon(Client client, String[] lines)
	{
		if (!mData.hasSession(lines[0]))
			return "0\n0\n0\n0";
		client.guid = lines[0];
		return "1\n" + String.join("\n", versionParts(mTargetVersion));
	}

	private static String design()
	{
		Path file = Paths.get(DESIGN_FILE);
		try
		{
			if (Files.isRegularFile(file))
				return Files.readString(file);
		}
		catch (IOException e)
		{
			System.err.println("stand-in server: cannot read " + file + ": " + e);
		}
		return MINIMAL_DESIGN;
	}

	private static String[] versionParts(String version)
	{
		String[] parts = { "0", "0", "0" };
		String[] given = version.split("\\.");
		System.arraycopy(given, 0, parts, 0, Math.min(3, given.length));
		return parts;
	}

	static byte[] frame(int type, byte[] payload)
	{
		ByteBuffer frame = ByteBuffer.allocate(payload.length + 7).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 0x40).put((byte) type).putInt(payload.length).put(payload).put((byte) 0x40);
		return frame.array();
	}

	/** The document the app downloads to print (SignalRHub serves it over HTTP), or null. */
	byte[] document(String guid, String type)
	{
		try
		{
			return mData.document(guid, Integer.parseInt(type));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** Tells every connected app that data changed. */
	private void push()
	{
		for (Client client : mClients)
			client.push();
	}

	// ---- for runs and tests

	/** Adds a message from dispatch to the driver and pushes. */
	public Row addFreeTextMessage(String text)
	{
		Row message = mData.addFreeTextMessage(text);
		push();
		return message;
	}

	/**
	 * Adds a shipment for the driver, with From/To addresses, the status list (status = one of Data.NEW,
	 * ACCEPTED, REJECTED, PICKED_UP, DELIVERED) and one package per package id, and pushes.
	 */
	public Row addShipment(String orderId, String fromName, String fromCity, String toName, String toCity, String status, String... packageIds)
	{
		Row shipment = mData.addShipment(orderId, fromName, fromCity, toName, toCity, status, packageIds);
		push();
		return shipment;
	}

	/** Holds a new top-level row (any table; columns by the app's property numbers) and pushes. */
	public Row add(Row row)
	{
		Row added = mData.add(row);
		push();
		return added;
	}

	/** Adds a child row to a held row of that table and id (e.g. a query of a shipment) and pushes. */
	public Row addChild(int table, int parentId, Row child)
	{
		Row added = mData.addChild(table, parentId, child);
		push();
		return added;
	}

	/** Sets one column of a held row or of a child of one (e.g. dispatch revokes a shipment or moves its times) and pushes. */
	public Row change(int table, int id, int property, Object value)
	{
		Row changed = mData.change(table, id, property, value);
		push();
		return changed;
	}

	/** Drops the connection instead of answering the next Synchronize that brings rows, after applying them. */
	public void loseNextSyncReply()
	{
		mLoseReply = true;
	}

	/** Sets one of the server's Setting rows (permissions, orders, options) and pushes. */
	public void setSetting(String name, String value)
	{
		mData.setSetting(name, value);
		push();
	}

	/**
	 * Whether a logon leaves the vehicle open for the driver to choose or, when the device is a vehicle's, the
	 * driver (the logon's OFF_ChooseVehicle and VehicleDevice).
	 */
	public void setChooseAtLogon(boolean choose, boolean vehicleDevice)
	{
		mChooseAtLogon = choose;
		mVehicleDevice = vehicleDevice;
	}

	/** The version GetUpdateTargetVersion answers, e.g. "2.1.0"; newer than the app's, the app must update. */
	public void setUpdateTargetVersion(String version)
	{
		mTargetVersion = version;
	}

	public void setOptionalUpdateTargetVersion(String version)
	{
		mOptionalTargetVersion = version;
	}

	/** The design XML GetDesign answers from now on, as dispatch edits it; null = the design file again. */
	public void setDesign(String xml)
	{
		mDesign = xml;
	}

	/** Runs the server clock (sync times, row changes) that many ms ahead of the wall clock; it never runs back. */
	public void setClockOffset(long millis)
	{
		mData.setClockOffset(millis);
	}

	/** Holds a customer image (logo) that GetCustomerImage answers for its id, e.g. for a ShipmentCustomer's CUS_IMG_Id. */
	public void addCustomerImage(int imageId, String name, byte[] data, int width, int height)
	{
		mData.addCustomerImage(imageId, name, java.util.Base64.getEncoder().encodeToString(data), width, height);
	}

	/** The top-level tables the app sent in Synchronize, in order, each with its child tables. */
	public List<Row> received()
	{
		return mData.received();
	}

	/** The received rows of one table, children included. */
	public List<Row> received(int table)
	{
		List<Row> rows = new ArrayList<>();
		for (Row row : received())
			collect(row, table, rows);
		return rows;
	}

	private static void collect(Row row, int table, List<Row> rows)
	{
		if (row.table == table)
			rows.add(row);
		for (Row child : row.children)
			collect(child, table, rows);
	}

	/** The lines of each request of that message type (other than Synchronize) the app sent, oldest first. */
	public List<String[]> requests(int type)
	{
		List<String[]> requests = new ArrayList<>();
		for (Map.Entry<Integer, String[]> request : mRequests)
			if (request.getKey() == type)
				requests.add(request.getValue());
		return requests;
	}

	/** Copies of the top-level rows of one table the server holds now. */
	public List<Row> held(int table)
	{
		return mData.held(table);
	}

	/** The name of a held shipment's current status, or null. */
	public String shipmentStatus(int shipmentId)
	{
		return mData.shipmentStatus(shipmentId);
	}
}
