package com.renteto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads an LRC file into parallel arrays of times in milliseconds and lyric text, merging pairs of
 * adjacent lines that share a time.
 */
public class LRC_File {
	/***********LRC******************************/
	private String Str_lrc="";

	private String[] str_lrc_array;		//LRC파일을	split시킨 배열(문자열)
	private int[] lrc_time;		//시간
	private String[] lrc_str;	//가사
	
	private int imsi_count=0;
	
	private int[] real_lrc_time;//실재시간
	private String[] real_lrc_str;//실질가사
	
	/*******************************************/
	
	public LRC_File(File file)
	{
		try{
			/*******LRC*******/
			FileInputStream lrcfile = new FileInputStream(file);       
		    BufferedReader buf = new BufferedReader(new InputStreamReader(lrcfile));
			
		    String str;
		    while((str= buf.readLine()) != null)
			{
				// Any line containing one of these tags anywhere is dropped. Each other line gets
				// a "*" prefix, so a line starting with "[" yields the "*[" split marker.
				if((str.indexOf("[ti")<0)&&(str.indexOf("[ar")<0)&&(str.indexOf("[au")<0)&&(str.indexOf("[al")<0))
					Str_lrc+= "*"+str;
		    }
		    buf.close();
		    
		    //lrc파일을 시간과 가사별로 split
		    str_lrc_array=Str_lrc.split("[*]\\[");
		    
		    // Index 0 holds the text before the first "*[" and is never parsed. lrc_time[0] stays
		    // 0, so a first line at 00:00.00 counts as a duplicate too; the real arrays below get
		    // one slot more for it.
		    lrc_time = new int[str_lrc_array.length];   //시간 배열
			lrc_str = new String[str_lrc_array.length]; //가사 배열
			
			//depart Str_lrc To [time] and [Lrc_str]
			for(int i=1; i<str_lrc_array.length; i++){
				lrc_time[i]= lrc_time(str_lrc_array[i]);//시간을 분과  초로 나눈 후 msec변환 
				if(lrc_time[i] == lrc_time[i-1])//시간이 이전시간과 같다면 중복 증가
					imsi_count++;
				// Skips the 9 characters "mm:ss.xx]", so every line must use exactly that
				// timestamp width.
				lrc_str[i]=str_lrc_array[i].substring(9);//가사
				lrc_str[i]=lrc_str[i].replace("\\n", "\n");
				
				if(lrc_str[i]==null||"".equals(lrc_str[i])){
					lrc_str[i]=" ";
				}
				lrc_str[i]=new String(lrc_str[i].getBytes(), "utf-8");
			}
			
			// Slots that stay unfilled get the time Integer.MAX_VALUE and "" in the loop further
			// down, which closes the last entry's interval.
			real_lrc_time = new int[lrc_time.length-imsi_count+1];//실재시간
			real_lrc_str = new String[lrc_str.length-imsi_count+1];//실질가사
	
			/*리스트에 출력할 시간 및 가사를 담아줄 배열*/
			imsi_count=0;
			for(int i=1; i<lrc_time.length; i++){
				// The last entry has no successor to compare with, so it is copied alone.
				if(i>=lrc_time.length-1){
					real_lrc_time[imsi_count] =lrc_time[i];
					real_lrc_str[imsi_count] = lrc_str[i];
					
					break;
				}
				// Only two neighbours are joined at a time; a third line with the same time starts
				// its own row.
				if(lrc_time[i] == lrc_time[i+1]){//시간이 같다면 시간은 그대로 두고 가사를 합친다
					real_lrc_time[imsi_count] =lrc_time[i];
					// For example, "a" and "b" at the same time become " a #b".
					real_lrc_str[imsi_count] = " "+lrc_str[i]+" "+"#"+lrc_str[i+1];
					i++;
					imsi_count++;
				}else{
					real_lrc_time[imsi_count] = lrc_time[i];
					real_lrc_str[imsi_count] = lrc_str[i];
					imsi_count++;
				}
			}
			
			for(int i=0; i<real_lrc_time.length; i++){
				if(real_lrc_str[i]==null){
					real_lrc_str[i]="";
					real_lrc_time[i]=Integer.MAX_VALUE;
				}
			}
		}catch(Exception ex){
			// On any failure the fields can stay null, and both getters then return null.
			ex.printStackTrace();
		}
	}
	
	public String[] getlrc_str(){
		return real_lrc_str;
	}
	
	public int[] getlrc_time(){
		return real_lrc_time;
	}
	
	//"mm:ss.xx" 형식의 시간을 msec로 변환하는 메소드
	public int lrc_time(String str)
	{
		String imsi_time="";
		int imsi_time1=0, l_time=0;
		int minute, second;
		
		imsi_time=(str.substring(0, 8));
		String[] imsi_string = imsi_time.split(":");
		
		minute = Integer.parseInt(imsi_string[0]);
		second = Integer.parseInt(imsi_string[1].replace(".", ""));
		
		// "01:12.34" gives minute 1 and second 1234 in hundredths, so the result is 60000 + 12340
		// = 72340 ms.
		imsi_time1 = second*10;
		l_time = (60*1000*minute)+imsi_time1;	
		
		return l_time;
	}
}
