/*
 * Plays an mp3 picked from a folder list passed in Intent extras. It shows timed lyric lines from
 * a sibling .lrc file and controls playback at timed markers. The markers come from a sibling .m2d
 * file or from data Common.read_byte returns for the mp3. A polling thread (mp_run) samples the
 * player every 50 ms, moves the seek bar, and posts messages to lrc_handler and m2d_handler on the
 * UI thread; those handlers repeat, pause or advance according to each marker's type. The shared
 * cursor state is m2d_array (next marker), b_m2d_array (marker last dispatched),
 * repeat/save_repeat and current, and buttons, swipes, double taps and dialogs all change it.
 * initmp3 builds the player per file and must run after the views are found.
 */
package com.renteto;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Implements View.OnClickListener so the repeat and stop dialog buttons set up in init_dialog all
 * land in onClick.
 */
public class Main extends Activity implements View.OnClickListener{
	
	/**
	 * Folder holding the mp3 and its .lrc/.m2d siblings; stays null without a "path" extra, and
	 * then OnclickTop passes no playback state on.
	 */
	private String path;
	
	private MediaPlayer mp;
	private TextView tv_lrc;	
	/**
	 * Index into fileNameList of the playing entry.
	 */
	private int position;
	/**
     * 여기서부턴 lrc파일부분'
     */
	private TextView tv_sublrc;
	private File lrcFile=null;
	/**
	 * Parallel arrays from LRC_File: start times in ms and the matching text lines; lrc_array
	 * indexes both.
	 */
	private int lrc_time[];
	private String lrc_str[];
	private int lrc_array = 0;
	
	private File m2dFile=null;
	/**
	 * Parallel marker arrays, time in ms and type (compared against Common.Chpter, Stop, Pass,
	 * Skip, Veriable).
	 */
	private int m2d_time[];
	private int m2d_type[];
	/**
	 * Index of the next marker to fire; mp_run treats m2d_array == m2d_time.length as all markers
	 * passed.
	 */
	private int m2d_array = 0;
	/**
	 * Index of the marker last dispatched; mp_run won't dispatch while it equals m2d_array, so a
	 * marker fires once. The repeat branches store a negative copy so the same marker can fire
	 * again.
	 */
	private int b_m2d_array = -1;
	/**
	 * Index of the marker before the one that fired, used as the jump-back target while repeating.
	 */
	private int m2d_array_save = 0;
	
	private TextView tv_repeat;
	
	
	
	private boolean islrc = false;
	private boolean ism2d = false;
	
	boolean b_doubleclick = false;
	
	/**
	 * Remaining plays of the current section, reloaded from pref "repeat" (default 2) whenever a
	 * section is left; 900 is shown as ∞.
	 */
	private int repeat = 0;
	
	/**
	 * Seconds to hold at a Stop/Skip marker before it is handled, converted as stop*1000 ms (0.5
	 * gives 500 ms); 900 is shown as ∞.
	 */
	private float stop = 0;
	
	/**
	 * Last playback position in ms sampled by mp_run; also read from and passed back through the
	 * "current" extra so another screen can resume here.
	 */
	private int current = 0;
	/**
	 * True while m2d_handler runs; mp_run dispatches no marker during that time.
	 */
	private boolean m2d_ishandling = false;
	/**
	 * Loop condition of mp_run; cleared to make the polling thread exit.
	 */
	private boolean isThread = false;
	private byte[] Id3Tag = null;
	
	String str_imsi = "";
	
	private boolean ismarker = false;
	
	
	Dialog dialog_r=null;
	Dialog dialog_s=null;
	
	Button bt_r[]= new Button[5];
	Button bt_s[]= new Button[9];
	
	/**
	 * Set when btn_check edits the markers; on completion it triggers the prompt to write them to
	 * the .m2d file.
	 */
	private boolean ischeck = false;

	/**
	 * Marker source: 0 none, 1 M2d_FileV1, 2 _Id3Tag, 3 M2d_FileV3; initmp3 gives 3 priority over
	 * 2 and 2 over 1.
	 */
	private int flag_m2d = 0;
		
	
	 /**
	  * pref ("Main") stores the repeat count and stop time; pref1 ("pref_setting") holds mode,
	  * sen, size, color, view, speed and quick, all as strings.
	  */
	 SharedPreferences pref;
	 SharedPreferences pref1;
	
	
//	더블클릭을 이용하기위해 메소드별로 구현 
	private GestureDetector.OnGestureListener mNullListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	};
	
	
	

	
	/**
	 * Play mode from pref1 "mode": 2 makes chapter markers loop back, 3 replays the same file on
	 * completion, others go on to the next file.
	 */
	private int flag_mode =0;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// Integer.parseInt below throws if "mode" holds a non-numeric string.
		pref1= getSharedPreferences("pref_setting", MODE_PRIVATE);
		
// 커스텀모드 초기화		
		flag_mode = Integer.parseInt(pref1.getString("mode", "0"));
		
		String str_sen = pref1.getString("sen", "port");
		if("land".equals(str_sen)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		
		// init_dialog and init_display look up views, so the content view must be set first.
		setContentView(R.layout.main);
		
		
		init_dialog();
		init_display();
		
		
//		마커이전
		mDoubleTapGesture1 = new GestureDetector(this, mNullListener);
        mDoubleTapGesture1.setOnDoubleTapListener(mdouble_marker);
		
	    final ImageButton bt_pre_marker = (ImageButton)findViewById(R.id.bt_pre_mark);	
	
	    bt_pre_marker.setOnTouchListener(new View.OnTouchListener() {
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		    		// Returning true consumes every touch, so the gesture detectors, not normal
		    		// clicks, drive these two buttons; touches are ignored while no player exists.
		    		if(mp != null) mDoubleTapGesture1.onTouchEvent(event);	
		    	return true;
		    }
		});
	    
