/*
 * A local settings record persisted through xUtils' database annotations. It carries flags for
 * auto-login, voice playback, remembering the password, and which guides and send-success tips to
 * show.
 */
package com.dalredex.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 应用程序配置，本地只保存一条（acid = 1）
 */
public class AppConfig {
	/**
	 * acid is the primary key and is assigned by the caller rather than generated, so saving with
	 * the same acid addresses the same row.
	 */
	@Id
	@NoAutoIncrement
	private int acid;
	/**
	 * Every flag is false until set or loaded from the database.
	 */
	private boolean autoLogin;
	private boolean playVoice;
	private boolean rememberPwd;
	private boolean showGuide;
	private boolean showDriverGuide;
	private boolean showPassengerGuide;
	private boolean showRouteSendSucTip;
	private boolean showSendSucTip;

	public void setAcid(int acid) {
		this.acid = acid;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(boolean playVoice) {
		this.playVoice = playVoice;
	}

	public boolean isRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public boolean isShowGuide() {
		return showGuide;
	}

	public void setShowGuide(boolean showGuide) {
		this.showGuide = showGuide;
	}

	public void setShowDriverGuide(boolean showDriverGuide) {
		this.showDriverGuide = showDriverGuide;
	}

	public void setShowPassengerGuide(boolean showPassengerGuide) {
		this.showPassengerGuide = showPassengerGuide;
	}

	public boolean isShowRouteSendSucTip() {
		return showRouteSendSucTip;
	}

	public void setShowRouteSendSucTip(boolean showRouteSendSucTip) {
		this.showRouteSendSucTip = showRouteSendSucTip;
	}

	public boolean isShowSendSucTip() {
		return showSendSucTip;
	}

	public void setShowSendSucTip(boolean showSendSucTip) {
		this.showSendSucTip = showSendSucTip;
	}
}
