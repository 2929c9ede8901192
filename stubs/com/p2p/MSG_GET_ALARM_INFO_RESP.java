// Stand-in for the vendor P2P library's alarm-settings record (reply 385; SET_ALARM sends the same bytes).
package com.p2p;

/**
 * 172 bytes: byte[4] motion alarm per zone, byte[4] motion sensitivity (1..10), byte[4] motion
 * level (0..2), 4 x 4 i16 zone x/y/w/h at 12; single bytes at 44: IO in alarm, IO in level, IO out,
 * picture to mail, picture to SD, record to SD, picture to FTP, record to FTP, temperature alarm,
 * humidity alarm, trigger alone, trigger join, audio alarm, audio level, speaker alarm, preset
 * alarm, preset, has temperature/humidity; i32 at 64: IO out seconds, speaker seconds, temperature
 * min, max, humidity min, max; at 88 the schedule, 7 days (0 = Sunday) x 96 quarter-hour bits.
 */
public class MSG_GET_ALARM_INFO_RESP {
	static final int SIZE = 172;
	private byte[] d = new byte[SIZE];

	public void setData(byte[] data) {
		d = new byte[SIZE];
		System.arraycopy(data, 0, d, 0, Math.min(SIZE, data.length));
	}

	public byte[] getBytes() {
		return d.clone();
	}

	private boolean b(int off) { return d[off] != 0; }
	private void b(int off, boolean v) { d[off] = (byte) (v ? 1 : 0); }

	public boolean get15MinutesFlag(int day, int slot) { return (d[88 + day * 12 + slot / 8] >> (slot % 8) & 1) != 0; }
	public void set15MinutesFlag(int day, int slot, boolean v) {
		int i = 88 + day * 12 + slot / 8;
		d[i] = (byte) (v ? d[i] | 1 << (slot % 8) : d[i] & ~(1 << (slot % 8)));
	}

	public boolean get_md_alarm(int zone) { return b(zone); }
	public void set_md_alarm(int zone, boolean v) { b(zone, v); }
	public int getMDSensitivity(int zone) { return d[4 + zone]; }
	public void set_md_sensitivity(int zone, int v) { d[4 + zone] = (byte) v; }
	public int get_md_level(int zone) { return d[8 + zone]; }
	public void set_md_level(int zone, int v) { d[8 + zone] = (byte) v; }
	public void set_md_xywh(int zone, int x, int y, int w, int h) {
		int[] v = { x, y, w, h };
		for (int i = 0; i < 4; i++) {
			d[12 + zone * 8 + i * 2] = (byte) v[i];
			d[13 + zone * 8 + i * 2] = (byte) (v[i] >> 8);
		}
	}

	public boolean is_io_in_alarm() { return b(44); }
	public void set_io_in_alarm(boolean v) { b(44, v); }
	public boolean is_io_in_level() { return b(45); }
	public void set_io_in_level(boolean v) { b(45, v); }
	public boolean is_io_out() { return b(46); }
	public void set_io_out(boolean v) { b(46, v); }
	public boolean is_pic_to_email() { return b(47); }
	public void set_pic_to_email(boolean v) { b(47, v); }
	public boolean is_pic_to_sd() { return b(48); }
	public void set_pic_to_sd(boolean v) { b(48, v); }
	public boolean is_record_to_sd() { return b(49); }
	public void set_record_to_sd(boolean v) { b(49, v); }
	public boolean is_pic_to_ftp() { return b(50); }
	public void set_pic_to_ftp(boolean v) { b(50, v); }
	public boolean is_record_to_ftp() { return b(51); }
	public void set_record_to_ftp(boolean v) { b(51, v); }
	public boolean is_temp_alarm() { return b(52); }
	public void set_temp_alarm(boolean v) { b(52, v); }
	public boolean is_humi_alarm() { return b(53); }
	public void set_humi_alarm(boolean v) { b(53, v); }
	public boolean is_trigger_alone() { return b(54); }
	public void set_trigger_alone(boolean v) { b(54, v); }
	public boolean is_trigger_join() { return b(55); }
	public void set_trigger_join(boolean v) { b(55, v); }
	public boolean is_audio_alarm() { return b(56); }
	public int get_audio_level() { return d[57]; }
	public void set_audio_alarm(boolean v, int level) { b(56, v); d[57] = (byte) level; }
	public boolean is_speaker_alarm() { return b(58); }
	public void set_speaker_alarm(boolean v) { b(58, v); }
	public boolean is_presetbit_alarm() { return b(59); }
	public int get_presetbit() { return d[60]; }
	public void set_presetbit_alarm(boolean v, int preset) { b(59, v); d[60] = (byte) preset; }
	public boolean getbHasTempHumiFunction() { return b(61); }

	public int get_io_out_timelen() { return P2PApi.i32(d, 64); }
	public void set_io_out_timelen(int v) { P2PApi.i32(d, 64, v); }
	public int get_speaker_timelen() { return P2PApi.i32(d, 68); }
	public void set_speaker_timelen(int v) { P2PApi.i32(d, 68, v); }
	public int get_temp_min() { return P2PApi.i32(d, 72); }
	public void set_temp_min(int v) { P2PApi.i32(d, 72, v); }
	public int get_temp_max() { return P2PApi.i32(d, 76); }
	public void set_temp_max(int v) { P2PApi.i32(d, 76, v); }
	public int get_humi_min() { return P2PApi.i32(d, 80); }
	public void set_humi_min(int v) { P2PApi.i32(d, 80, v); }
	public int get_humi_max() { return P2PApi.i32(d, 84); }
	public void set_humi_max(int v) { P2PApi.i32(d, 84, v); }
}
