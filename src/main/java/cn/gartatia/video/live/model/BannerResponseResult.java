/*
 * Banner payload: the banner items, each with its image, link, sharing details and auth flag, plus
 * page_duration.
 */
package cn.gartatia.video.live.model;

import java.util.ArrayList;

public class BannerResponseResult {
	public ArrayList<BannerItem> page_list = new ArrayList<>();
	public int page_duration;

	public class BannerItem{
		public String uid;
		public String aid;
		public String title;
		public String image;
		public String need_auth;
		public String share_enable;
		public String share_title;
		public String share_desc;
		public String share_link;
		public String share_icon;
		public String link;
		public String type;
	}
}
