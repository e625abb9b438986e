/*
 * Static helpers shared by the activities: a screen-size classifier, pressed and selected images
 * for buttons, and two probes of audio files. read_byte pulls an embedded tag out of an MP3
 * through jaudiotagger. CheckVer decodes the first bytes of an m2d file and looks for a version
 * marker. CheckVer and make_char share the static buffers str_imsi and header, and CheckVer clears
 * both before it returns, so calls must not overlap.
 */
package com.renteto;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;

/**
 * 전체 Class의 공통으로 사용가능한 메소드와 변수선언
 */

public class Common {
	
	public static final String Root = "sdcard/M2dPlayer";
	public static final int Chpter 	= 1;
	public static final int Stop 	= 2;
	public static final int Pass 	= 3;
	public static final int Skip		= 5;
	public static final int Veriable = 6;
	/**
	 * Scratch state used only during CheckVer: str_imsi holds the hex of the current byte pair and
	 * header holds the decoded text.
	 */
	static String str_imsi = "";
	static String header = "";
	
	/**
	 * 뮤투디 화면크기 선정을 위한 변수값 return
	 * @param win
	 * @return 뮤투디 화면 크기에 따른 String값 return
	 */
	public static String WhatPhone(WindowManager win){
		String str = "";
		int pix_x = 0;
		int pix_y = 0;
		pix_x = win.getDefaultDisplay().getHeight();
		pix_y = win.getDefaultDisplay().getWidth();
		
		// Height 1280 with width 800 or 720 gives "big". Any other size gives "small", including
		// the same panel in landscape, where height and width swap.
		if(pix_x == 1280 && pix_y == 800){
			str = "big"; 
		}else if(pix_x == 1280 && pix_y == 720){
			str = "big"; 
		}else{
			str = "small";
		}
		return str; 
	}
	
	/**
	 * 이미지 버튼 로딩을위한 메소드
	 * @param activity 버튼이 적용된 적용된 xml 파일명의 Activity 입력
	 * @param nViewId 아이디값
	 * @param nImgNomal 일반적인 상태 버튼 이미지
	 * @param nImgPress 버튼이 눌러졌을 때의 이미지
	 */
	public static void setButtonImageView(Activity activity, int nViewId, int nImgNomal, int nImgPress){
		ImageView imgView = (ImageView)activity.findViewById(nViewId);
		Drawable drawPress = activity.getResources().getDrawable(nImgPress);
		Drawable drawNomal = activity.getResources().getDrawable(nImgNomal);	
		
		StateListDrawable state = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the pressed entry must come
		// before the not-selected one; otherwise a pressed but unselected button would show the
		// normal image.
		state.addState(new int[]{android.R.attr.state_selected}, drawPress);
		state.addState(new int[]{android.R.attr.state_pressed}, drawPress);
		state.addState(new int[]{-android.R.attr.state_selected}, drawNomal);
		
		imgView.setImageDrawable(state);
		imgView.setVisibility(View.VISIBLE);
	}
	public static byte[] read_byte(String sdcard){
		File f_test = new File(sdcard); 
		byte[] b = null ;
		
		try {
			MP3File mp3 = (MP3File) AudioFileIO.read(f_test);
			// Any exception, such as a file with no ID3v2 tag, leaves b null. An empty result is
			// also turned into null, so callers only need to test for null.
			b = mp3.getID3v2Tag().getFirst("TXXX").getBytes("utf16");
		}catch (Exception e) {}
		if(b != null && b.length==0){b=null;}
				
		return b;
	}	
	public static boolean CheckVer(File m2d_file){
		byte[] b = new byte[37];
		String str_byte= "";
		boolean m2d_v3 = false;
		
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(m2d_file));
			in.read(b);
			
			for(int counter = 0; counter < 37; counter++){
				// Bytes are collected in pairs and each pair becomes one character. The 37th byte
				// has no partner, and it is discarded when str_imsi is reset.
				str_byte = String.format("%02x", b[counter]).replace(" ","");
				str_imsi+=str_byte;
				
				if(counter%2 == 1){
					header+=make_char(str_imsi);
				}				
			}
			in.close();
		}catch(Exception e){}
		
		Log.d("헤더테스트", header);
		
		if(header.indexOf("HEADV3") > 0){
			m2d_v3 = true;
		}
		header = "";
		str_imsi = "";
		return m2d_v3;
	}
	private static char make_char(String str){
		char ascii = 0;
		String str_test = "";
		// The two bytes are swapped before parsing: bytes 0x48 0x00 arrive as "4800", become
		// "0048" and decode to 'H'. Clearing str_imsi then starts the next pair fresh.
		str_test += str.substring(2) + str.substring(0, 2);
		int hex = Integer.parseInt(str_test, 16);
		ascii = (char)hex;		
		str_imsi = "";
		return ascii;
	}
}
