/*
 * Tests FileDownloader against the AppTest server, which is started by its constructor alone, so
 * both tests only wait with waitFor. One test seeds a partial file and its ".tmp" offset file,
 * then expects the rest to be appended. The other points at a closed port and expects the
 * FileFetch thread to end.
 */
package com.dalredex.utils;

import static org.junit.Assert.assertArrayEquals;

import com.dalredex.AppTest;
import com.dalredex.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ranged download (FileDownloader with its FileFetch thread) goes on where the file stopped. */
public class RangedDownloadTest extends AppTest {

	@Test
	public void downloadResumesWhereTheFileStopped() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			// (byte)(i * 7) wraps modulo 256, so a shift in where bytes land, other than by a
			// multiple of 256, shows up in the final comparison; for example, byte 37 is 259,
			// which becomes 3.
			data[i] = (byte) (i * 7);
		}
		File served = server.file("download/app.apk");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), data);
		// An earlier download stopped after 2000 bytes.
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
		Files.write(saved.toPath(), Arrays.copyOf(data, 2000));
		File position = new File(saved.getPath() + ".tmp");
		// The ".tmp" file beside the target holds, as text, the byte count already saved, so the
		// download resumes from 2000, and it reads 5000 once the whole file is there.
		FileUtils.writeStringToFile(position, "2000");
		new FileDownloader(RuntimeEnvironment.getApplication().getString(R.string.host) + "download/app.apk",
				saved.getPath(), data.length);
		waitFor("the rest of the file", () -> "5000".equals(FileUtils.readFileToString(position)));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void downloadEndsWhenTheServerCannotBeReached() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
		// nothing listens on port 1
		new FileDownloader("http://127.0.0.1:1/download/app.apk", saved.getPath(), 5000);
		// The check passes only when no live thread has a FileFetch frame on its stack, so a
		// download thread that hangs on the failed connection makes waitFor time out.
		waitFor("the download thread to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(FileFetch.class.getName()))));
	}
}
