/*
 * Plain holder of mail-alert settings: server, account, sender, subject, port, an ssl int and four
 * separate receiver slots, plus a checked flag. No validation is done; unset strings stay null,
 * port and ssl stay 0, and checked starts false.
 */
package obvarex.p2pipcam.bean;

public class MailBean {
	private String svr;
	private String user;
	private String pwd;
	private String sender;
	/**
	 * The four receivers are fixed fields rather than a list, so a fifth address would need a new
	 * field and accessor pair.
	 */
	private String receiver1;
	private String receiver2;
	private String receiver3;
	private String receiver4;
	private int port;
	private int ssl;
	private String subject;
	private boolean checked;

	public String getSvr() {
		return svr;
	}

	public void setSvr(String svr) {
		this.svr = svr;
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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver1() {
		return receiver1;
	}

	public void setReceiver1(String receiver1) {
		this.receiver1 = receiver1;
	}

	public String getReceiver2() {
		return receiver2;
	}

	public void setReceiver2(String receiver2) {
		this.receiver2 = receiver2;
	}

	public String getReceiver3() {
		return receiver3;
	}

	public void setReceiver3(String receiver3) {
		this.receiver3 = receiver3;
	}

	public String getReceiver4() {
		return receiver4;
	}

	public void setReceiver4(String receiver4) {
		this.receiver4 = receiver4;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSsl() {
		return ssl;
	}

	public void setSsl(int ssl) {
		this.ssl = ssl;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