//	    이전 챕터 
	    mDoubleTapGesture2 = new GestureDetector(this, mNullListener);
        mDoubleTapGesture2.setOnDoubleTapListener(mdouble_chapter);
        
	    final ImageButton bt_pre_chpter = (ImageButton)findViewById(R.id.bt_pre_chapter);	
	
	    bt_pre_chpter.setOnTouchListener(new View.OnTouchListener() {
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		    		if(mp != null) mDoubleTapGesture2.onTouchEvent(event);	
		    	return true;
		    }
		});
		
	    
	    
		pref = getSharedPreferences("Main", MODE_PRIVATE);
		
		repeat = pref.getInt("repeat", 2);
		// Both counters start equal; mp_run refreshes lyrics only while they match.
		save_repeat = repeat;
		
		stop = pref.getFloat("stop", 0);
		
		tv_StartTime = (TextView)findViewById(R.id.tv_first_time);
		tv_FinishTime = (TextView)findViewById(R.id.tv_last_time);
		tv_repeat = (TextView)findViewById(R.id.tv_repeat);
		if(repeat==900){
			tv_repeat.setText("∞");
		}else {
			tv_repeat.setText(repeat+"");
		}
		
		
		
		tv_stoptime = (TextView)findViewById(R.id.tv_stoptime);
		
		// 0.5 keeps its decimal; other values are cast, so 3.0 is shown as "3".
		if(stop==0.5){
			tv_stoptime.setText(stop+"");
		}else if(stop==900){
			tv_stoptime.setText("∞");
		}else {
			tv_stoptime.setText(((int)stop)+"");	
		}
		
		
		
		seekbar = (SeekBar)findViewById(R.id.seek);
		tv_lrc = (TextView)findViewById(R.id.tv_lrc);
		tv_sublrc = (TextView)findViewById(R.id.tv_sub_lrc);
		
		im_logo = (ImageView)findViewById(R.id.im_logo);
		
		
		String getSize = pref1.getString("size", "110");
		String getColor = pref1.getString("color", "#ffffb1");
		String getVflag = pref1.getString("view", "3");
		
		
// 뷰타입 설정
		setViewer(getVflag);
		
		mp_thread = new Thread(mp_run);
		
// 폰트 사이즈 설정
		int int_Size=Integer.parseInt(getSize);
		// Size is applied in raw pixels, so "110" means 110 px whatever the screen density.
		tv_lrc.setTextSize(TypedValue.COMPLEX_UNIT_PX, int_Size);
		
// 폰트 색 설정
		tv_lrc.setTextColor(Color.parseColor(getColor));


		
		
	    TelephonyManager mTel = (TelephonyManager
	                                        )this.getSystemService(Context.TELEPHONY_SERVICE);
		// Pauses on an incoming ring and resets the play icon; the listener is removed again in
		// onDestroy.
		mTel.listen(phoneListener = new PhoneStateListener() {
			public void onCallStateChanged (int state, String incomingNumber) {
	                   
	                        switch (state) {

	                        case TelephonyManager.CALL_STATE_RINGING:
	                        		if(mp != null){
	                        			mp.pause();
	                        			Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_play,R.drawable.btn_play_sel);
	                        		}
	                                break;
	                        default:
	                                break;
	                        }
	                }
	        }, PhoneStateListener.LISTEN_CALL_STATE);
		
		
		intent = getIntent();
//		mp3파일에 재생 관한 정보를 이미 넘겨 받은경우  
//		이전에 수행되던 내용 불러오기
		if(intent.hasExtra("path")){
			im_logo.setVisibility(View.GONE);  
			
			Bundle bun = intent.getExtras();
			path = bun.getString("path");
			FileName = bun.getString("filename");  
			fileNameList=bun.getStringArray("filelist");
			
			position = bun.getInt("position");
			
			current= bun.getInt("current");	
			
			// Overrides the "filename" extra with the text before ".mp3" in the list entry, e.g.
			// "song.mp3" gives "song".
			FileName = fileNameList[position].substring(0, fileNameList[position].indexOf(".mp3"));
			
			initmp3();
		
		
		
			fr_main = (FrameLayout)findViewById(R.id.fr_main);
			// Horizontal swipes over 100 px navigate: right goes forward, left goes back; a second
			// finger during the gesture sets multi and switches from marker to chapter. E.g. down
			// at x=200, up at x=350 gives +150, so next marker.
			fr_main.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					
					
					if(mp == null) return true;
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN : 
						e1 = event.getX();
						multi=false;
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						multi=true;
						break;
					case MotionEvent.ACTION_UP : 
						final float e2 = event.getX() - e1; // 변화량
						
						if(e2>0 && Math.abs(e2)>100){// 오른쪽  + 값

							if(multi){
								// 다음챕터
								next_chapter();
							}else {
								// 다음마커
								next_marker();
							}
							
						}else if(e2<0 && Math.abs(e2)>100){//왼쪽   - 값  
							
							if(multi){
							// 이전챕터
								pre_chapter();
							}else {
							// 이전마커
								pre_marker();
							}
							
						}
						break;
					}
					
					
					// Returning true for ACTION_DOWN is what makes the matching ACTION_UP reach
					// this listener.
					return true;
				}
			});
		}
		
	}
	
	
