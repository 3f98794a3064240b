/*
 * Runs one RFCOMM serial link at a time through three kinds of worker thread: start() opens an
 * AcceptThread that waits for incoming links, connect() spawns a ConnectThread for an outgoing
 * one, and whichever succeeds calls connected(), which stops the others and starts a
 * ConnectedThread that reads lines and writes bytes. A failed connect or a lost link goes through
 * connectionFailed or connectionLost, which report the event and call start() to listen again. The
 * thread fields and mState are guarded by the service's monitor, and every worker re-checks under
 * that lock that it is still the current thread before it acts, so a replaced or cancelled thread
 * ends silently.
 */
package com.torravan.common.bluetoothspp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torravan.common.bluetoothspp.BluetoothState.BluetoothDeviceType;
import com.torravan.common.bluetoothspp.BluetoothState.ConnectionState;
import com.torravan.common.bluetoothspp.BluetoothState.MessageState;
import com.torravan.common.utility.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (RFCOMM) link to one Bluetooth device, driven by BTServiceManager. Listens for incoming
 * links, connects out, hands every received line to the Handler as MESSAGE_READ and writes raw bytes.
 * States go to the Handler as MESSAGE_STATE_CHANGE with the ConnectionState ordinal in arg1.
 */
public class BluetoothService
{
	private static final String		TAG				= "dev_bt";
	/**
	 * Service name published in the SDP record while listening.
	 */
	private static final String		NAME_SERVICE	= "BluetoothSPP";
	
	// Serial Port Profile, spoken by scanners and other serial devices
	private static final UUID		UUID_OTHER		= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// Used when both ends run this app
	private static final UUID		UUID_ANDROID	= UUID.fromString("6a1d3f7e-4c2b-4e8a-9b0f-2d7c5e81a934");
	
	/**
	 * Null when the device has no Bluetooth; the worker threads check it before use.
	 */
	private final BluetoothAdapter	mAdapter;
	private final Handler			mHandler;
	private AcceptThread			mAcceptThread;
	private ConnectThread			mConnectThread;
	private ConnectedThread			mConnectedThread;
	/**
	 * Written only under the service lock, by setState or directly in stop().
	 */
	private ConnectionState			mState;
	/**
	 * Selects the UUID for both listening and connecting; set by start(type) and reused by
	 * start().
	 */
	private BluetoothDeviceType		mDeviceType		= BluetoothDeviceType.OTHER;
	
