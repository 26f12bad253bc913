/*
 * Plain holder for one pushed message. DBManager builds it from a gcm_message row, copying each
 * field from the column of the same name, and GcmMessagesListAdatper displays it.
 */
package com.fennevex.pepupsales.dao;

public class GcmMessageDAO {

	private String messageId;
	/**
	 * Date and time stay separate strings. The list sorts on them as text, newest first, and the
	 * adapter shows them joined by a space.
	 */
	private String date;
	private String time;
	private String subject;
	private String message;
	private String takePhotoOfSampleBagStatus;
	private String replyMessage;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTakePhotoOfSampleBagStatus() {
		return takePhotoOfSampleBagStatus;
	}

	public void setTakePhotoOfSampleBagStatus(String takePhotoOfSampleBagStatus) {
		this.takePhotoOfSampleBagStatus = takePhotoOfSampleBagStatus;
	}

	public String getReplyMessage() {
		return replyMessage;
	}

	public void setReplyMessage(String replyMessage) {
		this.replyMessage = replyMessage;
	}
}
