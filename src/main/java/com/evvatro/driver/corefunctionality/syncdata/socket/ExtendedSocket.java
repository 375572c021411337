/*
 * Wraps one TCP connection to a server and exchanges framed binary messages over it.
 * connectSocketAndSetItToBinary opens the socket and runs a three-byte echo handshake; send frames
 * a payload and writes it; receive reads one frame with read and decodes it with
 * parseBinaryHeader. A frame is marker byte 64, a one-byte type, a four-byte little-endian payload
 * length, the payload and a trailing 64, so its size is 7 plus the payload. Byte counts accumulate
 * in _dataTransmitted, transfers are announced on the static onDataTransfer, and disconnect closes
 * the streams and fires disconnected.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType;
import com.evvatro.driver.utility.Util;

import event.ConnectionStatusEventObject;
import event.DataTransferEventObject;
import event.SimpleEventSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExtendedSocket 
{
	private Socket _serverSocket;
	private BufferedInputStream _serverSocketReader;
	private BufferedOutputStream _serverSocketWriter;

	/**
	 * Adds bytes written and each read's return value; a read that returns -1 at end of stream
	 * subtracts one.
	 */
	private int _dataTransmitted;

	/**
	 * Static, so listeners hear transfers from every instance.
	 */
	public static SimpleEventSource<DataTransferEventObject> onDataTransfer =
			new SimpleEventSource<DataTransferEventObject>();

	private String _server;
	public ExtendedSocket(String server, int port)
	{
		this._server = server;
		this._port = port;
	}

	private int _port;
	/**
	 * timeout is in seconds. Returns false on an IO or security failure while connecting, a failed
	 * handshake write, no reply, or a reply other than exactly 6,6,6; socket and unknown-host
	 * errors propagate.
	 */
	public boolean connectSocketAndSetItToBinary(int timeout) throws IOException, SocketException, UnknownHostException
	{
		boolean valid = true;

		if(!connect(_server, _port))
			valid = false;

		if(valid)
		{
			// The write result is not checked, but a failed write disconnects and nulls
			// _serverSocket, which the next check catches.
			write(new byte[] { 6,6,6 });

			if(_serverSocket == null)
				valid = false;

			if(valid)
			{
				_serverSocket.setSoTimeout(timeout*1000);
				// The reply has no frame header: three bytes not starting with 64 give previewSize
				// null, fewer than 7 bytes, so read stops after the first chunk and returns them
				// as they are.
				byte[] returnData = read();

				if(returnData == null)
					valid = false;

				if(valid && (returnData.length != 3 || returnData[0] != 6 || returnData[1] != 6 || returnData[2] != 6))
					valid = false;
			}
		}
		return valid;
	}

	private boolean connect(String server, int port) throws SocketException, UnknownHostException
	{	
		try{
			// The constructor blocks until connected; the read timeout only takes effect once
			// setSoTimeout is called later.
			_serverSocket = new Socket(server, port);
			_serverSocketReader = new BufferedInputStream(_serverSocket.getInputStream(), 65536);
			_serverSocketWriter = new BufferedOutputStream(_serverSocket.getOutputStream(), 65536);
			return true;
		}catch (SocketException ex) {
			Util.logDebug(ex);
			Util.logInformation("Host: " + server + ", Port:" + port);
			throw ex;
		}catch (UnknownHostException ex) {
			Util.logDebug(ex);
			throw ex;
		}catch (IOException ex) {
			Util.logDebug(ex);
		}catch (SecurityException ex) {
			Util.logError(ex);
		}

		return false;
	}

	/**
	 * Each stream is closed in its own try so one failing close does not skip the others; nulling
	 * the fields makes write and isConnected see the closed state. The event fires on every call,
	 * even when nothing was open.
	 */
	public void disconnect()
	{
		if (_serverSocketReader != null){
			try {_serverSocketReader.close();
			}catch (IOException ex) {
				Util.logDebug(ex);
			}catch(Exception ex){
				Util.logDebug(ex);
			}
			_serverSocketReader = null;
		}

		if (_serverSocketWriter != null){
			try {_serverSocketWriter.close();
			}catch (IOException ex) {
				Util.logDebug(ex);
			}catch(Exception ex){
				Util.logDebug(ex);
			}
			_serverSocketWriter = null;
		}

		if (_serverSocket != null){
			try {_serverSocket.close();
			}catch (IOException ex) {
				Util.logDebug(ex);
			}catch(Exception ex){
				Util.logDebug(ex);
			}
			_serverSocket = null;
		}

		onDisconnected();
	}

	protected void onDisconnected() {
		disconnected.fireEvent(new ConnectionStatusEventObject(this, MethodsSocketProxy.ConnectionStatus.Disconnected));
	}

	/**
	 * True when shorter than 7 bytes, the size of an empty frame; the local named valid holds that
	 * result. data must be non-null, which callers ensure by checking isDataEmpty first.
	 */
	private boolean isDataCorrupt(byte[] data)
	{
		boolean valid = false;

		if(data.length < 7) {
			valid = true;
		}

		return valid;
	}

	/**
	 * Null, empty, or any data whose first byte is not the 64 start marker all count as empty.
	 */
	private boolean isDataEmpty(byte[] data) {
		boolean valid = false;

		if(data == null || data.length == 0) {
			valid = true;
		}else if(data[0] != 64){
			valid = true;
		}

		return valid;
	}


	private BinaryMessage parseBinaryHeader(byte[] data)
	{
		try
		{
			BinaryMessage result = new BinaryMessage();

			if(isDataEmpty(data))
				result.setMessageType(MessageType.NoData);
			else if (isDataCorrupt(data))
				result.setMessageType(MessageType.Corrupt);
			else
			{
				// A type byte outside 0..27, negative ones included, throws here and the catch
				// below turns it into Corrupt.
				int messageType = data[1];

				result.setMessageType(MessageType.values()[messageType]);

				int previewSize = previewSize(data);

				// Example: a declared length of 3 gives previewSize 10, so at least 10 bytes are
				// needed with data[9] equal to 64; the payload is bytes 6 to 8, and bytes after
				// the tail are ignored.
				if(data.length >= previewSize && data[previewSize-1] == 64)
				{
					byte[] messageData = new byte[previewSize - 7];
					System.arraycopy(data, 6, messageData, 0, messageData.length);
					result.setData(messageData);
				}
				else
					result.setMessageType(MessageType.Corrupt);
			}

			return result;

		}
		catch (Exception ex)
		{
			Util.logError(ex);

			BinaryMessage result = new BinaryMessage();
			result.setMessageType(MessageType.Corrupt);
			return result;
		}
	}

	public BinaryMessage receive(Integer timeout) throws SocketException
	{
		try {
			// A null socket throws NullPointerException here, which is rethrown as a
			// SocketException with it as the cause.
			_serverSocket.setSoTimeout(timeout*1000);
		} catch (SocketException ex) {
			Util.logDebug(ex);
		} catch (NullPointerException ex) {
			Util.logDebug(ex);
			SocketException socketException = new SocketException("ExtendedSocket.receive(): _serverSocket was null.");
			socketException.initCause(ex);
			throw socketException;
		}

		// Only waits of 60 seconds or less are reported as downloads; the finally block ensures
		// the end event follows the start even if read throws.
		if(timeout <= 60)
			onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Down, true));

		byte[] data;
		try
		{
			data = read();
		}
		finally
		{
			if(timeout <= 60)
				onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Down, false));
		}

		// read returns null on error or timeout, which parseBinaryHeader maps to NoData.
		BinaryMessage result = parseBinaryHeader(data);

		Util.logDebug("Reading message of type: " + result.getMessageType().toString());

		return result;
	}

	public boolean send(MessageType messageType, byte[] stringData) throws IOException
	{
		Util.logDebug("Sending message of type: " + messageType.toString());

		// Returns false when not connected or when the write fails.
		return write(writeMessageWithBinaryHeader(messageType, stringData));
	}

	private boolean write(byte[] commandData)
	{
		// The writer is checked first, and disconnect nulls it together with the socket, so
		// _serverSocket is not dereferenced after a disconnect.
		if(_serverSocketWriter == null || !_serverSocket.isConnected())
			return false;

		onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Up, true));

		try
		{
			_serverSocketWriter.write(commandData);
			_serverSocketWriter.flush();

			_dataTransmitted += commandData.length;
		}
		catch (IOException e)
		{
			// An IO failure tears down the whole connection and fires disconnected before
			// returning false.
			Util.logDebug(e);
			disconnect();
			return false;
		}
		finally
		{
			onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Up, false));
		}

		return true;
	}

	private byte[] writeMessageWithBinaryHeader(MessageType commandId, byte[] stringData)
	{
		ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
		try
		{
			// Example: Logon (3) with a 2-byte payload becomes 64, 3, 2, 0, 0, 0, p0, p1, 64, nine
			// bytes; a null payload gives length 0 and a 7-byte frame.
			int datalengthDecimal = 0;
			if(stringData != null) {
				datalengthDecimal = stringData.length;	
			}
			// Header: marker, command id, 4-byte little-endian data length.
			byte commandIdByte = (byte) (commandId.getValue() & 0xFF);
			// Integer.SIZE/8 is 4 bytes, the width of the length field.
			ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.SIZE/8);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byte[] datalengthLittleEndian = byteBuffer.putInt(datalengthDecimal).array();

			memoryStream.write(64);
			memoryStream.write(commandIdByte);
			memoryStream.write(datalengthLittleEndian, 0, datalengthLittleEndian.length);

			if(stringData != null)
				memoryStream.write(stringData, 0, stringData.length);

			memoryStream.write(64);
		}
		catch (Exception e)
		{
			Util.logError(e);
			return null;
		}
		return memoryStream.toByteArray();
	}

	private byte[] read()
	{
		// Collects 2048-byte chunks until the buffer holds a whole frame or it becomes clear that
		// no frame is coming.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ByteBuffer readByteBuffer = ByteBuffer.allocate(2048);
		byte[] receivedData;

		while (true)
		{
			int byteCount;

			try
			{
				// Blocks for up to the socket's read timeout; a timeout is an IOException, so it
				// returns null.
				byteCount = _serverSocketReader.read(readByteBuffer.array());
			}
			catch (IOException ex) {
				Util.logDebug(ex);
				return null;
			}

			_dataTransmitted += byteCount;

			if(byteCount > 0)
			{
				try
				{
					buffer.write(readByteBuffer.array(), 0, byteCount);
				}
				catch (IndexOutOfBoundsException e) {
					Util.logError(e);
				}
			}

			((Buffer) readByteBuffer).clear();

			receivedData = buffer.toByteArray();

			Integer size = previewSize(receivedData);

			// With no frame size known, 7 or more bytes lacking a valid start mean the stream is
			// out of step, so the connection is dropped and null returned.
			if(size == null)
			{
				if(buffer.size() >= 7)
				{
					disconnect();
					return null;
				}
				// Short data stops the loop when the stream ended or the first byte is not 64; a
				// partial header that does start with 64 keeps reading until the length bytes
				// arrive.
				if(byteCount < 1000 && (byteCount <= 0 || receivedData[0] != 64))
					break;
			}
			else if(buffer.size() >= size)
				break;
			else if(byteCount <= 0)
				break;
		}

		// Can hold bytes beyond the first frame; parseBinaryHeader uses only the first frame.
		return buffer.toByteArray();
	}

	private Integer previewSize(byte[] data)
	{
		try
		{
			// Example: length bytes 16, 1, 0, 0 give 272, so 279 is returned; null means the data
			// is not a frame start.
			if(isDataEmpty(data) || isDataCorrupt(data))
				return null;
			else
			{

				//	Data length is little-endian in bytes [2]..[5] (LSB...MSB).

				int length = ((data[5] & 0xFF) << 24) | (data[4] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | data[2] & 0xFF;

				return length +7; // +6 for header and 1 more for tail;
			}
		}
		catch (Exception ex)
		{
			Util.logError(ex);
		}

		return null;
	}

	public void setDataTransmitted(int _dataTransmitted) {
		this._dataTransmitted = _dataTransmitted;
	}

	public int getDataTransmitted() {
		return _dataTransmitted;
	}

	/**
	 * Fired by every disconnect, including those caused by a failed write or by unframed data in
	 * read.
	 */
	public SimpleEventSource<ConnectionStatusEventObject> disconnected = new SimpleEventSource<ConnectionStatusEventObject>();

	public boolean isConnected() {
		if(_serverSocket == null)
			return false;
		// A socket dropped by the peer still reports true here; only disconnect, by nulling the
		// field, makes this false.
		return _serverSocket.isConnected();
	}
}
