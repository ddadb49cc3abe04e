// Stand-in for Umeng share's SHARE_MEDIA: the platform a share went to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only SMS exists here; Umeng's enum lists many platforms.
	 */
	SMS
}
