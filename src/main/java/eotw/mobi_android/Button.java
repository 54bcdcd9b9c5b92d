package eotw.mobi_android;

import android.view.MenuItem;

public class Button {
	
	public enum LogStatus {
		IN,
		OUT,
		BOTH,
		NONE
	}
	
	int id;
	String url;
	int tag;
	LogStatus logStatus;
		
	// pulls id out from menu options etc:
	public Button( MenuItem theMenuItem, String theUrl, int theTag, LogStatus theLogStatus ) {
		if( theMenuItem != null )
			id = theMenuItem.getItemId();
		url = theUrl;
		tag = theTag;
		logStatus = theLogStatus;
	}
	
	// pull out menuid when the mainmenu is loaded for the first time:
	public void setmenuItem( MenuItem theMenuItem ){
		id = theMenuItem.getItemId();
	}
	public int getId() {
		return id;
	}
	public String getUrl(){
		return url;
	}
	public int getTag(){
		return tag;
	}
	public LogStatus getLogstatus(){
		return logStatus;
	}
}
