/*
 * Plain holder for a prepay reply; status starts at 3 and out_trade_no starts empty until parsed
 * or set.
 */
package cn.gartatia.video.live.model;

public class GetPrepayIdResult {
	
	public int status = 3;
	
	public int balance;
	public int promotion;
	
	
	
	public String prepayid;
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String partnerid;
	public String sign;

	public String out_trade_no = "";
	
	public String info;
}
