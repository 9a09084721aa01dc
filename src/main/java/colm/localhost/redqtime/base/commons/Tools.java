/*
 * Static helpers for the app's screens. setRoutes fills a ListView with routes saved as keys in
 * the "preferencias" preferences file (written by savePref), followed by the built-in
 * Constants.routes. filterConteint searches only the built-in list, and its result can be shown
 * through the array overload of setRoutes. Other helpers post notifications, check connectivity,
 * measure distance and keep a per-install random ID cached in a static field. Two static fields
 * hold the thermometer and privacy-policy dialogs, so repeat calls skip or reuse them, and the
 * thermometer dialog's Share button hands off to shareApp.
 */
package colm.localhost.redqtime.base.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.views.custom.ThermoIndicator;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "PMD.CommentRequired", "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal"})
public class Tools {
	
	public static void changeVisibilityForView(boolean state, View view){
		view.setVisibility(state ? View.VISIBLE : View.GONE);
	}
	
	public static void setRoutes(Context context, ListView dropdown){
		
		// Starts empty so that, if reading preferences throws, the list still holds every route
		// from Constants.routes.
		String[] guardadas = new String[0];
		
		try{
		
			SharedPreferences shpreferences = context.getSharedPreferences("preferencias",
				    Context.MODE_PRIVATE);
			
			Map<String, ?> allEntries = shpreferences.getAll();
			
			// Saved routes are the keys of the file savePref writes. Their values are ignored, and
			// their order is whatever order the map iterates in.
			guardadas = new String[allEntries.size()];
			int index = 0;
			for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			    guardadas[index] = entry.getKey();
			    index++;
			}

		}catch (Exception e) {
			Print.printTrace(e);
		}
		
		
		List<String> list = new ArrayList<>(Arrays.asList(guardadas));
		// Sized to the exact total, so toArray fills this array instead of allocating a new one.
		// For example, 2 saved and 10 built-in routes give 12 entries, with the saved ones first.
		// A saved route that is also built in appears twice.
		String[] stockArr = new String[guardadas.length+Constants.routes.length];
		
