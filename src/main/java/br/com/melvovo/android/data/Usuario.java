/*
 * Plain data holder for a user record: a username, a boolean notificar_android flag and an
 * android_push string, each with a getter and setter, plus a toString that prints all three
 * fields.
 */
package br.com.melvovo.android.data;

public class Usuario {
	private String username;
	private boolean notificar_android;
	private String android_push;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isNotificar_android() {
		return notificar_android;
	}

	public void setNotificar_android(boolean notificar_android) {
		this.notificar_android = notificar_android;
	}

	public String getAndroid_push() {
		return android_push;
	}

	public void setAndroid_push(String android_push) {
		this.android_push = android_push;
	}

	@Override
	public String toString() {
		return "Usuario [username=" + username + ", notificar_android="
				+ notificar_android + ", android_push=" + android_push + "]";
	}

	
}
