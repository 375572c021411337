package com.evvatro.driver.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * network speed check
 */
public class Connectivity
{

	/**
	 * True for Wi-Fi or Ethernet, or any other link with at least 1 Mbit/s downstream. False when
	 * there is no network or it cannot be read; the answer only lengthens a timeout.
	 */
	public static boolean isConnectedFast(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
			if (nc == null)
				return false;
			if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
				return true;
			return nc.getLinkDownstreamBandwidthKbps() >= 1000;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
