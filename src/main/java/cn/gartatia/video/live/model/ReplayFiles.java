/*
 * Describes the replay files the server lists for one room and requests that list. getReplayFiles
 * adds uid, sig and the given room id to the query and posts with UrlBuilder's base parameters as
 * the form body. The reply is parsed into a new ReplayFiles whose result holds one ReplayFile per
 * entry, and the listener receives it.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.util.ArrayList;
import java.util.Map;

public class ReplayFiles extends BaseResponseResult {
	public ReplayFilesResult result;

	/**
	 * Inner, non-static class; each field takes the matching key of one file entry in the reply.
	 */
	public class ReplayFile{
		public String url;
		public int width;
		public int height;
		public int rotation;
		public int duration;
		public long birtate;
	}
	public class ReplayFilesResult {
		/**
		 * Stays null when the reply carries no fileset, so callers must check it before iterating.
		 */
		public ArrayList<ReplayFile> fileset = null;
	}
	
	/**
	 * 通过roomid获去回看文件
	 * @param roomid 视频的roomid
	 * */
	public void getReplayFiles(String roomid, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_Get_ReplayFiles);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("roomid", roomid);
		
		GsonRequest<ReplayFiles> replayFilesResponce = new GsonRequest<ReplayFiles>(
				1, UrlBuilder.encodeUri(builder),
				ReplayFiles.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(replayFilesResponce);
	}
}
