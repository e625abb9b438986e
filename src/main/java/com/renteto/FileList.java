/*
 * Activity that browses folders under the player root. It lists subfolders and MP3 files, flags
 * each track that has a matching lyric file or m2d data, and opens Main with the chosen track.
 * browseTo sets currentDirectory and calls fill, which rebuilds two parallel lists and then either
 * draws them through setList or, when server sync is on, starts the run thread. That thread
 * downloads m2d files and reaches the UI thread only through d_handler, whose message 3 finally
 * calls setList. Playback state received in the intent is carried back out by the buttons.
 */
package com.renteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 폴더선택 후 해당디렉토리에 폴더와, 음원파일을 List형태로 출력하고<br>
 * 음원파일에 체크를 통해 해당 음원파일을 재생하는 소스 입니다.
 */

public class FileList extends Activity{

	
	/**
	 * This is the folder being listed. fill and run build sibling file paths from it, so browseTo
	 * updates it before calling fill.
	 */
	private File currentDirectory = new File(Common.Root);
	/**파일명이저장된 arraylist**/
	private ArrayList<File_Info> fileNameList;
	/**long 파일명이 저장된 arraylist**/
	private ArrayList directoryList;
	private ListView list_file;
	private int current = 0;
	List_Adapter listadapter;
	private String path;
	private File lrc;
	private File m2d;	
	/**
	 * These come from the incoming intent. setList rebuilds intent_array from the visible rows
	 * before it opens Main.
	 */
	String[] intent_array;
	int intent_position;
	int intent_ver;
	
	ProgressDialog pd = null;
	
	InputStream inputstream = null;
	FileOutputStream fileOutputStream = null;
	byte[] buf = new byte[100];
	StringWriter sw = new StringWriter();
	
	SharedPreferences pref;
	Thread th = null;
	/**
	 * ser turns on the server download pass. up is set when the user moves to the parent folder,
	 * so that the next fill skips that pass and then clears the flag.
	 */
	boolean ser = false;
	boolean up = false;
	
