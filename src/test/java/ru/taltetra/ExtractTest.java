/*
 * Extracts the stub RAR into a temporary folder and checks its version file and launcher. It then
 * deletes the folder, including a nested subfolder.
 */
package ru.taltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsTheArchiveThenDeletesTheFolderWithItsSubfolder() throws Exception {
		File folder = tmp.newFolder("brolauncher");
		Extract.extract("stubs/server/Launcher.rar", folder.getPath());
		assertEquals("2", new String(Files.readAllBytes(new File(folder, "LauncherVersion.txt").toPath())).trim());
		assertTrue(new File(folder, "BroLauncher2.exe").isFile());

		assertTrue(new File(folder, "sub/inner").mkdirs());
		Extract.deleteDirectory(folder);
		assertFalse(folder.exists());
		// On a folder that is already gone, listFiles returns null, so the loop is skipped and
		// nothing throws.
		Extract.deleteDirectory(folder);
	}

}
