/*
 * Holds one received socket message: its type, and the payload bytes that lie between a frame's
 * header and its tail, which getDataString decodes as UTF-8.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class BinaryMessage 
{
	private byte[] _data;
	public byte[] getData(){return _data;}
	public void setData(byte[] value){_data = value;}
	
	public String getDataString() {
		// Returns "" rather than null when no payload was set, as for NoData and Corrupt messages
		// built by the parser.
		String result = "";
		if(_data != null)
			result = Charset.forName("UTF-8").decode(ByteBuffer.wrap(_data)).toString(); 
		return result;
	}
	
	private MessageType _messageType;
	public MessageType getMessageType(){return _messageType;}
	public void setMessageType(MessageType value){_messageType = value;}
	
	/**
	 * Each constant's number equals its declaration position; the parser looks types up with
	 * values()[typeByte] while the writer sends getValue(), so the two agree only while that match
	 * holds, and reordering or inserting constants changes the codes on the wire.
	 */
	public enum MessageType
	{
		NoData(0),
        Corrupt(1),
        NotLoggedOn(2),
        Logon(3),
        VerifyLogon(4),
        Synchronize(5),
        AssignShipment(6),
        AssignShipmentToAnotherResource(7),
        AssignShipmentSearchAndAssignIfOneResult(8),
        UnassignShipment(9),
        GetDesign(10),
        GetUpdateTargetVersion(11),
        OnlineScanFindAndUpdate(12),
        OnlineScanUpdateSpecificDelivery(13),
        OnlineScanUpdateSpecificPackage(14),
        Error(15),
        ServerNotificationPush(16),
        GetOptionalUpdateTargetVersion(17),
        SynchronizeMissingResponse(18),
        Disconnect(19),
        ShipmentDeliveryAtTerminal(20),
        RegisterDeliveryAttachment(21),
        UpdateShipmentAddress(22),
        PrintRequest(23),
        CreateScanBatch(24),
        GetEmployees(25),
        GetVehicles(26),
        GetCustomerImage(27);
		
		MessageType(int value) {
			this.value = value;
		}
		
		private int value;
		
		public int getValue() {
			return value;
		}

		/**
		 * Enum constants are single shared objects, so this changes the value for every user in
		 * the process and breaks the position match described above.
		 */
		public void setValue(int value) {
			this.value = value;
		}
	}
}
