/*
 * Carries one alarm-log entry: its text, creation time, camera DID and camera name.
 * AlarmLogAdapter.addAlarmLog copies these into a row map.
 */
package obvarex.p2pipcam.bean;

public class AlarmLogBean {
	private String content;
	private String createtime;
	private String did;
	private String camName;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getCamName() {
		return camName;
	}

	public void setCamName(String camName) {
		this.camName = camName;
	}
}