	/**
	 * fill에서 호출하여 실행하는 스레드 작업 <br>
	 * 서버의 응답을 받아서 해당되는 음원명과 비교하여, <br>
	 *  다른 경우에 m2d 파일을 받는 작업을 여기서 처리한다.
	 * 파일명과 재생시간을 검색조건으로 파일을 받는다.
	 */
	Runnable run = new Runnable() {			
		@Override
		public void run() {
			
			try {
				d_handler.sendEmptyMessage(0);
				
				for(int i=0; i<fileNameList.size();i++){
					
					String name = fileNameList.get(i).getFilename();
					if(name.endsWith(".mp3")){
						String file_name = "";
						name = name.replace(".mp3", "");
						StringBuffer sbContent = new StringBuffer();
						//playeTime 구하기
						MediaPlayer mp = new MediaPlayer();
						// The MP3 is prepared only to read its duration, which the server query
						// sends along with the name.
						mp.setDataSource(currentDirectory.getPath()+"/"+name+".mp3");
						mp.prepare();					
	
						// For song.mp3 lasting 180000 ms, the query to dbdownloadfilev3.php on the
						// server_url preference sends searchfile=song (URL-encoded as UTF-8) and
						// playtime=180000.
						URL mp3URL = new URL(pref.getString("server_url", "http://203.0.113.10")+"/dbdownloadfilev3.php?searchfile="+URLEncoder.encode(name,"utf-8")+"&playtime="+mp.getDuration());
						inputstream = mp3URL.openStream();
						
						file_name=name+".m2d";
					
						BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
						String check = "";
						while(true){	
							check = bufferedreader.readLine() ; 
							if( check == null){ break; }
								sbContent.append(check);
						}
						bufferedreader.close();
						// The whole response is read first. Only when it does not begin with the
						// track name is the same URL requested again and its body saved as
						// <name>.m2d.
						if(!(sbContent.toString().indexOf(name) == 0)){			
					        mp3URL = new URL(pref.getString("server_url", "http://203.0.113.10")+"/dbdownloadfilev3.php?searchfile="+URLEncoder.encode(name,"utf-8")+"&playtime="+mp.getDuration());
				            
				            inputstream = mp3URL.openStream();				           
			            
				            // The body is first written to the app's private storage, then copied
				            // next to the MP3, and the private copy is deleted.
				            fileOutputStream = openFileOutput(file_name,Context.MODE_PRIVATE);		           
				            while (true) {
			                
			                int cnt = inputstream.read(buf);
			                if(cnt == -1) break;
			                fileOutputStream.write(buf,0,cnt);
			                fileOutputStream.flush();
				            }
				            fileOutputStream.close();
		                
			                File file2_c=getFileStreamPath(file_name);//내부파일 path얻기
			                File file2=new File(currentDirectory.getPath()+"/"+file_name);
			                
			                if(file2.isFile()){                 
			                	
			                }else{
			                	file2.createNewFile();	
			                }
		                
			                FileInputStream inputStream = new FileInputStream(file2_c);
			                FileOutputStream outputStream = new FileOutputStream(file2);		                		                
			                FileChannel fcin =  inputStream.getChannel();
			                FileChannel fcout = outputStream.getChannel();
		
			                long size = fcin.size();
			                // transferTo copies the whole private file into the folder copy; file2
			                // was created beforehand if it was missing.
			                fcin.transferTo(0, size, fcout);
			                fcout.close();
			                fcin.close();
			                outputStream.close();
			                inputstream.close();
			                file2_c.delete();
		                
			                fileNameList.get(i).setM2d(true);			                
			        	}
						mp.release();
					}
				}
					pd.dismiss();			
			}  catch (MalformedURLException e) {
					e.printStackTrace();
			} catch (IOException e) {
					// An IOException on any track ends the loop, so later tracks are not queried
					// in that pass.
					e.printStackTrace();
			} finally{
					try {
						if(inputstream != null ) inputstream.close();
						if(fileOutputStream != null) fileOutputStream.close();
					}catch(Exception e) {
						e.printStackTrace();
					}			
					
					// If the dialog is still up because the loop ended early, message 1 dismisses
					// it on the UI thread.
					if(pd.isShowing()){
						d_handler.removeMessages(0);
						d_handler.sendEmptyMessage(1);
					}
					
					// Message 3 is always sent, so the list is redrawn with whatever flags were
					// set, whether or not the pass finished.
					d_handler.removeMessages(1);
					d_handler.sendEmptyMessage(3);
					
			}
		}
	};
	