//	버튼 관련 셋팅
	public void init_display(){
		Common.setButtonImageView(this,R.id.bt_setting,R.drawable.btn_setting_nor,R.drawable.btn_setting_sel);
		Common.setButtonImageView(this,R.id.bt_choice_file,R.drawable.btn_list_nor,R.drawable.btn_list_sel);
		Common.setButtonImageView(this,R.id.bt_pre_chapter,R.drawable.btn_prev_chapter,R.drawable.btn_prev_chapter_sel);
		Common.setButtonImageView(this,R.id.bt_pre_mark,R.drawable.btn_prev_mark,R.drawable.btn_prev_mark_sel);
		Common.setButtonImageView(this,R.id.bt_play,R.drawable.btn_play,R.drawable.btn_play_sel);
		Common.setButtonImageView(this,R.id.bt_next_mark,R.drawable.btn_next_mark,R.drawable.btn_next_mark_sel);
		Common.setButtonImageView(this,R.id.bt_next_chapter,R.drawable.btn_next_chapter,R.drawable.btn_next_chapter_sel);
		Common.setButtonImageView(this,R.id.btn_repeat,R.drawable.btn_repeat_nor,R.drawable.btn_repeat_sel);
		Common.setButtonImageView(this,R.id.btn_stoptime,R.drawable.btn_stoptime_nor,R.drawable.btn_stoptime_sel);
		Common.setButtonImageView(this,R.id.btn_check,R.drawable.btn_check_nor,R.drawable.btn_check_sel);
	}
	
	/**
	 * Builds a new player for path/FileName.mp3, seeks to current, loads lyrics and markers, then
	 * starts polling and playback. Callers set FileName and current first and release any previous
	 * player.
	 */
	public void initmp3(){
		
		
		TextView tv_FileName = (TextView)findViewById(R.id.tv_filename);
		
		tv_FileName.setText(FileName);
		
		mp = new MediaPlayer();
		
		
		try {					
			mp.setDataSource(path + "/" + FileName + ".mp3");
			mp.prepare();
			// setPlaybackParams needs API 23 or later; the speed comes from pref1 "speed" (default
			// "1").
			mp.setPlaybackParams(new PlaybackParams().setSpeed(Float.parseFloat(pref1.getString("speed", "1"))));
			
			
			// Resumes at the position handed over in extras; next_file, pre_file and the replay
			// mode set current to 0 first.
			mp.seekTo(current);
			Common.setButtonImageView(this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
			
			seekbar.setVisibility(View.VISIBLE);
			seekbar.setProgress(0);
			// Max equals the duration in ms, so seek bar progress is the playback position.
			seekbar.setMax(mp.getDuration());
			seekbar.setOnSeekBarChangeListener(onseek);
			
//			지속시간 보여주기
			int duration = seekbar.getMax();
			
			// E.g. 185000 ms gives min 3 and sec 5, shown as "03:05".
			int min = duration/(60*1000);
			int sec = (duration%(60*1000))/1000;
			
			
			tv_FinishTime.setText(String.format("%02d", min) + ":"+ String.format("%02d", sec));
			
			mp.setOnCompletionListener(mOnComplete);
		} catch (Exception e) {
			e.printStackTrace();
			// A track that can't be prepared is not played; mp == null means no player.
			mp.release();
			mp = null;
			return;
		}		

		
//		lrc파일 초기화
		
		lrcFile = new File(path+"/"+FileName+".lrc");
		
		// No .lrc file hides both lyric views, overriding setViewer.
		if(lrcFile.isFile()){
			
			LRC_File lrc_file = new LRC_File(lrcFile);
			
			lrc_time = lrc_file.getlrc_time();
			lrc_str = lrc_file.getlrc_str();
			
			islrc= true;
			lrc_array =0;
		} else {
			islrc = false;
			
			tv_lrc.setVisibility(View.GONE);
			tv_sublrc.setVisibility(View.GONE);
		}
//		lrc파일 초기화
		
		
		
//		m2d파일 초기화
		m2dFile= new File(path+"/"+FileName+".m2d");
		
		
		
		
		ism2d = false;
		flag_m2d =0; //초기화
		

// id3태그 초기화 
				
		Id3Tag = Common.read_byte(path + "/" + FileName + ".mp3");
		
		
		if(Id3Tag!=null){
			flag_m2d=2;
		}
		
//		m2d 확인 
		if(m2dFile.exists()){
			
			// A .m2d passing Common.CheckVer wins; otherwise it is used as version 1 only if no
			// ID3 data was found.
			if(Common.CheckVer(m2dFile)){
				flag_m2d=3;
			}else {
				if(Id3Tag==null){
					flag_m2d=1;
				}
			}
		}
		
//마커 초기화
			
		if(flag_m2d ==3){
			
			M2d_FileV3 m2d = new M2d_FileV3(m2dFile);
			
			m2d_type= m2d.get_marker_type();
			m2d_time= m2d.get_marker_time();
		}
		else if(flag_m2d ==2){
			
			
			
			_Id3Tag id3 = new _Id3Tag(Id3Tag);
			
			m2d_type= id3.get_type();
			m2d_time= id3.get_time();
		}
		else if (flag_m2d ==1){
			M2d_FileV1 m2d = new M2d_FileV1(m2dFile);
			m2d_type= m2d.get_marker_type();
			m2d_time= m2d.get_marker_time();
		}
		
//		m2d초기화
		// 마커 정보가 하나도 없으면 flag_m2d는 0으로 남음
		if(flag_m2d > 0){
			ism2d= true;
			
			// Both cursors start at the first marker for every new file.
			m2d_array = 0;
			m2d_array_save = 0;
		}
		
		// Must be true before start, or the new loop exits at once; replacing mp_thread also ends
		// any older loop through its identity check.
		isThread = true;
		
		mp_thread = new Thread(mp_run);
		
		mp_thread.start();
		mp.start();
		

	}
	
	
//	버튼 초기화
	
	public void OnclickTop(View v){
		
		// Copied before release, because mp_run stops updating current once the player is gone.
		int time = current;
		
		
		if(mp!=null){
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			
			isThread = false;
			mp = null;
		}
		
		Intent intent_setting;
		Intent intent;
		
		
		switch (v.getId()) {
		case R.id.bt_setting:
			
			intent_setting = new Intent(Main.this, Setting.class);
			// 현재 재생 정보 전달
			if(path!=null){
				intent_setting.putExtra("path", 	this.path);
				intent_setting.putExtra("filelist", this.fileNameList);
				intent_setting.putExtra("position", this.position);
				intent_setting.putExtra("current", time);
			}		
			
			startActivity(intent_setting);
			finish();
			break;
		case R.id.bt_choice_file:
			
			intent = new Intent(Main.this, FileList.class);
			// 현재 재생 정보 전달
			if(path!=null){
				intent.putExtra("path", 	this.path);
				intent.putExtra("filelist", this.fileNameList);
				intent.putExtra("position", this.position);
				intent.putExtra("current", time);
			}
			
			startActivity(intent);
			finish();
			
			break;

		default:
			break;
		}
	}
	
	// OnclickMiddle
	
	public void OnclickMiddle(View v){
		
		
		
		switch(v.getId()){
		case R.id.btn_repeat:
			
			dialog_r.show();
			
			break;
		case R.id.btn_stoptime:
			
			dialog_s.show();
			
			break;
		case R.id.btn_check:
			
			if(mp!=null){
				if(!ism2d){
					
					// With no markers this runs an A-B repeat: the first press stores A, the
					// second stores B, jumps to A and turns the loop on, the third turns it off.
					if(flag_tab==0){
						
						if(mp!=null){
							first_tab = mp.getCurrentPosition();
						}
						
						flag_tab++;
						flag_tab_repeat = false;						
						
					}else if(flag_tab==1){
						
						if(mp!=null){
							second_tab = mp.getCurrentPosition();	
						}
						flag_tab++;
						
						
						Move_mp(first_tab);
						
						flag_tab_repeat = true;
					}else if (flag_tab==2){
						
						flag_tab=0;
						flag_tab_repeat = false;
					}
					
				}else {
					
					// With markers, a Stop marker just passed becomes Skip in memory; ischeck
					// makes completion ask to save the edited markers.
					if(m2d_type[m2d_array -1] ==Common.Stop ){
						m2d_type[m2d_array -1]=Common.Skip;
					}
					for(int i=0; i < m2d_type.length; i++){
						Log.d("마커리테스트", m2d_type[i]+","+i);
					}
					ischeck = true;
				}
			} 
				
			

			break;
		
		}
		
		
	}
	// OnclickMiddle
	
	// OnclickBottom
	public void OnclickBottom(View v){
		
		
		
		// Ignored until a file has been loaded.
		if(intent.hasExtra("path") && mp != null){
			
			switch(v.getId()){
			case R.id.bt_play:
				if(mp.isPlaying()){
					mp.pause();
					Common.setButtonImageView(this,R.id.bt_play,R.drawable.btn_play,R.drawable.btn_play_sel);
				}else {
					mp.start();
					Common.setButtonImageView(this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
				}
				
				
				break;
			case R.id.bt_next_mark:
				
				next_marker();
				
				break;
			case R.id.bt_next_chapter:
			
				next_chapter();
				
				break;
			
			}
		}
	}
	// OnclickBottom
	
	
//	끝내기부분
	@Override
	protected void onDestroy() {
		
		// Stops the polling loop before the player is released below.
		isThread = false;
		super.onDestroy();
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}

		
	}
	

	

	@Override
	protected void onPause() {
		super.onPause();
	}
//	끝내기부분
	
	
	// OnResume
	@Override
	protected void onResume() {
		super.onResume();
		
		// Starts a fresh polling thread; after onCreate this replaces the thread initmp3 started,
		// which then exits by its identity check.
		isThread = false;
		if(mp != null){
			isThread = true;
			mp_thread = new Thread(mp_run);
			mp_thread.start();
		}
		
		if(ism2d){
			// Realigns the marker cursor from one second before the last sampled position.
			search_marker(current-1000);
		}
	
	}
	// OnResume
	
	@Override
	public void onBackPressed() {
		DialogUtils.yesno(Main.this, "종료하시겠습니까?", null,null);
	}
	
	// seekler바
	
	SeekBar.OnSeekBarChangeListener onseek = new SeekBar.OnSeekBarChangeListener() {
	
		// After a drag: seek, realign the marker cursor, start a new polling thread (the old one
		// exits), resume playback.
		public void onStopTrackingTouch(SeekBar seekBar) {
			int current2 = seekBar.getProgress();
			
			Move_mp(current2);
			
			search_marker(current2);
			
	
			mp_thread = new Thread(mp_run);
			mp_thread.start();
			mp.start();
		}
	
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Playback is paused while the thumb is dragged.
			mp.pause();
		}
	
		
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			seekbar.setProgress(progress);
			
			// Runs for user drags and for mp_run's updates alike, so the elapsed-time label
			// follows playback.
			int min = progress/(60*1000);
			int sec = (progress%(60*1000))/1000;
			
			tv_StartTime.setText(String.format("%02d", min) + ":"+ String.format("%02d", sec));
		}
		
		};
	// seekler바
		
		