		list.addAll(Arrays.asList(Constants.routes));
		list.toArray(stockArr);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context,R.layout.spinner_item,stockArr);
        dropdown.setAdapter(adapter);
	}

	// Shows an already chosen list as is, such as the result of filterConteint, with no saved
	// routes added.
	public static void setRoutes(Context context, ListView dropdown, String[] lista){
	    ArrayAdapter<String> adapter = new ArrayAdapter<>(context,R.layout.spinner_item,lista);
        dropdown.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public static long getDiffInMinutes(long pointDate){
		Date today = new Date();
		long end = today.getTime();
		long start = pointDate;
		// Both times are truncated to whole epoch minutes before subtracting, so the result counts
		// minute boundaries crossed. A start at 119,999 ms and a now of 120,000 ms give 1, though
		// only 1 ms passed. A future pointDate yields a negative value.
		long minutes = (TimeUnit.MILLISECONDS.toMinutes(end) - TimeUnit.MILLISECONDS.toMinutes(start));
		return minutes;
	}

	public static void initAds(Context context) {
		// The ads app ID is read from the app_ads string resource.
		MobileAds.initialize(context, context.getString(R.string.app_ads));
	}

	public static void CreateNotification(String title, String text, Context c){
		// Uses id 0, so each call through this overload replaces the notification previously
		// posted with that id.
		CreateNotification(title,text,c,0);
	}

	public static void CreateNotification(String title, String text, Context c, int id){

		NotificationManager mNotifyMgr =
				(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		// The builder's channel id must match the channel registered below, or on Android O and
		// later the notification is not shown.
		NotificationCompat.Builder mBuilder =
		        new  NotificationCompat.Builder(c, "redqtime");

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		mBuilder.setTicker(c.getString(R.string.app_name));
		// A when of 0 sets the shown timestamp to time zero instead of the moment of posting.
		mBuilder.setWhen(0);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(),R.drawable.ic_directions_bus));
		// Tapping the notification does not dismiss it.
		mBuilder.setAutoCancel(false);
		mBuilder.setSound(soundUri);
		mBuilder.setSmallIcon(R.drawable.ic_directions_bus);
		// The pattern alternates off and on durations in ms: wait 400, vibrate 200, wait 400,
		// vibrate 200. Sound and vibration set on the builder apply below Android O; from O onward
		// the channel's settings govern.
		mBuilder.setVibrate(new long[]{400, 200, 400, 200});

		// Registering the channel on every call does no harm: re-creating an existing channel id
		// keeps the sound, light and vibration settings it was first created with. Changing them
		// here therefore does not affect installs that already have the channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyMgr != null) {
			AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();

			NotificationChannel mChannel = new NotificationChannel(
					"redqtime", "redqtime", NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableLights(true);

			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			mChannel.setSound(soundUri, att);
			mChannel.setVibrationPattern(new long[]{400, 200, 400, 200});
			mNotifyMgr.createNotificationChannel(mChannel);
		}

		// Builds the notification and issues it.
		if (mNotifyMgr != null) {
			mNotifyMgr.notify(id, mBuilder.build());
		}

	}

	/**
	 * Global variable to handle unique identifier
	 */
	private static String uniqueID = null;
	/**
	 * Shared preferences file name and key
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	/**
	 * Retrieves the unique ID, creating and storing it on first use
	 */
	public synchronized static String getImei(Context context) {
		// Synchronized, with a static cache, so concurrent first calls cannot each generate and
		// store a different ID. Later calls return the cached value without reading preferences.
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				// A random UUID, tied to no hardware identifier, that lasts until the app's data
				// is cleared.
				uniqueID = UUID.randomUUID().toString();
				final SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				// commit() writes synchronously, so the ID is on disk before it is returned.
				editor.commit();
			}
		}
		return uniqueID;
	}

	/**
	 * Checks if there is any connectivity to a Wifi or mobile network
	 */
	public static boolean haveNetworkConnection(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no connection.
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			// Only networks whose type name is WIFI or MOBILE count. A device connected solely
			// through another type, such as Ethernet, gets false.
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						haveConnectedWifi = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						haveConnectedMobile = true;
			}
			return haveConnectedWifi || haveConnectedMobile;
		} else
			return false;
	}


	public static float getDistance(double lat, double lon, double lat2, double lon2) {
		// distanceBetween writes the distance in meters to index 0 and the initial bearing to
		// index 1; only the meters are returned.
		float[] distance = new float[2];

		Location.distanceBetween( lat, lon, lat2, lon2, distance);

		return distance[0];
	}

	public static String[] filterConteint(String contein){
		String value;

		List<String> arraFilter = new ArrayList<>();

		// Case-sensitive substring match over the built-in routes only, keeping their order. Saved
		// routes are not searched, and a null argument makes contains throw NullPointerException.
		for( int x=0; x<Constants.routes.length; x++ ) {

			value = Constants.routes[x];

			if( value.contains(contein) ){
				arraFilter.add(value);
			}
		}

		return arraFilter.toArray(new String[arraFilter.size()]);
	}

	public static void hideKeyboard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View v = act.getCurrentFocus();
		// With nothing focused, a new view stands in so there is still a view to ask for a window
		// token.
		if(v==null) v = new View(act);

		if( imm != null )
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

