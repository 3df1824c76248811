/*
 * Runs the sign-in screen and skips it when shared preferences already hold both a username and a
 * password, going straight to Melvovo and starting a PushTask. Otherwise a retained, UI-less
 * LoaderFragment under the tag "loader" owns the sign-in state and its SignInTask, so a request in
 * flight survives the activity being recreated. Each new activity reads the fragment's running,
 * signed and error flags to restore the progress bar or finish the flow. SignInTask sends an
 * authenticated GET and reports back through signInError or onSignedIn, which saves the
 * credentials and opens Melvovo.
 */
package br.com.melvovo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.melvovo.android.GCMIntentService;
import br.com.melvovo.android.R;
import br.com.melvovo.android.util.Constants;

import com.google.android.gcm.GCMRegistrar;
import com.jakewharton.activitycompat2.ActivityCompat2;
import com.jakewharton.activitycompat2.ActivityOptionsCompat2;
import com.daldebex.android.util.HttpUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends BaseActivity {
	
	EditText     editUser;
	EditText     editPass;
	Button       login;
	Button       newUser;
	ProgressBar  progress;
	SharedPreferences prefs;
	/**
	 * Retained fragment that keeps sign-in state across activity instances; null only on the path
	 * that skips straight to Melvovo.
	 */
	LoaderFragment loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.signin);
		super.onCreate(savedInstanceState);
        
        prefs = getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
        String user = prefs.getString(Constants.USERNAME_KEY, null);
        String pass = prefs.getString(Constants.PASSWORD_KEY, null);
        
        editUser = (EditText) findById(R.id.editUser);
        editPass = (EditText) findById(R.id.editPass);
        progress = (ProgressBar) findById(R.id.progress);
        
        login = (Button) findById(R.id.buttonLogin);
        login.setOnClickListener(loginOnClick);
        
        newUser = (Button) findById(R.id.buttonNewUser);
        newUser.setOnClickListener(newUserOnClick);
        
        // A fragment is found here only when the activity is recreated while the retained fragment
        // still exists.
        loader = (LoaderFragment) getSupportFragmentManager().findFragmentByTag("loader");
		if (loader == null) {
			// Both values must be non-empty; if either is missing, the form is shown.
			if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
				Intent it = new Intent(SignIn.this, Melvovo.class);
				// Clearing the task means Back from Melvovo does not return to this screen.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(it);
				finish();
				
				// Disables the transition so the skipped sign-in screen is never seen.
				overridePendingTransition(0, 0);
				
				// Runs after finish(), with the finishing activity as its context.
				new PushTask(SignIn.this).execute();
				
				// Returns before the state checks below, which would otherwise dereference the
				// null loader.
				return;
			} else {
				loader = new LoaderFragment();
				// The direct reference is kept because commit() is asynchronous; a fresh fragment
				// has all flags false, so none of the branches below fire.
				getSupportFragmentManager().beginTransaction().add(loader, "loader").commit();
			}
		}
		
		// These flags may have been set while no activity was attached, when onPostExecute skipped
		// its callback, so the outcome is replayed here.
		if (loader.isRunning()) {
			progress.setVisibility(View.VISIBLE);
            login.setVisibility(View.INVISIBLE);
		} else if (loader.isSignedIn()){
			onSignedIn();
		} else if (loader.isError()){
			signInError();
		}
	}
	
	private OnClickListener loginOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String user = editUser.getText().toString();
			String pass = editPass.getText().toString();
			// With an empty field the click does nothing and shows no message.
			if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
	            progress.setVisibility(View.VISIBLE);
	            // Hiding the button prevents a second request while one is running.
	            login.setVisibility(View.INVISIBLE);
				loader.signIn(user, pass);
			}
		}
	};

	private OnClickListener newUserOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the sign-up web page in whatever app handles ACTION_VIEW.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/perfil/registre-se/"));
			startActivity(it);
		}
	};
	
	/**
	 * Called by the fragment on failure, or from onCreate when a restored fragment carries the
	 * error flag; shows the button again.
	 */
	public void signInError() {
		Toast.makeText(SignIn.this, "Erro efetuando login, verifique seus dados!", Toast.LENGTH_LONG).show();
        login.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
	}
	
	public void onSignedIn() {
        // Stores the fragment's copy of the credentials, which are the ones the server accepted,
        // not the current field text.
        Editor edit = prefs.edit();
        edit.putString(Constants.USERNAME_KEY, loader.getUsername());
        edit.putString(Constants.PASSWORD_KEY, loader.getPassword());
        edit.commit();
        
        Intent it = new Intent(SignIn.this, Melvovo.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Scales the new activity up from the bounds of the login button.
        ActivityOptionsCompat2 options = ActivityOptionsCompat2.makeScaleUpAnimation(login, 0, 0, login.getWidth(), login.getHeight());
        ActivityCompat2.startActivity(SignIn.this, it, options.toBundle());
        
        finish();
	}
    
    public static class LoaderFragment extends Fragment {
        
        private SignIn activity;
		private String username;
        private String password;
        private boolean running = false;
        private boolean signed = false;
        private boolean error = false;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Keeps this same instance, with its flags and running task, across configuration
                // changes.
                setRetainInstance(true);
        }

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                // Throws ClassCastException if attached to any activity other than SignIn.
                this.activity = (SignIn) activity;
        }

        @Override
        public void onDetach() {
                super.onDetach();
                // Null until the next attach; onPostExecute checks it before calling back.
                activity = null;
        }
        
        public boolean isRunning() {
			return running;
		}
        
        public boolean isSignedIn() {
			return signed;
		}
        
        public boolean isError() {
			return error;
		}
        
        public void signIn(String username, String password) {
        	// Set before the task starts so a recreated activity shows the progress bar.
        	running = true;
        	this.username = username;
            this.password = password;
        	new SignInTask().execute(username, password);
        }
        
		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
		
		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
        
        public class SignInTask extends AsyncTask<String, Void, Boolean> {
        	
        	// taken while the fragment is attached: a rotation may detach it before doInBackground runs
        	private final Context context = getActivity().getApplicationContext();
        	
            @Override
            protected Boolean doInBackground(String... params) {
            	String username = params[0];
            	String password = params[1];
            	
            	// AuthScope(null, -1) applies the credentials to any host and port.
            	DefaultHttpClient httpClient = (DefaultHttpClient) HttpUtil.getHttpClient(context);
                httpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(username, password));
                
                HttpGet get = new HttpGet(Constants.BASE_URL +"pacotes/");
                try {
					HttpResponse response = httpClient.execute(get);
					// Any status other than 200, such as 401 for wrong credentials, counts as
					// failure.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return false;
					}
					
					// a valid JSON response with status 200 means the credentials were accepted
					String json = EntityUtils.toString(response.getEntity());
					// The parsed object is discarded; parsing only checks the body, and a
					// JSONException falls through to false.
					new JSONObject(json);
					return true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // Reached after any of the caught exceptions.
                return false;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
            	// Runs on the main thread; the flags are updated before the callbacks so a later
            	// onCreate sees the final state.
            	running = false;
            	if (!result) { // erro autenticando
            		// Cleared so a failed attempt leaves no credentials to save.
            		username = null;
            		password = null;
            		error = true;
                    if (activity != null) {
                        activity.signInError();
                    }
                } else {
                	signed = true;
                    if (activity != null) {
                        activity.onSignedIn();
                    }
                }
            }
        }
	}
    
    /**
     * When the device already has a GCM registration, sends its id again in the background;
     * otherwise does nothing.
     */
    public class PushTask extends AsyncTask<Void, Void, Void> {

    	private Context context;
    	
		public PushTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegistered(context)) {
				final String regId = GCMRegistrar.getRegistrationId(context);
				GCMIntentService.sendPushId(context, regId);
			}
			return null;
		}
		
	}
}
