/*
 * Gives the app one access point to the server: a single SynchronizeWorker handles requests, logon
 * and uploads, and one push listener (raw socket or SignalR, picked by the CommunicationType given
 * to the constructor) turns server pushes into synchronization runs. Calls follow a fixed order:
 * construct, initialize with the server settings, log on, start with the ACD guid (which blocks
 * until the listener and the worker both release a shared semaphore), and finally stop. Change
 * events from the worker are relayed to the app through newChangesSource, while local edits are
 * queued on the EventQueue. Most other public methods pass straight through to the worker.
 */
package com.evvatro.driver.corefunctionality.syncdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.data.VersionInformation;
import com.evvatro.driver.corefunctionality.syncdata.socket.ExtendedSocket;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.corefunctionality.syncdata.socket.ServerProxyWorker;
import com.evvatro.driver.corefunctionality.syncdata.socket.ServerPushListener;
import com.evvatro.driver.corefunctionality.syncdata.socket.SignalRPushListner;
import com.evvatro.driver.corefunctionality.syncdata.socket.SignalRService;
import com.evvatro.driver.corefunctionality.syncdata.socket.SynchronizeWorker;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.scanning.ScanData;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.FreeTextMessage;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentAddService;
import com.evvatro.driver.syncdata.ShipmentAddServiceType;
import com.evvatro.driver.syncdata.ShipmentAnswer;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPod;
import com.evvatro.driver.syncdata.ShipmentPodType;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;
import event.DataTransferEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.math.BigDecimal;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ServerProxy {
	private Context _context;
	/**
	 * None wires up no push listener, so getConnectionStatus reports Disconnected and
	 * isConnectedAndLoggedOn returns false.
	 */
	public enum CommunicationType{
		None,
        Socket,
        SignalR,
	}
	/**
	 * Fixed at construction. Every method that branches on it uses only the matching listener and
	 * ignores the other.
	 */
	private CommunicationType _comType;
	private ServerPushListener _serverPushListener;
	/**
	 * Final and shared by every sync call, so all uploads, queries and the background loop go
	 * through the same worker and its DataContainer.
	 */
	private final SynchronizeWorker _synchronizeWorker = new SynchronizeWorker();
	private SignalRPushListner _signalRPushListner;
	private EventQueue _eventQueue = new EventQueue();
	private String _ACD_Guid;
	
	public ServerProxy(Context context, CommunicationType comType){
		_serverPushListener = new ServerPushListener();
		_signalRPushListner = new SignalRPushListner();
		_context = context;
		_comType = comType;
		// The listener fields are field initializers, and Java runs those before the constructor
		// body, so they are already non-null when they are subscribed here even though they are
		// declared further down.
		_synchronizeWorker.newChangesEventSource.addListener(newChangesListener);
		// Both listener objects are created, but only the one matching _comType has its push and
		// status events subscribed.
		if(_comType == CommunicationType.Socket){
			_serverPushListener.serverPush.addListener(serverPushListener);
			_serverPushListener.connectionStatusChanged.addListener(connectionStatusChangedListener);
		}
		else if(_comType == CommunicationType.SignalR) {
			_signalRPushListner.serverPush.addListener(serverPushListener);
			_signalRPushListner.connectionStatusChanged.addListener(connectionStatusChangedListener);
		}

		// The filter and receiver must be assigned before registerMarkAsReadReceiver runs, because
		// it passes both fields to registerReceiver.
		intentFilter = new IntentFilter("com.evvatro.driver.markasread");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		registerMarkAsReadReceiver();
	}
	
	public ServerProxyWorker createServerProxyWorker(String server, String port, boolean useSSL, String username, String password){
		ServerProxyWorker sw = new ServerProxyWorker();
		// A non-numeric port makes Integer.valueOf throw NumberFormatException before the worker
		// is initialized.
		sw.initialize(_context, server, Integer.valueOf(port), useSSL, username, password, Util.versionName);
		// The new worker has its own connection but carries whatever ACD_Guid the synchronize
		// worker holds at this moment.
		sw.getMethodSocketProxy().setACD_Guid(_synchronizeWorker.getACD_Guid());
		return sw;
	}
	
	public String downloadDesignSettings() throws SocketException, UnknownHostException{
		// A null result means the connection check failed, and an empty string means the server
		// returned no design. Callers can use this to tell the two cases apart.
		if(!_synchronizeWorker.verifyConnection(true)){
			return null;
		}
		String xml = _synchronizeWorker.getDesign();
		if(xml == null || xml.equals("")){
			return "";
		}
		return xml;
	}
	
	/**
	 * Same contract as downloadDesignSettings: null when the connection check fails, an empty
	 * string when there is no data.
	 */
	public String GetEmployees() throws SocketException, UnknownHostException{
		if(!_synchronizeWorker.verifyConnection(true)){
			return null;
		}
		String xml = _synchronizeWorker.getEmployees();
		if(xml == null || xml.equals("")){
			return "";
		}
		return xml;
	}
	
	public String GetVehicles() throws SocketException, UnknownHostException{
		if(!_synchronizeWorker.verifyConnection(true)){
			return null;
		}
		String xml = _synchronizeWorker.getVehicles();
		if(xml == null || xml.equals("")){
			return "";
		}
		return xml;
	}
	
	/**
	 * Returns the image string as the worker delivers it, with the same null versus empty-string
	 * contract as the XML getters.
	 */
	public String GetCustomerImage(int CUS_Id, int aCUI_Id) throws SocketException, UnknownHostException{
		if(!_synchronizeWorker.verifyConnection(true)){
			return null;
		}
		String image = _synchronizeWorker.getCustomerImage(CUS_Id, aCUI_Id);
		if(image == null || image.equals("")){
			return "";
		}
		return image;
	}
	
	public DataContainer getDataContainer(){
		return _synchronizeWorker.getDataContainer();
	}
	
	public boolean adjustedTimeExists(){
		return _synchronizeWorker.adjustedTimeExists();
	}
	
	public void initialize(String server, String port, boolean useSSL, String username, String password){
		// Parsing the port first means a bad value throws before the worker or either listener has
		// been initialized.
		int portInt = Integer.valueOf(port);
		_synchronizeWorker.initialize(_context, server, portInt, useSSL, username, password, Util.versionName);
		// The listener kept here depends only on whether both credentials are empty, not on
		// _comType. The other listener field becomes null, which is why stop checks for null
		// before calling stop on it.
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password))
		{
			_signalRPushListner = null;
			_serverPushListener.initialize(_context, server, portInt, useSSL, username, password, Util.versionName);
		}
		else{
			_serverPushListener = null;
			_signalRPushListner.initialize(_context, server, portInt, useSSL, username, password, Util.versionName);
		}
	}
	
	public boolean isConnectedAndLoggedOn(){
		if(_comType == CommunicationType.Socket){
			// For enum constants, compareTo returns 0 only for the identical constant, so this is
			// an exact match on ConnectedAndLoggedOn.
			if(_serverPushListener.getConnectionStatus().compareTo(MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn) == 0){
				return true;
			}
		}
		else if(_comType == CommunicationType.SignalR){
			if(_signalRPushListner.getConnectionStatus().compareTo(MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn) == 0){
				return true;
			}
		}
		return false;
	}
	
	public MethodsSocketProxy.ConnectionStatus getConnectionStatus(){
		if(_comType == CommunicationType.Socket){
			return	_serverPushListener.getConnectionStatus();
		}
		else if(_comType == CommunicationType.SignalR){
			return _signalRPushListner.getConnectionStatus();
		}
		return MethodsSocketProxy.ConnectionStatus.Disconnected;
	}
	
	public LogonInformation logon(String acdOffId, LogonInformation logonInformation) throws SocketException, UnknownHostException{
		// A null VersionInformation means the logon could not be verified and is reported as
		// Error.
		VersionInformation versionInformation = _synchronizeWorker.verifyLogon(acdOffId);
		if(versionInformation == null){
			logonInformation.setResult(LogonInformation.LogonResult.Error);
		}
		else if(isSoftwareUpdateNeeded(versionInformation.getMajor(), versionInformation.getMinor(), versionInformation.getBuild())){
			logonInformation.setResult(LogonInformation.LogonResult.UpdateSoftware);
		}
		else{
			logonInformation.setResult(LogonInformation.LogonResult.Success);
		}
		// The guid is written back in every branch, including Error, and the same object passed in
		// is returned.
		logonInformation.setACD_Guid(acdOffId);
		return logonInformation;
	}
	
	public LogonInformation logon(String username, String password, String design) throws SocketException, UnknownHostException{
		// No LogonInformation exists yet at this point, so a fresh one carries the ErrorConnecting
		// result.
		if(!_synchronizeWorker.verifyConnection(false)){
			LogonInformation errorInformation = new LogonInformation();
			errorInformation.setResult(LogonInformation.LogonResult.ErrorConnecting);
			return errorInformation;
		}
		LogonInformation logonInformation = _synchronizeWorker.logon(username, password);
		// A non-null result counts as a successful logon only when it carries a non-empty ACD
		// guid.
		if(logonInformation != null && !TextUtils.isEmpty(logonInformation.getACD_Guid())){
			if(isSoftwareUpdateNeeded(logonInformation.getOFF_Major(), logonInformation.getOFF_Minor(), logonInformation.getOFF_Build())){
				logonInformation.setResult(LogonInformation.LogonResult.UpdateSoftware);
			}
			else{
				logonInformation.setResult(LogonInformation.LogonResult.Success);
			}
		}
		else{
			// A null result or an empty guid both end up as WrongPassword. Anything else the
			// server returned is discarded in favour of a fresh object.
			logonInformation = new LogonInformation();
			logonInformation.setResult(LogonInformation.LogonResult.WrongPassword);
		}
		return logonInformation;
	}
	
	private boolean isSoftwareUpdateNeeded(int major, int minor, int build){
		// Version check is currently disabled.
		return false;
	}

	public void registerGpsPosition(Location location){
		_synchronizeWorker.registerGpsPosition(location);
	}
	
	public void setNextStatus(Shipment shipment){
		this.setStatus(shipment, shipment.getNextStatus());
	}
	
	public void setStatus(Shipment shipment, ShipmentStatus status){
		// The single-shipment form passes true. The batch overloads below pass false and then
		// trigger synchronization once after their loop.
		_synchronizeWorker.setShipmentStatus(shipment, status, true);
	}
	
	public void setStatus(Map<Shipment, ShipmentStatus> shipmentStatusList){
		for(Map.Entry<Shipment, ShipmentStatus> kvp : shipmentStatusList.entrySet()){
			_synchronizeWorker.setShipmentStatus(kvp.getKey(), kvp.getValue(), false);
		}
		// Nothing is triggered for an empty map. One status change or many both produce a single
		// synchronization request.
		if(shipmentStatusList.size() > 0)
			triggerSynchronization();
	}
	
	public void setNextStatus(List<Shipment> shipmentList){
		for(Shipment shipment : shipmentList){
			_synchronizeWorker.setShipmentStatus(shipment, shipment.getNextStatus(), false);
		}
		if(shipmentList.size() > 0)
			triggerSynchronization();
	}
	
	/**
	 * Starts the push listener that matches _comType and the synchronize worker, then waits until
	 * both have signalled the shared semaphore.
	 */
	public MethodsSocketProxy.ConnectionStatus start(String ACD_Guid){
		// Starts at -1 so acquire() blocks until two releases have been made.
		Semaphore logonAndInitialSynchSemaphore = new Semaphore(1-2);
		
		// stop unregisters the receiver, so this re-registers it when start is called again after
		// a stop.
		if (!_receiverRegistered){
			registerMarkAsReadReceiver();
		}
		_ACD_Guid = ACD_Guid;
		if(_comType == CommunicationType.Socket){
			// The listener and the worker receive the same semaphore instance. Each release they
			// make moves its permit count up by one.
			_serverPushListener.startServerPushListener(ACD_Guid, 10, logonAndInitialSynchSemaphore);
		}
		else if(_comType == CommunicationType.SignalR){
			_signalRPushListner.startServerPushListener(ACD_Guid, 10, logonAndInitialSynchSemaphore);
		}
		_synchronizeWorker.startSynchronizeWorker(ACD_Guid, 10, 60, true, logonAndInitialSynchSemaphore);
		try
		{
			// acquire has no timeout, so this call blocks until the required releases arrive or
			// the thread is interrupted.
			logonAndInitialSynchSemaphore.acquire();
		}
		catch (InterruptedException ex)
		{
			// After an interrupt the error is only logged, and the method returns the current
			// status without having waited.
			Util.logError(ex);
		}
		// The returned status comes from the synchronize worker, not from the push listener.
		return _synchronizeWorker.getConnectionStatus();
	}
	
	public void stop(int timeout){
		if(_comType == CommunicationType.Socket){
			if (_serverPushListener != null){
				_serverPushListener.stop(timeout);
			}
		}
		else if(_comType == CommunicationType.SignalR){
			if (_signalRPushListner != null){
				_signalRPushListner.stop(timeout);
			}
		}
		// The worker is resumed before it is stopped.
		_synchronizeWorker.resume();
		_synchronizeWorker.stop(timeout);
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag guards the call. Resetting it lets a later start register again.
		if (_receiverRegistered){
			_context.unregisterReceiver(broadcastReceiver);
			_receiverRegistered = false;
		}
	}
	
	public void synchronize(){
		_synchronizeWorker.triggerSynchronization();
	}
	
	public void triggerOnDataUpdated(){
		// Queues an update with an empty change list, so listeners are notified without any
		// specific changed objects.
		_eventQueue.QueueOnDataUpdated(new ArrayList<>(), null);
	}
	
	public void updateFreeTextMessage(FreeTextMessage freeTextMessage){
		ArrayList<SyncBase> changeList = new ArrayList<>();
		changeList.add(freeTextMessage);
		// Wraps the single message in a one-element change list so it travels the same queue path
		// as shipment updates.
		_eventQueue.QueueOnDataUpdated(changeList, null);
	}
	
	public void updateShipment(Shipment shipment){
		ArrayList<SyncBase> changeList = new ArrayList<>();
		changeList.add(shipment);
		_eventQueue.QueueOnDataUpdated(changeList, null);
	}
	
	//listener events
	private SimpleEventListener<ChangeListEventObject> newChangesListener = new SimpleEventListener<ChangeListEventObject> (){
		// Relays the worker's new-changes events through onNewChanges to newChangesSource.
		public void handleEvent(ChangeListEventObject e){ onNewChanges(e); 
		}
	};
	private SimpleEventListener<EventObject> serverPushListener = new SimpleEventListener<EventObject>(){
		// The push event's payload is ignored. Any push from the server simply requests a
		// synchronization.
		public void handleEvent(EventObject e){ onServerPush(); 
		}
	};
	private SimpleEventListener<ConnectionStatusEventObject> connectionStatusChangedListener = new SimpleEventListener<ConnectionStatusEventObject>(){
		public void handleEvent(ConnectionStatusEventObject e){ onConnectionStatusChanged(e.getConnectionStatus()); 
		}
	};

	/**
	 * Status changes are only logged here. Code that needs the current state must poll
	 * getConnectionStatus or isConnectedAndLoggedOn.
	 */
	private void onConnectionStatusChanged(MethodsSocketProxy.ConnectionStatus connectionStatus){
		Util.logInformation("CoreFunctionality.SyncData.ServerProxy connection status changed to: " + connectionStatus);
	}
	
	private void onNewChanges(ChangeListEventObject changeListEventObject)
    {
        Util.logInformation("CoreFunctionality.SyncData.ServerProxy triggered new changes event.");
        // The same event object from the worker is re-fired unchanged to every subscriber of
        // newChangesSource.
        newChangesSource.fireEvent(changeListEventObject);
    }
	
    /**
     * Public event source that app code subscribes to for change lists arriving through
     * synchronization.
     */
    public SimpleEventSource<ChangeListEventObject> newChangesSource = new SimpleEventSource<ChangeListEventObject>();
	
	private void onServerPush(){
		Util.logInformation("CoreFunctionality.SyncData.ServerProxy push listener triggered sync.");
        triggerSynchronization();
	}

	public void sendFreeTextMessage(String message, Shipment shipment){
		// Passes true, whereas the batch method below passes false and triggers synchronization
		// once at the end.
		_synchronizeWorker.sendFreeTextMessage(message, shipment, true);
	}

	public void sendRejectAndFreeTextMessage(String messagePrefix, String messagePostFix, Map<Shipment, ShipmentStatus> shipmentStatusList, boolean rejected){
		for(Map.Entry<Shipment, ShipmentStatus> kvp : shipmentStatusList.entrySet()){
			if (rejected)
			{
				// The text is the prefix, the order id and the postfix joined with no separators.
				// For example, "Order " + "A1" + " rejected" gives "Order A1 rejected".
				_synchronizeWorker.sendFreeTextMessage(messagePrefix + kvp.getKey().getSHI_OrderId() + messagePostFix, kvp.getKey(), false);
			}
			// The status is applied to every entry whether or not a reject message was sent.
			// Entries are processed in the map's own iteration order.
			_synchronizeWorker.setShipmentStatus(kvp.getKey(), kvp.getValue(), false);
		}
		if(shipmentStatusList.size() > 0)
			triggerSynchronization();
	}

	public void logout(LogonInformation logonInformation)
    {
        // Falls back to the stored credentials when none are given.
        if (logonInformation == null)
		{
		    // Reads the "Credentials" preferences file that is private to this app.
		    SharedPreferences sharedPref = _context.getSharedPreferences("Credentials", Context.MODE_PRIVATE); 
			logonInformation = new LogonInformation().load(sharedPref);
		}
        // Sends an EndWork resource status for the office, resource and vehicle ids held in the
        // logon information, with an empty text argument.
        _synchronizeWorker.setResourceStatus(logonInformation.getACD_OFF_Id(), ResourceStatusLog.RST_ResourceStatusType.EndWork, logonInformation.getRES_Id(), logonInformation.getVHC_Id(), "", true);
    }

	public void setRevokedConfirmed(Shipment shipment){
		// Only the local flag is set here. The following synchronization request is what brings
		// the change to the worker.
		shipment.setSAS_RevokedConfirmed(true);
		triggerSynchronization();
	}
	
	public void setRevokedConfirmed(List<Shipment> shipmentList){
		for(Shipment shipment : shipmentList){
			shipment.setSAS_RevokedConfirmed(true);
		}
		// Nothing is triggered for an empty list, matching the other batch methods.
		if(shipmentList.size() > 0)
			triggerSynchronization();
	}
	
	public void setFreeTextMessageConfirmed(FreeTextMessage freeTextMessage){
		freeTextMessage.setFTM_Confirmed(true);
		triggerSynchronization();
	}

	public void setDataTransferListener(SimpleEventListener<DataTransferEventObject> listener) {
		if(_comType == CommunicationType.Socket){
			// onDataTransfer is static, so removing all listeners first leaves exactly one
			// data-transfer listener across every ServerProxy instance.
			ExtendedSocket.onDataTransfer.removeAllListeners();
			ExtendedSocket.onDataTransfer.addListener(listener);
		}
		else if(_comType == CommunicationType.SignalR){
			SignalRService.onDataTransfer.removeAllListeners();
			SignalRService.onDataTransfer.addListener(listener);
		}
	}
	public void removeDataTransferListener(SimpleEventListener<DataTransferEventObject> listener){
		try{
			// Any exception thrown while removing the listener is swallowed, so this call never
			// throws.
			if(_comType == CommunicationType.Socket){
				ExtendedSocket.onDataTransfer.removeListener(listener);
			}
			else if(_comType == CommunicationType.SignalR){
				SignalRService.onDataTransfer.removeListener(listener);
			}
		}
		catch (Exception ex){
		}
	}

	public void registerAddService(Shipment shipment, ShipmentAddServiceType shipmentAddServiceType, int number, String description){
		ShipmentAddService sas = new ShipmentAddService();
		sas.setSHA_SAT_Id(shipmentAddServiceType.getSAT_Id());
		// The count is converted exactly into a BigDecimal, so for example 3 becomes 3 with scale
		// 0.
		sas.setSHA_Number(new BigDecimal(number));
		sas.setSHA_Descr(description);
		// The service is only appended to the shipment's list. Unlike registerShipmentChange, no
		// synchronization is triggered here.
		shipment.getShipmentAddService().add(sas);
	}
	/**
	 * Only requests a run from the worker and returns immediately. Synchronize below performs a
	 * run and reports its outcome.
	 */
	public void triggerSynchronization(){
		_synchronizeWorker.triggerSynchronization();
	}

	public boolean Synchronize()
	{
		// Uses the guid held by the worker, not the _ACD_Guid stored by start.
		return _synchronizeWorker.synchronize(_synchronizeWorker.getACD_Guid());
	}

	public void registerShipmentChange(Shipment shipment, ShipmentChange shipmentChange) {
		// Appends the change to the shipment and then requests a synchronization so it gets sent.
		shipment.getShipmentChange().add(shipmentChange);
		triggerSynchronization();
	}

	public void registerTimeFailureExplanation(int officeId, int shipmentId, int timeFailureReasonId, String comment){
		_synchronizeWorker.registerTimeFailureExplanation(officeId, shipmentId, timeFailureReasonId, comment);
	}

	public void registerDamageFromScanning(int OFF_Id, int SHI_Id, ShipmentDamage shipmentDamage) {
		_synchronizeWorker.registerDamageFromScanning(OFF_Id, SHI_Id, shipmentDamage);
	}

	public void registerShipmentAnswerFromScanning(ShipmentAnswer shipmentAnswer) {
		_synchronizeWorker.registerShipmentAnswerFromScanning(shipmentAnswer);
	}
	
	public void registerPod(int officeId, int shipmentPodTypeId, int shipmentPodTypeSubId, int destinationTypeId, int destinationTypeSubId, String name, String descr, String comment, String signature, List<ScanData> scanList, Location location, byte[] imageBytes){
		_synchronizeWorker.registerPod(officeId, shipmentPodTypeId, shipmentPodTypeSubId, destinationTypeId, destinationTypeSubId, name, descr, comment, signature, scanList, location, imageBytes);
	}
	
	public void registerPod(Shipment shipment, ShipmentPod shipmentPod, Location location) {
		_synchronizeWorker.registerPod(shipment, shipmentPod, location);
	}

	public void registerPod(Shipment shipment, ShipmentPodType shipmentPodType, String signature, String name, int packageCount, String descr, String comment, Location location)
	{
		_synchronizeWorker.registerPod(shipment, shipmentPodType, signature, name, packageCount, descr, comment, location);
	}

	public void setResourceStatus(LogonInformation logonInformation, ResourceStatusLog.RST_ResourceStatusType resourceStatusType){
		_synchronizeWorker.setResourceStatus(logonInformation, resourceStatusType);
	}
	
	public void setResourceStatus(ResourceStatusLog.RST_ResourceStatusType resourceStatusType, int OFF_Id, int RES_Id, int VHC_Id){
		// Builds the same call that logout uses, with an empty text argument and true, but takes
		// the ids directly instead of from a LogonInformation.
		_synchronizeWorker.setResourceStatus(OFF_Id, resourceStatusType, RES_Id, VHC_Id, "", true);
	}
	
	public boolean assignShipmentToResource(List<Shipment> shipmentList, int fromRES_Id, int toRES_Id, int RST_Id, int VHC_Id){
		return _synchronizeWorker.assignShipmentToResource(shipmentList, fromRES_Id, toRES_Id, RST_Id, VHC_Id);
	}
	
	public boolean shipmentDeliveryAtTerminal(List<Shipment> shipmentList, int RES_Id, int VHC_Id, int TRM_Id, int OFF_Id, int SDA_Adjustment){
		return _synchronizeWorker.shipmentDeliveryAtTerminal(shipmentList, RES_Id, VHC_Id, TRM_Id, OFF_Id, SDA_Adjustment);
	}

	public int createNewBatch(int CUS_Id){
		return _synchronizeWorker.createNewBatch(CUS_Id);
	}
	
	public int printRequest(int OFF_Id, int VHC_Id, int countOut, int CUS_Id, int SHI_From_TRM_Id, int SHI_To_TRM_Id, int CUS_From_Id, int CUS_To_Id, int[] SHI_Id_List, int RST_Id, int Latitude, int Longitude, int SHI_KM, String nameList, MethodsSocketProxy.PrintRequestType printRequestType){
		return _synchronizeWorker.printRequest(OFF_Id, VHC_Id, countOut, CUS_Id, SHI_From_TRM_Id, SHI_To_TRM_Id, CUS_From_Id, CUS_To_Id, SHI_Id_List, RST_Id, Latitude, Longitude, SHI_KM, nameList, printRequestType);
	}
	
	public ScanResult onlineScanFindAndUpdate(ScannerListFragment.ScanTypes scanType, boolean with_OFF_Id, int OFF_Id, int currentRES_Id, int currentVHC_Id, int currentStatus, int increment, int decrement, String Scan, boolean AlsoItem, double latitude, double longitude, int shipmentValue, String orderId)
	{
		return _synchronizeWorker.onlineScanFindAndUpdate(scanType, with_OFF_Id, OFF_Id, currentRES_Id, currentVHC_Id, currentStatus, increment, decrement, Scan, AlsoItem, latitude, longitude, shipmentValue, orderId);
	}
	
	public List<Integer> onlineScanUpdateSpecificDelivery(boolean with_OFF_Id, int with_OFF_Id_default, int aOFF_Id, int currentRES_Id, int currentVHC_Id, int currentStatus, int increment, int decrement, int SCT_Id, boolean registerAll, int noItemsMax) {
		return _synchronizeWorker.onlineScanUpdateSpecificDelivery(with_OFF_Id, with_OFF_Id_default, aOFF_Id, currentRES_Id, currentVHC_Id, currentStatus, increment, decrement, SCT_Id, registerAll, noItemsMax);
	}

	public List<Integer> onlineScanUpdateSpecificPackage(boolean with_OFF_Id, int with_OFF_Id_default, int aOFF_Id, int currentRES_Id, int currentVHC_Id, int currentStatus, int increment, int decrement, int SCT_Id, boolean registerAll, int noItemsMax) {
		return _synchronizeWorker.onlineScanUpdateSpecificPackage(with_OFF_Id, with_OFF_Id_default, aOFF_Id, currentRES_Id, currentVHC_Id, currentStatus, increment, decrement, SCT_Id, registerAll, noItemsMax);
	}

	public Date getAdjustedTime()
	{
		return _synchronizeWorker.getAdjustedTime();
	}

	public int getDataTransmitted() {
		return _synchronizeWorker.getDataTransmitted();
	}

	public VersionInformation getOptionalUpdateTargetVersion(){
		return _synchronizeWorker.getOptionalUpdateTargetVersion();
	}
	
	public VersionInformation getUpdateTargetVersion(){
		return _synchronizeWorker.getUpdateTargetVersion();
	}
	public void resumeSynchronization(){
		_synchronizeWorker.resume();
	}
	public void createNewOrder(Shipment shipment){
		// The shipment and both of its addresses are registered before the order is added to the
		// container and synchronization is triggered.
		shipment.registerChange(0, null);
		shipment.getAddressFrom().registerChange(0, null);
		shipment.getAddressTo().registerChange(0, null);
		// When no order date is set, the adjusted time is used instead. Either way only the date
		// part is kept, so an order created in the afternoon gets that day's date with no time of
		// day.
		shipment.setSHI_OrderDate(Util.getDatePart(shipment.getSHI_OrderDate() == null ? getAdjustedTime() : shipment.getSHI_OrderDate()));
		// Records whether an adjusted time was available when the order was created.
		shipment.setAdjustedTimes(adjustedTimeExists());
		// The new shipment is added to the same DataContainer the worker synchronizes, so the
		// triggered run can pick it up.
		getDataContainer().getShipments().add(shipment);
		triggerSynchronization();
	}
	
	BroadcastReceiver broadcastReceiver;
	IntentFilter intentFilter;
	/**
	 * Tracks the registration so that register and unregister each happen only once per start/stop
	 * cycle.
	 */
	private boolean _receiverRegistered;

	/**
	 * From Android O on, the receiver is registered with the not-exported flag, so broadcasts
	 * from other apps are not delivered to it; older versions take the two-argument overload
	 * without a flag. stop unregisters it and start registers it again.
	 */
	private void registerMarkAsReadReceiver(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			_context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			_context.registerReceiver(broadcastReceiver, intentFilter);
		}
		_receiverRegistered = true;
	}
	public boolean registerDeliveryAttachment(Shipment shipment, byte[] byteArray, String objectname, String objecttype, int binarydata, int atime, int commandtype) {
		// The office id and shipment id are taken from the shipment, and the worker's boolean
		// result is returned unchanged.
		return _synchronizeWorker.registerDeliveryAttachment(shipment.getOFF_Id(), shipment.getSHI_Id(), byteArray, objectname, objecttype, binarydata, atime, commandtype);
	}
}
