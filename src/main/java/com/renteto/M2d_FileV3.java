package com.renteto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

// m2d 파일  안드로이드로 읽어오기 위한 클래스
public class M2d_FileV3 {
	private int n;
	private String str="";
	private String header="";
	private int runtime=0;
	private String title="";
	private String marker_name="";
	private int marker_size=0;
	byte[] b = new byte[1];			// 1바이트버퍼 생성
	String str_byte="";	//바이트를 헥사로 변환한 값을 담는 변수
	int len;
	int counter=1;	//치환된 헥사값을 불러올수 있게 증가하는 변수
	private String str_imsi="";	//헥사값을 리틀엔디안으로 바꾸기위한 임시값
	private int flag_markerinfo=1;
	private int array =0;
	String test="";
	
	
	private int[] event_key; // key
	private int[] marker; 	//marker_type
	private int[] time; 	//marker_time
	
	
	/**
	 * Reads one byte at a time with a 1-based counter. The layout is: bytes 1–36 header (18
	 * chars), 37–40 runtime, 41–168 title, 169–232 marker name, 233–236 marker count, then 9-byte
	 * records.
	 */
	public M2d_FileV3(File file)
	{
		try(DataInputStream in = new DataInputStream(new FileInputStream(file))){
			
			// count 전까지 해더 부분
			while((len = in.read(b)) >0)			//데이터가 없을 때까지 읽음.
			{
				str_byte=String.format("%02x",b[0]);//파일의 byte값을 16진수로 변환
				str_byte=str_byte.replace(" ","");
				
				// counter starts at 1, so a pair of bytes completes on an even count.
				if(counter<37){			//해더부분(1~36)
					str_imsi+=str_byte;				//리틀엔디안 적용을 위한 임시 값
					
					//리틀엔디언 처리후 해더넣는것
					if(counter%2==0){				//바이트변환 16진수는 2개씩나오니까 짝수일때만 append하는 이유
						header+=make_char(str_imsi);//궁금하다면 make_char 메서드를 눌러 보라
					}
				}else if(counter>=37 && counter<41){	//runtime(37~40)
					str_imsi+=str_byte;
					if(counter==40)
					{
						this.runtime=make_int(str_imsi);
					}
				}else if(counter>=41 && counter<169){	//title(41~168)
					str_imsi+=str_byte;
					if(counter%2==0){
					 title+=make_char(str_imsi);
					}
				}else if(counter>=169 && counter<233){	//marker_name(169~232)
					str_imsi+=str_byte;
					if(counter%2==0){
						marker_name+=make_char(str_imsi);
					}
				}else if(counter>=233 && counter<237){	//233~236 marker_size
					str_imsi+=str_byte;
					if(counter==236){
						marker_size=make_int(str_imsi);
						// The arrays exist only once the count is read; if the file ends earlier,
						// the getters return null.
						marker=new int[marker_size];
						time=new int[marker_size];
						event_key=new int[marker_size];
					}
				}else if(counter>=237){	//marker_data(237~)
					
					// Record bytes 1–4 are the event key, byte 5 is the type, and bytes 6–9 are
					// the time. Byte 5 leaves str_imsi untouched, so the time starts from an empty
					// accumulator.
					if(flag_markerinfo<5){
						str_imsi+=str_byte;				//리틀엔디안 적용을 위한 임시 값
						if(flag_markerinfo==4){		//eventkey
							event_key[array]=make_int(str_imsi);						
						}
						flag_markerinfo++;
					}else if(flag_markerinfo==5){//markertype
						marker[array]=Integer.parseInt(str_byte, 16);
						flag_markerinfo++;
					}else if(flag_markerinfo<10&&flag_markerinfo>5){
						str_imsi+=str_byte;				//리틀엔디안 적용을 위한 임시 값
						if(flag_markerinfo==9){//get_marker_time
							time[array]=make_sec(str_imsi);
							flag_markerinfo=1;
							array+=1;
						}else{
							flag_markerinfo++;
						}
					}
				}
				counter++;						//카운팅을 사용하여 유동적으로 바뀌는 정보를 저장하기 위해 함
			}
		}
		catch(Exception e)
		{	e.printStackTrace(); }
	}
	
	//이벤트 타입 값을 가지고 오는 함수 
	public int[] get_marker_type(){
		return marker;
	}
	
	//이벤트 시간을 가지고 오는 함수
	public int[] get_marker_time(){
		return time;
	}
	
	private char make_char(String str)
	{
		char p=(char)Integer.parseInt((str.substring(2)+str.substring(0, 2)),16); // 헤더를 리틀엔디안으로 바꾸기
		str_imsi="";
		return p;
		
	}
	
	// 이벤트 키를 리틀엔디안으로 바꾸기
	private int make_int(String str){
		str_imsi="";
		return Integer.parseInt((str.substring(6)+str.substring(4, 6)+str.substring(2,4)+str.substring(0, 2)),16); 
	}
	// 4바이트를 256진법 리틀엔디안으로 읽어 시간으로 바꾸기
	private int make_sec(String str){
		str_imsi="";
		int [] time={Integer.parseInt(str.substring(0,2),16), 
							Integer.parseInt(str.substring(2,4),16), 
							Integer.parseInt(str.substring(4,6),16), 
							Integer.parseInt(str.substring(6),16)};
		return time[0]+(256*time[1])+(256*256*time[2])+(256*256*256*time[3]);
	}
	
}
