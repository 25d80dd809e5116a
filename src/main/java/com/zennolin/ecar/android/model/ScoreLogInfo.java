/*
 * Carries one score log entry parsed from JSON and passes it through a Parcel. The parcel
 * constructor reads the five fields in the order writeToParcel writes them.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ScoreLogInfo implements Parcelable {
	public static final String ID = "_id";
	public static final String SCORELOGID ="id";
	public static final String SCORE = "score";
	public static final String CONTENT = "content";
	public static final String LOGTIME = "logtime";
	
	private String scorelogid;
	private int id;
	private int score;
	private String content;
	private String logtime;
	
	public String getScorelogid() {
		return scorelogid;
	}
	public void setScorelogid(String scorelogid) {
		this.scorelogid = scorelogid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLogtime() {
		return logtime;
	}
	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}
	public ScoreLogInfo(){
		
	}
	private ScoreLogInfo(Parcel in){
		scorelogid = in.readString();
		id = in.readInt();
		score = in.readInt();
		content = in.readString();
		logtime = in.readString();
	}
	/**
	 * The "id" key goes into the int id field. Keys are read in order under one catch, so the
	 * first missing or non-numeric value stops parsing. For example, a non-numeric "score" leaves
	 * score, content and logtime at 0 and null while id is already set.
	 */
	public ScoreLogInfo(JSONObject jo){
		try {
			id = jo.getInt(SCORELOGID);
			score = jo.getInt(SCORE);
			content = jo.getString(CONTENT);
			logtime = jo.getString(LOGTIME);
		} catch (Exception e) {
		}
	}
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(scorelogid);
		out.writeInt(id);
		out.writeInt(score);
		out.writeString(content);
		out.writeString(logtime);
	}
	/**
	 * Android rebuilds instances through createFromParcel, which uses the private Parcel
	 * constructor, and newArray allocates typed arrays of them.
	 */
	public static final Parcelable.Creator<ScoreLogInfo> CREATOR = new Parcelable.Creator<ScoreLogInfo>() {
		public ScoreLogInfo createFromParcel(Parcel in) {
			return new ScoreLogInfo(in);       
		}
		
		public ScoreLogInfo[] newArray(int size) {
			return new ScoreLogInfo[size];
		}
	};
}
