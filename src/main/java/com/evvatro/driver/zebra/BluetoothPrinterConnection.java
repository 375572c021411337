/*
 * Sends a CPCL string to a Zebra printer over Bluetooth on a new background thread, so print
 * returns at once. The worker opens a connection to the given MAC address, writes the text, waits,
 * and always tries to close the connection afterwards. Any failure is shown to the user as a toast
 * on the UI thread.
 */
package com.evvatro.driver.zebra;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.evvatro.driver.utility.Util;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionA;
import com.zebra.android.comm.ZebraPrinterConnectionException;

// (WARNING: Calls to the SDK must be done on a separate thread than the main UI thread)
public class BluetoothPrinterConnection extends ZebraPrinterConnectionA
{
	public void print(final Activity activity, String theBtMacAddress, String content)
	{
		sendCpclOverBluetooth(activity, theBtMacAddress, content);
	}

	private void sendCpclOverBluetooth (final Activity theCurrentCtx, final String theBtMacAddress, final String theCpcl)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override public void run()
			{
				ZebraPrinterConnection connection = null;

				try
				{
					// Instantiate a BluetoothPrinterConnection using the bluetooth MAC address
					connection = new com.zebra.android.comm.BluetoothPrinterConnection(theBtMacAddress);

					// Gives this worker thread a looper; the finally block quits it through
					// Looper.myLooper().
					Looper.prepare();
					connection.open();
					// ISO-8859-1 turns each character into exactly one byte.
					connection.write(theCpcl.getBytes("ISO-8859-1"));
					// Waits 500 ms after the write before the finally block closes the connection.
					Thread.sleep(500);
				} catch (final Exception e)
				{
					// The toast is posted with runOnUiThread because this code runs on the worker
					// thread.
					theCurrentCtx.runOnUiThread(new Runnable()
					{
						@Override public void run()
						{
							Toast.makeText(theCurrentCtx, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
					// Connection exceptions are only shown to the user; every other exception is
					// also logged.
					if (! (e instanceof ZebraPrinterConnectionException))
					{
						Util.logError(e);
					}
				} finally
				{
					try
					{
						// The connection is still null if its constructor threw.
						if (connection != null) connection.close();
					} catch (ZebraPrinterConnectionException e)
					{
						Util.logDebug(e);
					} catch (Exception e)
					{

						Util.logError(e);
					}
					Looper.myLooper().quit();
				}
			}
		});
		t.start();
	}
}
