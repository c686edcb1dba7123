/*
 * Unpacks a RAR archive into a folder via Junrar, and deletes a folder tree by removing each
 * folder's contents before the folder itself.
 */
package ru.taltetra;

import java.io.File;

import com.github.junrar.Junrar;

class Extract {

	public static void extract(String archive, String folder) throws Exception{
		Junrar.extract(archive, folder);
	}

	public static void deleteDirectory(File folder){
		File[] files = folder.listFiles();
		if(files != null){
			for(File file : files){
				deleteDirectory(file);
			}
		}
		folder.delete();
	}

}
