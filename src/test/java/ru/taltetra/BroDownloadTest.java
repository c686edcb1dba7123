/*
 * Checks the updater end to end against a local HTTP server that answers each request with the
 * matching file under stubs/server. The updater's server address is pointed at that server, and a
 * security manager records exit calls from threads other than the JUnit thread. Each start-based
 * test wipes the install folder, builds the window, waits for the exit status and then checks the
 * labels. The server address, the labels and exit are static and shared by all tests.
 */
package ru.taltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BroDownloadTest {

	static String folder = System.getenv("APPDATA")+"\\"+"."+"bromc"+"\\"+"brolauncher";

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the updater's address
		// is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A path with no matching stub makes readAllBytes throw before any 200 is sent, so
			// that download fails.
			byte[] body = Files.readAllBytes(Paths.get("stubs/server" + exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		BroDownload.updateserver = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// the program's exit is recorded and ends its thread (an Error, past its catch); the test JVM stays
		final Thread tests = Thread.currentThread();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows everything, so only exit is intercepted.
			public void checkPermission(Permission permission) {}
			// An exit from the JUnit thread still goes through; from any other thread the status
			// is stored and an Error unwinds that thread.
			public void checkExit(int status) { if (Thread.currentThread() != tests) { exit = status; throw new Error("exit " + status); } }
		});
	}

	@AfterClass
	public static void release() {
		// Removing the manager restores normal exit behaviour for later test classes.
		System.setSecurityManager(null);
	}

	/**
	 * Volatile because another thread writes it while the polling loop reads it.
	 */
	static volatile Integer exit;

	// APPDATA holds a space; the launcher stand-in is a script at the "\\" path
	static BroDownload start(String installed, String status, int exitStatus) throws Exception {
		// Each case starts from an empty folder; a null installed argument writes no version file.
		Extract.deleteDirectory(new File(folder));
		new File(folder+"\\").mkdirs();
		Files.write(Paths.get(folder+"\\"+"BroLauncher2.exe"), "#!/bin/sh\n".getBytes());
		new File(folder+"\\"+"BroLauncher2.exe").setExecutable(true);
		if (installed != null) {
			new File(folder).mkdirs();
			Files.write(Paths.get(folder+"\\"+"LauncherVersion.txt"), installed.getBytes());
		}
		exit = null;
		BroDownload window = new BroDownload();
		// Waits at most 300 × 100 ms = 30 s and stops as soon as exit is set.
		for (int i = 0; i < 300 && exit == null; i++) {
			Thread.sleep(100L);
		}
		assertEquals(Integer.valueOf(exitStatus), exit);
		// An empty task run with invokeAndWait lets label updates already queued on the event
		// thread finish before they are read.
		EventQueue.invokeAndWait(() -> {});
		assertEquals(status, BroDownload.lblStatus.getText());
		assertEquals(exitStatus == 0 ? 372 : 37, BroDownload.lblProgress.getWidth());
		return window;
	}

	@Test
	public void installsWhenNothingIsInstalled() throws Exception {
		assertTrue(start(null, "Установка завершена, запуск", 0).needsUpdate);
		assertEquals("2", Files.readAllLines(new File(folder, "LauncherVersion.txt").toPath()).get(0));
		assertTrue(new File(folder, "BroLauncher2.exe").length() > 0);
	}

	@Test
	public void startsWhenInstalledAtTheServersVersion() throws Exception {
		assertFalse(start("2", "Обновлений не найдено, запуск", 0).needsUpdate);
	}

	@Test
	public void updatesWhenInstalledVersionIsLower() throws Exception {
		assertTrue(start("1", "Установка завершена, запуск", 0).needsUpdate);
	}

	@Test
	public void exitsWithFailureWhenTheDownloadFails() throws Exception {
		String server = BroDownload.updateserver;
		// Requests go to paths with no stubs; the finally block restores the address so later
		// tests reach the files.
		BroDownload.updateserver = server + "missing/";
		try {
			start(null, "Проверка обновлений", 1);
		} finally {
			BroDownload.updateserver = server;
		}
	}

	@Test
	public void setBarNamesTheStageByRangeAndSizesTheBar() throws Exception {
		BroDownload.lblStatus = new JLabel("Проверка обновлений");
		BroDownload.lblProgress = new JLabel();
		// The pairs 19/20, 39/40 and 59/60 sit on each side of a stage change; 70 shows the last
		// text holds above 60.
		int[] per = {19, 20, 39, 40, 59, 60, 70};
		String[] text = {"Проверка обновлений", "Cкачиваем кубики...", "Получаем сообщение от Нотча...",
				"Ждем Cтива...", "Ждем Cтива...", "Генерируем алмазы...", "Генерируем алмазы..."};
		for (int i = 0; i < per.length; i++) {
			BroDownload.setBar(per[i]);
			EventQueue.invokeAndWait(() -> {});
			assertEquals(text[i], BroDownload.lblStatus.getText());
		}
		assertEquals(260, BroDownload.lblProgress.getWidth());
	}

	@Test
	public void downloadstringReturnsTheLastLine() throws Exception {
		File file = File.createTempFile("Version", ".txt");
		Files.write(file.toPath(), "1\n2\n3\n".getBytes());
		// A file URI is passed to downloadstring; of the three lines written, only the last is
		// expected back.
		assertEquals("3", DownloadFileFromURL.downloadstring(file.toURI().toString()));
	}

}
