/*
 * Wraps the Android Bluetooth adapter and a BluetoothService in one shared manager that connects
 * to a device by address, sends bytes or text, and fans service events out to four listener lists.
 * BluetoothService reports back through mHandler, which turns each message into state, connection,
 * data or toast callbacks. Connection state changes drive operatingDevice and, for automatic
 * disconnects or failures, a Timer that retries lastKnownDevice after a delay. setupService must
 * run before startService, connect or send, because those use btService directly. Turning
 * Bluetooth off pauses auto-connect, and turning it back on resumes it, through
 * informBluetoothConnectivityChanged.
 */
package com.torravan.common.bluetoothspp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torravan.common.R;
import com.torravan.common.bluetoothspp.BluetoothState.BluetoothDeviceType;
import com.torravan.common.bluetoothspp.BluetoothState.ConnectionState;
import com.torravan.common.bluetoothspp.BluetoothState.MessageState;
import com.torravan.common.bluetoothspp.actions.AScannerAction;
import com.torravan.common.bluetoothspp.actions.AScannerActions;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BTServiceManager
{
	private BluetoothAdapter					btAdapter;
	/**
	 * Null until setupService runs; getServiceState reports STATE_NULL while it is null.
	 */
	private BluetoothService					btService;
	
	private ArrayList<BTServiceConnectionListener>	btConnectionListener;
	
	private ArrayList<BTConnectivityListener>	btConnectivityListener;
	
	private ArrayList<BTServiceConnectionStateListener>	btConnectionStateListener;
	
	private ArrayList<BTScannerActionChangeListener> btScannerActionListener;
	
	/**
	 * Device of the current connection attempt or connection, set on CONNECTING and CONNECTED and
	 * cleared on every disconnect or failure state.
	 */
	private BTDeviceInfo						operatingDevice;
	
	private boolean								isAutoConnecting	= false;
	private boolean								isAutoConnectionEnabled = false;
	private boolean								isServiceRunning = false;
	
	/**
	 * Set only by pauseAutoConnect while auto-connect was enabled; while set, enableAutoConnect
	 * does nothing until resumeAutoConnect clears it.
	 */
	private boolean								pauseAutoConnection = false;
	/**
	 * Records who asked for the pause; resumeAutoConnect accepts only this same object, or anyone
	 * when it is null.
	 */
	private Object								pauseReqObject = null;
	
	/**
	 * Holds the single pending auto-reconnect task; replaced or cancelled before any new one is
	 * scheduled.
	 */
	private Timer								timer;
	/**
	 * Target of auto-connect; only a non-null device whose invalid() is false is stored here.
	 */
	private BTDeviceInfo						lastKnownDevice;
	
	private Context								context;
	
	private AScannerAction					    currAction;
	
	// The Handler that gets information back from the BluetoothService
	@SuppressLint("HandlerLeak")
	private final Handler						mHandler	= new Handler()
															{
																@Override
																public void handleMessage(Message msg)
																{
																	// msg.what is the ordinal of a MessageState and, for
																	// state changes, msg.arg1 is the ordinal of a
																	// ConnectionState; MESSAGE_WRITE and
																	// MESSAGE_DEVICE_NAME fall through with no action.
																	switch (MessageState.values()[msg.what])
																	{
																	case MESSAGE_STATE_CHANGE:
																		// State listeners are told before
																		// stateChangeOperation updates operatingDevice, so
																		// they see the new state while operatingDevice still
																		// holds the previous device.
																		informBluetoothStateListeners(msg.arg1);
																		stateChangeOperation(msg);
																		break;
																	case MESSAGE_READ:
																		byte[] readBuf = (byte[]) msg.obj;
																		// Decodes with the platform default charset;
																		// listeners receive both the raw bytes and this
																		// text.
																		String readMessage = new String(readBuf);
																		if(null != readBuf && readBuf.length > 0)
																			informDataReceivedListeners(readBuf, readMessage);
																		
																		break;
																	case MESSAGE_TOAST:
																		Toast.makeText(context, msg.getData().getString(BluetoothState.TOAST), Toast.LENGTH_SHORT).show();
																		break;
																	}
																}
															};
	// Singleton Constructions
	private static BTServiceManager				instance;
	
	/**
	 * Builds an independent manager; the static instance is only set through getInstance(Context)
	 * or createInstance.
	 */
	public BTServiceManager(Context context)
	{
		this.context = context;
		
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		btConnectionListener = new ArrayList<BTServiceConnectionListener>();
		btConnectivityListener = new ArrayList<BTServiceManager.BTConnectivityListener>();
		btConnectionStateListener = new ArrayList<BTServiceManager.BTServiceConnectionStateListener>();
		btScannerActionListener = new ArrayList<BTServiceManager.BTScannerActionChangeListener>();
		
		// The scanner-action listener list is still empty here, so no listener is told of this
		// first action, and its old action is null.
		setScannerAction(AScannerActions.getDefaultAction(context));
	}
	
	public static BTServiceManager getInstance()
	{
		// Returns null until getInstance(Context) or createInstance has run once.
		return instance;
	}
	
	public static BTServiceManager getInstance(Context context)
	{
		if (instance == null)
			instance = createInstance(context);
		
		return instance;
	}
	
	public static BTServiceManager createInstance(Context context)
	{
		// Stops the previous instance's service before replacing it, so the old connection does
		// not keep running under a manager nobody can reach.
		if (instance != null && instance.isServiceRunning)
			instance.stopService();
		
		instance = new BTServiceManager(context);
		return instance;
	}
	public void setScannerAction(AScannerAction action)
	{
		// Listeners are told before the field changes, which is why the current value can be
		// passed as the old action.
		this.informScannerActionChangedListeners(action, this.currAction);
		this.setBTScannerAction(action);
	}
	
	private void setBTScannerAction(AScannerAction action)
	{
		this.currAction = action;
	}
	
	public AScannerAction getBTScannerAction()
	{
		return this.currAction;
	}
	
	public boolean isBluetoothAvailable()
	{
		boolean isAvailable = false;
		try
		{
			// A String never equals null, so this is true whenever an adapter exists and
			// getAddress returns a value; a null address throws NullPointerException, which the
			// catch turns into false.
			isAvailable = null != btAdapter && !btAdapter.getAddress().equals(null);
		}
		catch (NullPointerException e)
		{
			isAvailable = false;
		}
		
		return isAvailable;
	}
	
	public boolean isBluetoothEnabled()
	{
		// Assumes a default adapter exists; on a device without one btAdapter is null.
		return btAdapter.isEnabled();
	}
	
	public boolean isServiceAvailable()
	{
		return this.btService != null;
	}
	
	public boolean isAutoConnectionEnabled()
	{
		return isAutoConnectionEnabled;
	}
	
	public boolean isAutoConnecting()
	{
		return isAutoConnecting;
	}
	
	private void setAutoConnecting(boolean auto)
	{
		this.isAutoConnecting = auto;
	}
	
	public void disableAutoConnect()
	{
		isAutoConnectionEnabled = false;
	}
	
	public void enableAutoConnect(BTDeviceInfo defaultDevice)
	{
		setLastKnownDevice(defaultDevice);
		enableAutoConnect();
	}
	
	public void enableAutoConnect()
	{
		// Starts a connection attempt at once, but only on the switch from disabled to enabled and
		// never while paused.
		if (!isAutoConnectionEnabled && !pauseAutoConnection)
		{
			isAutoConnectionEnabled = true;
			requestAutoConnect();
		}
	}
	
	public boolean pauseAutoConnect(Object reqInstance)
	{
		boolean status = false;
		// The requester is recorded even when nothing is paused, so a later resume must still come
		// from this object.
		this.pauseReqObject = reqInstance;
		
		if(isAutoConnectionEnabled)
		{
			pauseAutoConnection = true;
			disableAutoConnect();
			status = true;
		}
		
		return status;
	}
	
	public boolean resumeAutoConnect(Object reqInstance)
	{
		boolean status = false;
		// Example: informBluetoothConnectivityChanged pauses with the manager itself as requester,
		// so a resume from any other object returns false until Bluetooth comes back on.
		if(pauseAutoConnection && (pauseReqObject == null || pauseReqObject.equals(reqInstance)))
		{
			pauseAutoConnection = false;
			enableAutoConnect();
			status = true;
		}
		
		return status;
	}
	
	public boolean setLastKnownDevice(BTDeviceInfo device)
	{
		boolean status = false;
		if (device != null && !device.invalid())
		{
			this.lastKnownDevice = device;
			status = true;
		}
		return status;
	}
	
	public boolean startDiscovery()
	{
		return btAdapter.startDiscovery();
	}
	
	public boolean isDiscovery()
	{
		return btAdapter.isDiscovering();
	}
	
	public boolean cancelDiscovery()
	{
		return btAdapter.cancelDiscovery();
	}
	
	public void setupService()
	{
		btService = new BluetoothService(context, mHandler);
	}
	
	public BluetoothAdapter getBluetoothAdapter()
	{
		return btAdapter;
	}
	
	public ConnectionState getServiceState()
	{
		if (btService != null)
			return btService.getState();
		else
			return ConnectionState.STATE_NULL;
	}
	
	public void startService(BluetoothDeviceType deviceType)
	{
		if (btService != null)
		{
			// Starts only from STATE_NONE, so calling this on a service that is already listening
			// or connected does nothing.
			if (btService.getState() == ConnectionState.STATE_NONE)
			{
				isServiceRunning = true;
				btService.start(deviceType);
			}
		}
	}
	
	public void stopService()
	{
		// The second attempt runs half a second later on a Timer thread and repeats the stop and
		// the listener clearing.
		tryStop();	//attempt #1 (immediate)
		new Timer().schedule(new TimerTask()	//attempt #2 (1/2s later)
		{
			@Override
			public void run()
			{
				tryStop();
			}
		}, 500);
	}
	
	private void tryStop()
	{
		if (btService != null)
		{
			isServiceRunning = false;
			btService.stop();
			
			// Clears every listener list, so registered listeners must register again after a
			// stop.
			removeListeners();
		}
	}

	/**
	 * Synchronized like the inform methods, so a clear from the timer thread cannot run while a
	 * notification loop holds the manager's lock.
	 */
	private synchronized void removeListeners()
	{
		btConnectionListener.clear();
		btConnectivityListener.clear();
		btConnectionStateListener.clear();
		btScannerActionListener.clear();
	}

	public void setDeviceTarget(BluetoothDeviceType deviceType)
	{
		// This goes through tryStop, so all listeners are dropped before the service restarts for
		// the new device type.
		tryStop();
		startService(deviceType);
	}
	
	private synchronized void stateChangeOperation(Message msg)
	{
		// Callers must set arg1 to a ConnectionState ordinal; STATE_NONE, STATE_LISTEN and
		// STATE_NULL take no action here.
		ConnectionState state = ConnectionState.values()[msg.arg1];
		switch (state)
		{
			case STATE_CONNECTED:
				operatingDevice = new BTDeviceInfo(msg.getData().getString(BluetoothState.DEVICE_NAME),msg.getData().getString(BluetoothState.DEVICE_ADDRESS));
				informBluetoothConnected(operatingDevice.getDeviceName(), operatingDevice.getDeviceAddress());
				
				// A successful connection ends any auto-connect phase, so isAutoConnecting reads
				// false.
				setAutoConnecting(false);
				break;
				
			case STATE_CONNECTING:
				operatingDevice = new BTDeviceInfo(msg.getData().getString(BluetoothState.DEVICE_NAME),msg.getData().getString(BluetoothState.DEVICE_ADDRESS));
				informBluetoothConnecting(operatingDevice.getDeviceName(), operatingDevice.getDeviceAddress());
				break;
				
			case STATE_MANUAL_DISCONNECTED:
				// Relies on an earlier CONNECTING or CONNECTED message having set operatingDevice,
				// whose name is reported here.
				informBluetoothDisconnected(operatingDevice.getDeviceName(), context.getString(R.string.disconnected));
				operatingDevice = null;
				break;
			case STATE_AUTO_DISCONNECTED:
				informBluetoothDisconnected(operatingDevice.getDeviceName(), context.getString(R.string.disconnected));
				operatingDevice = null;
				// Only the automatic disconnect and failure states retry, 3000 ms later; the
				// manual states leave the device disconnected.
				requestAutoConnectAfterDelay();
				break;
				
			case STATE_CONNECTING_FAILED_MANUAL:
				informBluetoothConnectionFailed(operatingDevice.getDeviceName(), context.getString(R.string.failed_to_connect));
				operatingDevice = null;
				break;
			case STATE_CONNECTING_FAILED_AUTO:
				informBluetoothConnectionFailed(operatingDevice.getDeviceName(), context.getString(R.string.failed_to_connect));
				operatingDevice = null;
				requestAutoConnectAfterDelay();
				break;
		}
	}
	
	public void connect(Intent data)
	{
		// The address is read from the intent extras under BluetoothState.EXTRA_DEVICE_ADDRESS.
		String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
		connect(address);
	}
	
	public boolean connect(String address)
	{
		return connectDecision(address);
	}
	
	private boolean connectDecision(String address)
	{
		Log.i("dev_bt", "New Connect Request from address => " + address);
		
		// Cancels any pending auto-reconnect so the scheduled retry cannot start a second
		// connection to another device after this request.
		removeAutoConnectAfterDelay();
		return connectDevice(address);
	}
	
	private boolean connectDevice(String address)
	{
		boolean status = false;
		
		// Refuses while any connection is in progress or when already connected to this address;
		// true means a connect was issued, not that it succeeded.
		if (getServiceState() != ConnectionState.STATE_CONNECTING && !isConnected(address))
		{
			BluetoothDevice device = btAdapter.getRemoteDevice(address);
			
			// Attempt to connect to the device
			btService.connect(device);
			status = true;
		}
		return status;
	}
	
	private boolean isConnected(String deviceAddress)
	{
		boolean state = false;
		try
		{
			// A null operatingDevice throws NullPointerException here, which is caught and
			// reported as not connected.
			if (getServiceState() == ConnectionState.STATE_CONNECTED && operatingDevice.getDeviceAddress().equals(deviceAddress))
				return true;
			else
				state = false;

		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		
		return state;
	}
	
	public void disconnect()
	{
		if (btService != null)
		{
			// Auto-connect is switched off so the stop is not followed by a reconnect, and
			// listeners are kept, unlike in tryStop.
			isServiceRunning = false;
			isAutoConnectionEnabled = false;
			btService.stop();
			
			// When the stop leaves the service in STATE_NONE, it is started again with no device
			// type so it can take new connections.
			if (btService.getState() == ConnectionState.STATE_NONE)
			{
				isServiceRunning = true;
				btService.start();
			}
		}
	}
	
	public boolean registerBluetoothStateListener(BTServiceConnectionStateListener listener)
	{
		boolean status = false;
		
		// Returns false for a null or already registered listener, so each listener is called once
		// per event.
		if (null != listener && !btConnectionStateListener.contains(listener))
		{
			btConnectionStateListener.add(listener);
			status = true;
		}
		
		return status;
	}
	
	public boolean removeBluetoothStateListener(BTServiceConnectionStateListener listener)
	{
		return btConnectionStateListener.remove(listener);
	}
	
	private synchronized void informBluetoothStateListeners(int state)
	{
		for (BTServiceConnectionStateListener listener : btConnectionStateListener)
		{
			listener.onServiceStateChanged(state);
		}
	}
	
	public void registerBluetoothConnectionListener(BTServiceConnectionListener listener)
	{
		if (null != listener && !btConnectionListener.contains(listener))
		{
			btConnectionListener.add(listener);
		}
	}
	
	public boolean removeBluetoothConnectionListener(BTServiceConnectionListener listener)
	{
		return btConnectionListener.remove(listener);
	}
	
	private synchronized void informBluetoothConnecting(String name, String address)
	{
		for (BTServiceConnectionListener listener : btConnectionListener)
		{
			listener.onDeviceConnecting(name, address);
		}
	}
	
	private synchronized void informBluetoothConnected(String name, String address)
	{
		// A copy: the device picker closes, and removes itself, when told of the connection.
		for (BTServiceConnectionListener listener : new ArrayList<BTServiceConnectionListener>(btConnectionListener))
		{
			listener.onDeviceConnected(name, address);
		}
	}
	
	private synchronized void informBluetoothDisconnected(String deviceName, String reason)
	{
		for (BTServiceConnectionListener listener : btConnectionListener)
		{
			listener.onDeviceDisconnected(deviceName, reason);
		}
		
	}
	
	private synchronized void informBluetoothConnectionFailed(String deviceName, String reason)
	{
		for (BTServiceConnectionListener listener : btConnectionListener)
		{
			listener.onDeviceConnectionFailed(deviceName, reason);
		}
	}
	
	private synchronized void informDataReceivedListeners(byte[] data, String message)
	{
		for (BTServiceConnectionListener listener : btConnectionListener)
		{
			listener.onDataReceived(data, message);
		}
	}
	
	public void registerBluetoothConnectivityListener(BTConnectivityListener listener, boolean notify)
	{
		if (null != listener && !btConnectivityListener.contains(listener))
		{
			btConnectivityListener.add(listener);
			
			// With notify set, a new listener is told the current adapter state at once instead of
			// waiting for the next change.
			if(notify)
			{
				if (this.isBluetoothEnabled())
				{
					listener.onBluetoothTurnedOn();
				}
				else
				{
					listener.onBluetoothTurnedOff(context.getString(R.string.bluetooth_off));
				}
			}
		}
	}
	
	public boolean removeBluetoothConnectivityListener(BTConnectivityListener listener)
	{
		return btConnectivityListener.remove(listener);
	}
	
	/**
	 * Meant to be called when the adapter state changes; it passes the manager itself as the pause
	 * requester so only this method resumes that pause.
	 */
	public synchronized void informBluetoothConnectivityChanged()
	{
		if (this.isBluetoothEnabled())
		{
			informBluetoothTurnedOn();
			resumeAutoConnect(this);
		}
		else
		{
			informBluetoothTurnedOff();
			pauseAutoConnect(this);
		}
	}
	
	private synchronized void informBluetoothTurnedOff()
	{
		String message = context.getString(R.string.bluetooth_off);
		
		for (BTConnectivityListener listener : btConnectivityListener)
		{
			listener.onBluetoothTurnedOff(message);
		}
	}
	
	private synchronized void informBluetoothTurnedOn()
	{
		for (BTConnectivityListener listener : btConnectivityListener)
		{
			listener.onBluetoothTurnedOn();
		}
	}
	
	public void registerScannerActionChangedListener(BTScannerActionChangeListener listener)
	{
		if(null != listener && !btScannerActionListener.contains(listener))
		{
			btScannerActionListener.add(listener);
		}
	}
	
	public boolean removeScannerActionChangedListener(BTScannerActionChangeListener listener)
	{
		return btScannerActionListener.remove(listener);
	}
	
	private synchronized void informScannerActionChangedListeners(AScannerAction newAction, AScannerAction oldAction)
	{
		for(BTScannerActionChangeListener listener : btScannerActionListener)
		{
			listener.onActionChanged(newAction, oldAction);
		}
	}
	
	public void enable()
	{
		btAdapter.enable();
	}
	
	public void send(byte[] data, boolean CRLF)
	{
		// Data is silently dropped unless the service is connected; btService must already exist.
		if (btService.getState() == ConnectionState.STATE_CONNECTED)
		{
			if (CRLF)
			{
				// Example: three input bytes give a five-byte buffer, with the carriage return at
				// index 3 and the line feed at index 4.
				byte[] data2 = new byte[data.length + 2];
				for (int i = 0; i < data.length; i++)
				{
					data2[i] = data[i];
				}

				data2[data2.length - 2] = 0x0d;	//-- CR: Carriage Return (decimal 13)
				data2[data2.length - 1] = 0x0a;	//-- LF: Line Feed (decimal 10)

				btService.write(data2);
			}
			else
				btService.write(data);
		}
	}
	
	public void send(String data, boolean CRLF)
	{
		if (btService.getState() == ConnectionState.STATE_CONNECTED)
		{
			if (CRLF)
				data += "\r\n";
			// Encoded with the platform default charset, matching the decoding in mHandler.
			btService.write(data.getBytes());
		}
	}
	
	public BTDeviceInfo getOperatingDevice()
	{
		return operatingDevice;
	}
	
	public boolean pairedDevicesContains(String address)
	{
		boolean status = false;
		
		// Scans the bonded devices and returns true on the first address match, false after the
		// loop when none match.
		if (btAdapter.isEnabled())
		{
			Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
			for (BluetoothDevice bluetoothDevice : devices)
			{
				if (bluetoothDevice.getAddress().equals(address))
					return true;
			}
		}
		else
			status = true;
		//If BT is OFF Ignore check
		
		return status;
	}
	
	public boolean isDeviceInProcess(String deviceAddress)
	{
		boolean status = false;
		
		try
		{
			// True while this address is being connected or is connected, because operatingDevice
			// is set from CONNECTING onward.
			if (this.operatingDevice != null && this.operatingDevice.getDeviceAddress().equals(deviceAddress))
				return true;
			else
				status = false;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			Log.e(e.getMessage() + " At isDeviceInProcess(...) of BTServiceManager");
		}
		
		return status;
	}
	
	private void removeAutoConnectAfterDelay()
	{
		if (timer != null)
		{
			// A cancelled Timer cannot schedule again, so the field is nulled and the next request
			// builds a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	private void requestAutoConnectAfterDelay()
	{
		// Default retry delay is 3000 ms.
		requestAutoConnectAfterDelay(3000);
	}
	
	private void requestAutoConnectAfterDelay(long millisec)
	{
		// Any earlier pending retry is discarded, so at most one auto-reconnect is ever waiting.
		removeAutoConnectAfterDelay();
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's thread, not the handler's thread.
				requestAutoConnect();
			}
		}, millisec);
	}
	
	private boolean requestAutoConnect()
	{
		boolean status = false;
		
		if (getServiceState() != ConnectionState.STATE_CONNECTED)
		{
			if (getServiceState() == ConnectionState.STATE_CONNECTING)
			{
				// While a connection is in progress, checks again every 3000 ms instead of
				// starting a second attempt.
				requestAutoConnectAfterDelay();
			}
			else if (isServiceRunning && isAutoConnectionEnabled)
			{
				String foundAddress = null;
				String foundName = null;
				if (lastKnownDevice != null && pairedDevicesContains(lastKnownDevice.getDeviceAddress()))
				{
					foundName = lastKnownDevice.getDeviceName();
					foundAddress = lastKnownDevice.getDeviceAddress();
				}
				
				// When lastKnownDevice is missing or not bonded, auto-connect turns itself off and
				// needs enableAutoConnect to start again.
				if (foundAddress == null)
				{
					disableAutoConnect();
				}
				else
				{
					Log.d("dev_bt", "Auto Connect Reconnecting with " + foundName);
					
					// Set true even when connectDevice declines, since its result is not checked.
					status = true;
					connectDevice(foundAddress);
				}
			}
		}
		// isAutoConnecting ends up false in the connected, connecting and disabled branches.
		setAutoConnecting(status);
		
		return status;
	}
	
	public interface BTScannerActionChangeListener
	{
		public void onActionChanged(AScannerAction newAction, AScannerAction oldAction);
	}
	
	public interface BTServiceConnectionStateListener
	{
		/**
		 * state is the ordinal of a ConnectionState taken from the handler message's arg1.
		 */
		public void onServiceStateChanged(int state);
	}
	
	public interface BTConnectivityListener
	{
		public void onBluetoothTurnedOff(String message);
		public void onBluetoothTurnedOn();
	}
	
	/**
	 * Called on the thread that owns mHandler, except where a callback is reached from an
	 * auto-reconnect Timer.
	 */
	public interface BTServiceConnectionListener
	{
		public void onDeviceConnecting(String name, String address);
		public void onDeviceConnected(String name, String address);
		public void onDeviceDisconnected(String deviceName, String reason);
		public void onDeviceConnectionFailed(String deviceName, String reason);
		
		public void onDataReceived(byte[] data, String message);
	}
}
