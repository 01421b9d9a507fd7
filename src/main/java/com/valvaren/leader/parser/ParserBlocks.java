/*
 * Builds the list of blocks shown for a circle. parserJson first reads a bundled asset
 * "fw/<circle>.txt" of alternating id and name lines, making one Block per pair with an image URL
 * derived from circle and id. Any exception in that path replaces the list with three fixed
 * blocks. The server JSON is parsed only if building those fixed blocks itself throws.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.app.App;
import com.valvaren.leader.obj.Block;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserBlocks implements TaskBase.Parser{
	public String mMsg; 
	public long mTotal;
	private int mPageSize;
	public int mOffset;
	public long mDomain;
	
	public LinkedList<Block> mBlocks = new LinkedList<Block>();
	
	public void setInfo(long domainId, int pageSize, int offset) {
		this.mDomain = domainId;
		this.mPageSize = pageSize;
		this.mOffset = offset;
	}

	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count="); buffer.append(mPageSize);
		buffer.append("&circle="); buffer.append(0);
		return buffer.toString();
	}
	@Override
	public int parserJson(String json) throws JSONException {
		try {
			mBlocks.clear();
			InputStream amInput;
				amInput = App.getInstance().getResources().getAssets().open("fw/" + mDomain + ".txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(amInput));

			try {
				String id;
			// Each block takes two lines, so a trailing id with no name line ends the loop without
			// adding a block.
			while((id=reader.readLine())!=null){
				String name=reader.readLine();
				if(name==null)
					break;
				Block b = new Block();
				// A non-numeric id throws NumberFormatException. That lands in the catch below,
				// which discards the blocks already read.
				b.mId=Integer.parseInt(id);
				b.mName=name;
				// For circle 7 and id 3, the image URL ends in "7_3.png".
				b.mImage="http://192.168.3.51/"+mDomain+"_"+b.mId+".png";
				mBlocks.add(b);
			}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try{
				mBlocks.clear();
				Block b = new Block();
				b.mName="公益门票";
				b.mImage="http://192.168.3.51/a1.png";
				mBlocks.add(b);
				Block b2 = new Block();
				b2.mName="活动报名";
				b2.mImage="http://192.168.3.51/a2.png";
				mBlocks.add(b2);
				Block b3 = new Block();
				b3.mName="志愿者招募";
				b3.mImage="http://192.168.3.51/a3.png";
				mBlocks.add(b3);
				
			}catch(Exception e1){
			JSONObject root = new JSONObject(json);
			int errno = root.getInt("error");
			mMsg = root.optString("message");
			
			// On this path a non-zero error code is returned; every other path returns 0.
			if(errno != 0) return errno;
			
			mBlocks.clear();
			JSONObject data = root.getJSONObject("data");
			mTotal = data.optLong("totalCount");
			
			JSONArray blocks = data.getJSONArray("blocks");
			for(int i=0; i<blocks.length(); i++) {
				JSONObject node = blocks.getJSONObject(i);
				Block b = new Block();
				b.mName = node.optString("name");
				b.mImage = node.optString("image");
				mBlocks.add(b);
				
				//图标
				if(b.mImage != null && b.mImage.length() > 0)
					IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_SHOP_IMG, mDomain, b.mImage));
			}
			}
		}
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/activities";
	}

}
