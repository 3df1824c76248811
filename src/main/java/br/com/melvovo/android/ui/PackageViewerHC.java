/*
 * Shows one tracked package using the plain support FragmentActivity. The package code comes from
 * the launching intent, and two cursor loaders fetch the package row and its tracking events,
 * newest first. The package row fills the header and color strip and sets the archive and delivery
 * flags. The three buttons call onActionSelected, which sends a SyncService request, flips the
 * local flag and then refreshes the menu and button labels.
 */
package br.com.melvovo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import com.google.analytics.tracking.android.EasyTracker;

public class PackageViewerHC extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	Button btArchive,btDelete,btMark;
	ListView list;
	PackageStatusCursorAdapter mAdapter;
	TextView textCarrier,textCountry,textTags,textPackage;
	View color_view;
	int status_color;
	
	/**
	 * pack is read once in onCreate and used in every loader URI and sync intent, so it must be
	 * set before the loaders start.
	 */
	String pack,tags,carrier,country;
	
	
	 /**
	  * These flags are loaded from the package row in setupUI and flipped locally by
	  * onActionSelected right after each request is sent.
	  */
	 private boolean canArchive=false;
	    private boolean isDelivered=false;
	    private boolean isArchived=false;
	    private boolean isMarked=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, which is required for window
        // features to take effect.
        if(getResources().getBoolean(R.bool.large_layout)) {
           requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		setContentView(R.layout.package_view);
	    super.onCreate(savedInstanceState);
	    
	   
	    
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
	    
	    // A VIEW intent supplies the package code as its data string. Otherwise it comes from the
	    // "PACKAGE" extra, and a missing extra leaves pack null.
	    if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
	    	 pack = getIntent().getDataString();
	    else 
	    	pack=getIntent().getStringExtra("PACKAGE");
	    
	    textPackage.setText(pack);
	    

	    // The list starts empty and gets the tracking cursor later through onLoadFinished.
	    mAdapter = new PackageStatusCursorAdapter(this, null);
	    list.setAdapter(mAdapter);
	    list.setEmptyView(findViewById(R.id.emptyView));
	    
	    // The buttons container is made visible only on large layouts, the same condition
	    // updateButtons checks before changing the buttons.
	    if(getResources().getBoolean(R.bool.large_layout)) 
	    	findViewById(R.id.buttons).setVisibility(View.VISIBLE);
	    
	    // The loaders start only after pack is known, since onCreateLoader builds both query URIs
	    // from it.
	    getSupportLoaderManager().initLoader(LOADER_PACKAGE, null, this);
	    getSupportLoaderManager().initLoader(LOADER_TRACKING, null, this);
	   
	}

	
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	
    
	/**
	 * All three buttons go through onActionSelected. The labels are then refreshed, because that
	 * method has already flipped the flags.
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Below API 11, the home item simply finishes the activity. In every case the item is
		// still passed to the superclass, whose result is returned.
		if(Build.VERSION.SDK_INT < 11 && item.getItemId()==android.R.id.home ){
			
			finish();
		
		}
		
		
		 return super.onOptionsItemSelected(item);
		
	}
	
	/**
	 * In this class only the buttons call this handler. Unhandled ids return false, and handled
	 * ones send SyncService a SYNC_METHOD code with the package code.
	 */
	public boolean onActionSelected(int id) {
		switch (id) {
		
		
		case R.id.remove:
			
			// The package is marked deleted locally, then method 6 is requested, and the screen
			// closes.
			DbUtils.markDelete(this, pack);
			Intent syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			syncUI.putExtra("SYNC_METHOD", 6);
			syncUI.putExtra("br.com.melvovo.android.extra.PACKAGE", pack);
			startService(syncUI);
			
			finish();

			break;
		case R.id.archive:
			
			syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			// The code sent depends on the current state, 5 if archived and 4 if not, and the flag
			// is inverted immediately afterwards.
			syncUI.putExtra("SYNC_METHOD",isArchived?5:4);
			syncUI.putExtra("br.com.melvovo.android.extra.PACKAGE", pack);
			startService(syncUI);
			
			isArchived=!isArchived;
			invalidateMenu();
			
			break;
		case R.id.markdeliver:
			
			syncUI = new Intent("android.intent.action.SYNC", null, this,
					SyncService.class);
			// Sends 8 when already marked and 7 otherwise, then toggles isMarked.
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
	 * Calls the Activity's own invalidateOptionsMenu.
	 */
	public void invalidateMenu(){
		invalidateOptionsMenu();
	}
	/**
	 * Reads the first row of the package cursor. When the cursor is null or empty, only the color
	 * falls back to black, and the earlier text and flags stay.
	 */
	private void setupUI(Cursor c){
		
		if(c!=null && c.moveToFirst()){
			tags=c.getString(MelvovoPackages.Columns.TAGS.getIndex());
			carrier=c.getString(MelvovoPackages.Columns.CARRIER.getIndex());
			country=c.getString(MelvovoPackages.Columns.PAIS_ORIGEM.getIndex());
			
			
			
			status_color=c.getInt(MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getIndex());
			// A zero stored color is replaced by 0xFF000000, the same value used when there is no
			// row.
			if(status_color==0)
				status_color=0xFF000000;
			isArchived = c.getInt(MelvovoPackages.Columns.ARQUIVADO.getIndex())==1;
			// Archiving is allowed once either delivery column equals 1.
			canArchive=c.getInt(MelvovoPackages.Columns.ENTREGUE.getIndex())==1 ||c.getInt(MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getIndex())==1; 
			isDelivered=c.getInt(MelvovoPackages.Columns.ENTREGUE.getIndex())==1;
			isMarked=c.getInt(MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getIndex())==1;
			
			
			textCarrier.setText(carrier);
			textCountry.setText(country);
			textTags.setText(tags);
		}else{
			status_color=0xFF000000;
		}
		// Always applied, so the strip, menu and buttons update after every package load.
		color_view.setBackgroundColor(status_color);
		invalidateMenu();
		updateButtons();
	}

	/**
	 * Acts only on large layouts. The archive button shows when canArchive is set, and the mark
	 * button hides when the package is delivered but not marked by the user.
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
	  * Each tracking row shows its date and status over a drawable picked from its color value.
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
		    		// A zero color is mapped to the first case, so it gets the black drawable, the
		    		// same one the default uses for unknown colors.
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
		        	return inflater.inflate(R.layout.package_status_item, parent, false);
		            
		        }
			
			
	 }




	/**
	 * Package id queries the package row, tracking id queries its events by DATAHORA descending,
	 * and any other id returns null.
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
		// Package loads refresh the header, and tracking loads swap the list cursor.
		if(loader.getId() == LOADER_PACKAGE){
			setupUI(cursor);
		}else if(loader.getId() == LOADER_TRACKING){
	    	mAdapter.swapCursor(cursor);
		}
		
	}




	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the adapter keeps a cursor, so only a tracking reset clears it.
		if(loader.getId() == LOADER_TRACKING){
	    	mAdapter.swapCursor(null);
		}
	}
	
	private static final int LOADER_PACKAGE = 1;
	private static final int LOADER_TRACKING = 2;
	
	
	
	
}
