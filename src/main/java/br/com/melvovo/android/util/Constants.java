/*
 * Holds app-wide constant values: the API base URL, the shared-preference file name and keys, the
 * minimum interval between syncs, and ARGB colors.
 */
package br.com.melvovo.android.util;

public class Constants {
	
	// URLs
	public static final String BASE_URL = "https://tracker.example/api/v2/";
	
	// preferences keys
	public static final String PREF_FILE = "Melvovo.prefs";
	public static final String USERNAME_KEY = "Username";
	/**
	 * The password is stored under this key as plain text by SignIn.onSignedIn.
	 */
	public static final String PASSWORD_KEY = "Password";
	public static final String LAST_SYNC_KEY = "LastSync";
	public static final String FIRST_RUN_EVER = "firstrun";
	
	// tempo minimo entre syncs em milisegundos
	public static final int MIN_SYNC_INTERVAL = 2 * 60 * 60 * 1000;
	
	// colors
	public static final int COLOR_BLACK = 0xFF000000;
	/**
	 * Each _TRANS value has the same low 24 bits as the opaque color above it, with an alpha byte
	 * of 0x1F instead of 0xFF.
	 */
	public static final int COLOR_BLACK_TRANS = 0x1F000000;
	public static final int COLOR_GLOBAL = 0xFF8AD5F0;
	public static final int COLOR_GLOBAL_TRANS = 0x1F8AD5F0;
	public static final int COLOR_BLUE = 0xFF16A5D7;
	public static final int COLOR_BLUE_TRANS = 0x1F16A5D7;
	public static final int COLOR_RED = 0xFFE21D1D;
	public static final int COLOR_RED_TRANS = 0x1FE21D1D;
	public static final int COLOR_YELLOW = 0xFFFFFC00;
	public static final int COLOR_YELLOW_TRANS = 0x1FFFFC00;
	public static final int COLOR_GREEN = 0xFF7CAF00;
	public static final int COLOR_GREEN_TRANS = 0x1F7CAF00;
	public static final int COLOR_ORANGE = 0xFFFFA00E;
	public static final int COLOR_ORANGE_TRANS = 0x1FFFA00E;
	
	/**
	 * Private, so the class is never instantiated.
	 */
	private Constants() {}
}
