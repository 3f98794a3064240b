package com.torravan.common.bluetoothspp;

public class BluetoothState
{
	/**
	 * Key for the device address that connect(Intent) reads from the result extras.
	 */
	public static String					EXTRA_DEVICE_ADDRESS	= "extra_device_address";
	
	// Key names received from the BluetoothService Handler
	public static final String				DEVICE_NAME				= "device_name";
	public static final String				DEVICE_ADDRESS			= "device_address";
	public static final String				TOAST					= "toast";
	
	public enum RequestState
	{
		REQUEST_ENABLE_BT,
		REQUEST_AUTO_ENABLE_BT,
		REQUEST_RECONNECT_BT
	}
	
	/**
	 * Ordinals travel through Handler messages, so the order must stay in step with the sender.
	 * STATE_NULL is reported only when no service exists.
	 */
	public enum ConnectionState
	{
		STATE_NONE,						//-- we're doing nothing
		STATE_LISTEN,					//-- now listening for incoming connections
		STATE_CONNECTING,				//-- now initiating an outgoing connection
		STATE_CONNECTED,                //-- now connected to a remote device
		STATE_MANUAL_DISCONNECTED,      //-- manual disconnection
		STATE_AUTO_DISCONNECTED,        //-- automatic decision disconnection
		STATE_CONNECTING_FAILED_MANUAL,	//-- failed at manual do
		STATE_CONNECTING_FAILED_AUTO,	//-- failed at automatic decision
		STATE_NULL						//-- when no service available
	}
	
	/**
	 * Ordinals are sent as msg.what, so the order must match the sender.
	 */
	public enum MessageState
	{
		MESSAGE_STATE_CHANGE,
		MESSAGE_READ,
		MESSAGE_WRITE,
		MESSAGE_DEVICE_NAME,
		MESSAGE_TOAST
	}
	
	public enum BluetoothDeviceType
	{
		ANDROID,
		OTHER
	}
}
