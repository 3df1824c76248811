/*
 * Hosts the main screen: a swipeable pager of package lists with a title indicator, an action bar
 * with an animated logo, search, refresh, add, settings, sign-out and about. Refreshes and
 * single-package additions run as intents to SyncService, which reports back through a retained
 * SyncStatusUpdaterFragment. That fragment turns result codes into Crouton messages and calls
 * updateRefreshStatus, which swaps the refresh item's spinner and fires any automatic sync that is
 * still pending. The add and about dialogs share the "dialog" fragment tag, so showing one
 * replaces any that is already open. Startup also registers the device with GCM and forwards VIEW
 * intents to PackageViewer.
 */
package br.com.melvovo.android.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.melvovo.android.MelvovoApp;
import br.com.melvovo.android.R;
import br.com.melvovo.android.data.adapter.PackageTitleFragmentAdapter;
import br.com.melvovo.android.data.provider.MelvovoContent;
import br.com.melvovo.android.services.SyncService;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.daldebex.android.util.DetachableResultReceiver;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Melvovo extends BaseActivity {

	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	private PackageTitleFragmentAdapter mAdapter;
	/**
	 * Retained across configuration changes, so the same result receiver and syncing flag outlive
	 * activity recreation.
	 */
	private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which can happen after onCreate; several paths
	 * poll until it is set.
	 */
	private MenuItem refreshMenu = null;
	AnimationDrawable logoAnimation; 
	
	/**
	 * Set once, on first creation, when the last sync is too old; updateRefreshStatus consumes it
	 * to start one automatic sync.
	 */
	private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The layout is set before the base class's onCreate runs.
        setContentView(R.layout.main);
        super.onCreate(savedInstance);
        
    	ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setCustomView(R.layout.actionbar_logo);
        // The animated logo is the custom view's background; its drawable is kept so onResume and
        // onPause can start and stop it.
        ImageView logo = (ImageView) bar.getCustomView().findViewById(R.id.imageLogo);
        logo.setBackgroundResource(R.drawable.logo_anim);
        logoAnimation = (AnimationDrawable) logo.getBackground();
        
        mAdapter = new PackageTitleFragmentAdapter(getSupportFragmentManager(), this);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(2);
        mPager.setPageMarginDrawable(R.drawable.divider);
        
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Opens on the second page rather than the first.
        mPager.setCurrentItem(1);
        mIndicator.setOnCenterItemClickListener(new TitlePageIndicator.OnCenterItemClickListener() {
			@Override
			public void onCenterItemClick(int position) {
				// Tapping the centered title scrolls the current list back to the top.
				mAdapter.scrollToTop();
			}
		});
        
        FragmentManager fm = getSupportFragmentManager();
        // Finding the fragment by tag tells a fresh start apart from a recreation, such as a
        // rotation, where the retained fragment still exists.
        mSyncStatusUpdaterFragment = (SyncStatusUpdaterFragment) fm.findFragmentByTag(SyncStatusUpdaterFragment.TAG);

        if (mSyncStatusUpdaterFragment == null) {
        	// The sync check happens only here, so recreating the activity never starts another
        	// automatic sync.
        	needRefresh = needSync();
            mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
            fm.beginTransaction().add(mSyncStatusUpdaterFragment, SyncStatusUpdaterFragment.TAG).commit();
        }
        else{
        	// On recreation the menu is built later, so this re-posts itself every 50 ms until
        	// refreshMenu exists and then restores the spinner state from the fragment.
        	final Handler handler = new Handler();
            handler.post(new Runnable() {

                  public void run() {

                      if (refreshMenu == null) {
                          handler.postDelayed(this, 50);
                      }
                      else {
                    	  updateRefreshStatus(mSyncStatusUpdaterFragment.mSyncing);
                      }
                  }
            });
        }
        
        // inicia GCM se não for emulador
		Log.d("melvovo", "MODEL:" + android.os.Build.MODEL);
		// Device checks are skipped for known emulator model names, but manifest checks and
		// registration still run.
		if (android.os.Build.MODEL.contains("google_sdk") || android.os.Build.MODEL.contains("Emulator") || android.os.Build.MODEL.contains("Android SDK") || android.os.Build.MODEL.contentEquals("sdk")){
			Log.d("melvovo", "Running on emulator...");
		} else {
			GCMRegistrar.checkDevice(this);
		}
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty registration id means the device is not registered yet.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM.
			Log.v("melvovo", "Already registered: " + regId);
		}
		
		// A VIEW intent carrying a package opens PackageViewer on top of this screen, forwarding
		// the "PACKAGE" extra.
		if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().contentEquals(Intent.ACTION_VIEW)){
			Intent intent = new Intent(this, PackageViewer.class);
			intent.putExtra("PACKAGE", getIntent().getStringExtra("PACKAGE"));
			startActivity(intent);
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Stopped here and started again in onResume, so the logo animates only while the activity
		// is in the foreground.
		logoAnimation.stop();
	}
    
    @Override
    protected void onResume(){
    	super.onResume();
    	
        Handler handler = new Handler();
        // The start is posted 100 ms after resume instead of being called directly.
        handler.postDelayed(new Runnable() {
			public void run() {
				logoAnimation.start();
			}
		}, 100);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible session.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
    
    @SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.main_menu, menu);
    	
    	// Setting this ends the 50 ms polling loops that wait for the menu.
    	refreshMenu = menu.findItem(R.id.menu_refresh);
    	
    	// Associate searchable configuration with the SearchView
    	SearchManager searchManager =(SearchManager) getSystemService(SEARCH_SERVICE);
    	MenuItem searchItem = menu.findItem(R.id.menu_search);
    	if(searchItem != null){
    		SearchView searchView = (SearchView) searchItem.getActionView();
        	if(searchView != null){
        		try{
        			// Finds the platform's internal search plate by resource name to restyle it.
        			// If the name isn't found, the id is 0 and findViewById returns null, so the
        			// resulting exception lands in the catch below and styling and searchable
        			// setup are skipped.
        			int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            		View searchPlate = searchView.findViewById(searchPlateId);
            		searchPlate.setBackgroundResource(R.drawable.edit_text_holo_dark);
            		searchPlate.setPadding(0, 0, 0, 0);
        			Log.d("melvovo", "componentName: " + getComponentName());
        			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        			searchView.setSearchableInfo(info);
        			
        			// The submit handler returns true to mark the query as handled; changes return
        			// false and are left to the default behavior.
        			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							return true;
						}
						@Override
						public boolean onQueryTextChange(String newText) {
							return false;
						}
					});
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
    	}
    	
    	return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each branch logs an analytics event, except preferences, before acting; every item is
		// still passed to the superclass.
		if(item.getItemId() == R.id.menu_refresh){
			EasyTracker.getTracker().sendEvent("ui_action", "button_press", "refresh", 0l);
			triggerRefresh();
		} else if(item.getItemId() == R.id.menu_add){
			EasyTracker.getTracker().sendEvent("ui_action", "button_press", "add", 0l);
			addPackage();
		} else if(item.getItemId() == R.id.preferences){
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.menu_signout){
			EasyTracker.getTracker().sendEvent("ui_action", "button_press", "signout", 0l);
			signOut();
		} else if (item.getItemId() == R.id.menu_about) {
			EasyTracker.getTracker().sendEvent("ui_action", "button_press", "about", 0l);
			showAboutDialog();
		}
		return super.onMenuItemSelected(featureId, item);
	}
    
    private boolean needSync() {
		SharedPreferences prefs = getSharedPreferences("Melvovo.prefs", MODE_PRIVATE);
		// A missing "LastSync" defaults to 0, so a first run always needs a sync.
		long last_sync = prefs.getLong("LastSync", 0);
		
		long now = System.currentTimeMillis();
		
		// ultimo sync + 2horas
		if(last_sync + 7200000 < now){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Retries every 50 ms until the menu exists, then starts the sync, so a pending automatic
	 * refresh is never dropped when it arrives before menu creation.
	 */
	private void triggerRefreshDelayed(){
    	final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

             public void run() {

                  if (refreshMenu == null) {
                      handler.postDelayed(this, 50);
                  }
                  else {
                	  triggerRefresh();
                  }
             }
        }, 50);
    }

	/**
	 * SYNC_METHOD 1 asks the service for all packages; progress comes back through the retained
	 * fragment's receiver to onReceiveResult.
	 */
	private void triggerRefresh() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
        intent.putExtra("br.com.melvovo.android.extra.STATUS_RECEIVER", mSyncStatusUpdaterFragment.mReceiver);
       	// atualiza todos os pacotes
       	intent.putExtra("SYNC_METHOD", 1);
        startService(intent);
	}

    @Override
    public void updateRefreshStatus(boolean mSyncing) {
        if (mSyncing) {
        	if(refreshMenu != null){
        		refreshMenu.setActionView(R.layout.refresh_progress);
        		refreshMenu.setTitle("Atualizando");
        		refreshMenu.setEnabled(false);
        	}
        } else {
        	if(refreshMenu != null){
        		refreshMenu.setActionView(null);
        		refreshMenu.setTitle("Atualizar");
        		refreshMenu.setEnabled(true);
        	}
        }
        // Cleared before triggering, so the automatic sync starts at most once per activity
        // creation even though this method runs on every status update.
        if(needRefresh){
    		needRefresh = false;
    		if(refreshMenu == null){
    			// demora a ser criado, adia a chamada
    			triggerRefreshDelayed();
    		}
    		else{
    			triggerRefresh();
    		}
    	}
    }

	private void signOut(){
		ContentResolver cr = getContentResolver();
		// Removes all locally stored packages and tracking rows before leaving the session.
		cr.delete(MelvovoContent.MelvovoPackages.CONTENT_URI, null, null);
		cr.delete(MelvovoContent.MelvovoTracking.CONTENT_URI, null, null);
		SharedPreferences prefs = getSharedPreferences("Melvovo.prefs", MODE_PRIVATE);
		String user = prefs.getString("Username", "");
		// Clears every preference, including LastSync, but writes the username back so the sign-in
		// screen can reuse it.
		prefs.edit().clear().putString("Username", user).commit();
		
		Intent intent = new Intent(this, SignIn.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from SignIn does not return
		// here.
		finish();
	}
    
    /**
     * Opens an empty add dialog. Any fragment under the "dialog" tag is removed first, and the
     * transaction is put on the back stack so Back dismisses the dialog.
     */
    private void addPackage(){
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	
	    // Create and show the dialog.
	    DialogFragment newFragment = AddDialogFragment.newInstance();
	    newFragment.show(ft, "dialog");
	}
    
    /**
     * Opens the add dialog pre-filled, used when the user taps an error message to retry a failed
     * addition.
     */
    final void addPackage(String code, String tags, String emails){
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	
	    // Create and show the dialog.
	    DialogFragment newFragment = AddDialogFragment.newInstance(code, tags, emails);
	    newFragment.show(ft, "dialog");
	}
    
    public void showAboutDialog(){
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	
	    // Create and show the dialog.
	    DialogFragment newFragment = new AboutDialogFragment();
	    newFragment.show(ft, "dialog");
    }
    
    /**
     * SYNC_METHOD 2 syncs a single package; the code, tags and emails travel as extras, and
     * onReceiveResult reads the package, tags and emails keys back from the result bundle.
     */
    protected void addPackageService(String packageCode, String tags, String emails) {
    	Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
        intent.putExtra("br.com.melvovo.android.extra.STATUS_RECEIVER", mSyncStatusUpdaterFragment.mReceiver);
       	// sincroniza um unico pacote
       	intent.putExtra("SYNC_METHOD", 2);
       	// pacote
       	intent.putExtra("br.com.melvovo.android.extra.PACKAGE", packageCode);
       	// etiquetas
       	intent.putExtra("br.com.melvovo.android.extra.TAGS", tags);
       	// emails
       	intent.putExtra("br.com.melvovo.android.extra.EMAILS", emails);
        startService(intent);
	}  
    
    /**
     * Lets the user enter a package code, tags and optional emails, then hands them to
     * addPackageService on the owning Melvovo activity.
     */
    public static class AddDialogFragment extends DialogFragment {
    	String code;
    	String tags;
    	String emails;
    	
    	/**
    	 * Values go in the arguments bundle rather than fields, so they are restored when the
    	 * system recreates the dialog; any of them may be null.
    	 */
    	public static DialogFragment newInstance(String text, String tags, String emails){
    		DialogFragment f = new AddDialogFragment();

            // Passa argumentos (o texto)
            Bundle args = new Bundle();
            args.putString("code", text);
            args.putString("tags", tags);
            args.putString("emails", emails);
            f.setArguments(args);
    		
    		return f;
    	}
    	
    	public static DialogFragment newInstance(){
    		return newInstance(null, null, null);
    	}
    	
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments assumes the fragment was built through newInstance, which always sets a
            // bundle.
            code = getArguments().getString("code");
            tags = getArguments().getString("tags");
            emails = getArguments().getString("emails");
            
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Melvovo_Theme_Dialog);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	getDialog().setTitle("Adicionar pacote:");
        	
            View v = inflater.inflate(R.layout.add_fragment, container, false);
            final Button ok = (Button) v.findViewById(R.id.buttonOk);
            final Button cancel = (Button) v.findViewById(R.id.buttonCancel);
            final EditText pack = (EditText) v.findViewById(R.id.editPackage);
            final EditText tags = (EditText) v.findViewById(R.id.editTags);
            final EditText email = (EditText) v.findViewById(R.id.editEmails);
            final CheckBox checkEmail = (CheckBox) v.findViewById(R.id.checkEmails);
            
            pack.setText(code);
            // The local EditText named tags shadows the field, so the field is read through this.
            tags.setText(this.tags);
            email.setText(emails);
            
            // Pre-filled emails show the email box with the checkbox ticked. The tags field's
            // keyboard action is then Next so focus can move on; otherwise it is Done.
            if(!TextUtils.isEmpty(emails)){
            	email.setVisibility(View.VISIBLE);
            	checkEmail.setChecked(true);
            	tags.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else{
            	tags.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 dismiss();
				}
			});
            ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String code = pack.getText().toString();
					String tag = tags.getText().toString();
					String emails = email.getText().toString();
					// An empty code keeps the dialog open and shows a green hint instead of
					// submitting.
					if(TextUtils.isEmpty(code)){
						pack.setHint("Digite o c\u00f3digo do pacote");
						pack.setHintTextColor(getResources().getColor(R.color.green));
					} else {
						((Melvovo)getActivity()).addPackageService(code, tag, emails);
						dismiss();
					}
				}
			});
            checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						email.setVisibility(View.VISIBLE);
						tags.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					} else {
						// Unchecking clears the hidden email text so it is not submitted with the
						// package.
						email.getText().clear();
						email.setVisibility(View.GONE);
						tags.setImeOptions(EditorInfo.IME_ACTION_DONE);
					}
				}
			});

            return v;
        }
        
    	@Override
		public void onStart() {
			super.onStart();
			// The tracker's context is set to the host before each screen view is sent.
			EasyTracker.getInstance().setContext(getActivity());
	        EasyTracker.getTracker().sendView("Add Package");
		}
    }
    
    public static class AboutDialogFragment extends DialogFragment {
    	
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Melvovo_Theme_Dialog);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	
            View v = inflater.inflate(R.layout.about_fragment, container, false);
            final Button ok = (Button) v.findViewById(R.id.buttonOk);
            final Button beer = (Button) v.findViewById(R.id.buttonBuyBeer);
            final TextView version = (TextView) v.findViewById(R.id.textVersion);
            
            // Shows the app name followed by the version name reported by MelvovoApp.
            version.setText("Melvovo "+MelvovoApp.getVersionName(getActivity()));
            // Turns web addresses in these two texts into tappable links.
            Linkify.addLinks((TextView) v.findViewById(R.id.textTwitter), Linkify.WEB_URLS);
            Linkify.addLinks((TextView) v.findViewById(R.id.textMelvovo), Linkify.WEB_URLS);
            
            beer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
            ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 dismiss();
				}
			});
            
            return v;
        }
        
    	@Override
		public void onStart() {
			super.onStart();
			EasyTracker.getInstance().setContext(getActivity());
	        EasyTracker.getTracker().sendView("About");
		}
    }
    
    /**
     * A UI-less fragment that owns the DetachableResultReceiver passed to SyncService. It keeps
     * the syncing state and turns sync results into messages and refresh-menu updates.
     */
    public static class SyncStatusUpdaterFragment extends Fragment implements DetachableResultReceiver.Receiver {
        
    	public static final String TAG = SyncStatusUpdaterFragment.class.getName();
    	
    	private DetachableResultReceiver mReceiver;
        private boolean mSyncing = false;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps mReceiver alive while the activity is recreated, so
            // results from a running sync are not lost.
            this.setRetainInstance(true);
            
            mReceiver = new DetachableResultReceiver(new Handler());
            mReceiver.setReceiver(this);
        }
        
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            BaseActivity activity = (BaseActivity) getActivity();
            // Results that arrive while no activity is attached are dropped, and the syncing flag
            // is left unchanged.
            if (activity == null) {
                return;
            }

            // Result codes: 1 means a sync started, 2 an error, 3 success; any other code only
            // refreshes the menu state.
            switch (resultCode) {
                case 1: {
                	// sincronizando
                	mSyncing = true;
                    break;
                }
                case 2: {
                	// erro
                	mSyncing = false;
                    
                	// An error with a message becomes a tappable retry message; one without a
                	// message shows the generic error string.
                	if(resultData != null && !TextUtils.isEmpty(resultData.getString(Intent.EXTRA_TEXT))){
                		processError(activity, resultData);
                	} else {
                		String errorText = getString(R.string.toast_sync_error);
                    	Crouton.showText(activity, errorText, Style.ALERT);
                	}
                	
                    break;
                }
                case 3: {
                	// sucesso
                	mSyncing = false;
                    if(resultData != null){
                    	// A single-package sync (method 2) gets a colored, clickable message; a
                    	// full sync shows its text, if any, as a plain confirmation.
                    	if(resultData.getInt("SYNC_METHOD") == 2){
                    		showOkMessage(activity, resultData);
                    	} else {
	                    	if(!TextUtils.isEmpty(resultData.getString(Intent.EXTRA_TEXT))){
	                    		Crouton.showText(activity, resultData.getString(Intent.EXTRA_TEXT), Style.CONFIRM);
	                    	}
                    	}
                    }
                    break;
                }
            }
            // atualiza status do menu atualizar
            activity.updateRefreshStatus(mSyncing);
            
        }

        @SuppressLint("ResourceAsColor") private void showOkMessage(final BaseActivity activity, final Bundle resultData) {
        	String message = resultData.getString(Intent.EXTRA_TEXT);
			if(!TextUtils.isEmpty(message)){
				// Looks up the added package by code to color the message with its last icon
				// color.
				Cursor c = activity.getContentResolver().query(MelvovoContent.MelvovoPackages.packageUri(resultData.getString("br.com.melvovo.android.extra.PACKAGE")), MelvovoContent.MelvovoPackages.PROJECTION, null, null, null);
				try {
					if(c.moveToFirst()){
						Style.Builder builder = new Style.Builder(activity.ADD_STYLE);
						int color = c.getInt(MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getIndex());
						// A stored color of 0 is replaced by black before it is used as the
						// background.
						if(color == 0){
							color = Color.BLACK;
						}
						builder.setBackgroundColorValue(color);
						// For exactly these two background values the text color is switched to
						// black, per the note below.
						if(color == -1024 || color == -7678480){
							// cor clara nao combina com fonte branca
							builder.setTextColor(android.R.color.black);
						}

						Crouton crouton = Crouton.makeText(activity, message, builder.build());
						crouton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the message opens that package's details.
								activity.showPackage(v, resultData.getString("br.com.melvovo.android.extra.PACKAGE"));
							}
						});
						crouton.show();

					}
				} finally {
					// The cursor is closed whether or not a row was found.
					if(c!=null){
						c.close();
					}
				}
			}
		}
        
		private void processError(final BaseActivity activity, final Bundle resultData) {
			String message = resultData.getString(Intent.EXTRA_TEXT);
			if(!TextUtils.isEmpty(message)){
				// Tapping the error reopens the add dialog with the code, tags and emails carried
				// in the result, so the user can correct and resend them.
				Crouton crouton = Crouton.makeText(activity, message, Style.ALERT);
				crouton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// envia dados preenchidos para a caixa de dialogo
						((Melvovo)activity).addPackage(resultData.getString("br.com.melvovo.android.extra.PACKAGE"),
														resultData.getString("br.com.melvovo.android.extra.TAGS"),
														resultData.getString("br.com.melvovo.android.extra.EMAILS"));
					}
				});
				crouton.show();
			}
		}

		@Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Each time an activity attaches, including after recreation, it receives the current
            // syncing flag, which also lets that activity start its pending automatic sync.
            BaseActivity activity = (BaseActivity) getActivity();
            // atualiza status do menu atualizar
            activity.updateRefreshStatus(mSyncing);
        }

    }
    
}
