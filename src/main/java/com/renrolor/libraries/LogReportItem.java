/*
 * Collects the log lines around a match, tagging the last constructor line FOUND, earlier ones PRE
 * and lines appended later POST. A caller-set counter is decremented per appended line so the
 * caller can tell when enough follow-up lines were added; getLogReport then renders everything as
 * text.
 */
package com.renrolor.libraries;

import java.util.LinkedList;

public class LogReportItem {
	
	private LinkedList<ItemContent> list;
	private int lineNo = 0;
	/**
	 * Remaining follow-up lines wanted; nothing stops it going below zero.
	 */
	private int addFurtherLines=0;
	
	private class ItemContent {
		String txt;
		String category; //PRE, FOUND, POST
		
		public ItemContent(String category, String txt) {
			this.txt = txt;
			this.category = category;
		}
		public String getTxt() {
			return txt;
		}
		public String getCategory() {
			return category;
		}

	}
	
	public LogReportItem(LinkedList<String> list, int lineNo) {
		
		this.list = new LinkedList<>();
		int i = 0;
		int max = list.size();
		for (String line : list) {
			// "PRE  " is padded to the width of "FOUND" so the colons line up; three input lines
			// give PRE, PRE, FOUND, and an empty list gives no entries.
			String category = ++i==max ? "FOUND" : "PRE  ";
			ItemContent content = new ItemContent(category, line);
			this.list.add(content);
		}
		this.lineNo = lineNo;
	}
	
	public void print() {
		list.stream().forEach(e -> System.out.println("XXX: " + e));
	}
	
	public String getLogReport() {
		String log = "";
		// A lineNo of -1 yields plain output: no header line and no category prefixes.
		if (lineNo != -1) log = log + "INFO : line no in log file = " + lineNo + "\n";
		for (ItemContent content : list) {
			if (lineNo != -1) {
				log = log + content.getCategory() + ": ";
			}
			log = log + content.getTxt() + "\n";
		}
		return log;
	}
	
	public int getAddFurtherLines() {
		return addFurtherLines;
	}
	
	public void addFurtherLine(String line) {
		String category = "POST ";
		ItemContent content = new ItemContent(category, line);
		list.add(content);
		// The caller polls getAddFurtherLines after each call to decide whether to keep appending.
		addFurtherLines--;
	}

	public void setAddFurtherLines(int addFurtherLines) {
		this.addFurtherLines = addFurtherLines;
	}

	public int getLineNo() {
		return lineNo;
	}

}
