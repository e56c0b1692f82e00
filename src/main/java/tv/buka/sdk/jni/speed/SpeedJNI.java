/*
 * Wraps the native speedclient library, which measures latency to a list of servers, and
 * republishes its result on a Handler's thread. speed() indexes the given servers by IP and passes
 * them to native code. Native code later calls onFinished(), which posts the returned list to
 * speedHandler. The handler maps each returned IP back to the stored Server object and replaces
 * the static servers list in the returned order.
 */
package tv.buka.sdk.jni.speed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.buka.sdk.jni.entity.Server;

public class SpeedJNI {
	
	static {
		System.loadLibrary("speedclient");
	}
	
	private static class LazyHolder {    
        private static final SpeedJNI INSTANCE = new SpeedJNI();        
	}
	
	public static final SpeedJNI getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public native int AveSetSpeedServerList(ArrayList<Server> serverList,int socketTimeOutIn4HLatency, int nCount4HLatency, int nlatencyPackageSize);
	
	/**
	 * Created at class load, so it binds to the Looper of the thread that first loads this class.
	 * Each returned entry is looked up by IP, so an IP not indexed by the latest speed() call
	 * yields a null element.
	 */
	private static final Handler speedHandler = new Handler() {
    	@Override
	    public void handleMessage(Message msg) {
	    	ArrayList<Server> servers = msg.getData().getParcelableArrayList("data");
	    	ArrayList<Server> currentServers = new ArrayList<Server>();
	    	for (int i = 0; i < servers.size(); i++) {
	    		currentServers.add(serverMap.get(servers.get(i).getIp()));
	    	}
	    	SpeedJNI.servers = currentServers;
	    }
    };
    
    public static synchronized void onFinished(ArrayList<Server> servers) {
    	Message msg = Message.obtain();  
    	   
        Bundle b = new Bundle();  
        b.putParcelableArrayList("data", servers);  
        msg.setData(b);  
        
    	speedHandler.sendMessage(msg);
    }
    
    private static Map<String, Server> serverMap = new HashMap<String, Server>();
    
    public static ArrayList<Server> servers;
    
    public void speed(ArrayList<Server> servers) {
    	if (servers == null) {
    		return;
    	}
    	 
    	// Clearing first means only the latest list can be matched back in handleMessage. The
    	// three fixed numbers fill the timeout, count and package-size parameters named in the
    	// native signature.
    	serverMap.clear();
    	for (int i = 0; i < servers.size(); i++) {
    		serverMap.put(servers.get(i).getIp(), servers.get(i));
    	}
    	
    	AveSetSpeedServerList(servers, 10, 5, 5);
    }
	
}
