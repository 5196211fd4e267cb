/*
 * One album image of a user, kept as imageid plus the two fields image_s and image_b, and
 * Serializable.
 */
package cn.gartatia.video.live.model;

import java.io.Serializable;

/**
 * 个人相册
 *
 */
public class UserImage implements Serializable {
	
	private static final long serialVersionUID = 11234219878L;
	
	public String image_s;
	public String image_b;
	public String imageid;
}
