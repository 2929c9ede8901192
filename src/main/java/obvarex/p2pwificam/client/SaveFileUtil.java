package obvarex.p2pwificam.client;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFileUtil {

	/** Writes content to fileName under external storage, replacing what was there. */
	public static void createSDCardXML(String fileName, String content) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file, false);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
