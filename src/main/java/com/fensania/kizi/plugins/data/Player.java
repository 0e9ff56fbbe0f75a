/*
 * Immutable record of one player's profile as PlayerManager.getCurrentPlayer reads it; every field
 * is final and set once by the constructor.
 */
package com.fensania.kizi.plugins.data;

public class Player {
	public final int id;
	public final String nickname;
	public final int gender;
	public final long birthday;
	public final long lastLogin;
	public final String photoPath;
	
	public Player(int id, String nickname, int gender, long birthday,
			long lastLogin, String photoPath) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.gender = gender;
		this.birthday = birthday;
		this.lastLogin = lastLogin;
		this.photoPath = photoPath;
	}
	
}
