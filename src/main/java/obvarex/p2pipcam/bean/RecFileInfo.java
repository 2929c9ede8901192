package obvarex.p2pipcam.bean;

/** One recording on the camera's SD card, as listed by CamObj.getRecFileInfoList(). */
public class RecFileInfo {
	private String chFilePath;
	private int nTimeLen_sec;

	public RecFileInfo(String chFilePath, int nTimeLen_sec) {
		this.chFilePath = chFilePath;
		this.nTimeLen_sec = nTimeLen_sec;
	}

	public String getChFilePath() {
		return chFilePath;
	}

	public int getnTimeLen_sec() {
		return nTimeLen_sec;
	}
}
