package com.torravan.common.bluetoothspp;

import android.bluetooth.BluetoothAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name and address of a Bluetooth scanner. Persisted as a JSONObject {"name","address"} (toJson / BTDeviceInfo(JSONObject)).
 */
public class BTDeviceInfo
{
	private static final String	KEY_NAME	= "name";
	private static final String	KEY_ADDRESS	= "address";
	
	private String				deviceName;
	private String				deviceAddress;
	
	public BTDeviceInfo(String name, String address)
	{
		this.deviceName = name;
		this.deviceAddress = address;
	}
	
	/**
	 * A null object or missing keys give empty strings, so an unsaved device has an empty address.
	 */
	public BTDeviceInfo(JSONObject json)
	{
		this(json == null ? "" : json.optString(KEY_NAME, ""), json == null ? "" : json.optString(KEY_ADDRESS, ""));
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put(KEY_NAME, deviceName == null ? "" : deviceName);
			json.put(KEY_ADDRESS, deviceAddress == null ? "" : deviceAddress);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}
	
	public String getDeviceAddress()
	{
		return deviceAddress;
	}
	
	/**
	 * True when the address is missing or not of the form 00:11:22:AA:BB:CC.
	 */
	public boolean invalid()
	{
		return deviceAddress == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress);
	}
}