	/**
	 * 하나의 Thread를 생성하여 네트워크와 , 디비에 있는 리스트 수으로 처리되는 부분을 <br>
	 * 비동기처리하기 위해 구현하며 HandlerMessage설정값에 따라 ProgressDilog의 <br> 
	 * 설정에 따라 처리한다.
	 */
	Handler d_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// This runs on the thread that created the activity. Codes: 0 shows the dialog, 1
				// dismisses it, 3 redraws the list.
				switch(msg.what) {
				case 0 :					
					pd.show();			
					break;
				case 1 :				
					pd.dismiss();			
					break;
				case 3 :
					setList();
					break;			
				}
			}
	};	
	
	/**
	 * Activity가 생성될때 호출되며, 현재 Activity에서 필요한<br>
	 * 리스트뷰 로딩 및 초기 폴더구성의 listfile을 설정				                       
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
			
		// The two lists are parallel: row i shows fileNameList[i], and a click on it reads
		// directoryList[i]. Every add to one list must be matched by an add to the other.
		fileNameList = new ArrayList<File_Info> ();
		directoryList = new ArrayList();
		
		list_file = (ListView) findViewById(R.id.list_file);

		pref = getSharedPreferences("pref_setting", MODE_PRIVATE);
		// The setting is stored as a string and parsed; anything other than "true" (case ignored)
		// leaves sync off.
		ser = Boolean.parseBoolean(pref.getString("ser", "false"));		
		//인텐트 값 설정
		Intent intent = getIntent();
		// The extras are present only when the caller supplied a playback state. Otherwise path
		// stays null and the buttons send no playback extras.
		if(intent.hasExtra("path")){			
		 	path = intent.getExtras().getString("path");
		 	intent_array = intent.getExtras().getStringArray("filelist");
		 	intent_position = intent.getExtras().getInt("position");
		 	current = intent.getExtras().getInt("current");
		 }		
			
		// The dialog is created before browseTo because fill may start run, which shows it.
		pd = DialogUtils.showLoadingDialog(FileList.this, "로딩중");
		
		browseTo(currentDirectory);
		
		Common.setButtonImageView(this, R.id.bt_setting		, R.drawable.btn_setting_nor, R.drawable.btn_setting_nor);
		Common.setButtonImageView(this, R.id.bt_done		, R.drawable.filelist_btn_done_nor, R.drawable.filelist_btn_done_sel);	

	}

	/**
	 * filelist에 대한 내부 배열을 설정하고 디렉토리 , 폴더명등을 선별하여<br>
	 * String 및 File_Info Object 형 ArrayList에 값을 저장하여 setUI 설정한다.
	 * @param files 기준폴더의 하위파일
	 */
	private void fill(File[] files) {		
		fileNameList.clear();
		directoryList.clear();
		
	    // The [..] row is paired with the marker ".." in directoryList, which the click handler
	    // recognises. It is not added inside a folder named RenteTo.
	    if(this.currentDirectory.getParent() != null ) {//상위에 폴더가 존재하면
	    	File_Info file_info = new File_Info();
	    	
	    	if(!this.currentDirectory.getName().equals("RenteTo")){
			    file_info.setFilename("[..]");
			    fileNameList.add(file_info);
			   directoryList.add("..");
			   
		   }
		  }
	    // Names are sorted case-insensitively, so "b.mp3" comes after "A.mp3".
	    Arrays.sort(files, new Comparator() {
			
			@Override
			public int compare(Object arg0, Object arg1) {
				File file1 = (File)arg0;
				File file2 = (File)arg1;
				return file1.getName().compareToIgnoreCase(file2.getName());
			}
		});
	    for (File currentFile : files) {
	        if (currentFile.isDirectory()) {
	        	File_Info file_info = new File_Info();
	        	file_info.setFilename("["+currentFile.getName()+"]");
	            
	            fileNameList.add(file_info);

	            directoryList.add(currentFile.getAbsolutePath());
	        } else if(currentFile.getName().endsWith("mp3")) {//mp3 파일만 출력한다.
	            
        		// A file is kept when its name ends in "mp3", with or without a dot; other files
        		// get no row.
        		File_Info file_info = new File_Info();
	            file_info.setFilename(currentFile.getName());
	            directoryList.add(currentFile.getAbsolutePath());
	            // Sibling names swap the extension: song.mp3 gives song.lrc and song.m2d in the
	            // same folder.
	            lrc = new File(currentDirectory.getPath()+"/"+currentFile.getName().replace(".mp3", ".lrc"));
	            m2d = new File(currentDirectory.getPath()+"/"+currentFile.getName().replace(".mp3", ".m2d"));
	            
	            if(lrc.isFile()){
	            	file_info.setLrc(true);
	            }
	            
	            if(m2d.isFile()){           	
	            	file_info.setM2d(true);
	            }else{
	            	// When there is no separate m2d file, a TXXX tag embedded in the MP3 also
	            	// counts as m2d data.
	            	if(Common.read_byte(currentDirectory.getPath()+"/"+currentFile.getName()) != null){
	            		file_info.setM2d(true);
	    	        }	
	            }
	            fileNameList.add(file_info);
	        }
	    }	
	    // With sync on, the thread redraws the list when it finishes; otherwise the list is drawn
	    // now. Only the else branch clears up, so just the fill after moving up skips the download
	    // pass.
	    if(ser && !up) {
	    	th = new Thread(run);
			th.start();	
	    }else {
	    	setList();
	    	up = false;
	    }
	}

	/**
	 * 경로설정을 위한 메소드, 최초 기준현 폴더및 , 폴더선별에 따른 폴더 정보를 <br> 
	 * 각각 File객체로 구성하여 생성된 File배열을 넘겨주며, 해당 디렉토리 정보를<br>
	 * 입력한다. 이를위한 사전 선결조건은 fill메소드 참고
	 * @param aDirectory 기준이 되는 파일들 의 객체
	 */
	private void browseTo(File aDirectory){
		if (aDirectory.isDirectory()){
			try{
				// listFiles returns null when the folder cannot be read. In that case nothing
				// changes and the old list stays on screen.
				if(aDirectory.listFiles()!=null) {		            
					this.currentDirectory = aDirectory;
			 		fill(aDirectory.listFiles());
			    }	
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "에러", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 새로 갱신된 폴더로 부터 상위 계층으로 이동하는 기능을 수행하는 메소드.
	 */
	private void upOnLevel(){
		if(this.currentDirectory.getParent() != null )
			this.browseTo(this.currentDirectory.getParentFile());
	}
	
	/**
	 * 백버튼 선택시 처리할 내역을 구현
	 */
	@Override
	public void onBackPressed() {	
		// With null listeners, confirm ends the process and cancel just closes the dialog.
		DialogUtils.yesno(FileList.this, "종료하시겠습니까?", null, null);
	}
	
	/**
	 * xml에서 구성한 버튼 클릭 시 설정 화면 또는 메인 화면으로 이동한다.
	 */
	public void OnclickConfirm(View v){
		switch(v.getId()){
		case R.id.bt_setting:
			Intent ii_setting = new Intent(this, Setting.class);
			// The playback extras are forwarded only when they arrived with the intent, so the
			// next screen gets back the state it sent.
			if(path != null){
				ii_setting.putExtra("path" , path);
				ii_setting.putExtra("filelist" , intent_array);
				ii_setting.putExtra("position" , intent_position);
				ii_setting.putExtra("current" , current);
			}
			startActivity(ii_setting);
			finish();
			break;
		case R.id.bt_done:
			Intent ii = new Intent(this, Main.class);
			if(path != null){
				ii.putExtra("path" , path);
				ii.putExtra("filelist" , intent_array);
				ii.putExtra("position" , intent_position);
				ii.putExtra("current" , current);
			}
			startActivity(ii);
			finish();
			break;
		}
	}
	
	/**
	 * list출력에 대한 배열을설정하며, 클릭이벤트에 따른 경로이동 및 이전폴더이동을 설정한다.
	 */
	public void setList(){
		
		listadapter = new List_Adapter(this, R.layout.list_row , fileNameList);
		list_file.setAdapter(listadapter);
		list_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String selectedFileString = directoryList.get(position).toString();
				
				if (selectedFileString.equals("..")){
				      up = true;
				      upOnLevel();
				} else {
				   File clickedFile = null;
				   clickedFile = new File(selectedFileString);
				   if (clickedFile != null && clickedFile.isDirectory()){
				       browseTo(clickedFile);
				   }else{				   
					   
					   // Rows whose path ends with .mp3 open the player; any other file row does
					   // nothing.
					   if((directoryList.get(position).toString()).endsWith(".mp3")){
						   
						   // The array copies every row name, folders and [..] included, so the
						   // clicked position indexes the same entry in it. For example, with
						   // [..], [sub], a.mp3, clicking a.mp3 sends position 2.
						   intent_array = new String[fileNameList.size()];
						   
						   for(int i = 0; i < fileNameList.size() ; i++){
							   intent_array[i] = fileNameList.get(i).getFilename();
						   }
						   
						   Intent intent = new Intent(FileList .this , Main.class);
						   intent.putExtra("path"		, currentDirectory.getPath());
						   intent.putExtra("filelist"	, intent_array);
						   intent.putExtra("position"	, position);
						   startActivity(intent);						
						   finish();			   
					   }
				   }
				}					
			}
		});
	}
}
