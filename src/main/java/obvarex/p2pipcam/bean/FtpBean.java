/*
 * Plain holder of FTP upload settings: server, account, directory, port, upload interval, mode and
 * two test-related ints. It has no logic; ints stay 0 and strings stay null until their setters
 * are called, so readers must handle unset values.
 */
package obvarex.p2pipcam.bean;

public class FtpBean {
	private String svr_ftp;
	private String user;
	private String pwd;
	private String dir;
	private int port;
	private int upload_interval;
	private int mode;
	private int hastestfunction;
	private int testwhensetting;

	public String getSvr_ftp() {
		return svr_ftp;
	}

	public void setSvr_ftp(String svr_ftp) {
		this.svr_ftp = svr_ftp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getUpload_interval() {
		return upload_interval;
	}

	public void setUpload_interval(int upload_interval) {
		this.upload_interval = upload_interval;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getHastestfunction() {
		return hastestfunction;
	}

	public void setHastestfunction(int hastestfunction) {
		this.hastestfunction = hastestfunction;
	}

	public void setTestwhensetting(int testwhensetting) {
		this.testwhensetting = testwhensetting;
	}
}
