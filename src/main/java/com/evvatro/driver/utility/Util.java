/*
 * Static helpers shared across the driver app. They convert between Java dates and server-side C#
 * tick and second counts, parse numbers leniently and format them for display, and log under one
 * tag. They also downscale photos to JPEG bytes, print documents over Bluetooth or as a downloaded
 * PDF, detect the device model to pick a scanner type, provision scanner profiles, and find nearby
 * hubs by great-circle distance. setApplicationContext must run first, because many helpers read
 * strings, preferences, resources or the content resolver through the static applicationContext it
 * stores. Many methods catch their own exceptions and fall back to null, zero, an empty result or
 * a sentinel date instead of throwing.
 */
package com.evvatro.driver.utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.R;
import com.evvatro.driver.XmlParser;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Hub;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.zebra.BluetoothPrinterConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public class Util {
    /**
     * Tag under which every log helper in this class writes.
     */
    public static final String TAG_EVVATRO_DRIVER = "Evvatro Driver";
    
    /**
     * C# DateTime ticks are 100-nanosecond units, so one millisecond is 10,000 ticks.
     */
    private static final long _TICKS_PER_MILLISECOND = 10000L;
    /**
     * Tick count from the year-1 base of C# DateTime to the Unix epoch; subtracting it turns a
     * tick value into epoch-relative ticks before dividing by ticks per millisecond.
     */
    private static final long _TICKS_FROM_00010101_TO_19700101 = 621355968000000000L;
    /**
     * Milliseconds per second, used to scale second counts and as the half-width of the null-date
     * tolerance window.
     */
    private static final long _MILLISECOND = 1000L;
    /**
     * The pattern gives at least one integer digit, two to three fraction digits and no grouping,
     * so 2 prints as 2.00, 0.5 as 0.50 and 3.14159 as 3.142.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00#");
    private static Date mServerTime;
    /**
     * Epoch-zero date used as the shared null sentinel: newNullDateIfNull returns this same
     * instance and isNullDate compares against it, so callers must not mutate the instance they
     * receive.
     */
    private static final Date nullDate = new Date(0L);

    
    /**
     * Midnight at the start of 2000 in the device's default time zone, computed once when the
     * class loads; unlike the UTC base used by the conversions below, its instant depends on the
     * zone.
     */
    public static final Date year2000DefaultTimeZone;
    /**
     * Cached large notification icon, filled lazily by getmLargeIconBitmap and reused by
     * createNotification.
     */
    private static Bitmap mLargeIconBitmap;
    public static String appName;
    /**
     * Set by setApplicationContext to the package versionName, or N/A when the package lookup
     * fails; isTargetVersionNewer parses it as dot-separated numbers.
     */
    public static String versionName;
    public static String EvvatroVersion;

    /**
     * Application-wide context stored by setApplicationContext; helpers that read resources,
     * preferences, settings or content go through it, so they throw or return their fallback while
     * it is still null.
     */
    public static Context applicationContext;
    
    static {
    	Calendar calendar = new GregorianCalendar();
    	calendar.set(2000, 0, 1, 0, 0, 0);
        year2000DefaultTimeZone = calendar.getTime();
    }
    
    /**
     * Stores the context, then resolves appName from resources and versionName from the package
     * manager; a missing package is logged and versionName becomes N/A rather than the call
     * failing.
     */
    public static void setApplicationContext(Context applicationContext, Handler handler) {
        Util.applicationContext = applicationContext;

        PackageInfo packageInfo = null;
        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(Util.applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        Util.appName = Util.applicationContext.getResources().getString(R.string.app_name);
        Util.versionName = (packageInfo == null ? "N/A" : packageInfo.versionName);
    }
    
    /**
     * Treats the argument as a package name: the lookup succeeds only when that package is
     * installed, and NameNotFoundException maps to false.
     */
    public static boolean AppInstalled(Activity activity, String uri) {
    	PackageManager pm = activity.getPackageManager();
        try {
        	pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        	return true;
        } catch (PackageManager.NameNotFoundException e) {
        	return false;
        }
    }


    /**
     * Changes the passed Date in place and returns that same object, so the caller's reference
     * moves too; adding 1000 to a Date at 0 leaves both the argument and the result at 1000.
     */
    public static Date addMillisToDate(long add, Date date)  {
    	date.setTime(date.getTime() + add);
    	return date;
    }

    /**
     * Seconds are counted from 2000-01-01T00:00 UTC, so 86400 gives 2000-01-02T00:00 UTC.
     * Multiplying an int by the long constant is done in long arithmetic, so large values do not
     * overflow.
     */
    public static Date dateFromCSharpDateTimeSecondsFrom20000101(int seconds) {
    	TimeZone tzUtc = TimeZone.getTimeZone("UTC");
    	Calendar cal = new GregorianCalendar(tzUtc);
    	cal.set(2000, 0, 1, 0, 0, 0);
    	// set() leaves the milliseconds of the current time on the calendar, so they are cleared
    	// to make the base exactly the start of the second.
    	cal.set(Calendar.MILLISECOND, 0);
    	Calendar cal2 = Calendar.getInstance(tzUtc);
    	cal2.setTimeInMillis(cal.getTimeInMillis() + seconds * _MILLISECOND);
    	return cal2.getTime();
    }

    public static int dateToCSharpDateTimeSecondsFrom20000101(Calendar date) {
    	TimeZone tzUtc = TimeZone.getTimeZone("UTC");
    	logInformation(date.getTime().toString());
    	logInformation(date.getTimeZone().getDisplayName());

    	Calendar cal = Calendar.getInstance();
    	cal.set(2000, 0, 1, 0, 0, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	cal.setTimeZone(tzUtc);

    	logInformation("y2k " + cal.getTime().toGMTString());
    	// This switches the caller's Calendar to UTC as a side effect; the instant it holds is
    	// unchanged, only its field view differs afterwards.
    	date.setTimeZone(tzUtc);
    	logInformation(date.getTimeZone().getDisplayName());

    	long difference = date.getTimeInMillis() - cal.getTimeInMillis();
    	// Division truncates toward zero, so 1500 ms past the base gives 1 and -1500 ms gives -1;
    	// the int cast wraps for spans beyond about 68 years.
    	return (int)(difference / _MILLISECOND);
    }
    
    /**
     * Appends one space so values can be concatenated directly; "abc" gives "abc " while null or
     * empty gives an empty string with no space.
     */
    public static String addSpaceToString(String str) {
    	return (str == null || str.length() == 0 ? "" : str + " ");
    }
    
	/**
	 * Converts common numeric forms to BigDecimal and returns null for null, unparseable strings
	 * or unsupported types, because the catch below swallows both the NumberFormatException and
	 * the ClassCastException.
	 */
	public static BigDecimal getBigDecimal(Object obj) {
		try {
    		if (obj != null) {
    	        if (obj instanceof BigDecimal) {
                    return (BigDecimal)obj;

    	        } else if (obj instanceof String) {
    	        	return new BigDecimal((String)obj);

    	        } else if (obj instanceof BigInteger) {
    	          // BigInteger is tested before the generic Number branch, so it is converted
    	          // exactly instead of passing through a double.
    	          return new BigDecimal((BigInteger)obj);

    	        } else if (obj instanceof Number) {
                    // Other numbers go through doubleValue, and new BigDecimal(double) keeps the
                    // full binary expansion, so a Double 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625.
                    return new BigDecimal(((Number)obj).doubleValue());

    	        } else {
    	        	// Thrown only to reach the catch below, which turns it into a null result.
    	        	throw new ClassCastException("Not possible to coerce [" + obj
    	                    + "] from class " + obj.getClass()
    	                    + " into a BigDecimal.");
    	        }
    		}
        } catch (Exception exception) {

        }
    	
        return null;
	}
	
	/**
	 * Same coercion order as getBigDecimal but to Integer; every kind of failure also ends as
	 * null.
	 */
	public static Integer getInteger(Object obj) {
		try {
    		if (obj != null) {
    	        if (obj instanceof BigDecimal) {
    	          // intValue drops the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2.
    	          return new Integer(((BigDecimal)obj).intValue());

    	        } else if (obj instanceof String) {
    	        	// String parsing accepts only whole numbers: "42" gives 42, while "2.9" or ""
    	        	// throws and ends as null.
    	        	return new Integer((String)obj);

    	        } else if (obj instanceof BigInteger) {
    	          return new Integer(((BigInteger)obj).intValue());

    	        } else if (obj instanceof Number) {
                    // intValue keeps only the low 32 bits, so a Long of 4294967297 becomes 1.
                    return new Integer(((Number)obj).intValue());

    	        } else {
    	        	throw new ClassCastException("Not possible to coerce [" + obj
    	                    + "] from class " + obj.getClass()
    	                    + " into a BigDecimal.");
    	        }
    		}
        } catch (Exception exception) {

        }

        return null;
	}
	
	/**
	 * Splits a whole number of minutes into hours and remainder and joins them with the localized
	 * unit words. 125 gives 2 hours plus 5 minutes, 60 gives only the hour part with a trailing
	 * space, and 0 or null gives an empty string.
	 */
	public static String getTimeHourAndMinutesString(BigDecimal minutes) {
		Long hours = 0L;
		Long minuteTmp = 0L;
		try {
			if (minutes != null) {
				// Parsing the BigDecimal text as a Long accepts only plain integers, so 90.5 or
				// 1E+2 throws; the exception is logged, both parts stay 0 and the result is an
				// empty string.
				minuteTmp = Long.valueOf(minutes.toString()) % 60;
				hours = Long.valueOf(minutes.toString()) / 60;
			}
		} catch (Exception exception) {
			logDebug(exception);
		}
		
		String hoursAndMinutesStr = "";
		// Zero parts are omitted rather than shown as 0; a negative total yields negative parts,
		// which are omitted as well, e.g. -125 gives an empty string.
		if (hours > 0) {
			// Needs applicationContext to be set, since the unit words come from string resources.
			hoursAndMinutesStr = hours + " " + applicationContext.getString(R.string.hours) + " ";
		}
		if (minuteTmp > 0) {
			hoursAndMinutesStr += minuteTmp + " " + applicationContext.getString(R.string.minutes);
		}
		
		return hoursAndMinutesStr;
	}

    /**
     * null shows as a dash; otherwise the shared pattern applies, e.g. 1234.5 becomes 1234.50.
     */
    public static String getDecimalString(BigDecimal decimal) {
        if (decimal == null)
            return "-";
        return decimalFormat.format(decimal);
    }

    public static String getIntegerString(Integer integer) {
        // Zero is treated like a missing value and is also shown as a dash.
        if (integer == null|| integer.equals(0))
            return "-";
        return String.valueOf(integer);
    }

	/**
	 * Converts C# DateTime ticks to a Date: a tick count equal to the epoch offset gives 0 ms, and
	 * 10,000,000 ticks more gives 1000 ms.
	 */
	public static Date dateFromCSharpDateTimeTicks(long ticks) {
    	TimeZone tzUtc = TimeZone.getTimeZone("UTC");
    	// Csharp Ticks start from 1/1/1
    	// Java MS start from 1/1/1970
    	long javaMilliSeconds = (ticks - _TICKS_FROM_00010101_TO_19700101) / _TICKS_PER_MILLISECOND;

    	Calendar cal2 = Calendar.getInstance(tzUtc);
    	cal2.setTimeInMillis(javaMilliSeconds);
    	logInformation(cal2.getTime().toGMTString());
    	return cal2.getTime();
    }

    /**
     * Inverse of the above: a Date at 1000 ms gives 621355968000000000 + 1000 × 10000 =
     * 621355968010000000. The calendar's time zone does not affect the result, because
     * getTimeInMillis is zone-independent.
     */
    public static long dateToCSharpDateTimeTicks(Date date) {
    	Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	cal2.setTime(date);
    	logInformation(cal2.getTime().toGMTString());
    	return _TICKS_FROM_00010101_TO_19700101 + cal2.getTimeInMillis() * _TICKS_PER_MILLISECOND;
    }

    /**
     * Works on a Calendar in the device's default time zone, so the day boundary is local time,
     * not UTC.
     */
    public static Date getDatePart(Date date) {    
        Calendar cal = Calendar.getInstance();       // get calendar instance 
        cal.setTime(date);                           // set cal to date
        cal.add(Calendar.HOUR_OF_DAY, -cal.get(Calendar.HOUR_OF_DAY));  // set hour to midnight
        cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));            // set minute in hour
        cal.add(Calendar.SECOND, -cal.get(Calendar.SECOND)+1);          // set second in minute
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.MILLISECOND));  // set millisecond in second
        return cal.getTime();                        // return the date part  
    }
    
	/**
	 * Formats the throwable and its causes with Android's logging helper; each Throwable-taking
	 * log method below goes through it.
	 */
	public static String getStackTrace(Throwable t) {
		return android.util.Log.getStackTraceString(t);
	}

	/**
	 * Treats any instant strictly within one second of the 2000 UTC base as the C# null value. The
	 * window is needed because set() leaves the current milliseconds on the calendar, so the
	 * computed base itself can be off by up to 999 ms.
	 */
	public static boolean isCSharpNullDateTime(Date date) {
    	TimeZone tzUtc = TimeZone.getTimeZone("UTC");
    	Calendar cal = new GregorianCalendar(tzUtc);
    	cal.set(2000, 0, 1, 0, 0, 0);
    	
    	long difference = date.getTime() - cal.getTimeInMillis();
        // Both bounds are strict, so a difference of 999 ms is still null while exactly 1000 ms is
        // not.
        return (difference > -_MILLISECOND && difference < _MILLISECOND);
    }
	
	/**
	 * Logs the full stack trace at error level; each level below likewise has a Throwable variant
	 * that delegates to its String variant.
	 */
	public static void logError(Throwable t) {
		logError(getStackTrace(t));
	}
	
	public static void logDebug(Throwable t) {
		logDebug(getStackTrace(t));
	}
	
	/**
	   * Send a {@link android.util.Log#DEBUG} log message.
	   *
	   */
	public static void logDebug(String msg) {
		android.util.Log.d(Util.TAG_EVVATRO_DRIVER, msg);
	}

	public static void logError(String msg) {
		logError("Error log", msg);
	}
	
	public static void logError(String tag, String msg) {
		android.util.Log.e(Util.TAG_EVVATRO_DRIVER, msg);
	}

	public static void logInformation(Throwable t) {
		logInformation(getStackTrace(t));
	}
	
	/**
	   * Send a {@link android.util.Log#INFO} log message.
	   *
	   */
	public static void logInformation(String msg) {
		android.util.Log.i(Util.TAG_EVVATRO_DRIVER, msg);
	}

	public static void logVerbose(Throwable t) {
		logVerbose(getStackTrace(t));
	}
	
	/**
	   * Send a {@link android.util.Log#VERBOSE} log message.
	   *
	   */
	public static void logVerbose(String msg) {
		android.util.Log.v(Util.TAG_EVVATRO_DRIVER, msg);
	}

	/**
	 * Normalises the two empty-date encodings into one. Anything that is not a Date, including
	 * null, comes back as the shared epoch-zero instance. So does any Date within a second of the
	 * 2000 UTC base.
	 */
	public static Date newNullDateIfNull(Object object) {
		if (!(object instanceof Date)) {
			return nullDate;
		}
		Date date = (Date)object;
		// A value 500 ms after the base therefore returns nullDate, while one 2 s after it is
		// returned unchanged.
		return (Util.isCSharpNullDateTime(date) ? nullDate : date);
	}
	
	/**
	 * Reads the package's signing certificates and returns true only when the first one, as its
	 * character string, equals the fixed certificate text below; an unknown package gives false.
	 * The class argument is used only to supply the package name through ComponentName.
	 */
	public static boolean isDebugMode(Context context, Class<?> obj) {
		try {
	        ComponentName comp = new ComponentName(context, obj);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), PackageManager.GET_SIGNATURES);
	        Signature sigs[] = pinfo.signatures;
	        final String SIGNATURE = "308201e53082014ea00302010202044f914dba300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3132303432303131353132325a170d3432303431333131353132325a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b8a1e7407add577cff3dca476e42ef525f93f2e5ab0a624a69fa79a391cafcf6954ff85c5163e960f82e5ed4eb365cf73a7b101391e5dcd52e7a9b98ccef1b38ee4a14532ab63ae33839e6bf460b6397a1d4d11ce41df670ec5560be92234d28a732b12965203a3a546b8e8eda7de359f53492ff261884758791f07f1e448e2d0203010001300d06092a864886f70d01010505000381810079e0a01ded6a26856432fe901fb3dfb27451bb5e5cec8abedd2e7e6fa919594197ffac2842a4b249a4b2eb57c07b5bd1731b126048063609b313d5e3f0118d57809df356a3da3450106f50835ef7090c827314f72561a6b9d622050f0eba34f95a3f5dcb1bb4c2fcb25692c1384372b6bf98e264c8638b4e29c905771f7badf9";
	        // Only sigs[0] is compared, so an app signed with several certificates is judged by
	        // its first one alone.
	        return SIGNATURE.equals(sigs[0].toCharsString());
	    }
	    catch (PackageManager.NameNotFoundException e)   {
	        return false;
	    }
	}
	
	// Get an intent, check if the result of the intent signify a connected charging device
	public static boolean isConnectedToPowerSource(Context context) {
        // Passing a null receiver to registerReceiver registers nothing and just returns the last
        // sticky battery broadcast, which may be null.
        return isConnectedToPowerSource(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    // Consumes a intent and check the intent to determine if it connected to the power source
    public static boolean isConnectedToPowerSource(Intent intent) {
        if (intent == null) {
            return false;
        }

        // -1 is the fallback when the extra is missing, so it matches neither accepted source.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count; a value of 0 while on battery, or wireless and dock charging
        // values, give false.
        return (plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB);
    }

	/**
	 * Builds the bitmap once and caches it; if the drawable is missing or rendering throws,
	 * nothing is cached and the next call tries again.
	 */
	public static Bitmap getmLargeIconBitmap() {
	    if (mLargeIconBitmap == null) {
	        try {
                Drawable currentDrawable = getApplicationContext().getResources().getDrawable(R.mipmap.opterdrivericon);
                if (currentDrawable != null) {
                    // Uses the drawable's intrinsic size; drawables without one report -1, which
                    // makes createBitmap throw and lands in the catch below.
                    mLargeIconBitmap = Bitmap.createBitmap(currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mLargeIconBitmap);
                    // Bounds must be set before draw, otherwise the drawable paints into an empty
                    // rectangle.
                    currentDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    currentDrawable.draw(canvas);
                }
            } catch (Exception exception) {
	            logError(exception.toString());
            }
        }
        return mLargeIconBitmap;
    }

    /**
     * Builds the background-running notification whose tap reopens notificationIntent, and returns
     * null if building throws. The caller's Intent flags are replaced, and the supplied flags
     * replace whatever flags the builder set on the Notification.
     */
    public static Notification createNotification(Context context, Intent notificationIntent, int flags) {
        long when = System.currentTimeMillis();
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target activity
        // forward and delivers the intent to it instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent and
        // refreshes its extras; FLAG_IMMUTABLE is required for apps targeting Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;
        try {
            context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 8 and later a notification is only shown if the channel id given here,
            // generalchannel, exists on the device.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "generalchannel")
                    .setContentTitle(context.getString(R.string.evvatro_is_running_in_background_title))
                    .setContentText(context.getString(R.string.evvatro_is_running_in_background_desc))
                    .setWhen(when)
                    .setContentIntent(pendingIntent);

            notificationBuilder.setSmallIcon(R.drawable.opterdrivericon_foreground);
            notificationBuilder.setColor(context.getResources().getColor(R.color.optergreen));

            // The call fills the cache first, so the field read on the next line is set whenever
            // this check passes.
            if (getmLargeIconBitmap() != null) {
                notificationBuilder.setLargeIcon(mLargeIconBitmap);
            }
            notification = notificationBuilder.build();
            // Assigning overwrites every flag the builder computed, so the value passed in becomes
            // the complete flag set.
            notification.flags = flags;
        } catch (Exception exception) {
            logError(exception.toString());
        }
        return notification;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Searches running services for this fully qualified class name; since Android 8
     * getRunningServices returns only the caller's own services, which still covers a service of
     * this app.
     */
    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.evvatro.driver.CommunicationService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null and for any Date whose time is 0, since Date.equals compares milliseconds; the
     * null case is covered by the NullPointerException that calling equals on null raises.
     */
    public static boolean isNullDate(Date date) {
        try {
            return date.equals(nullDate);
        } catch (NullPointerException npe) {
            return true;
        }
    }

    /**
     * Returns true when the installed versionName is below the target, comparing major, then
     * minor, then build. For 2.3.1 against 2.4.0 the majors tie and 3 < 4, so the result is true;
     * against 2.3.1 itself it is false.
     */
    public static boolean isTargetVersionNewer(int majorTarget, int minorTarget, int buildTarget) {
        String versionNameParts[] = versionName.split("\\.");

        // A part missing from versionName keeps Integer.MAX_VALUE and so counts as higher than any
        // target; 2.3 against 2.3.5 gives false.
        int major = Integer.MAX_VALUE;
        int minor = Integer.MAX_VALUE;
        int build = Integer.MAX_VALUE;

        try {
            major = Integer.valueOf(versionNameParts[0]);
            minor = Integer.valueOf(versionNameParts[1]);
            build = Integer.valueOf(versionNameParts[2]);
        } catch (IndexOutOfBoundsException exception) {
            logError(exception);
        }

        // The negated expression spells out current >= target lexicographically: minor is compared
        // only when the majors are equal, and build only when both major and minor are equal.
        return !(major >= majorTarget && (major > majorTarget || minor >= minorTarget) && (major > majorTarget || minor > minorTarget || build >= buildTarget));
    }

    /**
     * Needs applicationContext to be set.
     */
    public static String getCurrentPackageName() {
        return Util.applicationContext.getApplicationInfo().packageName;
    }


    /**
     * Encodes a boolean as the text 1 or 0.
     */
    public static String getBoolString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * null, empty, non-numeric or out-of-range text all give 0, so a real 0 cannot be told apart
     * from a parse failure; " 7" with a leading space also gives 0 because parseInt does not trim.
     */
    public static int integerOrZero(String value) {
        try {
            if (value != null) {
                if (!value.equals("")) {
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception exception) {
        }
        return 0;
    }

    /**
     * Composite key joining both ids with a dash, e.g. id 12 and child 3 give 12-3.
     */
    public static String getKeyFromId(int id, int childId) {
        return id + "-" + childId;
    }

    /**
     * Fits the bitmap into a 1200-pixel box while keeping its aspect ratio; images under 1200 on
     * both sides keep their size. 2400×1800 gives 1200×900, 900×3000 gives 360×1200, and a
     * 1500×1500 square matches neither branch below and becomes 1200×1200.
     */
    public static int[] GetNewImageSize(Bitmap inBitmap){
        int [] newImageSize = new int[2];
        int width = 1200;
        int height = 1200;
        // Both sides must be strictly below 1200; a 1200×800 image takes the scaling path, where
        // the formula still yields 1200×800.
        if (inBitmap.getWidth() < 1200 && inBitmap.getHeight() < 1200){
            width = inBitmap.getWidth();
            height = inBitmap.getHeight();
        }
        else {
            if (inBitmap.getWidth() > inBitmap.getHeight()){
                // The cast truncates, e.g. a 2000×1333 image gives 1200/2000 × 1333 = 799.8,
                // stored as 799.
                height = (int) ((1200/(double)inBitmap.getWidth()) * (double)inBitmap.getHeight());
            }
            else if (inBitmap.getHeight() > inBitmap.getWidth()){
                width = (int) ((1200/(double)inBitmap.getHeight()) * (double)inBitmap.getWidth());
            }
        }

        newImageSize[0] = width;
        newImageSize[1] = height;

        return newImageSize;
    }

    /**
     * Decodes the image behind a content URI, downsizes it with GetNewImageSize and compresses it
     * to JPEG at quality 100. On any failure, including an undecodable image for which
     * decodeStream returns null, both result fields stay null. With recycleBitmap true the
     * returned bitmap is already recycled in the finally block, so only bytes may be used.
     */
    public static ReSizedBitmap CreateResizedBitmapFromGallery(Uri imageUri, boolean recycleBitmap) {
        Bitmap bitmap = null;
        ReSizedBitmap reSizedBitmap = new ReSizedBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            int[] newImageSize = GetNewImageSize(bitmap);
            // createScaledBitmap returns the same object when the size is unchanged; either way
            // bitmap now refers to the scaled image, the one the finally block recycles.
            bitmap = Bitmap.createScaledBitmap(bitmap, newImageSize[0], newImageSize[1], true);
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] byteArray = stream.toByteArray();
            // Fields are set only for non-empty output, so an empty compression leaves the result
            // as empty as a failure does.
            if (byteArray.length > 0){
                reSizedBitmap.bytes = byteArray;
                reSizedBitmap.bitmap = bitmap;
            }
        }catch (Exception exception) {
            logError(exception);
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on its contents, so the bytes
                // already taken remain valid.
                stream.close();
            } catch (IOException exception) {
                logError(exception);
            }
            if (bitmap != null && recycleBitmap) {
                try {
                    bitmap.recycle();
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        }
        return reSizedBitmap;
    }

    /**
     * Loads a captured image file, downsizes it, applies its EXIF rotation, compresses it to JPEG
     * bytes and deletes the source file. Failures, OutOfMemoryError included, are logged and
     * replaced by an empty result, and the file then stays on disk because the delete is reached
     * only on success.
     */
    public static ReSizedBitmap CreateResizedBitmapFromCamera(String filePath, boolean recycleBitmap) {
        Bitmap bitmap = null;
        ByteArrayOutputStream stream = null;
        ReSizedBitmap reSizedBitmap = new ReSizedBitmap();

        try {
            Matrix matrix = new Matrix();
            ExifInterface ei = new ExifInterface(filePath);

            // 0 is the default when the tag is absent; any non-zero value, even the normal
            // orientation, takes the rotate path, where exifToDegrees returns 0 for values it does
            // not map.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            boolean rotate = (orientation != 0);

            bitmap = BitmapFactory.decodeFile(filePath);
            int[] newImageSize = GetNewImageSize(bitmap);
            // Scaling happens before rotating, so the 1200 cap applies to the stored orientation;
            // a 1200×900 result rotated by 90 degrees becomes 900×1200.
            bitmap = Bitmap.createScaledBitmap(bitmap, newImageSize[0], newImageSize[1], true);

            if (rotate) {
                matrix.preRotate(exifToDegrees(orientation));
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The whole scaled bitmap is the source rectangle, and filtering smooths the
                // resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }

            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            reSizedBitmap.bytes = stream.toByteArray();
            reSizedBitmap.bitmap = bitmap;

            File imagePath = new File(filePath);
            // Deleting comes last, so the original file survives any earlier failure.
            imagePath.delete();
        }catch (OutOfMemoryError | Exception exception) {
            logError(exception);
            // A fresh result replaces any partly filled one, so callers see both fields null after
            // an error.
            reSizedBitmap = new ReSizedBitmap();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException exception) {
                    logError(exception);
                }
            }
            if (bitmap != null && recycleBitmap) {
                try {
                    bitmap.recycle();
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        }
        return reSizedBitmap;
    }

    /**
     * Maps only the three pure rotation tags; flipped, transposed, normal or unknown values all
     * give 0.
     */
    public static int exifToDegrees (int orientation) {
        int degrees = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }

    /**
     * Chooses how to print a shipment. With a printer MAC address it renders the CPCL layout and
     * sends it over Bluetooth. Otherwise it downloads a PDF, first asking for freight bill or
     * package labels when the shipment has packages. On Android 12 and later a missing
     * BLUETOOTH_CONNECT grant ends the call silently, without requesting the permission.
     */
    public static void print(Activity activity, Resources resources, CommunicationBinding binding, Shipment shipment, String intentPrintMacAddress) {
        if (!TextUtils.isEmpty(intentPrintMacAddress)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            BluetoothPrinterConnection bluetoothPrinterConnection = new BluetoothPrinterConnection();
            // Field values come from the shipment and the data container held by the service
            // proxy; XmlParser then lays them out according to the customer, service type and
            // vehicle type codes.
            Map<Shipment.ValueGroup, List<Map<String, String>>> fieldValues = shipment.getMappedValues(resources, binding.getServerProxy().getDataContainer());
            String documentSeperatedByLines = XmlParser.getCpclLayout(fieldValues, XmlParser.Layout.Print, shipment.getSHI_CustomerCode(), shipment.getSHI_ServiceTypeCode(), shipment.getSHI_VehicleTypeCode());
            bluetoothPrinterConnection.print(activity, intentPrintMacAddress, documentSeperatedByLines);
        } else if (!shipment.getShipmentPackage().isEmpty()){
            final MySpinner spinner = new MySpinner(activity);
            List<String> spinnerItems = Arrays.asList(resources.getString(R.string.freightbill), resources.getString(R.string.package_labels));
            ArrayAdapter<String>  docSpinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
            docSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(docSpinnerAdapter);
            // Position 1 is the second item, the package labels; any other selection falls back to
            // the freight bill.
            spinner.addClickListener(object -> {
                if (spinner.getSelectedItemPosition() == 1) {
                    print(activity, binding, shipment, DocumentType.PackageLabels.ordinal());
                } else {
                    print(activity, binding, shipment, DocumentType.FreightBill.ordinal());
                }
            });
            // performClick opens the selection list at once; printing starts from the listener
            // only after the user picks an item.
            spinner.performClick();
        } else {
            print(activity, binding, shipment, DocumentType.FreightBill.ordinal());
        }
    }

    /**
     * Only the ordinal reaches the server, as the type parameter (None 0, FreightBill 1,
     * PackageLabels 2), so reordering or inserting constants changes which document is requested.
     */
    private enum DocumentType {
        None,
        FreightBill,
        PackageLabels
    }

    /**
     * Downloads the document for the shipment's order GUID into a temporary PDF on a background
     * thread while a progress dialog shows, then offers a chooser to open it. An empty
     * InternetBaseAddress setting skips the request entirely and only dismisses the dialog.
     */
    private static void print(Activity activity, CommunicationBinding binding, Shipment shipment, int type) {
        DataContainer dataContainer = binding.getServerProxy().getDataContainer();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        String guid = shipment.getSHI_OrderGuid();
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // The dialog is created and shown on the calling thread before the worker starts, and the
        // worker's finally block dismisses it on every path.
        progressDialog.show();

        new Thread(() -> {
            try {
                String internetBaseAddress = Setting.getString("InternetBaseAddress", dataContainer.getSettings(), "");
                if (!internetBaseAddress.equals("")) {
                    // A slash is added only when the base lacks one, so bases with and without a
                    // trailing slash build the same Documents path, with type=1 for a freight
                    // bill.
                    URL url = new URL(internetBaseAddress + (internetBaseAddress.endsWith("/") ? "" : "/") + "Documents?id=" + guid + "&type=" + type);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.connect();

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String imageFileName = "PDF_" + timeStamp + guid;

                    File pdfFile = null;
                    Uri pdfUri = null;
                    try {
                        pdfFile = createPDFFile(activity, guid);
                    } catch (Exception exception) {
                        // Error occurred while creating the File
                    }
                    if (pdfFile != null) {
                        // The authority must match a FileProvider declared in the manifest,
                        // otherwise getUriForFile throws IllegalArgumentException.
                        pdfUri = FileProvider.getUriForFile(getApplicationContext(), "com.evvatro.driver.provider", pdfFile);
                    }

                    FileOutputStream f = new FileOutputStream(pdfFile);
                    InputStream in = null;
                    try {
                        in = connection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        // Progress per byte in percent: for a 4096-byte body each 1024-byte chunk
                        // adds ceil(25.0) = 25, reaching 100 after four chunks; rounding up can
                        // total slightly above 100, which the progress bar caps at its maximum.
                        double percent = 100D / (double) connection.getContentLength();
                        while( (len1 = in.read(buffer)) > 0 ){
                            f.write(buffer,0, len1);
                            progressDialog.incrementProgressBy((int) Math.ceil(percent * len1));
                        }
                    } finally {
                        // The file, the input stream and the connection are released even when
                        // reading fails; the exception then continues to the outer handlers.
                        f.close();
                        if (in != null) {
                            in.close();
                        }
                        connection.disconnect();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(pdfUri, "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Without this grant the chosen viewer could not read the content URI served
                    // by the FileProvider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A chooser lets the user pick the viewer each time instead of using a
                    // default.
                    Intent intentChooser = Intent.createChooser(intent, activity.getString(R.string.open_file));
                    try {
                        activity.startActivity(intentChooser);
                    } catch (ActivityNotFoundException e) {
                        // No application available to open the PDF
                    }
                }
            } catch (MalformedURLException ex) {
                // A malformed base address is only logged, with no message to the user.
                logError(ex);
            } catch (IOException ex) {
                // Posted to the UI thread because a Toast cannot be shown from this worker thread.
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.failed_to_print, Toast.LENGTH_LONG).show());
            } catch (Exception ex) {
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.failed_to_print, Toast.LENGTH_LONG).show());
            } finally {
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * createTempFile inserts a random number between prefix and suffix, so two calls with the same
     * GUID in the same second still get distinct files. getExternalFilesDir can return null when
     * shared storage is unavailable, and a null directory makes createTempFile fall back to the
     * system temp directory.
     */
    private static File createPDFFile(Activity activity, String guid) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String pdfFileName = "PDF_" + timeStamp + "_" + guid;
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File documentPdf = File.createTempFile(
                pdfFileName,  /* prefix */
                ".pdf",         /* suffix */
                storageDir      /* directory */
        );
        return documentPdf;
    }

    /**
     * Exact, case-insensitive match on Build.DEVICE.
     */
    public static boolean isTC55Device() {
        return Build.DEVICE.equalsIgnoreCase("TC55");
    }

    public static boolean isD7800Device() {
        return Build.DEVICE.equalsIgnoreCase("D7800");
    }

    /**
     * Prefix match on the first five characters, e.g. a device name FZ-X1ABC matches; shorter
     * names are rejected before substring, so it cannot throw.
     */
    public static boolean isFZX1Device() {
        String cp_id = Build.DEVICE;
        if ((cp_id != null) && (cp_id.length() >= 5)) {
            return cp_id.substring(0, 5).equalsIgnoreCase("FZ-X1");
        }
        return false;
    }

    /**
     * Checks the lower-cased model name first, then a nine-character device prefix.
     */
    public static boolean isDolphin70eDevice() {
        String cp_id = Build.DEVICE;
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("dolphin 70e")) {
            return true;
        }
        if ((cp_id != null) && (cp_id.length() >= 9)) {
            return cp_id.substring(0, 9).equalsIgnoreCase("dblack_wo");
        }
        return false;
    }

    /**
     * Returns true on the first hit among the model substrings, the device substrings and the
     * three device prefixes below. Every model test uses the lower-cased model, while the ct45p
     * device test compares the raw device name case-sensitively.
     */
    public static boolean isHoneyWellCT50Device() {
        String cp_id = Build.DEVICE;
        String modelDevice = android.os.Build.MODEL.toLowerCase(Locale.getDefault());
        if (modelDevice.contains("ct50")) {
            return true;
        } else if (modelDevice.contains("d75e")) {
            return true;
        } else if (modelDevice.contains("eda50")) {
            return true;
        } else if (modelDevice.contains("ct40")) {
            return true;
        } else if (modelDevice.contains("ct60")) {
            return true;
        } else if (modelDevice.contains("eda52")) {
            return true;
        } else if (modelDevice.contains("eda5s")) {
            return true;
        } else if (modelDevice.contains("ct45p")) {
            return true;
        } else if (cp_id.contains("ct45p")) {
            return true;
        } else if (cp_id.toLowerCase().contains("75e-l0n")) {
            return true;
        } else if (cp_id.toLowerCase(Locale.getDefault()).contains("eda50")) {
            return true;
        } else if (cp_id.toLowerCase().contains("eda52")) {
            return true;
        } else if (modelDevice.toLowerCase().contains("eda5s")) {
            return true;
        }

        if ((cp_id != null) && (cp_id.length() >= 13)) {
            if (cp_id.substring(0, 13).equalsIgnoreCase("ct50lun-cs13s")) {
                return true;
            }
        }
        if ((cp_id != null) && (cp_id.length() >= 9)) {
            // For example a device name CT40-L1-CN matches this nine-character prefix regardless
            // of case.
            if (cp_id.substring(0, 9).equalsIgnoreCase("CT40-L1-C")) {
                return true;
            }
        }
        if ((cp_id != null) && (cp_id.length() >= 9)) {
            if (cp_id.substring(0, 9).equalsIgnoreCase("CT60-L1-C")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A model containing memor 10 or equal to memor 11 matches. Otherwise a device name of four or
     * more characters must start with dl35, and a shorter one must be exactly m11. A device named
     * m11 takes the equality branch because it has only three characters.
     */
    public static boolean isDataLogicMemor10Device() {
        String cp_id = Build.DEVICE;
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("memor 10") || model.equalsIgnoreCase("memor 11")) {
            return true;
        }

        if (cp_id != null) {
            if (cp_id.length() >= 4) {
                return cp_id.substring(0, 4).equalsIgnoreCase("dl35");
            } else {
                return cp_id.equalsIgnoreCase("m11");
            }
        }
        return false;
    }

    /**
     * Substring matches on both the lower-cased device and model names.
     */
    public static boolean isNewlandNFT10Device() {
        String cp_id = Build.DEVICE;
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (cp_id.toLowerCase().contains("nls-nft10-gl")) {
            return true;
        } else if (model.toLowerCase().contains("nls-nft10")) {
            return true;
        } else if (cp_id.toLowerCase().contains("nls-mt95")) {
            return true;
        } else if (model.toLowerCase().contains("nls-mt95")) {
            return true;
        }
        return false;
    }

    /**
     * Model substring first, then a four-character device prefix.
     */
    public static boolean isOpticonH27Device() {
        String cp_id = Build.DEVICE;
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("h-27")) {
            return true;
        }
        if (cp_id != null) {
            if (cp_id.length() >= 4) {
                return cp_id.substring(0, 4).equalsIgnoreCase("h-27");
            }
        }
        return false;
    }

    /**
     * Both the underscore and the space spelling of the model name are accepted.
     */
    public static boolean isNautizX2Device() {
        String cp_id = Build.DEVICE.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("nautiz_x2") || model.contains("nautiz x2")) {
            return true;
        } else if (cp_id.contains("nautiz_x2")) {
            return true;
        } else if (cp_id.contains("alta_eea")) {
            return true;
        }
        return false;
    }

    /**
     * Model substring, or the longer variant name on the device.
     */
    public static boolean isPanasonicFZN1Device() {
        String device = Build.DEVICE.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("fz-n1")) {
            return true;
        }
        if (device.contains("fz-n1vu")) {
            return true;
        }
        return false;
    }

    /**
     * Any listed family name in the lower-cased model or device returns true; the device list uses
     * tc25fm where the model list uses tc25.
     */
    public static boolean isZebraTC56Device() {
        String device = Build.DEVICE.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("tc56")) {
            return true;
        }
        if (model.contains("tc57")) {
            return true;
        }

        if (model.contains("tc22")) {
            return true;
        }
        if (model.contains("tc25")) {
            return true;
        }
        if (model.contains("tc26")) {
            return true;
        }
        if (model.contains("tc27")) {
            return true;
        }
        if (model.contains("tc58")) {
            return true;
        }
        if (device.contains("tc56")) {
            return true;
        }
        if (device.contains("tc57")) {
            return true;
        }
        if (device.contains("tc22")) {
            return true;
        }
        if (device.contains("tc25fm")) {
            return true;
        }
        if (device.contains("tc26")) {
            return true;
        }
        if (device.contains("tc27")) {
            return true;
        }
        if (device.contains("tc58")) {
            return true;
        }

        return false;
    }

    public static boolean isZebraTC75Device() {
        String device = Build.DEVICE.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.contains("tc75")) {
            return true;
        }
        if (device.contains("tc75")) {
            return true;
        }
        return false;
    }

    /**
     * Whole-string match ignoring case, so a model named RS31-X does not match.
     */
    public static boolean isCipherLabRS31Device() {
        String device = Build.DEVICE.toLowerCase(Locale.getDefault());
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (model.equalsIgnoreCase("rs31")) {
            return true;
        }
        if (device.equalsIgnoreCase("rs31")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the bluetoothScannerEnabled flag from the default shared preferences, false when
     * unset; any exception, such as one from a null applicationContext, also gives false.
     */
    public static boolean useBluetoothScanner()
    {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            String PREF_USE_BT_SCANNER = "bluetoothScannerEnabled";
            return pref.getBoolean(PREF_USE_BT_SCANNER, false);
        } catch (Exception exception) {
            Util.logError(exception);
            return false;
        }
    }

    /**
     * First match wins, so order matters: the Bluetooth preference overrides device detection, and
     * a device that satisfies several checks gets the earliest type. Devices that match none fall
     * back to the Image type.
     */
    public static Scanner.ScannerType getScanner() {
        if (useBluetoothScanner()) {
            return Scanner.ScannerType.BluetoothScanner;
        } else if (isTC55Device()) {
            return Scanner.ScannerType.TC55;
        } else if (isD7800Device()) {
            return Scanner.ScannerType.D7800;
        } else if (isFZX1Device()) {
            return Scanner.ScannerType.FZX1;
        } else if (isDolphin70eDevice()) {
            return Scanner.ScannerType.Dolphin70e;
        } else if (isHoneyWellCT50Device()) {
            return Scanner.ScannerType.HoneyWellCT50;
        } else if (isOpticonH27Device()) {
            return Scanner.ScannerType.OpticonH27;
        } else if (isNautizX2Device()) {
            return Scanner.ScannerType.NautizX2;
        } else if (isPanasonicFZN1Device()) {
            return Scanner.ScannerType.PanasonicFZN1;
        } else if (isZebraTC56Device()) {
            return Scanner.ScannerType.ZebraTC56;
        } else if (isCipherLabRS31Device()) {
            return Scanner.ScannerType.CipherLabRS31;
        } else if (isZebraTC75Device()) {
            return Scanner.ScannerType.ZebraTC75;
        } else if (isDataLogicMemor10Device()) {
            return Scanner.ScannerType.DataLogicMemor10;
        } else if (isNewlandNFT10Device()) {
            return Scanner.ScannerType.NewlandNFT10;
        } else {
            return Scanner.ScannerType.Image;
        }
    }

    /**
     * Returns the platform ANDROID_ID, or an empty string if the lookup throws.
     */
    public static String getUniqueAndroidId() {
        String androidId;
        try {
            androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Result of both resize helpers: bitmap and bytes are both null after a failure, and bitmap is
     * already recycled when the caller asked for recycling.
     */
    public static class ReSizedBitmap {
        public Bitmap bitmap;
        public byte[] bytes;
    }

    public static GradientDrawable getBackgroundRoundedItemDrawable() {
        Resources resources = applicationContext.getResources();
        // The resource must be a shape drawable, since the cast fails for any other drawable type.
        GradientDrawable normalGradientDrawable = (GradientDrawable)resources.getDrawable(R.drawable.rounded_item);
        normalGradientDrawable.setColor(Color.WHITE);
        return normalGradientDrawable;
    }

    // For distance calculations
    private static double haversine(double lat1, double lat2, double lon1, double lon2) {
        // Inputs are radians and ordered lat1, lat2, lon1, lon2, not as point pairs; the result is
        // metres on a sphere of radius 6371 km.
        double R = 6371; // Radius of the earth in km
        double relativeLatitude = lat2 - lat1;
        double relativeLongitude = lon2 - lon1;
        double a = Math.sin(relativeLatitude / 2) * Math.sin(relativeLatitude / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(relativeLongitude / 2) * Math.sin(relativeLongitude / 2);
        // c is the central angle; atan2 keeps it accurate when a is near 0 or 1. Two points on one
        // meridian 0.001 rad apart give c = 0.001 and 6371 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c; // Distance in km
        return d * 1000;
    }

    /**
     * Returns null when either argument is null; otherwise the distance in metres between the
     * location and the hub's stored coordinates, which are degrees and are converted to radians
     * first.
     */
    public static Double getDistanceToHub(Location location, Hub currentHub) {
        Double distanceInMeters = null;
        if (location != null && currentHub != null) {
            double currentLongitude = Math.toRadians(currentHub.getHUB_Longitude().doubleValue());
            double currentLatitude = Math.toRadians(currentHub.getHUB_Latitude().doubleValue());
            // The variable named altitude holds the location's latitude in radians and is passed
            // as lat1.
            double altitude = Math.toRadians(location.getLatitude());
            double longitude = Math.toRadians(location.getLongitude());
            distanceInMeters = haversine(altitude, currentLatitude, longitude, currentLongitude);
        }
        return distanceInMeters;
    }

    // Sort HUBs according to Values 	(ASC ORDER)
    public static HashMap sortValues(HashMap map) {
        // Sorts entries by value in ascending order and copies them into a LinkedHashMap, which
        // keeps that order while still being returned as a HashMap. Values must be mutually
        // Comparable or compare throws ClassCastException. Ties keep their HashMap iteration order
        // because Collections.sort is stable. {A=300.0, B=120.0} becomes {B=120.0, A=300.0}.
        List list = new LinkedList(map.entrySet());
        // Defined Custom Comparator here
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        // Here I am copying the sorted list in HashMap using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Returns up to five active hubs within 500 m of the location, nearest first; a null location
     * gives an empty list.
     */
    public static List<Hub> closestHUBs(Location location, ObjectList<Hub> hubs) {
        // Find Distances between all HUBs
        HashMap<Hub, Double> hubDistanceMap = new HashMap<>();
        List<Hub> closestHUBs = new ArrayList<>();

        if (location != null) {
            for (Hub currentHub : hubs) {
                // Hubs with either coordinate exactly zero are skipped; compareTo ignores scale,
                // so 0.000 counts as zero as well.
                if (!currentHub.getHUB_Active() || currentHub.getHUB_Longitude().compareTo(BigDecimal.ZERO) == 0 || currentHub.getHUB_Latitude().compareTo(BigDecimal.ZERO) == 0)
                    continue;

                // Both arguments are non-null here, so the result is never null and unboxing in
                // the comparison below cannot fail.
                Double distanceInMeters = getDistanceToHub(location, currentHub);
                // The bound is strict: a hub 499.9 m away is kept, one at exactly 500 m is not.
                if (distanceInMeters < 500)     // If current HUB is within 500 meter of current location, add it to HashMap
                    hubDistanceMap.put(currentHub, distanceInMeters);
            }
            // Now Lets Sort it according to values (e. the calculated Distances).
            HashMap<Hub, Double> sortedHubDistanceList = sortValues(hubDistanceMap);
            // Take at most the five closest HUBs
            List<Hub> hubsInRange = new ArrayList<>(sortedHubDistanceList.keySet());
            // With seven hubs in range only the first five sorted keys, the nearest ones, are
            // taken.
            for (int i = 0; i < hubsInRange.size() && i < 5; i++) {
                closestHUBs.add(hubsInRange.get(i));
            }
        }
        return closestHUBs;
    }

    /**
     * Lists ZXing format ordinals for the 17 formats below; ordinals follow the enum order of the
     * bundled library, so readers must map them back through BarcodeFormat.values() of that same
     * library.
     */
    public static ArrayList<Integer> getBarcodeFormats() {
        ArrayList<Integer> barcodeFormats = new ArrayList<>();
        barcodeFormats.add(BarcodeFormat.AZTEC.ordinal());
        barcodeFormats.add(BarcodeFormat.CODABAR.ordinal());
        barcodeFormats.add(BarcodeFormat.CODE_39.ordinal());
        barcodeFormats.add(BarcodeFormat.CODE_93.ordinal());
        barcodeFormats.add(BarcodeFormat.CODE_128.ordinal());
        barcodeFormats.add(BarcodeFormat.DATA_MATRIX.ordinal());
        barcodeFormats.add(BarcodeFormat.EAN_8.ordinal());
        barcodeFormats.add(BarcodeFormat.EAN_13.ordinal());
        barcodeFormats.add(BarcodeFormat.ITF.ordinal());
        barcodeFormats.add(BarcodeFormat.MAXICODE.ordinal());
        barcodeFormats.add(BarcodeFormat.PDF_417.ordinal());
        barcodeFormats.add(BarcodeFormat.QR_CODE.ordinal());
        barcodeFormats.add(BarcodeFormat.RSS_14.ordinal());
        barcodeFormats.add(BarcodeFormat.RSS_EXPANDED.ordinal());
        barcodeFormats.add(BarcodeFormat.UPC_A.ordinal());
        barcodeFormats.add(BarcodeFormat.UPC_E.ordinal());
        barcodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION.ordinal());

        return barcodeFormats;
    }

    /**
     * Sends one DataWedge API broadcast that creates the "Evvatro Driver" profile if it does not
     * exist, bound to MainView. RESET_CONFIG "false" merges these parameters into the existing
     * plugin settings. The result arrives asynchronously, so the true returned here only means the
     * broadcast was sent.
     */
    public static boolean setZebraDataWedgeConfig() {
        String SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG";
        Bundle bMain = new Bundle();
        // Configure Intent output for captured data to be sent to Evvatro Driver
        Bundle bConfig = new Bundle();
        Bundle bParamsIntent   = new Bundle();
        // Scans are delivered as intents with the action and DEFAULT category set below, so the
        // receiving filter must declare both to get them.
        bParamsIntent.putString("intent_output_enabled", "true");
        bParamsIntent.putString("intent_action", "com.fleet101.k2.mobile.RECVR");
        bParamsIntent.putString("intent_category", "android.intent.category.DEFAULT");
        bParamsIntent.putInt("intent_delivery", 0);
        bConfig.putString("PLUGIN_NAME", "INTENT");
        bConfig.putString("RESET_CONFIG", "false");
        bConfig.putBundle("PARAM_LIST", bParamsIntent);

        // Configure Barcode scanner
        Bundle bConfigScanner = new Bundle();
        Bundle bParamsScanner = new Bundle();
        // auto lets the scanning service pick whichever scanner is available.
        bParamsScanner.putString("scanner_selection", "auto");
        bParamsScanner.putString("scanner_input_enabled", "true");

        final String enabled = "true";
        final String disabled = "false";
        // Each decoder is switched on or off explicitly, so no listed symbology depends on the
        // service's defaults.
        bParamsScanner.putString("decoder_aztec", enabled);
        bParamsScanner.putString("decoder_codabar", enabled);

        bParamsScanner.putString("decoder_code128", enabled);

        bParamsScanner.putString("decoder_code39", enabled);
        bParamsScanner.putString("decoder_datamatrix", enabled);

        bParamsScanner.putString("decoder_ean13", enabled);
        bParamsScanner.putString("decoder_ean8", enabled);
        bParamsScanner.putString("decoder_gs1_databar", enabled);

        bParamsScanner.putString("decoder_gs1_databar_exp", enabled);
        bParamsScanner.putString("decoder_datamatrix", enabled);


        bParamsScanner.putString("decoder_i2of5", enabled);

        bParamsScanner.putString("decoder_mailmark", enabled);
        bParamsScanner.putString("decoder_maxicode", enabled);
        bParamsScanner.putString("decoder_pdf417", enabled);
        bParamsScanner.putString("decoder_qrcode", enabled);
        bParamsScanner.putString("decoder_upca", enabled);
        bParamsScanner.putString("decoder_upce0", enabled);
        bParamsScanner.putString("decoder_australian_postal", disabled);
        bParamsScanner.putString("decoder_canadian_postal", disabled);
        bParamsScanner.putString("decoder_chinese_2of5", disabled);
        bParamsScanner.putString("decoder_code11", disabled);
        bParamsScanner.putString("decoder_code93", disabled);
        bParamsScanner.putString("decoder_composite_ab", disabled);
        bParamsScanner.putString("decoder_composite_c", disabled);
        bParamsScanner.putString("decoder_d2of5", disabled);
        bParamsScanner.putString("decoder_dutch_postal", disabled);
        bParamsScanner.putString("decoder_gs1_databar_lim", disabled);
        bParamsScanner.putString("decoder_hanxin", disabled);
        bParamsScanner.putString("decoder_japanese_postal", disabled);
        bParamsScanner.putString("decoder_korean_3of5", disabled);
        bParamsScanner.putString("decoder_matrix_2of5", disabled);
        bParamsScanner.putString("decoder_micropdf", disabled);
        bParamsScanner.putString("decoder_microqr", disabled);
        bParamsScanner.putString("decoder_msi", disabled);
        bParamsScanner.putString("decoder_signature",disabled);
        bParamsScanner.putString("decoder_tlc39", disabled);
        bParamsScanner.putString("decoder_trioptic39", disabled);
        bParamsScanner.putString("decoder_uk_postal", disabled);
        bParamsScanner.putString("decoder_upce1", disabled);
        bParamsScanner.putString("decoder_us4state", disabled);
        bParamsScanner.putString("decoder_us4state_fics", disabled);
        bParamsScanner.putString("decoder_usplanet", disabled);
        bParamsScanner.putString("decoder_uspostnet", disabled);


        bParamsScanner.putInt("decoder_codabar_length1", 6);
        bParamsScanner.putInt("decoder_codabar_length2", 55);
        bParamsScanner.putString("decoder_codabar_redundancy", "true");
        bParamsScanner.putString("decoder_codabar_clsi_editing", disabled);
        bParamsScanner.putString("decoder_codabar_notis_editing", disabled);
        bParamsScanner.putInt("decoder_code128_length1", 0);
        bParamsScanner.putInt("decoder_code128_length2", 55);
        bParamsScanner.putString("decoder_code128_redundancy", disabled);
        bParamsScanner.putString("decoder_code128_enable_plain", enabled);
        bParamsScanner.putString("decoder_code128_enable_ean128", enabled);
        bParamsScanner.putString("decoder_code128_enable_isbt128", enabled);
        bParamsScanner.putInt("decoder_code128_isbt128_concat_mode", 0);
        bParamsScanner.putString("decoder_code128_check_isbt_table", disabled);


        bParamsScanner.putInt("decoder_code128_security_level", 1);
        bParamsScanner.putString("code128_ignore_fnc4", disabled);
        bParamsScanner.putInt("decoder_code39_length1", 0);
        bParamsScanner.putInt("decoder_code39_length2", 55);
        bParamsScanner.putString("decoder_code39_verify_check_digit", disabled);
        bParamsScanner.putString("decoder_code39_report_check_digit", disabled);
        bParamsScanner.putString("decoder_code39_full_ascii", disabled);
        bParamsScanner.putString("decoder_code39_redundancy", disabled);
        bParamsScanner.putString("decoder_code39_convert_to_code32", disabled);
        bParamsScanner.putString("decoder_code39_report_code32_prefix", disabled);
        bParamsScanner.putInt("decoder_code39_security_level", 1);
        bParamsScanner.putInt("decoder_i2of5_length1", 0);
        bParamsScanner.putInt("decoder_i2of5_length2", 55);
        bParamsScanner.putString("decoder_i2of5_redundancy", "true");
        bParamsScanner.putInt("decoder_i2of5_check_digit", 0); // None
        bParamsScanner.putString("decoder_i2of5_report_check_digit", disabled);
        bParamsScanner.putString("decoder_itf14_convert_to_ean13", disabled);
        bParamsScanner.putInt("decoder_i2of5_security_level", 1);
        bParamsScanner.putString("decoder_upca_report_check_digit", "true");
        bParamsScanner.putInt("decoder_upca_preamble", 1);
        bParamsScanner.putString("decoder_upce0_report_check_digit", disabled);
        bParamsScanner.putInt("decoder_upce0_preamble", 0);
        bParamsScanner.putString("decoder_upce0_convert_to_upca", disabled);
        bConfigScanner.putString("PLUGIN_NAME", "BARCODE");
        bConfigScanner.putString("RESET_CONFIG", "false");
        bConfigScanner.putBundle("PARAM_LIST", bParamsScanner);

        // Disable output as keystrokes
        Bundle bConfigKeyStrokesScanner = new Bundle();
        Bundle bParamsKeyStrokesScanner = new Bundle();
        // Keystroke output is switched off, so scans reach the app only through the intent plugin
        // and are not also typed into focused fields.
        bParamsKeyStrokesScanner.putString("keystroke_output_enabled", "false");
        bParamsKeyStrokesScanner.putString("keystroke_action_char", "9");
        bParamsKeyStrokesScanner.putString("keystroke_delay_extended_ascii", "500");
        bParamsKeyStrokesScanner.putString("keystroke_delay_control_chars", "800");
        bConfigKeyStrokesScanner.putString("PLUGIN_NAME", "KEYSTROKE");
        // Unlike the other two plugin bundles, this one carries no RESET_CONFIG entry.
        bConfigKeyStrokesScanner.putBundle("PARAM_LIST", bParamsKeyStrokesScanner);

        ArrayList<Bundle> pluginConfigurationList = new ArrayList<>();
        pluginConfigurationList.add(bConfig);
        pluginConfigurationList.add(bConfigScanner);
        pluginConfigurationList.add(bConfigKeyStrokesScanner);

        String PLUGIN_CONFIG = "PLUGIN_CONFIG";
        // All three plugin bundles travel in one PLUGIN_CONFIG list within the same SET_CONFIG
        // request.
        bMain.putParcelableArrayList(PLUGIN_CONFIG, pluginConfigurationList);

        // Set Evvatro as target application to handle intents
        Bundle appConfig = new Bundle();
        String PACKAGE_NAME = "PACKAGE_NAME";
        String ACTIVITY_LIST = "ACTIVITY_LIST";
        appConfig.putString(PACKAGE_NAME, "com.evvatro.driver");
        String activityList[] =  {"com.evvatro.driver.MainView"};
        appConfig.putStringArray(ACTIVITY_LIST, activityList);
        Bundle[] appConfigList =  {appConfig};

        String APP_LIST = "APP_LIST";
        bMain.putParcelableArray(APP_LIST, appConfigList);
        String PROFILE_NAME = "PROFILE_NAME";
        bMain.putString(PROFILE_NAME, "Evvatro Driver");
        String PROFILE_ENABLED = "PROFILE_ENABLED";
        bMain.putString(PROFILE_ENABLED, "true");
        String CONFIG_MODE = "CONFIG_MODE";
        bMain.putString(CONFIG_MODE, "CREATE_IF_NOT_EXIST");

        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra(SET_CONFIG, bMain);
        // COMPLETE_RESULT asks for a result broadcast, and COMMAND_IDENTIFIER is echoed back in it
        // so a receiver can match the reply to this request.
        i.putExtra("SEND_RESULT", "COMPLETE_RESULT");
        i.putExtra("COMMAND_IDENTIFIER", "INTENT_API");
        getApplicationContext().sendBroadcast(i);

        return true;
    }

    /**
     * Copies a bundled scanner settings database, chosen by device family, into the auto-import
     * directory. It is written under a temporary name, flushed and closed, then renamed to
     * datawedge.db and set to mode 777 with chmod. The method returns true in every case, and I/O
     * errors are only printed.
     */
    public static boolean writeDataWedgeFileToAutoimportDirectory() {
        // Load raw from resources
        Resources resources = getApplicationContext().getResources();
        InputStream rawResource = null;
        // Two device families share one resource; all other devices get the other file.
        if (isZebraTC56Device() || isZebraTC75Device()) {
            rawResource = resources.openRawResource(R.raw.dwtc56);
        } else {
            rawResource = resources.openRawResource(R.raw.dwtc55);
        }
        // The leading underscore keeps the file under a different name while it is written, so the
        // final name appears only once the copy has finished.
        File file = new File("/enterprise/device/settings/datawedge/autoimport/", "_datawedge.db");
        byte buf[]=new byte[16384];
        int len;
        FileOutputStream outputStream = null;
        boolean copied = false;
        try {
            outputStream = new FileOutputStream(file);
            while((len=rawResource.read(buf))!=-1) {
                outputStream.write(buf, 0, len);
            }
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rawResource);
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                    if (copied) {
                        // Rename and chmod run only after a complete copy; if starting chmod
                        // throws IOException, the catch below handles it after the rename has
                        // already happened.
                        file.renameTo(new File("/enterprise/device/settings/datawedge/autoimport/", "datawedge.db"));
                        Runtime.getRuntime().exec("chmod 777 /enterprise/device/settings/datawedge/autoimport/datawedge.db");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Uses the same write-then-rename pattern as the DataWedge import. Returns the rename result,
     * or false when the directory cannot be created, the output stream never opens or the copy fails.
     */
    public static boolean writePanasonicFZN1ProfileDBToImportDirectory() {
        // Load raw from resources
        Resources resources = getApplicationContext().getResources();
        InputStream rawResource = null;
        rawResource = resources.openRawResource(R.raw.driverfzn1_2);
        boolean isCreated = false;
        // The import folder sits at the root of external storage; if mkdirs returns false, nothing
        // is written and the method returns false.
        File mediaDirectory = new File(Environment.getExternalStorageDirectory() + "/com.panasonic.mobile.barcodereader/");
        if (!mediaDirectory.exists()) {
            isCreated = mediaDirectory.mkdirs();
        } else {
            isCreated = true;
        }
        if (isCreated) {
            File file = new File(Environment.getExternalStorageDirectory() + "/com.panasonic.mobile.barcodereader/", "_opterdriver.db");
            byte buf[] = new byte[16384];
            int len;
            FileOutputStream outputStream = null;
            boolean copied = false;
            try {
                outputStream = new FileOutputStream(file);
                while ((len = rawResource.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                copied = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(rawResource);
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                        // Returning from inside finally ends the method here after a successful
                        // close. So the closeQuietly below runs only when the directory could not
                        // be created, the stream never opened, or closing it threw.
                        return copied && file.renameTo(new File(Environment.getExternalStorageDirectory() + "/com.panasonic.mobile.barcodereader/", "EvvatroDriver.db"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        closeQuietly(rawResource);
        return false;
    }

    /**
     * The stream must be non-null; a failure while closing is printed rather than thrown.
     */
    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
