/*
 * Settings screen that lets the user pick one option in each of several button groups and saves
 * the choice for the player. Each tap dims the whole group, highlights the chosen button, and
 * writes two preferences: the value the player reads (a string in "pref_setting") and the button's
 * index (an int in "defaul_setting"), which onCreate reads back to re-highlight the saved choice.
 * The help panel's download button starts a background thread. That thread fetches a PDF manual
 * named for the device language, copies it to external storage, and signals the handler to show a
 * progress dialog and then open a PDF viewer. Leaving the screen starts Main again and passes on
 * the path, file list, position and current extras received on entry.
 */
package com.renteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class Setting extends Activity {
	SharedPreferences pref;
	SharedPreferences pref_default;
	public int size_flag = 0;
	public String color_flag = "";
	private FrameLayout fr_help;
	/**
	 * Array lengths must match the loop bounds and the switch cases below, because each handler
	 * indexes these arrays directly.
	 */
	Button[] bt_quick = new Button[8];
	Button[] bt_size = new Button[6];
	Button[] bt_color = new Button[6];
	Button[] bt_visible_lrc = new Button[4];
	Button[] bt_speed = new Button[6];
	Button[] bt_mode = new Button[5];
	Button[] bt_sen = new Button[2];
	Button[] bt_ser = new Button[2];
	/**
	 * Held only so they can be handed back to Main when leaving. They stay null or zero when the
	 * screen was opened without a "path" extra.
	 */
	private String[] filelist;
	private String path;
	private int position, current;
	/**
	 * Language suffix appended to filename in onCreate. It stays "E" for any language other than
	 * Korean, Japanese or Chinese.
	 */
	String lan = "E";
	ProgressDialog pd = null;
	/**
	 * The running download thread, kept so a second tap cannot start a parallel download.
	 */
	Thread th = null;
	String filename="M2DPlayerforAndroidManual";
	private String PhoneSize;
	View.OnClickListener help_onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Ignores taps while a previous download thread is still alive.
			if (th != null && th.isAlive()) return;
			th = new Thread(run);
			th.start();
		}
	};
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch the dialog and start activities. Message 0 shows the progress
	 * dialog and message 1 opens the manual.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only when the PDF must be downloaded first.
			case 0:
				pd.show();
				break;
			case 1:
				// 파일이 모두 읽힌후 동작
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// 읽힌 파일을 이제 실행할 인텐트를 만든다.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 카테고리 지정
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// /sdcard/에 저장된 파일로부터 파일객체 만든후, 인텐트의 실행할 데이터로 설정
				intent.setDataAndType(
						Uri.fromFile(new File("/sdcard/" + filename + ".pdf")),
						"application/pdf");
				// 해당 인텐트를 실행할수 있는 액티비티를 찾아내서 실행함
				Setting.this.startActivity(intent);
			}
		}
	};
	/**
	 * Shared with the download thread, so the finally block in run can close whatever was opened.
	 */
	InputStream inputstream = null; // 입력스트림
	FileOutputStream fileOutputStream = null; // 파일 아웃풋 스트림
	/**
	 * Each read fills at most these 1024 bytes.
	 */
	byte[] buf = new byte[1024]; // 버퍼

	/**
	 * Runs off the main thread. It opens the remote stream and an internal file. If the external
	 * copy is missing, it streams the download into the internal file, copies that file to
	 * external storage, and deletes the internal one. Otherwise it goes straight to opening the
	 * existing copy.
	 */
	Runnable run = new Runnable() {
		public void run() {
			try {
				// The base URL comes from the "manual_url" preference. For example, filename
				// "M2DPlayerforAndroidManualK" gives base +
				// "/M2Ddata/M2DPlayerforAndroidManualK.pdf"; URLEncoder leaves letters unchanged.
				inputstream = new URL(getSharedPreferences("pref_setting", MODE_PRIVATE).getString("manual_url", "http://downloads.example") + "/M2Ddata/"
						+ URLEncoder.encode(filename, "utf-8") + ".pdf")
						.openStream();
				String file_name = filename + ".pdf";
				// URL에 접속한 inputstream결과를 fileOutputStream을
				// 이용하여 내부디렉토리에 파일로 쓴다.
				fileOutputStream = openFileOutput(file_name,
						MODE_PRIVATE);
				// /sdcard/에 매뉴얼 pdf 파일이 존재하는지 확인한다.
				File pdfFile = new File("/sdcard/" + filename + ".pdf");
				// 파일이 없으면
				if (!pdfFile.isFile()) {
					// 다이얼로그를 보여줌
					mhandler.sendEmptyMessage(0);

					// read returns -1 at end of stream. Only cnt bytes are written, because the
					// last read usually fills just part of buf.
					int cnt = 0;
					while ((cnt = inputstream.read(buf)) != -1) { // url에 접속한 input
																	// stream으로
																	// 읽어들이며
																	// cnt는 가져온
																	// 바이트수 -1이
																	// 아니면 계속
																	// 실행해서 읽힘
						fileOutputStream.write(buf, 0, cnt); // 읽은 버퍼의 내용을
																// 내부디렉토리 파일에 쓴다
						fileOutputStream.flush(); // 버퍼에 현재 남겨진 마지막 상태를
													// 파일로 쓴다.
					}
					// The FileOutputStream below would also create or truncate the file, so the
					// copy starts from an empty file either way.
					pdfFile.createNewFile(); // /sdcard/에 만들어진 파일객체에 새로 파일을
												// 만든다.
					// 내부디렉토리에있는 파일객체 얻어냄
					File f = getFileStreamPath(file_name);
					// 내부디렉토리 파일을 /sdcard/ 파일로 복사한 후 스트림들을 닫는다.
					FileInputStream is = new FileInputStream(f);
					FileOutputStream os = new FileOutputStream(pdfFile);

					// transferTo copies the internal file from offset 0 for its full size into the
					// external file.
					FileChannel fcin = is.getChannel();
					FileChannel fcout = os.getChannel();
					long size = fcin.size();
					fcin.transferTo(0, size, fcout);
					fcout.close();
					fcin.close();

					os.close();
					inputstream.close();

					// Runs after the copy is closed, so the internal copy is no longer needed.
					f.delete();// 내부디렉토리에 있는 파일객체 삭제 안해주면 계속 용량 추가되므로 삭제함.
					// handler에 1을 보내 받은 파일을 실행한다.
					mhandler.sendEmptyMessage(1);
				} else { // 파일이 존재할경우 바로 실행시킨다.
					// An existing external copy is opened without reading the remote stream.
					mhandler.sendEmptyMessage(1);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// MalformedURLException is a subclass of IOException and is caught by the earlier
				// clause, so only other I/O failures reach this dismiss.
				pd.dismiss();
			} finally {
				// Runs on every path, so both shared streams are closed even when the download was
				// skipped or failed.
				try {
					if (inputstream != null) inputstream.close();
					if (fileOutputStream != null) fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		Intent intent = getIntent();
		// Extras are read only when "path" is present; otherwise the navigation fields keep their
		// defaults.
		if (intent.hasExtra("path")) {
			path = intent.getExtras().getString("path");
			filelist = intent.getExtras().getStringArray("filelist");
			position = intent.getExtras().getInt("position");
			current = intent.getExtras().getInt("current");
		}
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		// Maps the system language to the manual suffix. For example, "ja" gives "J", and "fr"
		// keeps "E".
		if (strLanguage.equals("ko")) {
			lan = "K";
		} else if (strLanguage.equals("ja")) {
			lan = "J";
		} else if (strLanguage.equals("zh")) {
			lan = "C";
		}
		// Must run once only, before any download, since both the URL and the external file name
		// use the suffixed name.
		filename=filename+lan;
		Log.d("파일네임", filename);
		
		// Created here but shown only when the download thread sends message 0.
		pd = DialogUtils.showLoadingDialog(this, "다운로드중");
		bt_quick[0] = (Button) findViewById(R.id.bt_quick_1);
		bt_quick[1] = (Button) findViewById(R.id.bt_quick_2);
		bt_quick[2] = (Button) findViewById(R.id.bt_quick_3);
		bt_quick[3] = (Button) findViewById(R.id.bt_quick_5);
		bt_quick[4] = (Button) findViewById(R.id.bt_quick_10);
		bt_quick[5] = (Button) findViewById(R.id.bt_quick_15);
		bt_quick[6] = (Button) findViewById(R.id.bt_quick_30);
		bt_quick[7] = (Button) findViewById(R.id.bt_quick_60);

		bt_mode[0] = (Button) findViewById(R.id.bt_mode_1);
		bt_mode[1] = (Button) findViewById(R.id.bt_mode_2);
		bt_mode[2] = (Button) findViewById(R.id.bt_mode_3);
		bt_mode[3] = (Button) findViewById(R.id.bt_mode_4);
		bt_mode[4] = (Button) findViewById(R.id.bt_mode_5);

		// 글씨크기 결정
		bt_size[0] = (Button) findViewById(R.id.bt_size_1);
		bt_size[1] = (Button) findViewById(R.id.bt_size_2);
		bt_size[2] = (Button) findViewById(R.id.bt_size_3);
		bt_size[3] = (Button) findViewById(R.id.bt_size_4);
		bt_size[4] = (Button) findViewById(R.id.bt_size_5);
		bt_size[5] = (Button) findViewById(R.id.bt_size_6);
		// 글씨 색깔결정
		bt_color[0] = (Button) findViewById(R.id.bt_color_1);
		bt_color[1] = (Button) findViewById(R.id.bt_color_2);
		bt_color[2] = (Button) findViewById(R.id.bt_color_3);
		bt_color[3] = (Button) findViewById(R.id.bt_color_4);
		bt_color[4] = (Button) findViewById(R.id.bt_color_5);
		bt_color[5] = (Button) findViewById(R.id.bt_color_6);
		// 가사 보이게결정
		bt_visible_lrc[0] = (Button) findViewById(R.id.bt_view_1);
		bt_visible_lrc[1] = (Button) findViewById(R.id.bt_view_2);
		bt_visible_lrc[2] = (Button) findViewById(R.id.bt_view_3);
		bt_visible_lrc[3] = (Button) findViewById(R.id.bt_view_4);
		// 재생속도 결정
		bt_speed[0] = (Button) findViewById(R.id.bt_playspeed_x05);
		bt_speed[1] = (Button) findViewById(R.id.bt_playspeed_x075);
		bt_speed[2] = (Button) findViewById(R.id.bt_playspeed_x10);
		bt_speed[3] = (Button) findViewById(R.id.bt_playspeed_x125);
		bt_speed[4] = (Button) findViewById(R.id.bt_playspeed_x15);
		bt_speed[5] = (Button) findViewById(R.id.bt_playspeed_x20);

		bt_sen[0] = (Button) findViewById(R.id.bt_sen_1);
		bt_sen[1] = (Button) findViewById(R.id.bt_sen_2);

		bt_ser[0] = (Button) findViewById(R.id.bt_ser_1);
		bt_ser[1] = (Button) findViewById(R.id.bt_ser_2);
		// Compared only against "big" throughout this class; any other value selects the smaller
		// sizes.
		PhoneSize = Common.WhatPhone(getWindowManager());
		// Dims every group first, so only the saved index in each group ends up highlighted below.
		Allclear();
		pref_default = getSharedPreferences("defaul_setting", MODE_PRIVATE);

		// Each stored index picks the button to highlight, with defaults used on first run. For
		// example, "quick" defaults to 2, which is bt_quick_3, and "speed" defaults to 2, which is
		// the x1.0 button. Stored indexes come from the handlers below and stay within each
		// array's bounds.
		bt_quick[pref_default.getInt("quick", 2)].setTextColor(Color
				.parseColor("#ffffffff"));
		bt_mode[pref_default.getInt("mode", 0)].setTextColor(Color
				.parseColor("#ffffffff"));
		bt_size[pref_default.getInt("size", 2)].setTextColor(Color
				.parseColor("#ffffffff"));
		bt_speed[pref_default.getInt("speed", 2)].setTextColor(Color
				.parseColor("#ffffffff"));
		bt_sen[pref_default.getInt("sen", 0)].setTextColor(Color
				.parseColor("#ffffffff"));
		bt_ser[pref_default.getInt("ser", 1)].setTextColor(Color
				.parseColor("#ffffffff"));
		// The color group marks its selection by a larger text size rather than a text color: 35
		// on big screens, 20 otherwise.
		if ("big".equals(PhoneSize)) {
			bt_color[pref_default.getInt("color", 2)].setTextSize(35);
		} else {
			bt_color[pref_default.getInt("color", 2)].setTextSize(20);
		}
		bt_visible_lrc[pref_default.getInt("view", 2)].setTextColor(Color
				.parseColor("#ffffffff"));

		fr_help = (FrameLayout) findViewById(R.id.fr_help);

	}

	/**
	 * Stores the value the player reads, as a string in "pref_setting". commit writes
	 * synchronously before returning.
	 */
	public void setPre(String key, String value) {
		pref = getSharedPreferences("pref_setting", MODE_PRIVATE);
		SharedPreferences.Editor edit_pref = pref.edit();
		edit_pref.putString(key, value);
		edit_pref.commit();
	}

	/**
	 * Stores only the button index used to restore the highlight. pref_default must already be
	 * set, which onCreate does.
	 */
	public void default_setting(String key, int value) {
		SharedPreferences.Editor edit_pref = pref_default.edit();
		edit_pref.putInt(key, value);
		edit_pref.commit();
	}

	/**
	 * The stored size depends on the screen class. For example, bt_size_3 saves "85" on a big
	 * screen and "50" otherwise, and saves index 2 in both cases.
	 */
	public void OnclickSize(View v) {
		for (int i = 0; i < 6; i++) {
			bt_size[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {

		case R.id.bt_size_1:
			bt_size[0].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 0);
			if ("big".equals(PhoneSize)) {
				setPre("size", "40");
			} else {
				setPre("size", "30");
			}
			break;
		case R.id.bt_size_2:
			bt_size[1].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 1);
			if ("big".equals(PhoneSize)) {
				setPre("size", "65");
			} else {
				setPre("size", "40");
			}
			break;
		case R.id.bt_size_3:
			bt_size[2].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 2);
			if ("big".equals(PhoneSize)) {
				setPre("size", "85");
			} else {
				setPre("size", "50");
			}
			break;
		case R.id.bt_size_4:
			bt_size[3].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 3);
			if ("big".equals(PhoneSize)) {
				setPre("size", "110");
			} else {
				setPre("size", "60");
			}

			break;
		case R.id.bt_size_5:
			bt_size[4].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 4);
			if ("big".equals(PhoneSize)) {
				setPre("size", "150");
			} else {
				setPre("size", "85");
			}

			break;
		case R.id.bt_size_6:
			bt_size[5].setTextColor(Color.parseColor("#ffffffff"));
			default_setting("size", 5);
			if ("big".equals(PhoneSize)) {
				setPre("size", "190");
			} else {
				setPre("size", "110");
			}

			break;
		}
	}

	/**
	 * Shrinks every color button (25 on big screens, 10 otherwise), then enlarges the chosen one.
	 * It saves the hex color string together with the button index.
	 */
	public void Onclickcolor(View v) {
		for (int i = 0; i < bt_color.length; i++) {
			if ("big".equals(PhoneSize)) {
				bt_color[i].setTextSize(25);
			} else {
				bt_color[i].setTextSize(10);
			}

		}
		switch (v.getId()) {
		case R.id.bt_color_1:
			// 밝은색
			if ("big".equals(PhoneSize)) {
				bt_color[0].setTextSize(35);
			} else {
				bt_color[0].setTextSize(20);
			}

			setPre("color", "#ffffff");
			default_setting("color", 0);
			break;

		case R.id.bt_color_2:
			if ("big".equals(PhoneSize)) {
				bt_color[1].setTextSize(35);
			} else {
				bt_color[1].setTextSize(20);
			}
			// 회색
			setPre("color", "#b6b6b6");
			default_setting("color", 1);
			break;

		case R.id.bt_color_3:
			if ("big".equals(PhoneSize)) {
				bt_color[2].setTextSize(35);
			} else {
				bt_color[2].setTextSize(20);
			}
			// 밝은 노랑
			setPre("color", "#ffffb1");
			default_setting("color", 2);

			break;

		case R.id.bt_color_4:
			if ("big".equals(PhoneSize)) {
				bt_color[3].setTextSize(35);
			} else {
				bt_color[3].setTextSize(20);
			}
			// 녹색
			setPre("color", "#b1ffb1");

			default_setting("color", 3);
			break;

		case R.id.bt_color_5:
			if ("big".equals(PhoneSize)) {
				bt_color[4].setTextSize(35);
			} else {
				bt_color[4].setTextSize(20);
			}
			// 밝은하늘
			setPre("color", "#b1ffff");
			default_setting("color", 4);

			break;

		case R.id.bt_color_6:
			if ("big".equals(PhoneSize)) {
				bt_color[5].setTextSize(35);
			} else {
				bt_color[5].setTextSize(20);
			}
			// 밝은분홍

			setPre("color", "#ffb1ff");
			default_setting("color", 5);

			break;

		}
	}

	/**
	 * The saved string is the number from the button's id, while the saved index is its position.
	 * For example, bt_quick_5 saves "5" and index 3.
	 */
	public void OnclickQuick(View v) {
		for (int i = 0; i < 8; i++) {
			bt_quick[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_quick_1:

			bt_quick[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "1");
			default_setting("quick", 0);
			break;
		case R.id.bt_quick_2:

			bt_quick[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "2");
			default_setting("quick", 1);
			break;
		case R.id.bt_quick_3:

			bt_quick[2].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "3");
			default_setting("quick", 2);

			break;
		case R.id.bt_quick_5:

			bt_quick[3].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "5");
			default_setting("quick", 3);
			break;
		case R.id.bt_quick_10:

			bt_quick[4].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "10");
			default_setting("quick", 4);
			break;
		case R.id.bt_quick_15:

			bt_quick[5].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "15");
			default_setting("quick", 5);
			break;
		case R.id.bt_quick_30:

			bt_quick[6].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "30");
			default_setting("quick", 6);
			break;
		case R.id.bt_quick_60:

			bt_quick[7].setTextColor(Color.parseColor("#ffffffff"));
			setPre("quick", "60");
			default_setting("quick", 7);
			break;
		}
	}

	/**
	 * For this group the saved string and the index are the same number.
	 */
	public void OnclickMode(View v) {
		for (int i = 0; i < 5; i++) {
			bt_mode[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_mode_1:

			bt_mode[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("mode", "0");
			default_setting("mode", 0);
			break;
		case R.id.bt_mode_2:

			bt_mode[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("mode", "1");
			default_setting("mode", 1);
			break;
		case R.id.bt_mode_3:

			bt_mode[2].setTextColor(Color.parseColor("#ffffffff"));
			setPre("mode", "2");
			default_setting("mode", 2);

			break;
		case R.id.bt_mode_4:

			bt_mode[3].setTextColor(Color.parseColor("#ffffffff"));
			setPre("mode", "3");
			default_setting("mode", 3);
			break;
		case R.id.bt_mode_5:

			bt_mode[4].setTextColor(Color.parseColor("#ffffffff"));
			setPre("mode", "4");
			default_setting("mode", 4);
			break;

		}
	}

	/**
	 * The saved string is one more than the index. For example, bt_view_3 saves "3" and index 2.
	 */
	public void Onclickvisible(View v) {
		for (int i = 0; i < 4; i++) {
			bt_visible_lrc[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_view_1:

			bt_visible_lrc[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("view", "1");
			default_setting("view", 0);
			break;
		case R.id.bt_view_2:

			bt_visible_lrc[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("view", "2");
			default_setting("view", 1);
			break;
		case R.id.bt_view_3:

			bt_visible_lrc[2].setTextColor(Color.parseColor("#ffffffff"));
			setPre("view", "3");
			default_setting("view", 2);

			break;
		case R.id.bt_view_4:

			bt_visible_lrc[3].setTextColor(Color.parseColor("#ffffffff"));
			setPre("view", "4");
			default_setting("view", 3);
			break;

		}
	}

	/**
	 * Saves the speed as a decimal string. For example, bt_playspeed_x125 saves "1.25" and index
	 * 3.
	 */
	public void OnclickSpeed(View v) {
		for (int i = 0; i < 6; i++) {
			bt_speed[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_playspeed_x05:

			bt_speed[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "0.5");
			default_setting("speed", 0);
			break;

		case R.id.bt_playspeed_x075:

			bt_speed[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "0.75");
			default_setting("speed", 1);
			break;

		case R.id.bt_playspeed_x10:

			bt_speed[2].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "1");
			default_setting("speed", 2);
			break;

		case R.id.bt_playspeed_x125:

			bt_speed[3].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "1.25");
			default_setting("speed", 3);
			break;
		case R.id.bt_playspeed_x15:

			bt_speed[4].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "1.5");
			default_setting("speed", 4);
			break;
		case R.id.bt_playspeed_x20:

			bt_speed[5].setTextColor(Color.parseColor("#ffffffff"));
			setPre("speed", "2.0");
			default_setting("speed", 5);
			break;
		}
	}

	/**
	 * Index 0 saves "true" and index 1 saves "false". onCreate highlights index 1 when nothing is
	 * stored.
	 */
	public void Onclickser(View v) {
		for (int i = 0; i < 2; i++) {
			bt_ser[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_ser_1:

			bt_ser[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("ser", "true");
			default_setting("ser", 0);
			break;
		case R.id.bt_ser_2:

			bt_ser[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("ser", "false");
			default_setting("ser", 1);
			break;
		}
	}

	/**
	 * Index 0 saves "port" and index 1 saves "land".
	 */
	public void OnclickSen(View v) {
		for (int i = 0; i < 2; i++) {
			bt_sen[i].setTextColor(Color.parseColor("#ff545456"));
		}
		switch (v.getId()) {
		case R.id.bt_sen_1:

			bt_sen[0].setTextColor(Color.parseColor("#ffffffff"));
			setPre("sen", "port");
			default_setting("sen", 0);
			break;
		case R.id.bt_sen_2:

			bt_sen[1].setTextColor(Color.parseColor("#ffffffff"));
			setPre("sen", "land");
			default_setting("sen", 1);
			break;
		}
	}

	/**
	 * Puts the groups into their unselected look before onCreate applies the saved selections.
	 * Color buttons get 25 on big screens and 15 otherwise.
	 */
	public void Allclear() {
		for (int i = 0; i < 6; i++) {
			bt_size[i].setTextColor(Color.parseColor("#ff545456"));
		}
		for (int i = 0; i < bt_color.length; i++) {
			if ("big".equals(PhoneSize)) {
				bt_color[i].setTextSize(25);
			} else {
				bt_color[i].setTextSize(15);
			}
		}

		for (int i = 0; i < 8; i++) {
			bt_quick[i].setTextColor(Color.parseColor("#ff545456"));
		}

		for (int i = 0; i < 5; i++) {
			bt_mode[i].setTextColor(Color.parseColor("#ff545456"));
		}
		for (int i = 0; i < 4; i++) {
			bt_visible_lrc[i].setTextColor(Color.parseColor("#ff545456"));
		}
		for (int i = 0; i < 2; i++) {
			bt_sen[i].setTextColor(Color.parseColor("#ff545456"));
		}
		for (int i = 0; i < 2; i++) {
			bt_ser[i].setTextColor(Color.parseColor("#ff545456"));
		}

	}

	/**
	 * bt_back returns to Main in the same way as onBackPressed. bt_help reveals the help panel and
	 * attaches the download listener each time the panel is opened.
	 */
	public void OnclickTop(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			Intent ii = new Intent(Setting.this, Main.class);
			if (path != null) {
				ii.putExtra("path", path);
				ii.putExtra("filelist", filelist);
				ii.putExtra("position", position);
				ii.putExtra("current", current);
			}
			startActivity(ii);
			finish();
			break;

		case R.id.bt_help:

			fr_help.setVisibility(View.VISIBLE);
			Button bt_download = (Button) findViewById(R.id.bt_download);
			bt_download.setOnClickListener(help_onclick);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// While the help panel is showing, back only hides it. Otherwise back starts Main with the
		// received extras and finishes this screen.
		if (fr_help.getVisibility() == View.VISIBLE) {
			fr_help.setVisibility(View.GONE);
		} else {
			Intent ii = new Intent(Setting.this, Main.class);
			if (path != null) {
				ii.putExtra("path", path);
				ii.putExtra("filelist", filelist);
				ii.putExtra("position", position);
				ii.putExtra("current", current);
			}
			startActivity(ii);
			finish();
		}

	}
}
