/*
 * Checks each settings screen against the simulated camera. Every test starts a connected camera
 * with startWith, opens its settings list and follows a row to a screen. Rows 0 alarm, 1 FTP, 2
 * mail, 3 SD card, 5 users, 6 other settings, 7 maintenance and 8 device info are used here.
 * Values are typed and saved, and invalid input is checked for its toast. The screen is then
 * opened again and the fields must come back from the camera with the saved values. Other tests
 * cover cameras that lack some features, a camera that goes silent, screens opened without a
 * camera, and the raw reply that holds a saved FTP interval.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.P2PApi;
import com.p2p.SimCamera;

public class SettingsTest extends SettingsTestBase {

	@Test
	public void alarmSettingsAreSavedWithTheWholeRecord() {
		startWith(DID, "admin", "admin123");
		// a schedule slot that the screen does not show must survive its save
		MSG_GET_ALARM_INFO_RESP record = new MSG_GET_ALARM_INFO_RESP();
		record.set15MinutesFlag(1, 40, true);
		cam.setAlarmInfo_new(record.getBytes());
		SettingActivity settings = openSettings();
		SettingAlarmActivity a = open(settings, 0, SettingAlarmActivity.class);
		// The maximum temperature field reading "0" shows that the camera's record has reached the
		// screen.
		assertTrue(waitFor(() -> "0".equals(text(a, R.id.edittemperaturemaxvalue))));
		assertEquals(View.VISIBLE, a.findViewById(R.id.templinearLayout).getVisibility());

		click(a, R.id.alerm_cbx_move_layout);
		click(a, R.id.alerm_img_sensitive_drop);
		popup(R.id.move_level_middel).performClick();
		click(a, R.id.alerm_img_preset_drop);
		popup(R.id.preset_3).performClick();
		click(a, R.id.alerm_cbx_audio_out);
		click(a, R.id.alerm_cbx_mail);
		click(a, R.id.checkbox_temperature_check);
		// A range from -10 to 150 is refused with the temperature range toast; lowering the
		// maximum to 40 lets the save go through.
		type(a, R.id.edittemperatureminvalue, "-10");
		type(a, R.id.edittemperaturemaxvalue, "150");
		click(a, R.id.alerm_ok);
		assertTrue(toasted(R.string.temp_range));
		type(a, R.id.edittemperaturemaxvalue, "40");
		click(a, R.id.alerm_ok);
		assertTrue(toasted(R.string.setting_aler_sucess));
		assertTrue(a.isFinishing());

		// Reopening reads everything back from the camera, not from the first screen.
		SettingAlarmActivity b = open(settings, 0, SettingAlarmActivity.class);
		assertTrue(waitFor(() -> "40".equals(text(b, R.id.edittemperaturemaxvalue))));
		assertEquals("-10", text(b, R.id.edittemperatureminvalue));
		assertTrue(checked(b, R.id.alerm_cbx_move_layout));
		assertEquals(str(R.string.alerm_ioin_levelmiddle), text(b, R.id.alerm_tv_sensitivity));
		assertEquals("3", text(b, R.id.alerm_tv_preset));
		assertTrue(checked(b, R.id.alerm_cbx_audio_out) && checked(b, R.id.alerm_cbx_mail)
				&& checked(b, R.id.checkbox_temperature_check));
		assertFalse(checked(b, R.id.checkbox_humidity_check));
		// The hidden slot still being set shows that the save sent the record it had read, changed
		// only where the screen edits it.
		assertTrue(b.alarm_info_resp.get15MinutesFlag(1, 40));
	}

	@Test
	public void ftpSettingsAreTestedAndSaved() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		SettingFtpActivity f = open(settings, 1, SettingFtpActivity.class);
		// Port 21 appearing means the camera's FTP record has loaded.
		assertTrue(waitFor(() -> "21".equals(text(f, R.id.ftp_edit_port))));
		type(f, R.id.ftp_edit_server, "ftp.example.com");
		type(f, R.id.ftp_edit_user, "cam&1");
		type(f, R.id.ftp_edit_pwd, "secret");
		type(f, R.id.ftp_edit_directory_entry, "/alarms");
		click(f, R.id.ftp_ok);
		// The user name "cam&1" contains '&', one of the characters listed as not allowed in the
		// refusal toast.
		assertTrue(toasted(str(R.string.camera_user) + " " + str(R.string.input_limit) + ": '   & "));
		type(f, R.id.ftp_edit_user, "cam1");

		// the camera tries the server it holds; the screen polls every 3 s until it answers
		click(f, R.id.test_ftp_btn);
		assertTrue(waitFor(() -> {
			// Each waitFor round moves the clock on by one second, so the screen's poll gets its
			// turn after a few rounds.
			idleFor(Duration.ofSeconds(1));
			return str(R.string.ftp_test_success).equals(ShadowToast.getTextOfLatestToast());
		}));
		click(f, R.id.ftp_ok);
		assertTrue(toasted(R.string.ftp_setting_success));

		SettingFtpActivity g = open(settings, 1, SettingFtpActivity.class);
		// The reopened screen shows the server, user and directory that the camera stored.
		assertTrue(waitFor(() -> "ftp.example.com".equals(text(g, R.id.ftp_edit_server))));
		assertEquals("cam1", text(g, R.id.ftp_edit_user));
		assertEquals("/alarms", text(g, R.id.ftp_edit_directory_entry));
	}

	@Test
	public void mailSettingsWithAPresetServerAreSaved() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		SettingMailActivity m = open(settings, 2, SettingMailActivity.class);
		// The SMTP port reading "0" marks the camera's mail record as loaded.
		assertTrue(waitFor(() -> "0".equals(text(m, R.id.mail_edit_smtp_port))));
		type(m, R.id.mail_edit_sender, "cam@example.com");
		click(m, R.id.mail_img_smtp_down);
		// Choosing the Gmail preset fills the SMTP server field with the preset's name.
		popup(R.id.mail_alias_gmail).performClick();
		type(m, R.id.mail_edit_smtp_port, "465");
		click(m, R.id.mail_img_ssl_down);
		popup(R.id.mail_ssl_ssl).performClick();
		click(m, R.id.mail_cbx_check);
		type(m, R.id.mail_edit_smtp_user, "cam");
		type(m, R.id.mail_edit_smtp_pwd, "pw");
		type(m, R.id.mail_edit_receiver1, "me@example.com");
		// The apostrophe in this receiver address is refused like the other limited characters, so
		// the save is blocked until it is replaced.
		type(m, R.id.mail_edit_receiver4, "o'neil@example.com");
		click(m, R.id.mail_ok);
		assertTrue(toasted(str(R.string.input_limit) + ": '   & "));
		type(m, R.id.mail_edit_receiver4, "you@example.com");
		click(m, R.id.mail_ok);
		assertTrue(toasted(R.string.mail_setting_success));

		SettingMailActivity n = open(settings, 2, SettingMailActivity.class);
		assertTrue(waitFor(() -> "465".equals(text(n, R.id.mail_edit_smtp_port))));
		assertEquals(str(R.string.mail_gmail), text(n, R.id.mail_edit_smtp_server));
		assertEquals("SSL", text(n, R.id.mail_edit_ssl));
		assertEquals("cam", text(n, R.id.mail_edit_smtp_user));
		assertEquals("you@example.com", text(n, R.id.mail_edit_receiver4));
	}

	@Test
	public void sdCardRecordingIsSavedAndFormatShowsTheNewSpace() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		SettingSDCardActivity d = open(settings, 3, SettingSDCardActivity.class);
		// 12000MB remaining marks the card's state as read.
		assertTrue(waitFor(() -> "12000MB".equals(text(d, R.id.tv_sd_remain))));
		assertEquals(str(R.string.sdcard_inserted), text(d, R.id.tv_state));
		assertTrue(checked(d, R.id.cbx_coverage));
		click(d, R.id.cbx_coverage);
		click(d, R.id.cbx_record_time);
		// A recording length of 20 is refused with the range toast; 10 is accepted.
		type(d, R.id.edit_record_length, "20");
		click(d, R.id.ok);
		assertTrue(toasted(R.string.sdcard_range));
		type(d, R.id.edit_record_length, "10");
		click(d, R.id.sdcard_record_channel_imagebtn);
		// The second entry of the stream popup is the 480P stream on this camera.
		pickEntry(1);
		assertEquals("480P", text(d, R.id.edit_record_channel));
		click(d, R.id.ok);
		assertTrue(toasted(R.string.sdcard_set_success));

		SettingSDCardActivity e = open(settings, 3, SettingSDCardActivity.class);
		assertTrue(waitFor(() -> "10".equals(text(e, R.id.edit_record_length))));
		assertFalse(checked(e, R.id.cbx_coverage));
		assertTrue(checked(e, R.id.cbx_record_time));
		assertEquals("480P", text(e, R.id.edit_record_channel));

		// formatting asks, then waits (cut short here), then reads the card again
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// Setting the interrupt flag on the calling thread before the task runs inline makes
			// any sleep inside the task throw at once, so the format's wait ends straight away.
			Thread.currentThread().interrupt();
			r.run();
		});
		click(e, R.id.btnFormatSDCard);
		confirm();
		assertTrue(toasted(R.string.format_completed));
		// After formatting, the card is read again and shows 30000MB free.
		assertTrue(waitFor(() -> "30000MB".equals(text(e, R.id.tv_sd_remain))));
	}

	@Test
	public void sdCardStoresTheSecondOfTwoStreams() {
		startWith("SIMA-000002-BBBBB", "admin", "888888");
		SettingActivity settings = openSettings();
		SettingSDCardActivity d = open(settings, 3, SettingSDCardActivity.class);
		assertTrue(waitFor(() -> "12000MB".equals(text(d, R.id.tv_sd_remain))));
		click(d, R.id.sdcard_record_channel_imagebtn);
		pickEntry(1);
		// The second entry's label on this camera is kept, and the reopened screen must show the
		// same stream.
		String picked = text(d, R.id.edit_record_channel);
		click(d, R.id.ok);
		assertTrue(toasted(R.string.sdcard_set_success));

		SettingSDCardActivity e = open(settings, 3, SettingSDCardActivity.class);
		assertTrue(waitFor(() -> "12000MB".equals(text(e, R.id.tv_sd_remain))));
		assertEquals(picked, text(e, R.id.edit_record_channel));
	}

	@Test
	public void maintenanceResetsAndRebootsTheCamera() throws Exception {
		startWith(DID, "admin", "admin123");
		// Sets the camera's microphone volume to 10, so that the reset can be seen to bring it
		// back.
		cam.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0x400);
		assertTrue(waitFor(() -> param(DID, "mic") == 10));
		SettingActivity settings = openSettings();
		MaintenanceActivity m = open(settings, 7, MaintenanceActivity.class);
		// Item 1 of the maintenance list restores the defaults and must be confirmed.
		m.other_listview.performItemClick(null, 1, 1);
		confirm();
		assertFalse(SimCamera.state(DID).getBoolean("online"));
		assertTrue(toasted(R.string.restore_default_success));
		// Both the maintenance screen and the settings list close after the reset.
		assertTrue(m.isFinishing() && settings.isFinishing());
		assertTrue(waitFor(() -> cam.getStatus() == 11));
		// The restored microphone volume is 50.
		assertEquals(50, param(DID, "mic"));

		MaintenanceActivity n = open(openSettings(), 7, MaintenanceActivity.class);
		// Item 0 reboots the camera; it goes offline, and the status must reach 11 again.
		n.other_listview.performItemClick(null, 0, 0);
		confirm();
		assertFalse(SimCamera.state(DID).getBoolean("online"));
		assertTrue(toasted(R.string.reboot_device_success));
		assertTrue(waitFor(() -> cam.getStatus() == 11));
	}

	@Test
	public void volumeFrequencyAndOsdAreSet() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		OtherSettingActivity o = open(settings, 6, OtherSettingActivity.class);
		assertEquals(View.VISIBLE, o.volume_setting_linearlayout.getVisibility());

		click(o, R.id.volume_setting_linearlayout);
		VolumeSettingActivity v = follow(VolumeSettingActivity.class);
		assertTrue(waitFor(() -> "50".equals(text(v, R.id.mic_volume_edit))));
		// A microphone volume of 0 is refused with the range toast; 30 and 70 are accepted and
		// sent to the camera.
		type(v, R.id.mic_volume_edit, "0");
		click(v, R.id.volume_setting_ok);
		assertTrue(toasted(R.string.range_other_settin));
		type(v, R.id.mic_volume_edit, "30");
		type(v, R.id.speaker_volume_edit, "70");
		click(v, R.id.volume_setting_ok);
		assertTrue(toasted(R.string.volume_setting_success));
		assertEquals(30, param(DID, "mic"));
		assertEquals(70, param(DID, "speaker"));

		click(o, R.id.ac_frequency_linearlayout);
		AcfrequencySettingActivity f = follow(AcfrequencySettingActivity.class);
		assertTrue(waitFor(() -> "50HZ".equals(text(f, R.id.ac_frequency_edit))));
		click(f, R.id.ac_frequency_imgbtn);
		// Picking the second frequency entry stores 1 in the camera's "freq" parameter.
		pickEntry(1);
		click(f, R.id.ac_frequency_setting_ok);
		assertTrue(toasted(R.string.ac_frequency_setting_success));
		assertEquals(1, param(DID, "freq"));

		click(o, R.id.osd_linearlayout);
		SettingOSDActivity s = follow(SettingOSDActivity.class);
		assertTrue(waitFor(() -> checked(s, R.id.osd_time_check)));
		click(s, R.id.osd_time_check);
		click(s, R.id.osd_ok);
		assertTrue(toasted(R.string.osd_setting_success));
		click(o, R.id.osd_linearlayout);
		SettingOSDActivity t = follow(SettingOSDActivity.class);
		// The name box being checked marks the reloaded OSD record, in which the time box must
		// stay off.
		assertTrue(waitFor(() -> checked(t, R.id.osd_name_check)));
		assertFalse(checked(t, R.id.osd_time_check));
	}

	@Test
	public void aCameraWithoutVolumesOrUserChangesHidesThoseRows() {
		// This camera has no volumes and no user changes: the volume and frequency rows are GONE
		// and the add-user button is INVISIBLE.
		startWith("SIMA-000002-BBBBB", "admin", "888888");
		SettingActivity settings = openSettings();
		OtherSettingActivity o = open(settings, 6, OtherSettingActivity.class);
		assertEquals(View.GONE, o.volume_setting_linearlayout.getVisibility());
		assertEquals(View.GONE, o.ac_frequency_linearlayout.getVisibility());
		UserListActivity u = open(settings, 5, UserListActivity.class);
		assertEquals(View.INVISIBLE, u.findViewById(R.id.user_list_add).getVisibility());
	}

	@Test
	public void deviceInfoShowsTheCameraVersions() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		// The camera's versions are read on connecting; the info screen is opened only after the
		// P2P version has arrived.
		assertTrue(waitFor(() -> !cam.getP2pAppVer().isEmpty()));
		DeviceInfoActivity d = open(settings, 8, DeviceInfoActivity.class);
		assertTrue(text(d, R.id.firmTextVer).startsWith("3.2.1."));
		assertEquals("2.4.0", text(d, R.id.p2pTextVer));
		assertEquals(P2PApi.VERSION, text(d, R.id.apiTextVer));
		assertEquals("2025-01-15 10:00", text(d, R.id.p2pvertime));
	}

	@Test
	public void settingsScreensStopWaitingForASilentCamera() {
		startWith(DID, "admin", "admin123");
		// The camera is offline, so the screens' requests get no answer.
		SimCamera.setOnline(DID, false);
		SettingActivity settings = openSettings();
		List<Class<? extends Activity>> rows = List.of(SettingAlarmActivity.class, SettingFtpActivity.class,
				SettingMailActivity.class);
		for (int row = 0; row < rows.size(); row++) {
			open(settings, row, rows.get(row));
			// Ten seconds later each screen's waiting dialog must have been closed on its own; the
			// list order matches rows 0 to 2.
			idleFor(Duration.ofSeconds(10));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void alarmIntervalWithTooManyDigitsIsRefused() {
		startWith(DID, "admin", "admin123");
		SettingAlarmActivity a = open(openSettings(), 0, SettingAlarmActivity.class);
		assertTrue(waitFor(() -> "0".equals(text(a, R.id.edittemperaturemaxvalue))));
		// Eleven digits are refused with a toast, and the field is emptied.
		type(a, R.id.alerm_edit_picture_interval, "99999999999");
		assertTrue(toasted(R.string.alerm_uploadinterval_toolong));
		assertEquals("", text(a, R.id.alerm_edit_picture_interval));
	}

	@Test
	public void ftpUploadIntervalIsSent() {
		startWith(DID, "admin", "admin123");
		SettingFtpActivity f = open(openSettings(), 1, SettingFtpActivity.class);
		assertTrue(waitFor(() -> "21".equals(text(f, R.id.ftp_edit_port))));
		type(f, R.id.ftp_edit_upload_interval_time, "60");
		click(f, R.id.ftp_ok);
		assertTrue(toasted(R.string.ftp_setting_success));
		// the camera's FTP record, as its next reply carries it: the interval is at byte 328
		int[] interval = { -1 };
		// The listener catches message type 353 and reads the 32-bit value at offset 328 of its
		// data.
		CallbackService.IMsg reply = (did, type, data, len, p) -> {
			if (type == 353)
				interval[0] = P2PApi.i32(data, 328);
		};
		CallbackService.regIMsg(reply);
		cam.getFTPInfo();
		boolean answered = waitFor(() -> interval[0] >= 0);
		// Unregistered before the asserts, so a failing check does not leave the listener in place
		// for later tests.
		CallbackService.unregIMsg(reply);
		assertTrue(answered);
		assertEquals(60, interval[0]);
	}

	@Test
	public void screensOpenedWithoutACameraLeaveItsRepliesToTheOthers() {
		startWith(DID, "admin", "admin123");
		List<ActivityController<? extends Activity>> lost = new ArrayList<>();
		for (Class<? extends Activity> c : List.of(SettingMailActivity.class, SettingSDCardActivity.class,
				VolumeSettingActivity.class))
			lost.add(Robolectric.buildActivity(c, new Intent()).setup());
		try {
			Activity v = lost.get(2).get();
			type(v, R.id.mic_volume_edit, "30");
			type(v, R.id.speaker_volume_edit, "70");
			click(v, R.id.volume_setting_ok);
			// The volume screen with no camera still closes when OK is pressed.
			assertTrue(v.isFinishing());
			SettingMailActivity m = open(openSettings(), 2, SettingMailActivity.class);
			// A mail screen opened normally must still receive the camera's reply while the
			// cameraless screens are alive.
			assertTrue(waitFor(() -> "0".equals(text(m, R.id.mail_edit_smtp_port))));
		} finally {
			// The built screens are destroyed even when a check fails, so they do not outlive the
			// test.
			for (ActivityController<? extends Activity> c : lost)
				c.pause().stop().destroy();
		}
	}

	@Test
	public void mailCredentialsSurviveUntickingAndTickingAgain() {
		startWith(DID, "admin", "admin123");
		SettingActivity settings = openSettings();
		SettingMailActivity m = open(settings, 2, SettingMailActivity.class);
		assertTrue(waitFor(() -> "0".equals(text(m, R.id.mail_edit_smtp_port))));
		click(m, R.id.mail_cbx_check);
		type(m, R.id.mail_edit_smtp_user, "cam");
		type(m, R.id.mail_edit_smtp_pwd, "pw");
		// Unticking and ticking again must not clear the typed user and password before the save.
		click(m, R.id.mail_cbx_check);
		click(m, R.id.mail_cbx_check);
		click(m, R.id.mail_ok);
		assertTrue(toasted(R.string.mail_setting_success));
		SettingMailActivity n = open(settings, 2, SettingMailActivity.class);
		assertTrue(waitFor(() -> "cam".equals(text(n, R.id.mail_edit_smtp_user))));
		assertEquals("pw", text(n, R.id.mail_edit_smtp_pwd));
	}
}
