/*
 * Carries the state of one live or replay room: its publisher, streams, counters, mic queue and
 * the arguments for the live SDK. It implements Serializable. Two methods act on the id held in
 * room, and both read uid and sig from the current account at call time. uploadRoomPic sends a
 * screenshot as a multipart field. addPlayReport sends a method-0 report with everything in the
 * query.
 */
package cn.gartatia.video.live.model;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Room implements Serializable{

	private static final long serialVersionUID = 2684030268962542059L;
	public String title = "";
	/**
	 * Room id kept as text; it is "0" until set, and it is the value both network methods send.
	 */
	public String room = "0";
	public String intro = "";
	public String showid = "";
	public String starttm = "";
	public int showcnt = 0;
	public User publisher = new User();
	public User couple_anchor = new User();
	public ArrayList<LiveStream> streams = new ArrayList<LiveStream>();

	public String usercnt = "0";
	public int likecnt = 0;
	public boolean islike = true;
	public int viewcnt = 0;

	public int sharecnt = 0;

	public int owner_newfans;
	
	public String screenshot = "";
	public User cpanchor = new User();
	public int hbtime = 5;
	public int imguptime = 15;
	public boolean isRemove;
	
	public String name = "";
	public String passward = "";
	
	
	/** 心跳定义 **/
	public static int DEFAULT_HEARTBEAT = 5;
	
	/*=============================
	 * TXSDK的参数
	 */
	public String playlist = "";	//回听文件
	public String subtitle = "";	//当前房间的主题
	public String location = "";	//当前所在的城市
	public boolean isOpenLocation = true;;	//是否打开地理记录
	public String playsid = "";	//互动房标识
	public String location_short = "";	//当前所在的城市简短描述
	public String type = "live";	//开播类型：replay回看;live直播
	public TXArgs txargs;
	public int micison = 1;// 0未开启者申请;1开启者申请模式
	public int waitingmic = 0;//0 上麦；1排队
	public String can_get_mic;//0：非套餐者不能上麦，1:套餐者可上麦
	public String min_apply_mic_level;// 0:可申请上麦；1:不可申请上麦（视频房）
	
	public int elapsed;	//当前房间已播时长
	public int duration;//全部播放时长
	public String acttag = "";//房间流程标识，ready=准备中,on轮上期场,bonus派发礼物中,end下期结束中
	public String actid = "";//房间流程实例号，需在action=end时计算出来下一期的actid。
	public String ctimedesc;//直播自定义埋点,只有msgtag绑定消息时，才有的发布到dbustat库的时间描述，
	public ArrayList<User> onmic_clients = new ArrayList<>();
    public ArrayList<User> view_clients = new ArrayList<>();
    public int anchor_mode;//0图片(默认)，1视频
	public String mode;//视频房是否可申请上麦0为可以申请上麦，1不可申请上麦

	public Room(){}
	
	/**
	 * Builds a room known only by its id; every other field keeps its declared default.
	 */
	public Room(String room) {
		super();
		this.room = room;
	}

	public void parseRoom(JSONObject object) {
	}
	
	/**
	 * Converts the bitmap to bytes through ImageUtil and sends them as the multipart field named
	 * screenshot. Both listener slots are null, so the caller gets no result back.
	 */
	public void uploadRoomPic(Bitmap bitmap) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_UploadRoomPic);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("roomid", room);
		
		byte[] imgBytes = ImageUtil.bitmapToBytes(bitmap);
		
		MultipartRequest<BaseResponseResult> roomPicRequest = new MultipartRequest<BaseResponseResult>(
        		UrlBuilder.encodeUri(builder), 
        		BaseResponseResult.class,
        		null,
                null,
                "screenshot", 
                imgBytes, 
                null);
        
        VideoApplication.getInstance().addToRequestQueue(roomPicRequest);
	}
	
	public void addPlayReport() {
		String url = AppConfig.getApiUrl(APIKey.APIKey_AddPlayReport);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		// The id goes out under the key rid here, while uploadRoomPic sends it as roomid.
		builder.appendQueryParameter("rid", room);
		
		// Method code 0 with no getParams override, so everything travels in the query string. New
		// throwaway listeners are passed, so the reply reaches no caller.
		GsonRequest<BaseResponseResult> request = new GsonRequest<BaseResponseResult>(
				0, UrlBuilder.encodeUri(builder),
				BaseResponseResult.class, null, new SimpleRequestListener(), new SimpleRequestListener()) {

		};

		VideoApplication.getInstance().addToRequestQueue(request);
	}
}
