package com.renteto;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Layout read here: a 28-byte header, then 536-byte marker records. Only the first 12 bytes of
 * each record are used.
 */
public class M2d_FileV1 {
	private int n;
	private String header="";
	private int marker_size=0;
	byte[] b_header = new byte[28];//헤더
	byte[] b_body =new byte[536];
	String str_byte="";	//바이트를 헥사로 변환한 값을 담는 변수
	int len;
	int counter=0;	//치환된 헥사값을 불러올수 있게 증가하는 변수
	private String str_imsi="";	//헥사값을 리틀엔디안으로 바꾸기위한 임시값
	private int array =0;
	String test="";
	private int flag_marker_info=0;
	int marker_count;
	private int[] marker_type;
	private int[] marker_time;	// 이벤트시간
	
	public M2d_FileV1(File file)
	{
		// A trailing partial record is ignored; for example, 1100 bytes gives (1100-28)/536 = 2
		// markers.
		marker_count = ((int) file.length()-28)/536;
		marker_type = new int[marker_count];
		marker_time = new int[marker_count];
		
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			
			// count 전까지 해더 부분
			in.read(b_header);
			// Each pair of header bytes forms one character, so 28 bytes give 14 characters.
			while(counter<=27){
				str_byte=String.format("%02x",b_header[counter]);//파일의 byte값을 16진수로 변환
				str_imsi+=str_byte;				//리틀엔디안 적용을 위한 임시 값
				
				//리틀엔디언 처리후 해더넣는것
				if(counter%2==1){				//바이트변환 16진수는 2개씩나오니까 홀수일때만 append하는 이유
					header+=make_char(str_imsi);//궁금하다면 make_char 메서드를 눌러 보라
				}
				counter++;
			}
			
			for(int i=0; i<marker_count; i++){
				in.read(b_body);
				// Byte 4 is the marker type and bytes 8–11 hold the time; the break after byte 11
				// ends the record.
				while(flag_marker_info<=13){
					str_byte=String.format("%02x",b_body[flag_marker_info]);//파일의 byte값을 16진수로 변환
					if(flag_marker_info==4){ //markertype
						marker_type[array]=Integer.parseInt(str_byte, 16);
					}else if(flag_marker_info>=8 && flag_marker_info<12){
						str_imsi+=str_byte;				//리틀엔디안 적용을 위한 임시 값
						
						if(flag_marker_info==11){//get_marker_time
							marker_time[array]=make_int(str_imsi);						
							Log.d("마커시간", marker_time[array]+" : "+marker_type[array]+" : "+array);
							array+=1;
							flag_marker_info=0;
							b_body = new byte[536];
							
							break;
						}
						
					}
					flag_marker_info++;			
				}
			}
			
			in.close();
			Log.d("m2d 버전", "버전 1");
			Log.d("헤더",header);
		}
		catch(Exception e)
		{	e.printStackTrace(); }
	}
	
	//이벤트 타입 값을 가지고 오는 함수 
	public int[] get_marker_type(){
		return marker_type;
	}
	
	//이벤트 시간을 가지고 오는 함수
	public int[] get_marker_time(){
		return marker_time;
	}
	
	/**
	 * Swaps a two-byte pair, so "3412" becomes 0x1234. Also clears str_imsi, which callers use as
	 * a fresh accumulator.
	 */
	private char make_char(String str)
	{
		char p=(char)Integer.parseInt((str.substring(2)+str.substring(0, 2)),16); // 헤더를 리틀엔디안으로 바꾸기
		str_imsi="";
		return p;
		
	}
	
	// 이벤트 시간을 리틀엔디안으로 바꾸기
	private int make_int(String str){
		str_imsi="";
		return Integer.parseInt((str.substring(6)+str.substring(4, 6)+str.substring(2,4)+str.substring(0, 2)),16); 
	}
	
}
