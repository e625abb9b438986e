package com.renteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row per File_Info, with the file name and visible markers for files that have LRC or
 * M2D data.
 */
public class List_Adapter extends BaseAdapter {
	ArrayList<File_Info>arraylist = new ArrayList<File_Info>();	//파일관련한 정보를 담기위한 객체를 담을수 있는 리스트 생성자
	LayoutInflater Inflater;	//레이아웃을 그려줄 객체
	Context c;
	private int layout;		//생성자를 통해 전달받는 레이아웃 저장하는 부분
	
	/**
     * Constructor
     *
     * @param c
     * @param layout
     * @param array
     */
	public List_Adapter(Context c, int layout, ArrayList<File_Info> array){
		this.c = c;
		Inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		// Holds the caller's list itself, so later changes to that list show up here.
		arraylist = array;
	}
	/**
     * 아이템을 하나씩 세주는 부분
     *
     * @return arraylist.size()
     */
	@Override
	public int getCount() {
		return arraylist.size();
	}

	//아이템 대신 position을 그대로 돌려주는 부분
	@Override
	public Object getItem(int position) {
		// Returns the position, not the File_Info; callers must index the list themselves.
		return position;
	}

	/**
     * item의 row를 넘겨주는 부분입니다.
     *
     * @param position
     * @return position
     */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
     * layout을 inflate하는 부분입니다. position에 따라 row 데이터를 불러와 세팅합니다
     *
     * @param position
     * @param v
     * @param vg
     */
	@Override
	public View getView(int position, View v, ViewGroup vg) {
		// Inflates only when there is no recycled row to reuse.
		if(v==null){
			v = Inflater.inflate(layout, null);
		}
		
		File_Info file_info= arraylist.get(position);	//파일정보를 담고있는 객체를 저장하고 있는 리스트의 포지션 값을 가져와 file_info객체에 저장한다.
		
		TextView tv_filename = (TextView)v.findViewById(R.id.tv_row_filename);
		// Removes only lowercase ".mp3", wherever it occurs in the name.
		tv_filename.setText(file_info.getFilename().replace(".mp3", ""));	//TextView에 파일 이름은 세팅
		
		TextView tv_lrc = (TextView)v.findViewById(R.id.tv_row_lrc);
		TextView tv_m2d = (TextView)v.findViewById(R.id.tv_row_m2d);
		
		if(file_info.isLrc()){
			tv_lrc.setVisibility(View.VISIBLE);
		}else {
			tv_lrc.setVisibility(View.GONE);
		}
		if(file_info.isM2d()){
			tv_m2d.setVisibility(View.VISIBLE);
		}else {
			tv_m2d.setVisibility(View.GONE);
		}
		
		return v;
	}
}
