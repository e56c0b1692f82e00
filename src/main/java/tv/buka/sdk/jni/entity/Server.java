/*
 * Address record for one server: an ip plus four ports, filled in through setters. It is
 * Parcelable, so it can travel inside an Intent or Bundle.
 */
package tv.buka.sdk.jni.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个服务器的地址和端口
 */
public class Server implements Parcelable {
	
	private String ip;
	private int port;
	private int playPort;
	private int publishPort;
	private int speedPort;
	
	public Server() {
		
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them. A new field must go at the same
	 * position in both methods, or every later field is read from the wrong slot.
	 */
	protected Server(Parcel in) {
		ip = in.readString();
		port = in.readInt();
		playPort = in.readInt();
		publishPort = in.readInt();
		speedPort = in.readInt();
	}
	
	/**
	 * Android finds this static CREATOR field by name when rebuilding the object from a Parcel.
	 * Without it, a Server cannot be read back.
	 */
	public static final Creator<Server> CREATOR = new Creator<Server>() {
		@Override
		public Server createFromParcel(Parcel in) {
			return new Server(in);
		}
		
		@Override
		public Server[] newArray(int size) {
			return new Server[size];
		}
	};
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ip);
		dest.writeInt(port);
		dest.writeInt(playPort);
		dest.writeInt(publishPort);
		dest.writeInt(speedPort);
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * The port is 0 when unset, and in that case the config Server enum leaves it out of the URL
	 * it builds.
	 */
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPlayPort() {
		return playPort;
	}
	
	public void setPlayPort(int playPort) {
		this.playPort = playPort;
	}
	
	public int getPublishPort() {
		return publishPort;
	}
	
	public void setPublishPort(int publishPort) {
		this.publishPort = publishPort;
	}
	
	public int getSpeedPort() {
		return speedPort;
	}
	
	public void setSpeedPort(int speedPort) {
		this.speedPort = speedPort;
	}
	
}
