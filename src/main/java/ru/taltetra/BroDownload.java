/*
 * Runs a small borderless splash window that keeps a single copy of the launcher running, checks
 * the update server for a newer launcher build, downloads and unpacks it when needed, and then
 * starts BroLauncher2.exe from APPDATA\.bromc\brolauncher. The constructor first calls checkStart,
 * which exits if that process is already running, then builds the window and hands the rest to a
 * worker thread. That thread decides through checkUpdates and reports progress through the static
 * setBar and setText, which post changes to the event thread using the static labels that
 * initialize creates. Once the launcher is started, the thread ends the JVM with System.exit.
 */
package ru.taltetra;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.W32APIOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BroDownload {

	public static String appname = "BroLauncher2";
	/**
	 * Base URL for Version.txt and Launcher.rar, which can be replaced by starting the JVM with
	 * -Dupdateserver=...; it must end with a slash, because file names are appended to it
	 * directly.
	 */
	public static String updateserver = System.getProperty("updateserver", "https://launcher-files.example/brolauncher/launcher/");
	private JFrame frame;
	/**
	 * Root of every install path below, each built by string concatenation as
	 * APPDATA\.bromc\brolauncher.
	 */
	public String Appdata =System.getenv("APPDATA");
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The constructor runs on the event thread and may end the process if another launcher is
		// already running.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					BroDownload window = new BroDownload();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Maps a percentage to a status line and to the progress label width. Callers in this file
	 * pass 10, values from 20 to 70 during the download, and 100 at the end; a value outside the
	 * listed ranges keeps the previous text.
	 */
	public static void setBar(int per){
		if(per>=20&per<30){
			setText("Cкачиваем кубики...");
		}
		if(per>=30&per<40){
			setText("Получаем сообщение от Нотча...");
		}
		if(per>=40&per<50){
			setText("Ждем Cтива...");
		}
		if(per>=60&per<70){
			setText("Генерируем алмазы...");
		}
		// Uses 3.72 pixels per percent so that 100 fills the 372-pixel bar; for example, 45 gives
		// (int) 167.4 = 167 pixels.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				lblProgress.setBounds(14, 74, (int) (3.72f*per), 20);
			}
		});
	}
	
	/**
	 * Posts the change to the event thread, because the worker thread calls this.
	 */
	public static void setText(String text){
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				lblStatus.setText(text);
			}
		});
	}
	
	


	/**
	 * Scans the process list for an image named BroLauncher2.exe. If one is found, it brings the
	 * window titled brolauncher forward and exits with status 0; otherwise it returns normally.
	 * Any exception is printed and treated as no running launcher.
	 */
	public void checkStart(){
		boolean proceed=true;
		try{
			
			Kernel32 kernel32 = Native.loadLibrary(Kernel32.class, W32APIOptions.UNICODE_OPTIONS);
			Tlhelp32.PROCESSENTRY32.ByReference processEntry = new Tlhelp32.PROCESSENTRY32.ByReference();
			WinNT.HANDLE snapshot = kernel32.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));

			try {
				while (kernel32.Process32Next(snapshot, processEntry)) {
					if(Native.toString(processEntry.szExeFile).equals("BroLauncher2.exe")){
						proceed=false;
					}
				}
			}finally {
				// Releases the snapshot handle even if the scan throws.
				kernel32.CloseHandle(snapshot);
			}
			if (!proceed) {
                final User32 user32 = User32.INSTANCE;
                WinDef.HWND hWnd = user32.FindWindow(null, "brolauncher");
                System.out.print(user32.ShowWindow(hWnd, User32.SW_SHOWNORMAL));
                user32.SetForegroundWindow(hWnd);
                user32.SetFocus(hWnd);
                System.exit(0);
        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	public boolean needsUpdate =false;
	/**
	 * Returns true when the launcher must be installed, either because the brolauncher folder is
	 * missing or because the local version is lower than the server's. Example: a first line of 5
	 * in LauncherVersion.txt against a last line of 6 in Version.txt gives true, and 6 against 6
	 * gives false.
	 */
	public boolean checkUpdates(){
		
		setBar(10);
		setText("Проверка обновлений");
		File dest = new File(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher");
		File launcherExe = new File(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"+"BroLauncher2.exe");
		try{
		 if(!dest.exists()) return true;
		 else{
			 List<String> content = Files.readAllLines(
				      Paths.get(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"+"LauncherVersion.txt"), StandardCharsets.UTF_8);
			 String currentver=content.get(0);
			 // Both sides must parse as integers; a missing local file, an empty server reply or
			 // non-numeric text throws and falls through to the catch below.
			 if(Integer.valueOf(currentver) >= Integer.valueOf(DownloadFileFromURL.downloadstring(updateserver+"Version.txt"))){
					return false;
				}else{
					// Force-stops a running launcher so that its folder can be replaced.
					Runtime.getRuntime().exec("taskkill /F /IM BroLauncher2.exe");
					return true;
				}
		 }
		} catch(Exception e){
			e.printStackTrace();
			// On any failure, keeps the current install if both the folder and the exe exist, and
			// otherwise asks for a fresh install.
			if(dest.exists()&launcherExe.exists()) return false;
			else{
				return true;
			}
		}
		
		
		}
	
	

	/**
	 * Static so that setBar and setText can reach it; stays null until initialize runs.
	 */
	static JLabel lblStatus;
	Image back;
	static JLabel lblProgress;
	/**
	 * Create the application.
	 */
	public BroDownload() {
		// Runs before the window is built, so a second copy exits without showing the splash; the
		// worker thread then runs the check again.
		checkStart();
		initialize();
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					checkStart();
					needsUpdate=checkUpdates();
					if(needsUpdate){
						File dest = new File(Appdata+"\\"+"."+"bromc");
							
						File pack= new File( Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher" );
								// Clears .bromc and brolauncher before recreating both;
								// File.delete removes a directory only when it is empty.
								dest.delete();
								Extract.deleteDirectory(pack);
					            if(!pack.exists()){
					            	dest.mkdir();
				            	 	pack.mkdir();
					            }	
								// Download progress moves the bar from 20 to 70.
								DownloadFileFromURL.download(updateserver+"Launcher.rar",Appdata+"\\"+"."+"bromc"+"\\"+"Launcher.rar");
								setText("Распаковка архива...");
								setBar(70);
								Extract.extract(Appdata+"\\"+"."+"bromc"+"\\"+"Launcher.rar", Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher");
								setText("Установка завершена, запуск");			
								setBar(100);
								
								// Starts the exe with the brolauncher folder as its working
								// directory, then waits three seconds before this JVM exits.
								Runtime.getRuntime().exec(new String[]{Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"+"BroLauncher2.exe"}, null, new File(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"));
								Thread.sleep(3000L);
								System.exit(0);


					}else{

							setText("Обновлений не найдено, запуск");
							setBar(100);
							Runtime.getRuntime().exec(new String[]{Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"+"BroLauncher2.exe"}, null, new File(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"));
							Thread.sleep(3000L);
							System.exit(0);
							
					}
				} catch (Exception e1) {
					// After any failure the installed exe is still tried, and the process then
					// exits with status 1.
					try {
						Runtime.getRuntime().exec(new String[]{Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"+"BroLauncher2.exe"}, null, new File(Appdata+"\\"+"."+"bromc"+"\\"+"brolauncher"+"\\"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					e1.printStackTrace();
					System.exit(1);
				}
				
			
			}}).start();
		

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);
		// Centres a 400x100 window; on a 1920x1080 screen it is placed at (760, 490).
		frame.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - 50, 400, 100);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setIconImage(new ImageIcon(BroDownload.class.getResource("/ru/taltetra/logo.png")).getImage());
		
		
		logopanel label = new logopanel(); 
		label.setBounds(66, 5, 267, 64);
		frame.getContentPane().add(label);
		
		 lblStatus = new JLabel("Инициализация", SwingConstants.CENTER);
		lblStatus.setFont(new Font("Arial", Font.PLAIN, 13));
		lblStatus.setForeground(Color.WHITE);
		frame.getContentPane().add(lblStatus);
		
		lblProgress = new JLabel("");
		lblStatus.setBounds(14, 74, 372, 20);
		// Width stays at 200 until the first setBar call resizes the label.
		lblProgress.setBounds(14, 74, 200, 20);
		lblProgress.setOpaque(true);
		lblProgress.setBackground(new Color(0, 0, 0, 0));
		lblProgress.setIcon(new ImageIcon(BroDownload.class.getResource("/ru/taltetra/allload.png")));
		frame.getContentPane().add(lblProgress);
		
		JLabel lblBar = new JLabel("", SwingConstants.CENTER);
		lblBar.setBounds(14, 74, 372, 20);
		lblBar.setOpaque(true);
		lblBar.setBackground(new Color(0, 0, 0, 0));
		lblBar.setIcon(new ImageIcon(BroDownload.class.getResource("/ru/taltetra/bar.png")));
		frame.getContentPane().add(lblBar, BorderLayout.CENTER);
		
		
		
		JLabel lblBackground = new JLabel(""); 
		lblBackground.setVerticalAlignment(SwingConstants.TOP);
		lblBackground.setIcon(new ImageIcon(BroDownload.class
				.getResource("/ru/taltetra/bg.png")));
		frame.getContentPane().add(lblBackground, BorderLayout.CENTER);

	}

}
