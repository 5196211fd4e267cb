/*
 * Shared error and errmsg fields, empty by default, that typed responses extend.
 */
package cn.gartatia.video.live.model;

import java.io.Serializable;

public class BaseResponseResult implements Serializable {
	private static final long serialVersionUID = 14453214321L;
	public String error = "";
    public String errmsg = "";
}
