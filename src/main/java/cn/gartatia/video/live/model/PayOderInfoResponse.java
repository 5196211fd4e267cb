package cn.gartatia.video.live.model;

/**
 * Carries only the prepay result; the status fields come from BaseResponseResult.
 */
public class PayOderInfoResponse extends BaseResponseResult {

    /**
     * 响应结果集.
     */
    public GetPrepayIdResult result = new GetPrepayIdResult();

}
