/*
 * Buffers lines into pages. sendMessage appends a line to the current page, and next() closes that
 * page into the list. Lines sent after the last next() are not in the list that get() returns.
 */
package com.pelrira.locyitem.util;

import java.util.ArrayList;
import java.util.List;

public class MsgTable {
	final List<String> list = new ArrayList<>();
	StringBuilder sb = new StringBuilder();
	
	public void sendMessage(String msg) {
		this.sb.append(msg + "\n");
	}
	
	public void next() {
		this.list.add(this.sb.toString());
		this.sb = new StringBuilder();
	}
	
	public List<String> get() {
		return this.list;
	}
}
