/*
 * Event that carries a socket error: the constructor copies the response's code and message key,
 * and the readable text is looked up from the code on each getErrorMessage call.
 */
package cn.gartatia.video.live.socket.event;

import cn.gartatia.video.live.room.message.ContextError;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.response.SocketErrorResponse;

/**
 * 长链错误消息
 */
public class MessageErrorEvent {
	private int errorCode;
	private MessageKey messageKey;
	private String errorMessage;

	public MessageErrorEvent(SocketErrorResponse errorMessage) {
		this.errorCode = errorMessage.error;
		this.messageKey = errorMessage.type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public MessageKey getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(MessageKey error) {
		this.messageKey = error;
	}

	public String getErrorMessage() {
		// The text is fetched from ContextError on every call, so a code changed through
		// setErrorCode shows up here.
		return ContextError.getErrorString(errorCode);
	}

	@Override
	public String toString() {
		return String.format("{errorCode:%d, messge:%s, messgeKey:%s}", errorCode, errorMessage, messageKey.getKey());
	}

}
