/*
 * Describes one video file by display name, path, date, camera name, video name, size text and
 * record channel. Every field type is serializable, so instances can go through Java
 * serialization, such as inside an Intent extra.
 */
package obvarex.p2pipcam.bean;

import java.io.Serializable;
import java.util.Date;

public class MovieInfo implements Serializable {
	private String displayName;
	private String path;
	private Date date;
	private String camerName;
	private String videoName;
	private String size;
	private int recordChannel;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setCamerName(String camerName) {
		this.camerName = camerName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setRecordChannel(int recordChannel) {
		this.recordChannel = recordChannel;
	}
}
