/*
 * Builds m2d file bytes from marker types and times as one hex string: a fixed header, 198 zero
 * bytes, a 4-byte marker count, then per marker four zero bytes, a one-byte type and a 4-byte
 * time, converted to bytes through BigInteger.
 */
package com.renteto;

import java.math.BigInteger;

public class MakeM2d {
	
	byte[] b;
	int marker_counter=0;
	
	public MakeM2d(int[] type, int[] time, int duration){
		marker_counter=type.length;
		StringBuilder m2ddata=new StringBuilder();
		
		m2ddata.append("4D003200440020004D00410052004B00450052002000480045004100440056003300");
		
		for(int i=0;i<198; i++){
			m2ddata.append("00");
		}//empty
		
		m2ddata.append(tobyte(marker_counter));
		
		for(int i=0; i<marker_counter; i++){
			m2ddata.append("00000000");
			m2ddata.append(String.format("%02x",type[i]));	//타입을 빅엔디안으로 저장
			m2ddata.append(tobyte(time[i]));
		}
		
		b=new BigInteger(m2ddata.toString(),16).toByteArray();
	}
	
	public byte[] getByte(){
		return b;
	}
	
	// 값을 256진법 리틀엔디안 4바이트 헥사 문자열로 바꾸기
	private String tobyte(int i){
		// Lowest byte first, e.g. 300 gives "2c010000".
		String[] t={String.format("%02x", i%256),
				String.format("%02x", (i/256)%256),
				String.format("%02x", (i/(256*256))%256),
				String.format("%02x", (i/(256*256*256))%256)};
		return t[0]+t[1]+t[2]+t[3];
	}
	
}
