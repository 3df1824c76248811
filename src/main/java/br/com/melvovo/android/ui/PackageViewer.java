/*
 * Shows one tracked package. The package code comes from the launching intent, and two cursor
 * loaders query the package row and its tracking events, newest first. The results fill the header
 * text views, a color strip and a list. The package row also sets four flags that drive both the
 * ActionBarSherlock menu and, on large layouts, a row of buttons. Menu items and buttons both go
 * through onActionSelected, which starts SyncService with a method code and the package, flips the
 * matching flag locally and asks for the menu to be rebuilt.
 */
package br.com.melvovo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.melvovo.android.R;
import br.com.melvovo.android.data.provider.MelvovoContent.MelvovoPackages;
import br.com.melvovo.android.data.provider.MelvovoContent.MelvovoTracking;
import br.com.melvovo.android.data.provider.util.DbUtils;
import br.com.melvovo.android.services.SyncService;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class PackageViewer extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	Button btArchive,btDelete,btMark;
	ListView list;
	PackageStatusCursorAdapter mAdapter;
	TextView textCarrier,textCountry,textTags,textPackage;
	View color_view;
	/**
	 * Color drawn behind color_view. It is taken from the package row, with 0xFF000000 used when
	 * the row is missing or stores zero.
	 */
	int status_color;
	
	/**
	 * pack is the package code used in every loader URI and sync intent. It is set once in
	 * onCreate, so both loaders always query the same package.
	 */
	String pack,tags,carrier,country;
	
	
	/**
	 * setupUI copies these flags from the package row. canArchive holds when the package is
	 * delivered or marked delivered. isArchived and isMarked are also flipped locally as soon as
	 * an action is sent, before any reload arrives.
	 */
	private boolean canArchive=false;
	private boolean isDelivered=false;
	private boolean isArchived=false;
	private boolean isMarked=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the title is removed for large
        // layouts first.
        if(getResources().getBoolean(R.bool.large_layout)) {
           requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		setContentView(R.layout.package_view);
	    super.onCreate(savedInstanceState);
	    
	    // The home-as-up action bar setup applies only to layouts that are neither large nor extra
	    // large.
	    if(!getResources().getBoolean(R.bool.large_layout)  && !getResources().getBoolean(R.bool.extra_large_layout)){
		    ActionBar bar=getSupportActionBar();
		    bar.setDisplayShowHomeEnabled(true);
		    bar.setDisplayShowTitleEnabled(false);
		    bar.setDisplayHomeAsUpEnabled(true);
		    bar.setIcon(R.drawable.ic_launcher);
	    }
	    
	    list=(ListView)findViewById(R.id.list);
	    textCarrier=(TextView)findViewById(R.id.textCarrier);
	    textCountry=(TextView)findViewById(R.id.textCountry);
	    textTags=(TextView)findViewById(R.id.textTags);
	    textPackage=(TextView)findViewById(R.id.textPackage);
	    color_view=(View)findViewById(R.id.color_state);
	    btArchive=(Button)findViewById(R.id.buttonArchive);
	    btDelete=(Button)findViewById(R.id.buttonDelete);
	    btMark=(Button)findViewById(R.id.buttonMark);
	    btArchive.setOnClickListener(clickListener);
	    btDelete.setOnClickListener(clickListener);
	    btMark.setOnClickListener(clickListener);
	    
	    // A VIEW intent carries the package code as its data string. Any other intent must supply
	    // it in the "PACKAGE" extra, otherwise pack stays null.
	    if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
	    	 pack = getIntent().getDataString();
	    else 
	    	pack=getIntent().getStringExtra("PACKAGE");
	    
	    textPackage.setText(pack);
	    

	    // The adapter starts with no cursor. The tracking loader supplies one through swapCursor
	    // once its query finishes.
	    mAdapter = new PackageStatusCursorAdapter(this, null);
	    list.setAdapter(mAdapter);
	    list.setEmptyView(findViewById(R.id.emptyView));
	    
	    // The buttons container is shown only on large layouts, the same condition under which
	    // updateButtons changes them.
	    if(getResources().getBoolean(R.bool.large_layout)) 
	    	findViewById(R.id.buttons).setVisibility(View.VISIBLE);
	    
	    // Both loaders are started after pack is set, because onCreateLoader builds their URIs
	    // from it. initLoader reuses an existing loader with the same id, so a recreated activity
	    // keeps its queries.
	    getSupportLoaderManager().initLoader(LOADER_PACKAGE, null, this);
	    getSupportLoaderManager().initLoader(LOADER_TRACKING, null, this);
	   
	}

	
	
	@Override
    public void onStart() {
        super.onStart();
        // Analytics tracking is paired, starting in onStart and stopping in onStop.
        EasyTracker.getInstance().activityStart(this);
        
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	



	/**
	 * Routes each button to the same handler the menu uses. updateButtons then relabels the
	 * buttons from the flags the handler has just flipped.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btArchive)
				onActionSelected(R.id.archive);
			else if(v==btDelete)
				onActionSelected(R.id.remove);
			else if(v==btMark)
				onActionSelected(R.id.markdeliver);
			updateButtons();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after every invalidateMenu call, so the archive and mark items always reflect
		// the current flags.
		getSupportMenuInflater().inflate(R.menu.package_menu, menu);
		MenuItem item=menu.findItem( R.id.archive);
		if(item!=null && isArchived)
			item.setTitle("DESARQUIVAR");
		if(item!=null && !isArchived)
			item.setTitle("ARQUIVAR");
		
		if(canArchive)
			item.setVisible(true);
		else 
			item.setVisible(false);
		
		// A package reported delivered that the user has not marked loses the mark item. For
		// example, isDelivered true with isMarked false removes it, while isMarked true keeps it
		// with the unmark label.
		if(isDelivered && !isMarked)
			menu.removeItem(R.id.markdeliver);
		
		item=menu.findItem( R.id.markdeliver);
		if(item!=null ){
			if(isMarked)
				item.setTitle("Desmarcar como entregue");
				else
					item.setTitle("Marcar como entregue");
		}
		
		return true;
	}
	
	 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation goes to the parent activity, building a fresh back stack when this screen
		// was opened in another task.
		if(item.getItemId()==android.R.id.home ){
			 Intent upIntent = NavUtils.getParentActivityIntent(this);
			    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			        // This activity is NOT part of this app's task, so create a new task
			        // when navigating up, with a synthesized back stack.
			        TaskStackBuilder.create(this)
			                // Add all of this activity's parents to the back stack
			                .addNextIntentWithParentStack(upIntent)
			                // Navigate up to the closest parent
			                .startActivities();
			    } else {
			        // This activity is part of this app's task, so simply
			        // navigate up to the logical parent activity.
			        NavUtils.navigateUpTo(this, upIntent);
			    }
		}
		else if(onActionSelected(item.getItemId()));
		else 
		 return super.onOptionsItemSelected(item);
		// Reached for up navigation and for ids that onActionSelected handled, and both are
		// reported as consumed. Ids it returns false for are handed to the superclass instead.
		return true;
		
	}
	
	/**
	 * Handles archive, remove and mark-delivered for both menu items and buttons, returning false
	 * for any other id so callers can pass it on. Each handled case sends SyncService a
	 * SYNC_METHOD code together with the package code.
	 */
	public boolean onActionSelected(int id) {
		switch (id) {
		case R.id.archive:
			
			Intent syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			// The code depends on the current state: 5 when already archived, 4 otherwise. The
			// flag then flips without waiting for the service, so false sends 4 and becomes true.
			syncUI.putExtra("SYNC_METHOD",isArchived?5:4);
			syncUI.putExtra("br.com.melvovo.android.extra.PACKAGE", pack);
			startService(syncUI);
			
			isArchived=!isArchived;
			invalidateMenu();
			
			break;
		case R.id.remove:
			
			// The row is marked deleted locally before the sync request with method 6. The screen
			// then closes.
			DbUtils.markDelete(this, pack);
			syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			syncUI.putExtra("SYNC_METHOD", 6);
			syncUI.putExtra("br.com.melvovo.android.extra.PACKAGE", pack);
			startService(syncUI);
			
			finish();

			break;
		
		case R.id.markdeliver:
			
			syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			// Works like archive: 8 when currently marked, 7 otherwise. The flag then flips and
			// the menu is rebuilt.
			syncUI.putExtra("SYNC_METHOD",isMarked?8:7);
			syncUI.putExtra("br.com.melvovo.android.extra.PACKAGE", pack);
			startService(syncUI);
			this.isMarked=!this.isMarked;
			invalidateMenu();
			break;

		default:
			
			return false;
		}

		
		
		
		return true;
	}
	/**
	 * Asks ActionBarSherlock to rebuild the options menu, which calls onCreateOptionsMenu again
	 * with the current flags.
	 */
	public void invalidateMenu(){
		getSherlock().dispatchInvalidateOptionsMenu();
	}
	/**
	 * Fills the header from the first row of the package cursor. A null or empty cursor only
	 * resets the color to black, leaving the text and flags as they were.
	 */
	private void setupUI(Cursor c){
		
		if(c!=null && c.moveToFirst()){
			tags=c.getString(MelvovoPackages.Columns.TAGS.getIndex());
			carrier=c.getString(MelvovoPackages.Columns.CARRIER.getIndex());
			country=c.getString(MelvovoPackages.Columns.PAIS_ORIGEM.getIndex());
			
			
			
			status_color=c.getInt(MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getIndex());
			if(status_color==0)
				status_color=0xFF000000;
			isArchived = c.getInt(MelvovoPackages.Columns.ARQUIVADO.getIndex())==1;
			// canArchive is true when either the ENTREGUE column or the MARCADO_COMO_ENTREGUE
			// column equals 1.
			canArchive=c.getInt(MelvovoPackages.Columns.ENTREGUE.getIndex())==1 ||c.getInt(MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getIndex())==1; 
			isDelivered=c.getInt(MelvovoPackages.Columns.ENTREGUE.getIndex())==1;
			isMarked=c.getInt(MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getIndex())==1;
			
			
			textCarrier.setText(carrier);
			textCountry.setText(country);
			textTags.setText(tags);
		}else{
			status_color=0xFF000000;
		}
		// Runs in both branches, so the strip, menu and buttons refresh after every package load.
		color_view.setBackgroundColor(status_color);
		invalidateMenu();
		updateButtons();
	}

	/**
	 * Changes the buttons only on large layouts, using the same rules as onCreateOptionsMenu. The
	 * archive button shows only when canArchive is set, and the mark button hides when the package
	 * is delivered but not marked.
	 */
	private void updateButtons(){
		 if(getResources().getBoolean(R.bool.large_layout)) {
				
			 if(isArchived)
					btArchive.setText("Desarquivar");
				if(!isArchived)
					btArchive.setText("Arquivar");
				
				if(canArchive)
					btArchive.setVisibility(View.VISIBLE);
				else 
					btArchive.setVisibility(View.GONE);
				
				if(isDelivered && !isMarked)
					btMark.setVisibility(View.GONE);
				else
					btMark.setVisibility(View.VISIBLE);
				
				
				if(isMarked)
					btMark.setText("Desmarcar como entregue");
				else
					btMark.setText("Marcar como entregue");
				
		       
		    }
	}
	
	
	
	 /**
	  * Binds each tracking event row: the date and status text, plus a background drawable chosen
	  * from the event's color value.
	  */
	 public  class PackageStatusCursorAdapter extends CursorAdapter {
			 private LayoutInflater inflater;
		        public PackageStatusCursorAdapter(Context context, Cursor c) {
		            super(context, c,0);
		            inflater = LayoutInflater.from(context);
		        }

		        @Override
		        public void bindView(View view, Context context, Cursor cursor) {
		    		int color = cursor.getInt(MelvovoTracking.Columns.ICONE_COLOR.getIndex());
		    		// A zero color becomes the first case value, so events without a color get the
		    		// black drawable, as do unlisted colors through the default.
		    		if (color == 0) {
		    			color = 0x1F000000;
		    		}
		    		
		    		
		    		// Row background follows the tracking event's icon color
		    		int id_drawable = -1;
		    		switch (color) {
		    		case 0x1F000000:
		    			id_drawable = R.drawable.trans_status_black;
		    			break;
		    		case 0x1F7CAF00:
		    			id_drawable = R.drawable.trans_status_green;
		    			break;
		    		case 0x1FFFFC00:
		    			id_drawable = R.drawable.trans_status_yellow;
		    			break;
		    		case 0x1FE21D1D:
		    			id_drawable = R.drawable.trans_status_red;
		    			break;
		    		case 0x1F16A5D7:
		    			id_drawable = R.drawable.trans_status_blue;
		    			break;

		    		case 0x1FFFA00E:
		    			id_drawable = R.drawable.trans_status_orange;
		    			break;

		    		case 0x1F8AD5F0:

		    			id_drawable = R.drawable.trans_status_global;
		    			break;
		    		default:
		    			id_drawable = R.drawable.trans_status_black;
		    		}
		    		
		    		view.setBackgroundResource(id_drawable);
		    		
		    		((TextView)view.findViewById(R.id.textDate)).setText(cursor.getString(MelvovoTracking.Columns.DATAHORA_TEXT.getIndex()));
		    		((TextView)view.findViewById(R.id.textStatus)).setText(cursor.getString(MelvovoTracking.Columns.STATUS.getIndex()));
		    		
		        }

		        @Override
		        public View newView(Context context, Cursor cursor, ViewGroup parent) {
		        	// Rows are inflated without attaching them to the parent. CursorAdapter reuses
		        	// them and calls bindView for each position.
		        	return inflater.inflate(R.layout.package_status_item, parent, false);
		            
		        }
			
			
	 }




	/**
	 * LOADER_PACKAGE reads the package row, and LOADER_TRACKING reads its events sorted by
	 * DATAHORA descending, newest first. Any other id gets null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(id == LOADER_PACKAGE){
			return new CursorLoader(this, 
					MelvovoPackages.packageUri(pack), 
					MelvovoPackages.PROJECTION, 
		            null, 
		            null, 
		            null);
		}else if(id == LOADER_TRACKING){
			return new CursorLoader(this, 
					MelvovoTracking.packageUri(pack), 
					MelvovoTracking.PROJECTION, 
		            null, 
		            null, 
		            MelvovoTracking.Columns.DATAHORA.getName() +" DESC");
		}else{
			return null;
		}
	}




	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Package results go to setupUI, and tracking results replace the list's cursor. Closing
		// the old cursor is left to the loader.
		if(loader.getId() == LOADER_PACKAGE){
			setupUI(cursor);
		}else if(loader.getId() == LOADER_TRACKING){
	    	mAdapter.swapCursor(cursor);
		}
		
	}




	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the adapter holds on to a loader's cursor; setupUI reads the package cursor without
		// storing it. So only a tracking reset has to drop its cursor.
		if(loader.getId() == LOADER_TRACKING){
	    	mAdapter.swapCursor(null);
		}
	}
	
	/**
	 * These ids tell the two loaders apart in every callback.
	 */
	private static final int LOADER_PACKAGE = 1;
	private static final int LOADER_TRACKING = 2;
	
	
	
	
}