	public BluetoothService(Context context, Handler handler)
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = ConnectionState.STATE_NONE;
	}
	
	/**
	 * Only STATE_NONE, STATE_LISTEN, STATE_CONNECTING or STATE_CONNECTED; the disconnect and failure
	 * states are only reported through the Handler.
	 */
	public synchronized ConnectionState getState()
	{
		return mState;
	}
	
	private synchronized void setState(ConnectionState state, BluetoothDevice device)
	{
		mState = state;
		sendState(state, device);
	}
	
	private void sendState(ConnectionState state, BluetoothDevice device)
	{
		// what is the MESSAGE_STATE_CHANGE ordinal, arg1 the state ordinal and arg2 is unused
		// (-1). Only calls that pass a device, such as connect() and connected(), add its name and
		// address; the disconnect and failure reports carry no bundle.
		Message msg = mHandler.obtainMessage(MessageState.MESSAGE_STATE_CHANGE.ordinal(), state.ordinal(), -1);
		if (device != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(BluetoothState.DEVICE_NAME, device.getName());
			bundle.putString(BluetoothState.DEVICE_ADDRESS, device.getAddress());
			msg.setData(bundle);
		}
		msg.sendToTarget();
	}
	
	/**
	 * Starts listening again with the last device type.
	 */
	public synchronized void start()
	{
		start(mDeviceType);
	}
	
	public synchronized void start(BluetoothDeviceType deviceType)
	{
		mDeviceType = deviceType;
		// Any outgoing attempt or live link is dropped before listening. An AcceptThread that is
		// already running is kept, so its server socket is not reopened.
		cancelConnectThread();
		cancelConnectedThread();
		
		if (mAcceptThread == null)
		{
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(ConnectionState.STATE_LISTEN, null);
	}
	
	/**
	 * A link to another device is dropped first and reported as a manual disconnect.
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		cancelConnectThread();
		if (mConnectedThread != null)
		{
			cancelConnectedThread();
			// Reported without changing mState, because the STATE_CONNECTING set below replaces it
			// at once.
			sendState(ConnectionState.STATE_MANUAL_DISCONNECTED, null);
		}
		
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// connect() holds the lock, so the new thread's connected() or connectionFailed() cannot
		// run before STATE_CONNECTING has been sent.
		setState(ConnectionState.STATE_CONNECTING, device);
	}
	
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		// The connect thread is dropped without cancel(), because cancelling it would close the
		// socket that is being handed over.
		mConnectThread = null;
		cancelConnectedThread();
		// No incoming links are taken while connected; the listener is opened again by start()
		// after a loss.
		cancelAcceptThread();
		
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(ConnectionState.STATE_CONNECTED, device);
	}
	
	/**
	 * Manual stop: a live link is reported as STATE_MANUAL_DISCONNECTED, a pending connect as
	 * STATE_CONNECTING_FAILED_MANUAL. The state is STATE_NONE on return.
	 */
	public synchronized void stop()
	{
		// Captured before the threads are cancelled so the report can name what was stopped. If
		// stop() is called while STATE_LISTEN, STATE_NONE is sent; if it is called while
		// STATE_NONE, nothing is sent.
		ConnectionState previous = mState;
		cancelConnectThread();
		cancelConnectedThread();
		cancelAcceptThread();
		// Set directly rather than through setState, so that one message goes out and it is the
		// one chosen below.
		mState = ConnectionState.STATE_NONE;
		
		if (previous == ConnectionState.STATE_CONNECTED)
			sendState(ConnectionState.STATE_MANUAL_DISCONNECTED, null);
		else if (previous == ConnectionState.STATE_CONNECTING)
			sendState(ConnectionState.STATE_CONNECTING_FAILED_MANUAL, null);
		else if (previous != ConnectionState.STATE_NONE)
			sendState(ConnectionState.STATE_NONE, null);
	}
	
	/**
	 * Does nothing unless connected.
	 */
	public void write(byte[] out)
	{
		ConnectedThread r;
		synchronized (this)
		{
			if (mState != ConnectionState.STATE_CONNECTED)
				return;
			// The thread is fetched under the lock, but the write runs outside it, so a blocking
			// socket write does not hold up the other synchronized methods.
			r = mConnectedThread;
		}
		r.write(out);
	}
	
	private synchronized void connectionFailed(ConnectThread thread)
	{
		// A thread replaced or cancelled by connect() or stop() reports nothing.
		if (mConnectThread != thread)
			return;
		// The failure is reported before start() sends STATE_LISTEN, so the Handler sees the
		// failure first and then the return to listening.
		mConnectThread = null;
		sendState(ConnectionState.STATE_CONNECTING_FAILED_AUTO, null);
		start();
	}
	
	private synchronized void connectionLost(ConnectedThread thread)
	{
		// Same guard as connectionFailed: a ConnectedThread cancelled by start(), connect() or
		// stop() closes its own socket and lands here, but reports nothing.
		if (mConnectedThread != thread)
			return;
		mConnectedThread = null;
		sendState(ConnectionState.STATE_AUTO_DISCONNECTED, null);
		start();
	}
	
	/**
	 * The three cancel helpers are called only from synchronized methods, so they run under the
	 * service lock.
	 */
	private void cancelConnectThread()
	{
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}
	
	private void cancelConnectedThread()
	{
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}
	
	private void cancelAcceptThread()
	{
		if (mAcceptThread != null)
		{
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}
	
	private UUID serviceUuid()
	{
		return mDeviceType == BluetoothDeviceType.ANDROID ? UUID_ANDROID : UUID_OTHER;
	}
	
	private static void closeQuietly(java.io.Closeable c)
	{
		try
		{
			if (c != null)
				c.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage() + " At closeQuietly(...) of BluetoothService");
		}
	}
	
	/**
	 * Waits for a device that opens the link from its side.
	 */
	private class AcceptThread extends Thread
	{
		/**
		 * Null when there is no adapter or listening failed; run() then exits at once.
		 */
		private BluetoothServerSocket	serverSocket;
		/**
		 * Set by cancel() on the caller's thread and read by the accept loop.
		 */
		private volatile boolean		cancelled;
		
		public AcceptThread()
		{
			super("BTAcceptThread");
			setDaemon(true);
			try
			{
				// The constructor runs inside start(), so the server socket is already open when
				// STATE_LISTEN is reported.
				if (mAdapter != null)
					serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SERVICE, serviceUuid());
			}
			catch (IOException | SecurityException e)
			{
				Log.e(TAG, e.getMessage() + " At AcceptThread() of BluetoothService");
			}
		}
		
		public void run()
		{
			while (!cancelled && serverSocket != null)
			{
				BluetoothSocket socket;
				try
				{
					socket = serverSocket.accept();
				}
				catch (IOException e)
				{
					// cancel() closes the server socket, which makes accept() throw and ends the
					// loop here.
					break;
				}
				if (socket == null)
					continue;
				
				synchronized (BluetoothService.this)
				{
					// An incoming link is also taken while STATE_CONNECTING. connected() then
					// drops the ConnectThread, which later finds it is no longer current and
					// closes its own socket, or fails without reporting anything.
					if (!cancelled && (mState == ConnectionState.STATE_LISTEN || mState == ConnectionState.STATE_CONNECTING))
						connected(socket, socket.getRemoteDevice());
					else
						closeQuietly(socket);
				}
			}
		}
		
		public void cancel()
		{
			cancelled = true;
			closeQuietly(serverSocket);
		}
	}
	
	private class ConnectThread extends Thread
	{
		private final BluetoothDevice	device;
		/**
		 * Set only under the lock, and only while the thread is current, so cancel() from another
		 * thread closes the socket that connect() is blocked on.
		 */
		private BluetoothSocket			socket;
		
		public ConnectThread(BluetoothDevice device)
		{
			super("BTConnectThread");
			setDaemon(true);
			this.device = device;
		}
		
		public void run()
		{
			try
			{
				// Discovery is stopped first because an ongoing discovery slows an RFCOMM connect.
				if (mAdapter != null)
					mAdapter.cancelDiscovery();
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(serviceUuid());
				synchronized (BluetoothService.this)
				{
					if (mConnectThread != this)
					{
						closeQuietly(s);
						return;
					}
					socket = s;
				}
				socket.connect();
			}
			catch (IOException | SecurityException e)
			{
				Log.e(TAG, e.getMessage() + " At ConnectThread of BluetoothService");
				// The socket is still null if creating it failed; closeQuietly accepts null.
				closeQuietly(socket);
				connectionFailed(this);
				return;
			}
			
			synchronized (BluetoothService.this)
			{
				// stop() or a newer connect() may have replaced this thread while socket.connect()
				// was blocking.
				if (mConnectThread != this)
				{
					closeQuietly(socket);
					return;
				}
				connected(socket, device);
			}
		}
		
		public void cancel()
		{
			closeQuietly(socket);
		}
	}
	
	/**
	 * Reads the link; every line ended by CR or LF (both in any order) goes out as one MESSAGE_READ.
	 */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket	socket;
		/**
		 * The streams stay null if getting them failed; the first read then throws
		 * NullPointerException, which the catch below treats as a lost link.
		 */
		private InputStream				inStream;
		private OutputStream			outStream;
		
		public ConnectedThread(BluetoothSocket socket)
		{
			super("BTConnectedThread");
			setDaemon(true);
			this.socket = socket;
			try
			{
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
			}
			catch (IOException e)
			{
				Log.e(TAG, e.getMessage() + " At ConnectedThread() of BluetoothService");
			}
		}
		
		public void run()
		{
			// Bytes are gathered across reads, so a line split over reads is joined. For example,
			// reads of "AB" and then "C\r\n" send one message "ABC"; the \n meets an empty buffer
			// and sends nothing. Bytes without a terminator when the link drops are never sent.
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try
			{
				while (true)
				{
					int count = inStream.read(buffer);
					// End of stream takes the same path as a read error.
					if (count < 0)
						throw new IOException("Stream closed");
					for (int i = 0; i < count; i++)
					{
						byte b = buffer[i];
						if (b == '\n' || b == '\r')
						{
							if (line.size() > 0)
							{
								byte[] data = line.toByteArray();
								// arg1 is the byte count and obj is a fresh copy, so the reset
								// below does not change data already handed out.
								mHandler.obtainMessage(MessageState.MESSAGE_READ.ordinal(), data.length, -1, data).sendToTarget();
								line.reset();
							}
						}
						else
							line.write(b);
					}
				}
			}
			catch (IOException | NullPointerException e)
			{
				Log.e(TAG, e.getMessage() + " At ConnectedThread of BluetoothService");
				closeQuietly(socket);
				// A socket closed by cancel() also ends up here, and connectionLost ignores it
				// because this thread is no longer current.
				connectionLost(this);
			}
		}
		
		public void write(byte[] out)
		{
			try
			{
				outStream.write(out);
				// Sent only after the bytes were written, with the caller's own array as obj.
				mHandler.obtainMessage(MessageState.MESSAGE_WRITE.ordinal(), -1, -1, out).sendToTarget();
			}
			catch (IOException | NullPointerException e)
			{
				Log.e(TAG, e.getMessage() + " At write(...) of BluetoothService");
			}
		}
		
		public void cancel()
		{
			closeQuietly(socket);
		}
	}
}