public static void savePref(String ruta, Context context) {

	try{
		SharedPreferences shpreferences = context.getSharedPreferences("preferencias",
			    Context.MODE_PRIVATE);
		
		// The route name itself is the key and the value is a fixed label. setRoutes reads only
		// keys, so saving the same route again overwrites it rather than duplicating it.
		SharedPreferences.Editor editor = shpreferences.edit().putString(ruta, " - Guardada");
	    
	    // apply() writes to disk in the background, but the in-memory preferences update at once,
	    // so an immediate setRoutes call already sees the new route.
	    editor.apply();
				    
	}catch (Exception e) {
		Print.printTrace(e);
	}

	}
	
	public static float convertDpToPixel(int dp, Context ctx){
	    Resources resources = ctx.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by the screen density; for example, 16 dp at density 2.0 gives 32.0 px.
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    return px;
	}

	// Holds the last thermometer dialog so a second alert is not stacked on one still showing.
	private static Dialog thermoAlertDialog;

	@SuppressLint("InflateParams")
	public static void showThermoAlert(final Context context, float maxTemp, float actualTemp){

		// While a thermometer dialog is showing, the call does nothing, so the new temperatures
		// are dropped until that dialog is dismissed.
		if(thermoAlertDialog == null || ! thermoAlertDialog.isShowing()) {
			// These are static fields on ThermoIndicator, shared by every indicator. Both are
			// given maxTemp here, before the layout is inflated.
			ThermoIndicator.MAX_TEMP = maxTemp;
			ThermoIndicator.RANGE_TEMP = maxTemp;

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				View layout = inflater.inflate(R.layout.thermo_alert, null);
				thermoAlertDialog = new Dialog(context);
				thermoAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable, so back presses and outside taps do nothing; only the OK button
				// closes it.
				thermoAlertDialog.setCancelable(false);

				Window window = thermoAlertDialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
				}

				thermoAlertDialog.setContentView(layout);

				ThermoIndicator indicator = (ThermoIndicator) layout.findViewById(R.id.thermo_indicator);
				Button ok = (Button) layout.findViewById(R.id.ok_button);
				Button share = (Button) layout.findViewById(R.id.share_button);
				TextView description = (TextView) layout.findViewById(R.id.thermo_paragraph);
				// The cast truncates, so a maxTemp of 38.7 is shown as 38.
				description.setText(context.getString(R.string.thermo_content, (int) maxTemp));
				indicator.setCurrentTemp(actualTemp);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						thermoAlertDialog.dismiss();
					}
				});
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sharing leaves this dialog open.
						shareApp(context);
					}
				});

				thermoAlertDialog.show();
			}
		}
	}

	// Kept across calls so one dialog is reused for the activity recorded as its owner.
	private static Dialog policyDialog;

	@SuppressLint("InflateParams")
	public static void muestraPoliticaPrivacidad(final Context context, boolean isInit){

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View layout = inflater.inflate(R.layout.dialog_privacy_policy, null);
			layout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLight));
			// Built once per activity and reused by its later calls; an activity created since
			// (after a rotation, say) gets a dialog of its own.
			if(policyDialog == null || policyDialog.getOwnerActivity() != context){
				policyDialog = new Dialog(context);
				// context must be an Activity; any other Context fails this cast with
				// ClassCastException.
				policyDialog.setOwnerActivity((Activity) context);
				policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				policyDialog.setCancelable(true);

				Window window = policyDialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
					window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				policyDialog.setContentView(layout);

				WebView policy = (WebView) policyDialog.findViewById(R.id.privacy_policy);
				policy.setVerticalScrollBarEnabled(true);
				policy.setHorizontalScrollBarEnabled(true);
				// The policy text is an HTML file bundled in the app's assets, so it loads without
				// a network.
				policy.loadUrl("file:///android_asset/privacy_policy.html");
				policy.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLight));

				Button ok = (Button) policyDialog.findViewById(R.id.ok_button);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						policyDialog.dismiss();
					}
				});
			}
			// With isInit true the dialog is only prepared, and a later call with false shows it.
			if(!isInit) {
				policyDialog.show();
			}
		}
	}

	public static void shareApp(Context context){

		// No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity for startActivity
		// below to succeed.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_body, "com.example.transitapp"));
		// The chooser asks the user to pick an app each time rather than using a default.
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_using)));

	}

}
