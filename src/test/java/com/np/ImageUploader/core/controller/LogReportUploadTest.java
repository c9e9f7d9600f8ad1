/*
 * Starts a test shop server on a temp data folder and checks what reaches it. An error logged with
 * a random marker must appear in logs/client-logs.txt after buildLogReport, together with the app
 * version line. LogReport is fed an 80-line log to check which lines the report keeps, and the
 * rolled log archives are checked for their order. The log file upload and move calls must leave
 * the file first under logs/uploaded and then under logs/archive.
 */
package com.np.ImageUploader.core.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.renrolor.libraries.LogReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.ShopServer;

/**
 * The log report after an order (ControllerMain.buildLogReport:
 * LogReport of the log file, offapp_saveLog) and the log file upload of the
 * settings (uploadLogFile, moveLogfile).
 */
public class LogReportUploadTest
{

	/**
	 * This is the server's data folder; it is static so that one server serves every test.
	 */
	@TempDir
	static File				data;
	static ShopServer	server;

	@BeforeAll
	static void start() throws Exception
	{
		server = ShopTestEnv.startServer(data);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	@Test
	public void errorsOfTheLogReachTheServer() throws Exception
	{
		String marker = "upload broke " + UUID.randomUUID();
		LogManager.getLogger("com.np.ImageUploader.test").error(marker);
		ControllerMain.buildLogReport();

		File received = new File(data, "logs/client-logs.txt");
		String text = "";
		// The file is polled up to 100 times at 100 ms, about ten seconds in all, until the marker
		// appears.
		for (int i = 0; i < 100 && !text.contains(marker); i++)
		{
			Thread.sleep(100);
			text = received.isFile() ? Files.readString(received.toPath()) : "";
		}
		assertTrue(text.contains(marker), text);
		assertTrue(text.contains("App version = " + NpImageUploader.getAppVersionTxt()), text);
	}

	@Test
	public void reportHoldsErrorsWithTheirContextOnly(@TempDir File dir) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 80; i++)
		{
			lines.add("2024-01-01 10:00:00.000 [main] " + (i == 40 ? "ERROR" : "TRACE") + " x - line " + i + ";");
		}
		File log = new File(dir, "a.log");
		// The first 30 lines hold no error, so readLog must find nothing relevant.
		Files.write(log.toPath(), lines.subList(0, 30), StandardCharsets.UTF_8);
		LogReport quiet = new LogReport();
		quiet.readLog(log.getPath(), true, true);
		assertFalse(quiet.hasRelevantLogItems());

		Files.write(log.toPath(), lines, StandardCharsets.UTF_8);
		LogReport lr = new LogReport();
		lr.readLog(log.getPath(), true, true);
		assertTrue(lr.hasRelevantLogItems());
		String report = lr.getLogReport();
		for (int i = 26; i <= 65; i++)
		{
			assertTrue(report.contains("line " + i + ";"), "line " + i + " in\n" + report);
		}
		assertFalse(report.contains("line 25;"), report);
		assertFalse(report.contains("line 66;"), report);
	}

	@Test
	public void previousStartsLogIsInfomsg1()
	{
		// each test class runs in a new VM in the same folder: its start rolls the log
		File previous = new File(new File(NpImageUploader.getMainLogFile()).getAbsoluteFile().getParentFile(), "infomsg.1.log");
		// Archives are named infomsg.N.log; more than one shows that earlier VMs have rolled the
		// log.
		File[] archives = previous.getParentFile().listFiles(f -> f.getName().matches("infomsg\\.\\d+\\.log"));
		assertTrue(archives.length > 1, "several starts before this one");
		for (File f : archives)
		{
			// infomsg.1.log must be the newest archive, so the latest roll always lands in number
			// 1.
			assertTrue(previous.lastModified() >= f.lastModified(), f.getName());
		}
	}

	@Test
	public void logFileIsUploadedAndMoved() throws Exception
	{
		File logfile = new File(NpImageUploader.getMainLogFile());
		LogManager.getLogger("com.np.ImageUploader.test").info("log upload");
		ApiConnect api = new ApiConnect(null);
		assertTrue(api.uploadLogFile(logfile));
		assertTrue(new File(data, "logs/uploaded/" + logfile.getName()).isFile());

		assertTrue(api.moveLogfile(logfile.getName()));
		assertTrue(new File(data, "logs/archive/" + logfile.getName()).isFile());
		// Moving cannot be repeated: once the file is archived, a second move of the same name
		// reports failure.
		assertFalse(api.moveLogfile(logfile.getName()));
	}

}
