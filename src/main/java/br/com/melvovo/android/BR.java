package br.com.melvovo.android;

/**
 * Variable and property ids of the program's bindings. Each binding's setVariable and
 * notifyPropertyChanged use these values.
 */
public class BR {
  public static final int _all = 0;

  public static final int cloudEnabled = 1;

  public static final int syncEnabled = 2;

  public static final int presenter = 3;

  public static final int listener = 4;

  public static final int _package = 5;

  public static final int tracking = 6;

  public static final int user = 7;

  public static final int flag = 8;
}
