/*
 * Fetches data over the network for the updater. download streams a URL into a file in 32 KB reads
 * and drives the splash progress bar as it goes, while downloadstring reads a text resource and
 * returns only its last line.
 */
package ru.taltetra;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFileFromURL {

	
	public static void download(String site,String name) throws Exception{
		  int bufferSize = 256 * 128;
		   

		        System.out.println("Downloading");
		        URL url = new URL(site);
		        URLConnection conection = url.openConnection();
		        conection.connect();
		        // This is -1 when the server sends no length, a case the progress formula handles.
		        int lenghtOfFile = conection.getContentLength();
		 
		        try (InputStream input = new BufferedInputStream(url.openStream());
		             OutputStream output = new FileOutputStream(name)) {
		 
		            byte data[] = new byte[bufferSize];
		 
		            long total = 0;
		            int count;
		        
		            while ((count = input.read(data)) != -1) {
		                total += count;
		                // Maps received bytes onto 20–70 percent; for a 1,000,000-byte file,
		                // 500,000 bytes give 20 + 0.00005 × 500000 = 45. When the length is
		                // unknown, a fixed per-byte factor is used instead.
		                BroDownload.setBar((int) (20 + ((lenghtOfFile > 0 ? 50f / lenghtOfFile : 8.600543e-07f) * total)));
		                System.out.println(lenghtOfFile+"/"+total);
		                output.write(data, 0, count);
		            }
		        }
	}

	
	/**
	 * Each line overwrites st, so the result is the last line, or the empty string when the
	 * response has no lines.
	 */
	public static String downloadstring(String site) throws Exception{
		URL url = new URL(site);
		String st="";
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream()))) {
 
            String line;
            while ((line = in.readLine()) != null)
                	st=line;
        }
        
        return st;
	
}

}
