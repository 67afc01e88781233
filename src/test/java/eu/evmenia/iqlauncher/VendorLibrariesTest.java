/*
 * Exercises the vendor classes FileLog, SerialNo and MacLib against Robolectric's external
 * storage, its SystemProperties and a loopback TCP server. FileLog is pointed at a temporary
 * folder and its lines are read back from disk. SerialNo keeps the serials in properties and
 * requests a code over a socket on SerialNo.SERVERPORT. MacLib stores MAC addresses as
 * colon-separated hex properties and reports each write to a listener.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.cyvator.MAC.MacLib;
import com.cyvator.serialno.SerialNo;
import com.cyvator.util.FileLog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The vendor's libraries in com/cyvator; the panel's properties are Robolectric's SystemProperties. */
@RunWith(RobolectricTestRunner.class)
public class VendorLibrariesTest {
	/**
	 * A fresh folder per test. It serves as the external storage root and also supplies a plain
	 * file that gets passed where a folder is expected.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileLogWritesAndReadsBackItsLinesInItsLogFolder() throws Exception {
		// Without a folder argument, FileLog places its file in a Log folder under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
		FileLog log = new FileLog("panel.log");
		File file = new File(folder.getRoot(), "Log/panel.log");
		assertEquals(file.getPath(), log.getLogFilePath());
		assertTrue(log.syncWriteFirstLine("first"));
		assertTrue(log.syncWriteLine("second"));
		// writeLine after startAsyncLogThread hands the line to the log thread. The contents are
		// read only after close, and they show all three lines in call order.
		log.startAsyncLogThread();
		assertTrue(log.writeLine("third"));
		log.close();
		assertEquals("first\nsecond\nthird\n", new String(Files.readAllBytes(file.toPath())));
		assertEquals("first", log.readFirstLine());

		File notAFolder = folder.newFile("disk");
		// A regular file given as the folder yields no log path, and writeLine then returns false.
		FileLog unwritable = new FileLog("panel.log", notAFolder.getPath());
		assertNull(unwritable.getLogFilePath());
		assertFalse(unwritable.writeLine("lost"));
	}

	@Test
	public void serialNoKeepsTheSerialsInPropertiesAndAsksTheNamedServer() throws Exception {
		SerialNo serialNo = new SerialNo();
		// Before any write, readSN returns null.
		assertNull(serialNo.readSN());
		// A value with an empty part after the semicolon is refused. The accepted value's part
		// after the semicolon is what readSN(PRODUCT_SN) returns.
		assertFalse(serialNo.writeSN("B-1;"));
		assertTrue(serialNo.writeSN("B-1;P-2"));
		assertEquals("B-1;P-2", serialNo.readSN());
		assertEquals("P-2", serialNo.readSN(SerialNo.PRODUCT_SN));
		// A successful write also sets devinfo.force.update.
		assertEquals("allow", SystemProperties.get("devinfo.force.update"));

		// Binds to loopback with a backlog of 1 on the port that requestSN connects to.
		try (ServerSocket server = new ServerSocket(SerialNo.SERVERPORT, 1, InetAddress.getByName("127.0.0.1"))) {
			CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
				try (Socket client = server.accept()) {
					// 15 bytes is the length of the request string asserted below. The loop keeps
					// reading because a single read may return fewer bytes.
					byte[] asked = new byte[15];
					InputStream in = client.getInputStream();
					for (int n = 0; n < asked.length; )
						n += in.read(asked, n, asked.length - n);
					// The reply is framed in *# markers. requestSN yields the digits after Code,
					// here 12345, with error 0.
					client.getOutputStream().write("*#Code12345*#".getBytes());
					return new String(asked);
				} catch (Exception e) {
					return e.toString();
				}
			});
			SerialNo.SerialNumber answer = serialNo.requestSN("127.0.0.1");
			assertEquals(0, answer.error);
			assertEquals("12345", answer.strSN);
			assertEquals("*#RequestCode*#", request.get(5, TimeUnit.SECONDS));

			// a server that never answers: the request gives up after its 2 s
			CompletableFuture<SerialNo.SerialNumber> unanswered = CompletableFuture.supplyAsync(() -> serialNo.requestSN("127.0.0.1"));
			// The accepted connection is held open without a reply, so the client has to give up
			// on its own within the 5 s wait.
			try (Socket silent = server.accept()) {
				assertNotEquals(0, unanswered.get(5, TimeUnit.SECONDS).error);
			}
		}
		// Once the server is closed nothing listens on the port, so the connection fails with
		// CREATE_SOCKET.
		assertEquals(SerialNo.ERR.CREATE_SOCKET, new SerialNo().requestSN("127.0.0.1").error);
	}

	@Test
	public void macLibSetsTheDeviceNameAndReadsAndWritesTheMacProperties() throws Exception {
		MacLib mac = new MacLib();
		mac.setDevName("panel-7");
		assertEquals("panel-7", SystemProperties.get("devinfo.name"));

		CompletableFuture<Integer> checked = new CompletableFuture<>();
		mac.setListener(checked::complete);
		// Six bytes, which the next assert expects to see as lowercase hex pairs joined by colons.
		byte[] wifi = { 0x00, 0x1a, 0x2b, 0x3c, 0x4d, (byte) 0xef };
		assertTrue(mac.writeMac(MacLib.WIFI_INDEX, wifi));
		assertEquals("00:1a:2b:3c:4d:ef", SystemProperties.get("devinfo.wlanmacaddr"));
		assertArrayEquals(wifi, mac.readMac(MacLib.WIFI_INDEX));
		// The listener receives 1 after the write. The future waits up to 10 s in case it is
		// called from another thread.
		assertEquals(1, (int) checked.get(10, TimeUnit.SECONDS));

		// A 5-byte LAN address and index 9 are both rejected.
		assertFalse(mac.writeMac(MacLib.LAN_1_INDEX, new byte[5]));
		assertFalse(mac.writeMac(9, wifi));
		// A property value that is not a MAC makes readMac return null.
		SystemProperties.set("devinfo.btmacaddr", "unknown");
		assertNull(mac.readMac(MacLib.BT_INDEX));
	}
}
