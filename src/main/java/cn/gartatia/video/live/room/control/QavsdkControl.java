package cn.gartatia.video.live.room.control;

/**
 * Holder for the AV SDK controls. The app keeps its AV context and room in qcloud.QCSession, so
 * this class carries no state of its own.
 */
public class QavsdkControl {
}
