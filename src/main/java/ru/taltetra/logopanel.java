/*
 * Transparent-background label that displays logo_full.png, sized 267x64, used as the logo on the
 * splash window.
 */
package ru.taltetra;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class logopanel extends JLabel{

	private static final long serialVersionUID = 1L;
	Image back= this.getToolkit().getImage(BroDownload.class.getResource("/ru/taltetra/logo_full.png"));
	public logopanel(){
		this.setBounds(0, 0, 267, 64);
		this.setOpaque(true);
		this.setBackground(new Color(0,0,0,0));
		this.setIcon(new ImageIcon(BroDownload.class.getResource("/ru/taltetra/logo_full.png")));
	}
	

}
