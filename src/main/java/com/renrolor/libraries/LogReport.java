/*
 * Scans a log file line by line, keeping a rolling window of the most recent lines. A line that
 * matches ERROR, or WARN when requested, turns the window into a report item, and that item then
 * collects the lines that follow it. Items are capped, with the oldest dropped first, and
 * getLogReport joins them into one string.
 */
package com.renrolor.libraries;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogReport {
	
	private static Logger log = LogManager.getLogger();
	
	private LinkedList<String> lines;
	private LinkedList<LogReportItem> logItems;
	private Vector<LogReportItem> addFurtherLinesItems;
	
	int logLinesBefore = 15;
	int logLinesAfter = 25;
	int maxLogItems = 100;
	
	public LogReport() {
		lines = new LinkedList<String>();
		logItems = new LinkedList<LogReportItem>();
		addFurtherLinesItems = new Vector<LogReportItem>();
	}
	
	private void addLineToList(String line) {
		lines.addLast(line);
		// Keeps at most logLinesBefore lines. The matching line is included, because it is added
		// before findPattern runs.
		if (lines.size()>logLinesBefore) lines.removeFirst();
	}
	
	public void addLogInfoTxt(String txt) {
		LinkedList<String> ll = new LinkedList<>();
		ll.addLast(txt);
		// A line number of -1 marks free text; getLogReport and hasRelevantLogItems treat such
		// items differently.
		LogReportItem item = new LogReportItem(ll, -1);
		addLog(item);
	}
	
	private void findPattern(String line, Pattern pattern, int lineNo) {
		Matcher  matcher = pattern.matcher(line);
		if (matcher.find()) {
			boolean known = false;
			if (! known) {
				LogReportItem item = new LogReportItem(lines, lineNo);
				addLog(item);
				item.setAddFurtherLines(logLinesAfter);
				addFurtherLinesItems.add(item);
			}
		}
	}
	
	private void addLog(LogReportItem item) {
		logItems.addLast(item);
		// Past maxLogItems, the oldest item is dropped.
		if (logItems.size()>maxLogItems) logItems.removeFirst();
	}
	
	public void readLog(String filename, boolean parseWarnings, boolean logFileNotFoundError) {
		if (filename!=null && ! "".equals(filename)) {
			try (FileReader fr = new FileReader(filename); BufferedReader br = new BufferedReader(fr)) {
				Pattern patternError = Pattern.compile("\\sERROR\\s");
				Pattern patternWarn = Pattern.compile("\\sWARN\\s");
				String line = "";
				int lineNo = 0;
				do {
					line = br.readLine();
					lineNo++;
					// Empty lines are skipped but still counted, so lineNo matches the file.
					if (line!=null && ! "".equals(line)) {
						addLineToList(line);
						// This runs before findPattern, so a matching line is not appended again
						// as a further line of its own item.
						addFurtherLines(line);
						findPattern(line, patternError, lineNo);
						if (parseWarnings) findPattern(line, patternWarn, lineNo);
					}
				} while (line != null);
			} catch (FileNotFoundException e) {
				// A missing file is logged only when the flag is set; any other failure is always
				// logged.
				if (logFileNotFoundError) {
					log.error("Error when creating log report", e);
				}
			} catch (Exception e) {
				log.error("Error when creating log report", e);
			}
		}
	}
	
	public String getLogReport() {
		String log = "";
		for (LogReportItem item : logItems) {
			log += item.getLogReport();
			if (item.getLineNo() != -1) log += "[...]\n";
		}
		return log;
	}
	
	private void addFurtherLines(String line) {
		if (addFurtherLinesItems.size()>0) {
			Vector<LogReportItem> delItems = new Vector<>();
			// Finished items are collected and removed after the loop, so the vector is not
			// changed while it is being iterated.
			for (LogReportItem item : addFurtherLinesItems) {
				if (item.getAddFurtherLines()>0) {
					item.addFurtherLine(line);
				}
				if (item.getAddFurtherLines()<=0) {
					delItems.add(item);
				}
			}
			addFurtherLinesItems.removeAll(delItems);
		}
	}
	
	public boolean hasRelevantLogItems() {
		for (LogReportItem item : logItems) {
			// True only for items created from matched log lines, not from addLogInfoTxt.
			if (item.getLineNo() != -1) return true;
		}
		return false;
	}
	
}
