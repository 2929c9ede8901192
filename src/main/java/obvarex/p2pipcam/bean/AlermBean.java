/*
 * Plain holder of two integer alarm settings behind accessor methods.
 */
package obvarex.p2pipcam.bean;

public class AlermBean {
	private int ioout_level;
	private int upload_interval;

	public int getIoout_level() {
		return ioout_level;
	}

	public void setUpload_interval(int upload_interval) {
		this.upload_interval = upload_interval;
	}
}
