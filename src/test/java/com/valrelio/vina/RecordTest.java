/*
 * Exercises the voice-changer tab end to end with a simulated microphone and external storage. It
 * checks the raw take, the two pitched WAV files and which player each play button uses, and it
 * checks the WAV byte helpers directly. Recording runs on real threads, so the tests sleep in real
 * time and join those threads before reading files, then idle the looper for results posted back.
 * The AudioTrack shadow records what the button for the unchanged take writes.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.example.soundtouchdemo.RecordingThread;
import com.example.soundtouchdemo.Settings;
import com.example.soundtouchdemo.SoundTouchThread;
import com.example.soundtouchdemo.Utils;
import com.example.soundtouchdemo.WaveHeader;
import com.valrelio.youmei.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The voice changer records a take and plays it back as it was, high and low. */
@Config(shadows = ShadowShortAudioTrack.class)
public class RecordTest extends AppTestBase {

	@Before
	public void microphoneAndStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// this test's external storage, as Settings finds it in a new process
		Settings.recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soundtouch/";
		// a 445 Hz tone, handed out no faster than a microphone would
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// A running sample count, so the tone's phase carries across reads.
			long read;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// 40 ms a read, as a microphone's period
				size = Math.min(size, 1764);
				for (int i = 0; i < size; i++, read++) {
					// The amplitude is 8000 out of a 16-bit maximum of 32767.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 445 * read / 44100));
				}
				try {
					// Sleeps for the samples' duration, so 1764 samples take 40 ms.
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can still see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** Waits for the recording and the sound-touch threads to write their files. */
	static void awaitTake() throws InterruptedException {
		// Joins every live thread of the two kinds, each for at most 20 s; if none is running, it
		// returns at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RecordingThread || t instanceof SoundTouchThread) {
				t.join(20000);
			}
		}
	}

	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(Settings.recordingPath + name).toPath());
	}

	/** Checks the header against the data and returns the data length. */
	static int wavDataLength(byte[] wav) {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		// The RIFF size must be the file length minus 8 and the data size the length minus 44, so
		// a 1044-byte file holds 1036 and 1000.
		assertEquals(wav.length - 8, b.getInt(4));
		assertEquals(wav.length - 44, b.getInt(40));
		return wav.length - 44;
	}

	@Test
	public void recordsThenPlaysOriginalHighAndLow() throws Exception {
		ViNaMainActivity main = openTab(5);
		main.findViewById(R.id.ivrecord).performClick();
		// Records for 1.5 s of real time.
		Thread.sleep(1500);
		main.findViewById(R.id.ivrecord).performClick();
		awaitTake();
		// Lets the main thread handle what the worker threads posted when they finished.
		idle(1000);
		int take = read("soundtouchs4.pcm").length;
		// At least 44100 bytes, which is half a second of 16-bit mono at 44100 Hz.
		assertTrue(take >= 44100);
		int low = wavDataLength(read("soundtouchs1.wav"));
		int high = wavDataLength(read("soundtouchs2.wav"));
		// The data lengths of the pitched files are expected near 1 / 1.95 and 1 / 4.2 of the
		// take, within a tenth of its length.
		assertEquals(take / 1.95, low, take * 0.1);
		assertEquals(take / 4.2, high, take * 0.1);

		// The button for the unchanged take writes the raw samples to an AudioTrack, which the
		// shadow captures.
		main.findViewById(R.id.ivN).performClick();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, ShadowShortAudioTrack.lastWritten.getPlayState());
		assertTrue(ShadowShortAudioTrack.samplesWritten > 0);
		main.findViewById(R.id.ivH).performClick();
		// The high and low buttons load the two WAV files into the shared media player.
		assertEquals(DataSource.toDataSource(Settings.recordingPath + "soundtouchs2.wav"),
				shadowOf(VNStartActivity.mMediaUtil.mPlayer).getDataSource());
		main.findViewById(R.id.ivL).performClick();
		assertEquals(DataSource.toDataSource(Settings.recordingPath + "soundtouchs1.wav"),
				shadowOf(VNStartActivity.mMediaUtil.mPlayer).getDataSource());
	}

	@Test
	public void takePastTheRingStopsItselfTooLong() throws Exception {
		ViNaMainActivity main = openTab(5);
		main.findViewById(R.id.ivrecord).performClick();
		// Gives 11 s of looper time with no stop click, after which the take ends itself and shows
		// the toast.
		idle(11000);
		assertEquals("Too Long", ShadowToast.getTextOfLatestToast());
		awaitTake();
		// The file from the second conversion is still written.
		assertTrue(new File(Settings.recordingPath + "soundtouchs2.wav").exists());
	}

	@Test
	public void wavBytesAreLittleEndianWithPcmHeader() {
		// 0x1234 becomes 0x34, 0x12, and -1 becomes two 0xff bytes.
		assertArrayEquals(new byte[] { 0x34, 0x12, (byte) 0xff, (byte) 0xff },
				Utils.shortToByteSmall(new short[] { 0x1234, -1 }));
		ByteBuffer h = ByteBuffer.wrap(new WaveHeader(1000).getHeader()).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44, h.capacity());
		assertEquals("RIFF", new String(h.array(), 0, 4));
		// 36 plus 1000 data bytes.
		assertEquals(1036, h.getInt(4));
		assertEquals("WAVEfmt ", new String(h.array(), 8, 8));
		assertEquals(16, h.getInt(16));
		assertEquals(1, h.getShort(20));
		assertEquals(1, h.getShort(22));
		assertEquals(44100, h.getInt(24));
		// 44100 samples a second times 2 bytes.
		assertEquals(88200, h.getInt(28));
		// The block align is 2 bytes per mono frame; 16 bits per sample follows it.
		assertEquals(2, h.getShort(32));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(h.array(), 36, 4));
		assertEquals(1000, h.getInt(40));
	}
}