//	 뷰타입 설정
		public void setViewer(String str_vflag){
		
			if ("4".equals(str_vflag)) {
				tv_lrc.setVisibility(View.GONE);
				tv_sublrc.setVisibility(View.GONE);
			}

			if ("1".equals(str_vflag)) {
				tv_lrc.setVisibility(View.VISIBLE);
				tv_sublrc.setVisibility(View.GONE);
			}


			if ("2".equals(str_vflag)) {
				tv_lrc.setVisibility(View.GONE);
				tv_sublrc.setVisibility(View.VISIBLE);
			}

			if ("3".equals(str_vflag)) {
				tv_lrc.setVisibility(View.VISIBLE);
				tv_sublrc.setVisibility(View.VISIBLE);
			}
	}

	// lrc 찾기
	public void search_lrc(int c){
		// The loop does not break, and a c below lrc_time[0] matches no interval, leaving
		// lrc_array unchanged.
		if(islrc){
			// Picks i-1 where c lies in [lrc_time[i-1], lrc_time[i]). The unfilled slots after the
			// last entry hold Integer.MAX_VALUE, so the last entry is chosen from its time on.
			for(int i=1; i < lrc_time.length; i++){
				if(lrc_time[i-1] <= c && lrc_time[i] > c){
					
					lrc_array = i-1;
					

				}
			}
		}
	}
	
//	마커찾기
	public void search_marker(int c){
		
		if(ism2d){
			// Sets m2d_array to the first marker at or after c. Both bounds are inclusive, so with
			// times {0,5000,9000}, c=6000 gives 2 and c=5000 gives 1. A c past the last marker
			// leaves the cursor unchanged.
			for(int i=0; i < m2d_time.length-1; i++){
				if(m2d_time[i] <= c && m2d_time[i+1] >= c){

					m2d_array = i+1;
					
					break;
				}
			}
		}
	}
	

