/*
 * Holds one list row: the displayed name, plus flags for a matching lrc file and for m2d data,
 * both false until FileList sets them.
 */
package com.renteto;

/**
 * 음원정보 Object Set & Get 설정
 */

public class File_Info {
	
	private String filename; //파일명 저장
	private boolean m2d = false; //m2d파일 유무
	private boolean lrc = false; //lrc파일 유무
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public boolean isLrc() {
		return lrc;
	}
	public void setLrc(boolean lrc) {
		this.lrc = lrc;
	}
	public boolean isM2d() {
		return m2d;
	}
	public void setM2d(boolean m2d) {
		this.m2d = m2d;
	}
}
