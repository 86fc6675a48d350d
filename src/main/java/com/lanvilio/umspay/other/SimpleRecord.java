/*
 * Mutable holder of title, content, date and status strings, with a getter and setter for each and
 * no checks.
 */
package com.lanvilio.umspay.other;

public class SimpleRecord {
	private String title;
	private String content;
	/**
	 * The date is kept as plain text, so nothing here parses or orders it.
	 */
	private String date;
	private String status;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