//	마커이동
	public void Move_mp(int i){
		// Sleeps 100 ms on whichever thread calls it, the UI thread or mp_run.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		
	
		// A playing track is paused, moved and restarted; a paused one is only moved.
		if(mp.isPlaying()){
			mp.pause();
			
			mp.seekTo(i);
			seekbar.setProgress(i);
			
			mp.start();
		}else {
			
			mp.seekTo(i);
			seekbar.setProgress(i);
		}
		
	}
	
//	구간 반복
	private int first_tab = 0;
	private int second_tab = 0;
	private int flag_tab = 0;
	
	private boolean flag_tab_repeat = false;	
	
	
	/**
	 * Created on the UI thread, so its messages update the lyric views there. Text containing "#"
	 * is split into main and sub line, e.g. "Hello#Hi" gives "Hello" and "Hi".
	 */
	Handler lrc_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Lets mp_run skip posting while a refresh is running.
			lrc_ishandling = true;
			
			search_lrc(current);
			
			if(lrc_array > lrc_time.length -1){
				if(lrc_str[lrc_array].indexOf("#")>0){
					StringTokenizer  str = new StringTokenizer(lrc_str[lrc_array], "#");
					
	                tv_lrc.setText(str.nextToken());
	                tv_sublrc.setText(str.nextToken());
	                
				}else {
					tv_lrc.setText(lrc_str[lrc_array]);
	                tv_sublrc.setText("");	
				}
				
				
			}else {
				
				
				// Updates the views only when current lies inside the selected line's interval.
				if(lrc_time[lrc_array] <= current && lrc_time[lrc_array+1] > current){
					if(lrc_str[lrc_array].indexOf("#")>=0){
						StringTokenizer  str = new StringTokenizer(lrc_str[lrc_array], "#");			
						
		                tv_lrc.setText(str.nextToken());
		                tv_sublrc.setText(str.nextToken());
					}else {
						tv_lrc.setText(lrc_str[lrc_array]);
		                tv_sublrc.setText("");	
					}

				}
			}
				
			lrc_ishandling = false;
		}	 	
	};
	private float e1;
	private GestureDetector mDoubleTapGesture1;
	private GestureDetector mDoubleTapGesture2;
	
	/**
	 * Runs on the UI thread; msg.what is the type of the marker that fired, or 10 to show the play
	 * icon after mp_run paused. m2d_ishandling is set for the whole run.
	 */
	Handler m2d_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			try{
				m2d_ishandling = true;
				
				switch (msg.what) {
				
				case Common.Chpter: // + 일경우						
					
					Log.d("챕터",m2d_array+"");
					
					
					// In mode 2 a type-1 marker sends playback back to the nearest earlier type-1
					// marker, so the chapter loops. Any other mode moves on to the marker after
					// the one that fired (b_m2d_array).
					if(flag_mode==2){
						for(int i = m2d_array-1; i>=0; i--){
							if(m2d_type[i] ==Common.Chpter){
								m2d_array = i;
									
									Move_mp(m2d_time[m2d_array]);
									break;
							}
						}
					}else  {
						m2d_array = b_m2d_array + 1;
					}
					
					break;
					

				case Common.Stop: // - 일경우					

					// Each firing uses up one play. While plays remain, playback jumps back to the
					// previous marker plus 200 ms and this marker is made to fire again. E.g. with
					// repeat 2 the first firing leaves 1 and jumps back; the second reaches 0 and
					// goes on.
					repeat--;
					save_repeat= repeat;
					
					
					if(0<repeat){
						
						
						m2d_array_save = m2d_array-1;
						
						mp.seekTo(m2d_time[m2d_array_save]+200);
						seekbar.setProgress(m2d_time[m2d_array_save]+200);
						
						b_m2d_array= -m2d_array;


						if(!mp.isPlaying()){
							mp.start();
							Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
						}

					}else {	

						
						Log.d("스탑", m2d_array + "");

						// A paused track (after a hold) is moved to this marker and restarted; a
						// playing one just moves the cursor on.
						if(!mp.isPlaying()){
							
							repeat = pref.getInt("repeat", 2);
							save_repeat = repeat;
							
							b_m2d_array = m2d_array;
							
							mp.seekTo(m2d_time[m2d_array]);
							m2d_array++;
							
							mp.start();
							Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
						}else {
							
							repeat = pref.getInt("repeat", 2);
							save_repeat = repeat;

							b_m2d_array = m2d_array;
							
							m2d_array++;
							
						}
						
					}

					break;
					
				// Records the marker and moves on without touching playback.
				case Common.Pass:
					Log.d("패스",m2d_array+"");
					b_m2d_array= m2d_array;
					
					m2d_array++;
					
					
					break;

				case Common.Skip: // 스킵 일경우
					
					
					// Counts down like Stop, but when the plays run out it jumps with next_marker
					// past any following Skip markers.
					repeat--;
					save_repeat = repeat;

					if(0 < repeat){
						
						m2d_array_save = m2d_array-1;
						
						mp.seekTo(m2d_time[m2d_array_save]+200);
						seekbar.setProgress(m2d_time[m2d_array_save]+200);
						
						b_m2d_array = -m2d_array;
						
						if(!mp.isPlaying()){
							mp.start();
							Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
						}

					}else {	
						Log.d("스킵",m2d_array+"");
						
						repeat = pref.getInt("repeat", 2);
						save_repeat = repeat;
						
						b_m2d_array =m2d_array;
						
						next_marker();
						
						if(!mp.isPlaying()){
							mp.start();	
							Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_pause,R.drawable.btn_pause_sel);
						}
								
					}
					
					break;
				// Only moves the cursor on.
				case Common.Veriable: //  베리어블일 경우
					Log.d("베리어블",m2d_array+"");
					
					m2d_array++;	
					
					
					
					break;

				case 10:
					Common.setButtonImageView(Main.this,R.id.bt_play,R.drawable.btn_play,R.drawable.btn_play_sel);
				
					break;
				default:
					break;
				
				}

			}catch(Exception e){
				 e.printStackTrace();
			}
			
			m2d_ishandling=false;

			
		}
	};

	
	/**
	 * Polling loop run on a background thread; all marker and lyric work is posted to the
	 * handlers.
	 */
	Runnable mp_run = new Runnable() {
		
		public void run() {
			try{
				
				// Exits when isThread is cleared or once a newer Thread has been stored in
				// mp_thread.
				while(isThread && Thread.currentThread() == mp_thread){
					
					if(mp.isPlaying()){
						
						current = mp.getCurrentPosition();
						seekbar.setProgress(current);
						
						
	// 구간 반복부분
						if(flag_tab_repeat){
							// An 80 ms window around B is needed because 50 ms sampling rarely
							// lands on B exactly.
							if(current-80 <= second_tab && current+80 >= second_tab){
								Move_mp(first_tab);
							}	
						}
						
						
	// m2d을 사용할 경우
						if(ism2d){
//	// 마지막에 도달하였을 경우
							if(m2d_array != m2d_time.length ){
								
								
								
								// Fires when current is in the 200 ms before the marker, e.g.
								// [9800,10000) for a marker at 10000, or at once for index 0. It
								// does not fire while the handler runs or for the marker last
								// dispatched.
								if( ((m2d_time[m2d_array] -200 <= current && m2d_time[m2d_array] > current) || (m2d_array == 0))
										&& !m2d_ishandling && b_m2d_array != m2d_array){
										
										b_m2d_array= m2d_array;										
										
										// Stop/Skip go straight through on the last play with no
										// hold time. Otherwise playback pauses, message 10 resets
										// the icon (removeMessages keeps one pending), and the
										// marker message is delayed by the hold, e.g. stop=2 gives
										// 2000 ms.
										if(m2d_type[b_m2d_array] ==Common.Stop || m2d_type[b_m2d_array]==Common.Skip ){
											if(save_repeat ==1 && stop==0){
												m2d_handler.sendEmptyMessage(m2d_type[m2d_array]);
											}else {
												//정지모드일경우
												mp.pause();
												m2d_handler.removeMessages(10);
												m2d_handler.sendEmptyMessage(10);
												m2d_handler.sendEmptyMessageDelayed(m2d_type[m2d_array], (int)(stop * 1000));	
											}
											
											
										}else {
											m2d_handler.sendEmptyMessage(m2d_type[m2d_array]);
										}
									
								}else {
									// Outside a trigger window the cursor is realigned from the
									// position, which covers seeks made elsewhere.
									search_marker(current);
								}
							}
						}

	// lrc을 사용할 경우
						if(islrc){
						
						// Lyrics refresh only while repeat and save_repeat match. The repeat
						// dialog sets both.
						if(save_repeat == repeat){
							
							// Because of the lrc_time[0] < current term, a refresh is posted on
							// every tick once playback passes the first line's time.
							if(!(lrc_time[lrc_array] <= current && lrc_time[lrc_array+1] > current) || lrc_time[0] < current || current <=0){
								if(!lrc_ishandling){

									

									// Removing first keeps at most one refresh queued.
									lrc_handler.removeMessages(0);
									lrc_handler.sendEmptyMessage(0);
									
									
								}
									
							}
	
						}
						
					}
	// lrc을 사용할 경우					
						
					}
				
					Thread.sleep(50); 
				}
			}catch (Exception e) {
				e.printStackTrace();
				
				search_lrc(current);
					
			}
			
		}
	};
		
	

	
	private boolean multi = false;
	
	
	public void next_file(){
		// Steps forward with wraparound to 0 until an entry ending in ".mp3" is found.
		do{
			position ++;
			
		if(position == fileNameList.length){
			position = 0;
		}
		
		// List중 mp3확장자가 아닌 곳 넘어감
		}while(!fileNameList[position].endsWith(".mp3"));
		
		
		FileName= fileNameList[position].substring(0, fileNameList[position].indexOf(".mp3"));

		seekbar.setProgress(0);	
		current = 0;
		mp.stop();
		mp.release();
		
		islrc= false;
		
		// initmp3 sets isThread again and starts a new thread; the old loop exits through the
		// identity check.
		isThread = false;
		initmp3();
		
	}
	
	public void pre_file(){
		while(true){
			position--;
			
			// At -1 the index jumps to length, and the next pass decrements it to the last entry.
			if(position == -1){
				position= fileNameList.length; 
				continue;
			}
			
			if(fileNameList[position].endsWith(".mp3")){
				break;
			}
		}
		
		FileName= fileNameList[position].substring(0, fileNameList[position].indexOf(".mp3"));

		seekbar.setProgress(0);	
		current = 0;
		mp.stop();
		mp.release();
		
		islrc= false;
		
		isThread = false;
		initmp3();
		
		
	}
	
	/**
	 * Builds the repeat dialog (5 buttons) and stop dialog (9 buttons); each button's tag holds
	 * the value parsed by onclick_dialog_r or onclick_dialog_s.
	 */
	public void init_dialog(){
		
		dialog_r = new Dialog(this);
		dialog_r.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_r.setContentView(R.layout.repeat_dialog);

		dialog_s = new Dialog(this);
		dialog_s.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_s.setContentView(R.layout.stop_dialog);
		
		
		bt_r[0] =(Button)dialog_r.findViewById(R.id.bt_dialog_01);
		bt_r[1] =(Button)dialog_r.findViewById(R.id.bt_dialog_02);
		bt_r[2] =(Button)dialog_r.findViewById(R.id.bt_dialog_03);
		bt_r[3] =(Button)dialog_r.findViewById(R.id.bt_dialog_05);
		bt_r[4] =(Button)dialog_r.findViewById(R.id.bt_dialog_limit);
		
		for(int i=0; i<bt_r.length; i++){
			bt_r[i].setOnClickListener(this);
		}
		
		
		bt_s[0] = (Button)dialog_s.findViewById(R.id.bt_dialogs_0);
		bt_s[1] = (Button)dialog_s.findViewById(R.id.bt_dialogs_005);
		bt_s[2] = (Button)dialog_s.findViewById(R.id.bt_dialogs_01);
		bt_s[3] = (Button)dialog_s.findViewById(R.id.bt_dialogs_02);
		bt_s[4] = (Button)dialog_s.findViewById(R.id.bt_dialogs_03);
		bt_s[5] = (Button)dialog_s.findViewById(R.id.bt_dialogs_05);
		bt_s[6] = (Button)dialog_s.findViewById(R.id.bt_dialogs_10);
		bt_s[7] = (Button)dialog_s.findViewById(R.id.bt_dialogs_30);
		bt_s[8] = (Button)dialog_s.findViewById(R.id.bt_dialogs_limit);
		
		for(int i=0; i<bt_s.length; i++){
			bt_s[i].setOnClickListener(this);
		}
	}
	

	/**
	 * Routes each dialog button id to the handler for its dialog; other ids fall through.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_dialog_01:
			onclick_dialog_r(v);
			break;
		case R.id.bt_dialog_02:
			onclick_dialog_r(v);
			break;
		case R.id.bt_dialog_03:
			onclick_dialog_r(v);
			break;
		case R.id.bt_dialog_05:
			onclick_dialog_r(v);
			break;
		case R.id.bt_dialog_limit:
			onclick_dialog_r(v);
			break;

		case R.id.bt_dialogs_0:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_005:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_01:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_02:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_03:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_05:
			onclick_dialog_s(v);
			break;	
		case R.id.bt_dialogs_10:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_30:
			onclick_dialog_s(v);
			break;
		case R.id.bt_dialogs_limit:
			onclick_dialog_s(v);
			break;
			
		default:
		}
	}
	

	public void onclick_dialog_r(View v){
		
		
		// The tag must parse as an int, e.g. "3" sets three plays; onCreate later shows 900 as ∞.
		String r= "" + v.getTag();
		
		Button b = (Button)v;
		
		SharedPreferences.Editor pref_edit = pref.edit();
		
		repeat = Integer.parseInt(r);
		// Setting both counters re-enables the lyric refresh, which needs them equal.
		save_repeat = repeat;
		pref_edit.putInt("repeat", repeat);
		pref_edit.commit();
		
		tv_repeat.setText("" + b.getText());
		dialog_r.dismiss();
	}
	
	public void onclick_dialog_s(View v){
		
		
		// The tag must parse as a float, e.g. "0.5" holds half a second at Stop/Skip markers.
		String s ="" + v.getTag();
		
		
		
		SharedPreferences.Editor pref_edit = pref.edit();
		
		stop = Float.parseFloat(s);
		pref_edit.putFloat("stop", stop);
		pref_edit.commit();
		
		Button b = (Button)v;
		
		tv_stoptime.setText("" + b.getText());
		dialog_s.dismiss();
	}
	
	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		
		// The parameter shadows the field but is the player that finished. Edited markers first
		// raise the save prompt, mode 3 replays the same file from 0, and otherwise the next file
		// plays.
		public void onCompletion(MediaPlayer mp) {
			
			
			
			if(ischeck){
				
				DialogUtils.yesno(Main.this, "저장하시겠습니까?", yes, no);
				ischeck = false;
				
			}else if (flag_mode == 3){
				seekbar.setProgress(0);
				current = 0;
				mp.stop();
				mp.release();
				islrc= false;
				isThread = false;
				initmp3();
			} else {
				next_file();
			}
			
			
		}
	};
	
	DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			
			
			
			
			// Encodes the in-memory marker arrays with the track duration and writes them to the
			// .m2d beside the mp3; FileOutputStream truncates an existing file.
			MakeM2d make = new MakeM2d(m2d_type, m2d_time, mp.getDuration());
			
			byte[] imsi = make.getByte();
			
			File file = new File(path+"/"+FileName+".m2d");
			
			FileOutputStream os = null;
			
			try {
				file.createNewFile();
				os = new FileOutputStream(file);
				os.write(imsi);
			} catch (IOException e) { 
				e.printStackTrace();
			} finally { 
				if(os != null){
					
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Playback moves to the next file whether or not the write succeeded.
			next_file();
		}
	};
	
	DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			next_file();
		}
	};

	private TextView tv_StartTime;
	private TextView tv_FinishTime;
	private TextView tv_stoptime;
	private SeekBar seekbar;
	private ImageView im_logo;
	private FrameLayout fr_main;
	
	/**
	 * Base name of the playing file without ".mp3"; initmp3 appends ".mp3", ".lrc" and ".m2d".
	 */
	private String FileName = "";
	
	/**
	 * Copy of repeat. mp_run reads save_repeat==1 as the last play (no hold) and refreshes lyrics
	 * only while it equals repeat.
	 */
	private int save_repeat = 0;

	
	private String[] fileNameList;
	private Intent intent;
	
	ProgressDialog pd = null;
	
	/**
	 * Message 0 shows pd and 1 dismisses it.
	 */
	Handler d_handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				pd.show();
				break;
			case 1:
				pd.dismiss();
				break;
			default:
				break;
			}
		}
		
	};
	
	private boolean lrc_ishandling = false;
	/**
	 * GestureDetector calls onSingleTapConfirmed only when no second tap follows, so one tap runs
	 * pre_chapter and a double tap runs double_pre_chapter.
	 */
	private GestureDetector.OnDoubleTapListener mdouble_chapter = new GestureDetector.OnDoubleTapListener() {
		
		public boolean onSingleTapConfirmed(MotionEvent e) {
			pre_chapter();
			return true;
		}
		
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		public boolean onDoubleTap(MotionEvent e) {
			
			double_pre_chapter();
			
			return true;
		}
	};
	

	
	private GestureDetector.OnDoubleTapListener mdouble_marker = new GestureDetector.OnDoubleTapListener() {
		
		public boolean onSingleTapConfirmed(MotionEvent e) {
			pre_marker();
			return true;
		}
		
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		public boolean onDoubleTap(MotionEvent e) {
			double_pre_marker();
			return true;
		}
	};
	
	private PhoneStateListener phoneListener;
	private Thread mp_thread ;
	
	public void next_chapter(){
		if(ism2d){
			// Looks for the next type-1 marker from the upcoming marker (m2d_array) on and reloads
			// the repeat count. If there is none, the next file plays.
			for(int i= m2d_array; i < m2d_type.length; i++){
				if(m2d_type[i] ==Common.Chpter){
					m2d_array = i;
					repeat = pref.getInt("repeat", 2);
					save_repeat = repeat;
					
					Move_mp(m2d_time[m2d_array]);
					
					// Move_mp restarts only a track that was playing, so a paused one is started
					// here.
					if(!mp.isPlaying()){
						mp.start();	
					}
					
					return;	
				}
			}
			next_file();
		}else {
			next_file();
		}
	}
	
	public void double_pre_chapter(){
		if(!ism2d){
			pre_file();				
		}else {
			
			// E.g. chapters at indexes 2 and 5 with m2d_array 7: i=5 sets j to 1, then i=2 moves
			// to m2d_time[2].
			int j=0;
			
			// j counts type-1 markers found going backward from the last passed marker. The second
			// one is the start of the previous chapter. Reaching index 0 first loads the previous
			// file.
			for (int i = m2d_array - 1; i >= 0; i--) {
				if (m2d_type[i] == Common.Chpter) {
					m2d_array = i;
					if (j == 1) {
						m2d_array = i;
						Move_mp(m2d_time[m2d_array]);

						if (!mp.isPlaying()) {
							mp.start();
						}
						return;
					} else {
						j++;
					}
					
				}
				if (i == 0) {
					pre_file();
				}
			}
				
			
		}
	}
	
	public void next_marker(){
		
		if(!ism2d){
			// Without markers, jumps ahead by pref1 "quick" seconds (default 5), e.g. 12000 ms to
			// 17000 ms.
			Move_mp(mp.getCurrentPosition()+(Integer.parseInt(pref1.getString("quick", "5")))*1000);
		} else {
			// At the first or last cursor position it jumps to the end, so the completion listener
			// takes over.
			if (m2d_array >= m2d_time.length -1 || m2d_array <= 0) {
				Move_mp(mp.getDuration());
				if (!mp.isPlaying()) {
					mp.start();
				}
			} else {
				if (m2d_time[m2d_array-1] >= current && m2d_time[m2d_array] > current) {
	// 현제 재생되는 시간이 이전 마커의 시간보다 이전일 경우 같은 마커로 인식함
	// 이럴경우 m2d_array++ 하여 다음 마커로 가게함
					m2d_array++;
					
					Log.d("테스트",m2d_type[m2d_array]+"");
				}
				
				// Steps over consecutive Skip markers, never past index length-1.
				for(int i = m2d_array; i < m2d_type.length-1; i++){
					if(m2d_type[m2d_array] ==Common.Skip){
						m2d_array++;
					}else {
						break;
					}
				}
				
				ismarker = true;
				repeat = pref.getInt("repeat", 2);
				save_repeat = repeat;
				Move_mp(m2d_time[m2d_array]);
				
				// Points the cursor past the marker just moved to, so mp_run won't fire it again.
				m2d_array++;
				
				if (!mp.isPlaying()) {
					mp.start();
				}		
			}
			
		}
	}
	
	public void double_pre_marker(){
		if(!ism2d){
			// Without markers, jumps back by "quick" seconds plus 200 ms, e.g. 12000 ms to 7200
			// ms; a result of 0 or less goes to 0.
			int imsi = mp.getCurrentPosition()-(Integer.parseInt(pref1.getString("quick", "5")))*1000;
			
			if(imsi>0){
				Move_mp(imsi+200);
			}else{
				Move_mp(0);
			}  
			
			
		} else {
			// 이전마커를 찾아야 하기 때문에
			if (m2d_array > 1) {
				
				repeat = pref.getInt("repeat", 2);
				save_repeat = repeat;
				
				if(m2d_array < 2){
					m2d_array --;
				}else {
					m2d_array -= 2;
				
					for(int i = m2d_array; i > 1; i--){
						if(m2d_type[m2d_array] ==Common.Skip){
							m2d_array --;
						}else {
							break;
						}
					}		
				}
				
				Move_mp(m2d_time[m2d_array]+200);

				if (!mp.isPlaying()) {
					mp.start();
				}
				
			}
		
		}
	}
	
	public void pre_marker(){

		if(!ism2d){
			int imsi = mp.getCurrentPosition()-(Integer.parseInt(pref1.getString("quick", "5")))*1000;
			
			if(imsi>0){
				Move_mp(imsi+200);
			}else{
				Move_mp(0);
			}  
			
			
		} else {
			// 이전마커
			if (m2d_array == 0) {
				return;
			} else {
				if (m2d_array > 1) {
					
					repeat = pref.getInt("repeat", 2);
					save_repeat = repeat;
					
					// Seeks just past the last passed marker and sets both cursors two back;
					// mp_run's search_marker then realigns the cursor from the new position.
					Move_mp(m2d_time[m2d_array-1]+200);
					
					m2d_array -= 2;
					b_m2d_array = m2d_array;

					if (!mp.isPlaying()) {
						mp.start();
					}
					
				}
				
			}
		}

	}
		
	public void pre_chapter(){
		if(!ism2d){
			pre_file();	
		}else {
			// 이전 챕터
			if (m2d_array == 0) {
				pre_file();
				return;
			}else if (m2d_array > 0) {
				// Goes back to the nearest type-1 marker before the upcoming marker (m2d_array).
				// Index 0 loads the previous file instead.
				for (int i = m2d_array - 1; i >= 0; i--) {
					if (m2d_type[i] == Common.Chpter) {
						m2d_array = i;

						Move_mp(m2d_time[m2d_array]);
						break;

					}
				}
				
				// Playback starts even when no earlier chapter marker was found and the position
				// is unchanged.
				if (!mp.isPlaying()) {
					mp.start();
				}
				return;

			}	
		}
	}
}
