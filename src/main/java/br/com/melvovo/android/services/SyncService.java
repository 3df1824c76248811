/*
 * Runs package-tracking operations on the IntentService worker thread. Each intent names one
 * operation through SYNC_METHOD, and onHandleIntent hands it to a method that calls the remote
 * packages API over HTTP with Basic credentials read from shared preferences. Responses that carry
 * package JSON become PackageInfo objects through parsePackage, and updatePackage writes them into
 * the content provider, rewriting the package row and replacing its tracking rows. A full sync
 * refreshes only packages whose last event or flags changed, drops local packages the server no
 * longer lists, and pushes pending local deletions. Results go back through an optional
 * ResultReceiver as RUNNING, then FINISHED or ERROR.
 */
package br.com.melvovo.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import br.com.melvovo.android.MelvovoApp;
import br.com.melvovo.android.R;
import br.com.melvovo.android.data.PackageInfo;
import br.com.melvovo.android.data.TrackingInfo;
import br.com.melvovo.android.data.provider.MelvovoContent;
import br.com.melvovo.android.data.provider.util.DbUtils;
import br.com.melvovo.android.util.StringUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldebex.android.util.HttpUtil;
import com.daldebex.android.util.SimpleSHA1;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends IntentService {

	/**
	 * Intent extra key whose int value picks the operation; onHandleIntent falls back to
	 * SYNC_PACKAGES when the extra is absent. The same key is put into the result bundle so the
	 * receiver can tell which operation finished.
	 */
	public static final String SYNC_METHOD  = "SYNC_METHOD";

	/**
	 * Operation codes read from the SYNC_METHOD extra and matched in the switch of onHandleIntent.
	 * SYNC_PACKAGE has no case there, so an intent carrying it ends with ok false and sends no
	 * FINISHED result.
	 */
	public static final int    SYNC_PACKAGES      = 1;
	public static final int    ADD_PACKAGE        = 2;
	public static final int    SYNC_PACKAGE       = 3;
	public static final int    ARCHIVE_PACKAGE    = 4;
	public static final int    UNARCHIVE_PACKAGE  = 5;
	public static final int    REMOVE_PACKAGE     = 6;
	public static final int    DELIVER_PACKAGE    = 7;
	public static final int    UNDELIVER_PACKAGE  = 8;
	public static final int 	UPDATE_DB         =9;

	/**
	 * Result codes passed to ResultReceiver.send: RUNNING before any work, then FINISHED on
	 * success or ERROR from the failing handler.
	 */
	public static final int    STATUS_RUNNING     = 1;
	public static final int    STATUS_ERROR       = 2;
	public static final int    STATUS_FINISHED    = 3;

    /**
     * Extra keys used both on the incoming intent and in the result bundles. doAddPackage echoes
     * PACKAGE, TAGS and EMAILS back on failure so the caller can retry the same request.
     */
    public static final String EXTRA_STATUS_RECEIVER = "br.com.melvovo.android.extra.STATUS_RECEIVER";
    public static final String EXTRA_PACKAGE = "br.com.melvovo.android.extra.PACKAGE";
    public static final String EXTRA_TAGS = "br.com.melvovo.android.extra.TAGS";
    public static final String EXTRA_EMAILS = "br.com.melvovo.android.extra.EMAILS";
    public static final String EXTRA_GCM = "br.com.melvovo.android.extra.GCM";

	/**
	 * Result extras for the intent being handled. onHandleIntent replaces this bundle for every
	 * intent, and handlers fill it in, currently only doAddPackage on success. hasBundle tells
	 * onHandleIntent whether to send it or Bundle.EMPTY.
	 */
	Bundle bundle;
	private boolean hasBundle = false;

	private static final String TAG = "MelvovoSyncService";

	/**
	 * username and password are loaded once in onCreate and used by every request to build a
	 * preemptive Basic Authorization header.
	 */
	private SharedPreferences prefs;
	private String username;
	private String password;

	/**
	 * Taken from HttpUtil for each intent and cleared at the end of onHandleIntent, so it is only
	 * valid while a handler runs.
	 */
	DefaultHttpClient httpClient;

	public SyncService() {
        super(TAG);
     }

	@Override
	public void onCreate() {
		super.onCreate();
		// Credentials are read here, once per service instance, so a change to the stored login
		// only takes effect when the service is created again.
		prefs = getSharedPreferences("Melvovo.prefs", MODE_PRIVATE);
		username = prefs.getString("Username", "");
		password = prefs.getString("Password", "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(SyncService.EXTRA_STATUS_RECEIVER);
		final int what = intent.getIntExtra(SyncService.SYNC_METHOD, SyncService.SYNC_PACKAGES);

		// Per-intent state is reset before dispatch. Otherwise a bundle left over from an earlier
		// intent could be sent with this intent's FINISHED result.
		bundle = new Bundle();
		hasBundle = false;

		httpClient = (DefaultHttpClient)HttpUtil.getHttpClient(getApplicationContext());

		Log.d(TAG, "Sync service start");

		if (receiver != null) {
			// The receiver gets RUNNING before any network work starts, so a caller can show
			// progress even if the handler fails at once.
			receiver.send(SyncService.STATUS_RUNNING, Bundle.EMPTY);
		}

		// Stays false for any unknown operation code, so nothing further is sent to the receiver
		// in that case.
		boolean ok = false;
		switch(what) {
			case SyncService.SYNC_PACKAGES:
				ok = doSyncPackages(receiver);
				break;
			case SyncService.ADD_PACKAGE:
				ok = doAddPackage(receiver,
						intent.getStringExtra(SyncService.EXTRA_PACKAGE),
						intent.getStringExtra(SyncService.EXTRA_TAGS),
						intent.getStringExtra(SyncService.EXTRA_EMAILS));
				break;
			case SyncService.ARCHIVE_PACKAGE:
				ok = doArchivePackage(receiver, intent.getStringExtra(SyncService.EXTRA_PACKAGE));
				// Archiving also cancels the notification whose id is the hash of the package
				// code. This runs even when the archive call failed, so the failure is reported
				// through the Toast.
				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    mNM.cancel(intent.getStringExtra(SyncService.EXTRA_PACKAGE).hashCode());
	            if (!ok) {
	            	Toast.makeText(this, "Erro arquivando pacote.", Toast.LENGTH_LONG).show();
	            }
	            // Intents coming from a push notification carry EXTRA_GCM, and only these record
	            // an analytics event for the archive action.
	            if (intent.getBooleanExtra(EXTRA_GCM, false)) {
	            	EasyTracker.getInstance().setContext(getApplicationContext());
		        	EasyTracker.getTracker().sendEvent("ui_action", "notification", "archive", 0L);
	            }
				break;
			case SyncService.UNARCHIVE_PACKAGE:
				ok = doUnarchivePackage(receiver, intent.getStringExtra(SyncService.EXTRA_PACKAGE));
				break;
			case SyncService.REMOVE_PACKAGE:
				ok = doDeletePackage(receiver, intent.getStringExtra(SyncService.EXTRA_PACKAGE));
				break;
			case SyncService.DELIVER_PACKAGE:
				ok = doMarkDeliveredPackage(receiver, intent.getStringExtra(SyncService.EXTRA_PACKAGE));
				break;
			case SyncService.UNDELIVER_PACKAGE:
				ok = doUnmarkDeliveredPackage(receiver, intent.getStringExtra(SyncService.EXTRA_PACKAGE));
				break;
			case SyncService.UPDATE_DB:
				ok = doUpdateDB();
				break;
		}

		// Success handling needs a receiver. A run without one still does its work but does not
		// update LastSync. The method code is added only when a handler put data in the bundle.
		if (ok && receiver != null) {
			if (hasBundle) {
				bundle.putInt(SYNC_METHOD, what);
			}
			prefs.edit().putLong("LastSync", System.currentTimeMillis()).commit();
			receiver.send(SyncService.STATUS_FINISHED, (hasBundle ? bundle : Bundle.EMPTY));
		}
		Log.d(TAG, "Sync service done");
        // Idle connections are pruned and the client reference dropped, so the next intent fetches
        // a client again.
        httpClient.getConnectionManager().closeExpiredConnections();
        httpClient = null;
	}

	/**
	 * Fetches the list of the user's packages and hands the body to parseResponse. A parse,
	 * network or auth failure makes the method report ERROR and return false.
	 */
	private boolean doSyncPackages(ResultReceiver receiver) {
		final HttpGet get = new HttpGet("https://tracking.example/api/v2/pacotes/");
        get.addHeader("Connection", "keep-alive");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            // BasicScheme.authenticate builds the Authorization header straight from the
            // credentials, so the request does not wait for a server challenge.
            get.addHeader(new BasicScheme().authenticate(creds, get));


            HttpResponse response = httpClient.execute(get);
            String data = EntityUtils.toString(response.getEntity());
            // With no receiver the body is parsed whatever the status code. With a receiver only a
            // 200 response is parsed, and any other code falls through to the ERROR path.
            if (response.getStatusLine().getStatusCode() == 200 || receiver == null) {
            	parseResponse(data);
            	return true;
            } else {
        		Log.d(TAG, "HTTP response: " + response.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	/**
	 * Reconciles local storage with the server list in three passes: refresh changed packages,
	 * delete local packages absent on the server, then send pending local deletions to the server.
	 * Any exception from a refresh aborts the remaining passes and goes back to doSyncPackages.
	 */
	private void parseResponse(String response) throws JSONException, ClientProtocolException, IOException, AuthenticationException {
		// Dates in the API JSON use the day/month/year hour:minute pattern, so Gson needs the same
		// pattern to fill the Date fields of PackageInfo.
		final Gson gson = new GsonBuilder()
		.setDateFormat("dd/MM/yyyy HH:mm")
		.create();
        final ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();
        final JSONObject obj = new JSONObject(response);
        // The body is expected as an object "pacotes" keyed by package code. Each value is
        // deserialized on its own, and the key itself is not used beyond that lookup.
        final JSONObject pacotes = obj.getJSONObject("pacotes");

        final Iterator<String> it = pacotes.keys();
        while(it.hasNext()) {
        	final String code = it.next();
        	final JSONObject pack = pacotes.getJSONObject(code);
        	packages.add(gson.fromJson(pack.toString(), PackageInfo.class));
        }

        int count = 0;
        for (PackageInfo info : packages) {
        	Log.d(TAG, " --" + info);

        	// needSync compares the server summary with the stored row, so an unchanged package
        	// costs no extra request.
        	if (needSync(info)) {
        		syncPackage(info);
        		count++;
        	} else {
        	       	Log.d("melvovo", "Package already synced: " + info.getCode());
        	}
        }
        Log.d("Melvovo", "Synced " + count + " packages");

        ContentResolver cr = getContentResolver();
        Cursor c = null;
        ArrayList<String> packs = new ArrayList<String>();
        try {
        	// Collects every locally stored code to find packages the server no longer returns.
        	c = cr.query(MelvovoContent.MelvovoPackages.CONTENT_URI, MelvovoContent.MelvovoPackages.PROJECTION, null, null, null);
        	if (c.moveToFirst()) {
        		do {
        			packs.add(c.getString(MelvovoContent.MelvovoPackages.Columns.CODIGO.getIndex()));
        		} while (c.moveToNext());
        	}
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }

        Comparator<PackageInfo> comparator = new Comparator<PackageInfo>() {
        	public int compare(PackageInfo lhs, PackageInfo rhs) {
				return lhs.getCode().compareTo(rhs.getCode());
			}
		};

        // The sort is required before the binarySearch below, which only gives correct positions
        // on a list ordered by the same comparator. The ordering is case-sensitive
        // String.compareTo on the codes.
        Collections.sort(packages, comparator);

        count = 0;

        // Check packages that exists locally but does not exists at server
        for (String pack : packs) {
        	// A throwaway PackageInfo holding only the code serves as the search key. For example,
        	// with sorted server codes [A, B] and local code C, the insertion point is 2, so the
        	// search returns -3 and C is deleted locally.
        	int position = Collections.binarySearch(packages, new PackageInfo(pack), comparator);
        	if (position < 0) {
        	       	Log.d("melvovo", "Package removed on server: " + pack);
        	    	// The package row and all its tracking rows are removed together, so no
        	    	// tracking rows stay behind without their package.
        	    	cr.delete(MelvovoContent.MelvovoPackages.packageUri(pack), null, null);
        	    	cr.delete(MelvovoContent.MelvovoTracking.packageUri(pack), null, null);

        	    	count++;
        	}
        }

        Log.d("melvovo", "Sync removed " + count + " packages");

        // Check packages that must be removed from server
        c = null;
        try {
            // Rows with MARK_DELETE set to "1" were deleted on the device but not yet on the
            // server.
            String where = MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName() + " = ?";
            String[] whereArgs = {"1"};
        	c = cr.query(MelvovoContent.MelvovoPackages.CONTENT_URI, MelvovoContent.MelvovoPackages.PROJECTION, where, whereArgs, null);
        	if (c.moveToFirst()) {
        		do {
        			String pack = c.getString(MelvovoContent.MelvovoPackages.Columns.CODIGO.getIndex());
                   	Log.d("melvovo", "Package removed locally, replicate on server: " + pack);
        			// A null receiver keeps a failed remote delete from sending ERROR in the
        			// middle of a sync. A failed row keeps its mark and is retried on the next
        			// sync.
        			doDeletePackage(null, pack);
        		} while (c.moveToNext());
        	}
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }

        Log.d("melvovo", "Total: " + packages.size());
	}


	/**
	 * Registers a package code on the server with optional comma-separated tags and e-mails, then
	 * stores the returned package. code must not be null because trim runs before the try block.
	 */
	private boolean doAddPackage(final ResultReceiver receiver, final String code, final String tags, final String emails) {
       	Log.d("melvovo", "Adding package: " + code);

        final String s = code.trim();

        HttpPost post;
		try {
			post = new HttpPost("https://tracking.example/api/v2/pacotes/" + s.trim() + "/");
	        post.addHeader("Content-Type", "application/json");
	        post.addHeader("Connection", "keep-alive");
	        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            post.addHeader(new BasicScheme().authenticate(creds, post));
            // The request body always carries a tags array, empty when no tags are given, as built
            // by getAddPackageJson.
            final String jsonTags = getAddPackageJson(tags, emails);
			StringEntity se = new StringEntity(jsonTags);
			post.setEntity(se);

	        HttpResponse response = httpClient.execute(post);

	        String data = EntityUtils.toString(response.getEntity());
           	// The response is keyed by the upper-cased code, so the lookup in parsePackage uses
           	// the upper-case form. Input such as " ab123 " becomes "AB123".
           	PackageInfo info = parsePackage(s.toUpperCase(Locale.getDefault()), data);
	        if (info != null && updatePackage(getApplicationContext(), info)) {
            	String status;
            	// Status text comes from the last tracking event only when that event has a date.
            	// Otherwise a fixed "status unavailable" message is shown.
            	if (info.getLast_tracking() != null && info.getLast_tracking().getDate() != null) {
            		status = info.getLast_tracking().getStatus();
            	} else {
            		status = "Status indisponível";
            	}
            	bundle.putString(Intent.EXTRA_TEXT, "Pacote " + info.getCode() + " adicionado com status: " + status);
            	bundle.putString(SyncService.EXTRA_PACKAGE, info.getCode());
		        // Setting hasBundle makes onHandleIntent send these extras with FINISHED.
		        hasBundle = true;
		        return true;
	        }
		} catch (ClientProtocolException e) {
			Log.d("melvovo", "Error adding package", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("melvovo", "Error adding package", e);
			e.printStackTrace();
		} catch (JSONException e) {
			Log.d("melvovo", "Error adding package", e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("melvovo", "Error adding package", e);
			e.printStackTrace();
		}
        if (receiver != null) {
	        // This local bundle hides the field, so the failure extras go only with the ERROR send
	        // here. The shared bundle is left unchanged, and because ok is false onHandleIntent
	        // sends nothing more.
	        Bundle bundle = new Bundle();
	        bundle.putString(Intent.EXTRA_TEXT, "Erro adicionando pacote... Tente novamente");
	        bundle.putString(SyncService.EXTRA_PACKAGE, s);
	        bundle.putString(SyncService.EXTRA_TAGS, tags);
	        bundle.putString(SyncService.EXTRA_EMAILS, emails);

	        bundle.putInt(SYNC_METHOD, ADD_PACKAGE);
	       	receiver.send(SyncService.STATUS_ERROR, bundle);
	        hasBundle = true;
        }
        return false;
	}

	/**
	 * Posts to the package's archive path and stores the package state the server returns, so the
	 * local archived flag follows the server.
	 */
	private boolean doArchivePackage(ResultReceiver receiver, String code) {
       	Log.d("melvovo", "Archiving package: " + code);

        HttpPost post = new HttpPost("https://tracking.example/api/v2/pacotes/" + code + "/arquivar/");
        post.addHeader("Connection", "keep-alive");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            post.addHeader(new BasicScheme().authenticate(creds, post));


            HttpResponse response = httpClient.execute(post);
	        String data = EntityUtils.toString(response.getEntity());

	        PackageInfo info = parsePackage(code.toUpperCase(Locale.getDefault()), data);
	        if (info != null && updatePackage(getApplicationContext(), info)) {
	        	return true;
	        }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	private boolean doUnarchivePackage(ResultReceiver receiver, String code) {
       	Log.d("melvovo", "Unarchiving package: " + code);

        // The same archive path with PUT instead of POST reverses archiving. The returned package
        // is stored the same way.
        HttpPut put = new HttpPut("https://tracking.example/api/v2/pacotes/" + code + "/arquivar/");
        put.addHeader("Connection", "keep-alive");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            put.addHeader(new BasicScheme().authenticate(creds, put));

            HttpResponse response = httpClient.execute(put);

	        String data = EntityUtils.toString(response.getEntity());
	        PackageInfo info = parsePackage(code.toUpperCase(Locale.getDefault()), data);
	        if (info != null && updatePackage(getApplicationContext(), info)) {
	        	return true;
	        }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	/**
	 * Deletes the package on the server and removes it locally only when the server answers 204 No
	 * Content. Any other status keeps the local rows, including a MARK_DELETE flag set elsewhere.
	 */
	private boolean doDeletePackage(ResultReceiver receiver, String code) {
       	Log.d("melvovo", "Deleting package: " + code);

        HttpDelete delete = new HttpDelete("https://tracking.example/api/v2/pacotes/" + code + "/");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            delete.addHeader(new BasicScheme().authenticate(creds, delete));

            HttpResponse response = httpClient.execute(delete);
        	Log.d("melvovo", "DELETE RESPONSE CODE: " + response.getStatusLine().getStatusCode());
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
	        	ContentResolver cr = getContentResolver();
	        	cr.delete(MelvovoContent.MelvovoPackages.packageUri(code), null, null);
	        	cr.delete(MelvovoContent.MelvovoTracking.packageUri(code), null, null);
	        	return true;
	        }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	/**
	 * Posts to the mark-as-delivered path and stores the returned package, which carries the
	 * updated force-delivered flag.
	 */
	private boolean doMarkDeliveredPackage(ResultReceiver receiver, String code) {
       	Log.d("melvovo", "Mark delivered package: " + code);

        HttpPost post = new HttpPost("https://tracking.example/api/v2/pacotes/" + code + "/marcar-como-entregue/");
        post.addHeader("Connection", "keep-alive");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            post.addHeader(new BasicScheme().authenticate(creds, post));


            HttpResponse response = httpClient.execute(post);
	        String data = EntityUtils.toString(response.getEntity());

	        PackageInfo info = parsePackage(code.toUpperCase(Locale.getDefault()), data);
	        if (info != null && updatePackage(getApplicationContext(), info)) {
	        	return true;
	        }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	private boolean doUnmarkDeliveredPackage(ResultReceiver receiver, String code) {
       	Log.d("melvovo", "Unmarking as delivered package: " + code);

        // PUT on the same path clears the manual delivered mark. It mirrors the archive and
        // unarchive pair.
        HttpPut put = new HttpPut("https://tracking.example/api/v2/pacotes/" + code + "/marcar-como-entregue/");
        put.addHeader("Connection", "keep-alive");

        try {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            put.addHeader(new BasicScheme().authenticate(creds, put));

            HttpResponse response = httpClient.execute(put);

	        String data = EntityUtils.toString(response.getEntity());
	        PackageInfo info = parsePackage(code.toUpperCase(Locale.getDefault()), data);
	        if (info != null && updatePackage(getApplicationContext(), info)) {
	        	return true;
	        }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
        if (receiver != null) {
        	receiver.send(SyncService.STATUS_ERROR, Bundle.EMPTY);
        }
        return false;
	}

	/**
	 * Builds the JSON body for adding a package. Tags and e-mails are split on commas and trimmed,
	 * and tags also pass through StringUtils.unAccent. For example, "Livros, Casa" splits into
	 * "Livros" and " Casa", trimmed to "Livros" and "Casa".
	 */
	private String getAddPackageJson(String tags, String emails) {
		String s;
		if (TextUtils.isEmpty(tags) && TextUtils.isEmpty(emails)) {
			// With neither tags nor e-mails the body is a fixed literal with an empty tags array,
			// and no Gson call is made.
			s = "{\"tags\":[]}";
		} else {
			Package pack = new Package();
			if (!TextUtils.isEmpty(tags)) {
				String[] array = tags.split(",");
				pack.tags = new String[array.length];
				for (int i = 0; i < array.length; i++) {
					pack.tags[i] = StringUtils.unAccent(array[i].trim());
				}
			} else {
				// tags is always set to an array, never left null. emails stays null when empty,
				// and Gson's default settings leave null fields out of the output.
				pack.tags = new String[0];
			}

			if (!TextUtils.isEmpty(emails)) {
				String[] array = emails.split(",");
				pack.emails = new String[array.length];
				for (int i = 0; i < array.length; i++) {
					pack.emails[i] = array[i].trim();
				}
			}

			Gson gson = new Gson();
			s = gson.toJson(pack, Package.class);
		}
		return s;
	}

	/**
	 * Plain holder serialized by Gson, whose field names become the JSON keys "tags" and "emails".
	 */
	class Package {
		String[] tags;
		String[] emails;
	}

	/**
	 * Fetches one package's full details and stores them. Exceptions propagate to parseResponse
	 * and stop the rest of the sync.
	 */
	private void syncPackage(PackageInfo info) throws ClientProtocolException, IOException, JSONException, AuthenticationException {
       	Log.d("melvovo", "Syncing package: " + info.getCode());
        HttpGet get = new HttpGet("https://tracking.example/api/v2/pacotes/" + info.getCode());
        get.addHeader("Connection", "keep-alive");
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
        get.addHeader(new BasicScheme().authenticate(creds, get));

        HttpResponse response = httpClient.execute(get);
        String data = EntityUtils.toString(response.getEntity());
        // Parsed with the code exactly as the list returned it. If parsing yields null,
        // updatePackage just returns false.
        updatePackage(getApplicationContext(), parsePackage(info.getCode(), data));
	}


	/**
	 * Expects a body shaped as "pacote" then the package code then the package object.
	 * getJSONObject throws JSONException when either key is missing, so the code must match the
	 * response key exactly.
	 */
	public static PackageInfo parsePackage(String code, String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        JSONObject pacote = obj.getJSONObject("pacote");
        JSONObject pack = pacote.getJSONObject(code);

        final Gson gson = new GsonBuilder()
                        .setDateFormat("dd/MM/yyyy HH:mm")
                        .create();
        return gson.fromJson(pack.toString(), PackageInfo.class);
	}

	/**
	 * Writes one package and its full tracking history to the provider, updating the package row
	 * when it exists and inserting it otherwise. Returns false without touching storage when
	 * details is null. The tracking list and every tracking date must be non-null.
	 */
	public static boolean updatePackage(Context context, PackageInfo details) {
		ContentResolver cr = context.getContentResolver();

	       	if (details != null) {
	        	Log.d("melvovo", "PACKAGE DETAILS: " + details);

	        	ContentValues val = new ContentValues();

	        	val.put(MelvovoContent.MelvovoPackages.Columns.CODIGO.getName(), details.getCode());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.PAIS_ORIGEM.getName(), details.getCountry());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.SIGLA_PAIS_ORIGEM.getName(), details.getCountry_code());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.CARRIER.getName(), details.getCarrier());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.TAGS.getName(), DbUtils.getTags(details));
	        	val.put(MelvovoContent.MelvovoPackages.Columns.ENTREGUE.getName(), details.isDelivered());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getName(), details.isForce_delivered());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.ARQUIVADO.getName(), details.isArchived());
	        	val.put(MelvovoContent.MelvovoPackages.Columns.TRIBUTADO.getName(), details.isHasTaxes());
	        	// A package written from server data is no longer pending deletion, so the mark is
	        	// cleared here.
	        	val.put(MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName(), false); // If we sync, we don't need to mark to delete

	        	// Last-event columns, including the SHA-1, are written only when the last tracking
	        	// event has a date. Without one the stored SHA-1 is left unchanged on update,
	        	// which needSync then checks.
	        	if (details.getLast_tracking() != null && details.getLast_tracking().getDate() != null) {
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA.getName(), details.getLast_tracking().getDate().getTime());
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE.getName(), details.getLast_tracking().getIcon());


		        	// Looks up a color resource named from the icon. If no such resource exists
		        	// the id is 0, and getStatusColor returns its default value.
		        	int colorId = getStatusColor(context.getResources().getIdentifier("status_" + details.getLast_tracking().getIcon(), "color", context.getPackageName()));
		        	if (details.isDelivered()) {
		        		// A delivered package always gets this value, whatever its icon, which is
		        		// the same value getStatusColor gives for status_green.
		        		colorId = 0xFF7CAF00;
		        	}
	        		val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getName(), colorId);
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_LOCAL.getName(), details.getLast_tracking().getPlace());
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_SITUACAO.getName(), details.getLast_tracking().getStatus());
		        	// The combined status is "<status> - <place>", so a place of "X" and a status
		        	// of "Y" give "Y - X".
		        	final String status = details.getLast_tracking().getStatus() + " - " + details.getLast_tracking().getPlace();
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_STATUS.getName(), status);

			        final Date date = new Date(details.getLast_tracking().getDate().getTime());
			        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			        final String dateStr = df.format(date);
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA_TEXT.getName(), dateStr);

		        	// Store sha1 to check if we must sync this package
		        	final String sha1 = SimpleSHA1.SHA1(date.toString() + details.getLast_tracking().getPlace() + details.getLast_tracking().getStatus() + details.getLast_tracking().getIcon());
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_SHA1.getName(), sha1);
	        	}
	        	Uri uri;

	    		// hasPackage runs a separate query first, so update and insert share the same
	    		// ContentValues and differ only in the URI used.
	    		if (hasPackage(context, details)) { // Update
	    			int count = cr.update(DbUtils.packageUri(details.getCode()), val, null, null);
	            	Log.d("melvovo", "Updated rows: " + count);
	    		} else {	// Insert
	            	uri = cr.insert(MelvovoContent.MelvovoPackages.CONTENT_URI, val);
	            	Log.d("melvovo", "Inserted: " + uri.toString());
	    		}

		        ArrayList<ContentValues> tempValues = new ArrayList<ContentValues>();
	        	for (TrackingInfo track : details.getTracking()) {
	        		ContentValues trackVal = new ContentValues();

	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.CODIGO.getName(), details.getCode());
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.DATAHORA.getName(), track.getDate().getTime());
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.ICONE.getName(), track.getIcon());
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.LOCAL.getName(), track.getPlace());
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.SITUACAO.getName(), track.getStatus());
	        		final String status = track.getStatus() + " - " + track.getPlace();
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.STATUS.getName(), status);

		        	// Tracking rows use the "_transparent" variant of the icon's color resource,
		        	// which getStatusColor maps to the values with the 0x1F top byte.
		        	int colorId = getStatusColor(context.getResources().getIdentifier("status_" + track.getIcon() + "_transparent", "color", context.getPackageName()));
	        		trackVal.put(MelvovoContent.MelvovoTracking.Columns.ICONE_COLOR.getName(), colorId);

			        final Date date = new Date(track.getDate().getTime());
		        	final String sha1 = SimpleSHA1.SHA1(date.toString() + track.getPlace() + track.getStatus() + track.getIcon());
		        	trackVal.put(MelvovoContent.MelvovoTracking.Columns.SHA1.getName(), sha1);

			        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			        final String dateStr = df.format(date);
		        	trackVal.put(MelvovoContent.MelvovoTracking.Columns.DATAHORA_TEXT.getName(), dateStr);

		        	tempValues.add(trackVal);
				}
		        ContentValues values[] = tempValues.toArray(new ContentValues[tempValues.size()]);

		        // The package's existing tracking rows are deleted before the bulk insert, so the
		        // stored history is replaced, not merged. An empty tracking list leaves the
		        // package with no tracking rows.
		        cr.delete(MelvovoContent.MelvovoTracking.packageUri(details.getCode()), null, null);
	        	int count = cr.bulkInsert(MelvovoContent.MelvovoTracking.CONTENT_URI, values);
	        	Log.d("melvovo", "Inserted: " + count + " trancking info");
		        return true;
	        }
	        return false;
	}

	/**
	 * Decides whether a package from the list needs its details fetched. It compares a SHA-1 of
	 * the server's last event and the archived and force-delivered flags with the stored row.
	 */
	private boolean needSync(PackageInfo info) {
        ContentResolver cr = getContentResolver();
        Cursor c = null;
       	Log.d("melvovo", "needSync: " + info.getCode());
        try {
        	c =  cr.query(DbUtils.packageUri(info.getCode()), MelvovoContent.MelvovoPackages.PROJECTION, null, null, null);
        	// The first branch needs both a stored row and a dated last event. Only then can the
        	// hash and flags be compared.
        	if (c != null && c.getCount() > 0 && c.moveToFirst() && info.getLast_tracking() != null && info.getLast_tracking().getDate() != null) {

        		final String sha1db = c.getString(MelvovoContent.MelvovoPackages.Columns.ULTIMO_SHA1.getIndex());

        		final Date date = new Date(info.getLast_tracking().getDate().getTime());
        		final boolean arquivado = c.getInt(MelvovoContent.MelvovoPackages.Columns.ARQUIVADO.getIndex()) == 1 ? true : false;
        		final boolean marcado_entregue = c.getInt(MelvovoContent.MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getIndex()) == 1 ? true : false;

        		final String sha1 = SimpleSHA1.SHA1(date.toString() + info.getLast_tracking().getPlace() + info.getLast_tracking().getStatus() + info.getLast_tracking().getIcon());
        		// A null stored hash, a different hash, or a flag differing from the server all
        		// force a refresh. When all three match, the fetch is skipped.
        		if (sha1db == null || !(sha1db.contentEquals(sha1)) ||
        				arquivado != info.isArchived() ||
        				marcado_entregue != info.isForce_delivered()) {
        	       	return true;
        		} else {
        			return false;
        		}
       		} else {
       			// A stored row with no dated last event on the server and an empty stored hash is
       			// skipped until the server has a status. Every other case falls through and
       			// returns true, including a missing row.
       			if ((info.getLast_tracking() == null || info.getLast_tracking().getDate() == null) && c != null && c.moveToFirst() &&
       					TextUtils.isEmpty(c.getString(MelvovoContent.MelvovoPackages.Columns.ULTIMO_SHA1.getIndex()))) { // We still don't have the status... check later

               	Log.d("melvovo", "Still doesn't have status: " + info.getCode());
       				return false;
       			}
            	Log.d("melvovo", "Package " + info.getCode() + " not in DB, need sync...");
       		}
        } finally {
            // The cursor is closed in finally, so each return inside the try still releases it.
            DbUtils.closeCursor(c);
        }
	    return true;
	}
	/**
	 * True when the provider returns at least one row for the package's URI. The cursor is always
	 * closed before returning.
	 */
	public static boolean hasPackage(Context context, PackageInfo info) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;

        try {
       	c =  cr.query(DbUtils.packageUri(info.getCode()), MelvovoContent.MelvovoPackages.PROJECTION, null, null, null);
        	    return c != null && c.getCount() > 0 && c.moveToFirst();
        } finally {
            DbUtils.closeCursor(c);
        }
	}

	private boolean hasPackage(PackageInfo info) {
		return hasPackage(getApplicationContext(), info);
	}

	/**
	 * Maps a color resource id to a fixed ARGB int. Opaque entries use 0xFF as the top byte and
	 * the transparent ones use 0x1F with the same low three bytes, and an unknown id gives
	 * 0xFF000000.
	 */
	private static int getStatusColor(int color) {
		switch(color) {
			case R.color.status_green:
				return 0xFF7CAF00;
			case R.color.status_blue:
				return 0xFF16A5D7;
			case R.color.status_red:
				return 0xFFE21D1D;
			case R.color.status_orange:
				return 0xFFFFA00E;
			case R.color.status_yellow:
				return 0xFFFFFC00;
			case R.color.status_global:
				return 0xFF8AD5F0;
			case R.color.status_green_transparent:
				return 0x1F7CAF00;
			case R.color.status_blue_transparent:
				return 0x1F16A5D7;
			case R.color.status_red_transparent:
				return 0x1FE21D1D;
			case R.color.status_orange_transparent:
				return 0x1FFFA00E;
			case R.color.status_yellow_transparent:
				return 0x1FFFFC00;
			case R.color.status_global_transparent:
				return 0x1F8AD5F0;
			case R.color.status_black_transparent:
				return 0x1F000000;
		}
		return 0xFF000000;
	}

	/**
	 * One-time data migration driven by the stored app version. A missing preference counts as 13,
	 * so both steps run when no version has been stored yet.
	 */
	private boolean doUpdateDB() {
    	Log.d("melvovo", "Updating tables...");
    	int last_version = prefs.getInt("last_app_version", 13);

    	if (last_version <= 13) {
	        // Each call rewrites the package rows whose stored color equals the first argument to
	        // the second value. The tracking calls below do the same on tracking rows.
	        updatePackage(R.id.abs__action_bar_title, 0xFF000000);
	        updatePackage(R.id.textTwitter, 0xFF16A5D7);
	        updatePackage(R.id.buttonOk, 0xFF8AD5F0);
	        updatePackage(R.id.textVersion, 0xFF7CAF00);
	        updatePackage(R.id.divider, 0xFFFFA00E);
	        updatePackage(R.id.textMelvovo, 0xFFE21D1D);
	        updatePackage(R.id.buttonBuyBeer, 0xFFFFFC00);

	        updateTracking(R.id.abs__image, 0x1F000000);
	        updateTracking(R.id.abs__imageButton, 0x1F16A5D7);
	        updateTracking(R.id.abs__expand_activities_button, 0x1F8AD5F0);
	        updateTracking(R.id.abs__action_bar_subtitle, 0x1F7CAF00);
	        updateTracking(R.id.abs__action_mode_close_button, 0x1FFFA00E);
	        updateTracking(R.id.abs__textButton, 0x1FE21D1D);
	        updateTracking(R.id.abs__activity_chooser_view_content, 0x1FFFFC00);
       }

       // Versions before 17 get the formatted date text columns rebuilt from the stored
       // millisecond values.
       if (last_version < 17) {
        	updatePackageDates();
        	updateTrackingDates();
        }

       // Observers of the packages URI are notified once after all rewrites, and the current
       // version code is saved so later runs skip the steps already done. The method always
       // returns true.
       getContentResolver().notifyChange(MelvovoContent.MelvovoPackages.CONTENT_URI, null);
        prefs.edit().putInt("last_app_version", MelvovoApp.getVersionCode(getApplicationContext())).commit();

		return true;
	}

	/**
	 * Bulk update by color value. The value is passed as a selection argument, so it is compared
	 * in its String.valueOf form.
	 */
	private void updatePackage(int oldColor, int newColor) {
        ContentResolver cr = getContentResolver();
        String where = MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE_COLOR + " = ?";
        String[] whereArgs = { String.valueOf(oldColor) };
        ContentValues v = new ContentValues();
        v.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getName(), newColor);
        cr.update(MelvovoContent.MelvovoPackages.CONTENT_URI, v, where, whereArgs);
	}

	private void updateTracking(int oldColor, int newColor) {
        ContentResolver cr = getContentResolver();
        String where = MelvovoContent.MelvovoTracking.Columns.ICONE_COLOR + " = ?";
        String[] whereArgs = { String.valueOf(oldColor) };
        ContentValues v = new ContentValues();
        v.put(MelvovoContent.MelvovoTracking.Columns.ICONE_COLOR.getName(), newColor);
        cr.update(MelvovoContent.MelvovoTracking.CONTENT_URI, v, where, whereArgs);
	}

	/**
	 * Rebuilds each package's date text from its stored timestamp as one batch of per-package
	 * updates. An empty table returns early, and the finally block still closes the cursor.
	 */
	private void updatePackageDates() {
        ContentResolver cr = getContentResolver();
        Cursor c = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
        	c = cr.query(MelvovoContent.MelvovoPackages.CONTENT_URI, MelvovoContent.MelvovoPackages.PROJECTION, null, null, null);
        	if (!c.moveToFirst()) {
        		return;
        	}
        		do {
		        	final ContentValues val = new ContentValues();
		        	final long dateMs = c.getLong(MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA.getIndex());
			        final Date date = new Date(dateMs);
			        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			        final String dateStr = df.format(date);
		        	ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MelvovoContent.MelvovoPackages.packageUri(c.getString(MelvovoContent.MelvovoPackages.Columns.CODIGO.getIndex())));
		        	val.put(MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA_TEXT.getName(), dateStr);
		        	builder.withValues(val);
		        	ops.add(builder.build());
        			} while (c.moveToNext());
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }

        try {
			// Every update is sent in one applyBatch call to the provider authority. A failure is
			// only logged, and the method continues as if it had succeeded.
			ContentProviderResult[] res = cr.applyBatch("br.com.melvovo.android.provider.MelvovoProvider", ops);
			Log.d("melvovo", "Updated " + res.length + " packages");
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rebuild for tracking rows. These rows are addressed by package code plus timestamp, not
	 * by a single-row URI.
	 */
	private void updateTrackingDates() {
        ContentResolver cr = getContentResolver();
        Cursor c = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
        	c = cr.query(MelvovoContent.MelvovoTracking.CONTENT_URI, MelvovoContent.MelvovoTracking.PROJECTION, null, null, null);
        	if (!c.moveToFirst()) {
        		return;
        	}
        		do {
		        	final ContentValues val = new ContentValues();
		        	final long dateMs = c.getLong(MelvovoContent.MelvovoTracking.Columns.DATAHORA.getIndex());
			        final Date date = new Date(dateMs);
			        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			        final String dateStr = df.format(date);
		        	val.put(MelvovoContent.MelvovoTracking.Columns.DATAHORA_TEXT.getName(), dateStr);

					// Rows sharing a code and timestamp get the same text, so updating them all
					// through one selection gives the same result as updating each row once.
					String where = MelvovoContent.MelvovoTracking.Columns.CODIGO.getName() + " = ? AND " +
							MelvovoContent.MelvovoTracking.Columns.DATAHORA + " = ?";
					String[] whereArgs = {c.getString(MelvovoContent.MelvovoTracking.Columns.CODIGO.getIndex()), String.valueOf(dateMs)};

		        	ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MelvovoContent.MelvovoTracking.CONTENT_URI);
		        	builder.withValues(val);
					builder.withSelection(where, whereArgs);
		        	ops.add(builder.build());
        			} while (c.moveToNext());
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }

        try {
			ContentProviderResult[] res = cr.applyBatch("br.com.melvovo.android.provider.MelvovoProvider", ops);
			Log.d("melvovo", "Updated " + res.length + " trackings");
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
