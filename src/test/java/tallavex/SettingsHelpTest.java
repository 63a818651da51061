/*
 * Drives the editor's Help tab through the Phone helper: the help index and last-page entries of
 * HelpCanvas, the update check of UpdateCanvas against a local HTTP server or a bare socket used
 * as the JVM's HTTP proxy, the memory alert, and the support and gallery screens. Each test opens
 * an entry with Phone.menu(4, n), checks the static fields of the screen shown, then returns to
 * AppState. The editor is started once for the class, so state such as HelpCanvas.cursor carries
 * from one visit of a screen to the next.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

/** The editor's main menu, tab Help (PaintCanvas3 tab 4). */
public class SettingsHelpTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor(); // in English
	}

	@Test
	public void helpIndexOpensAChapterAndHelpLastReturnsToThePage() throws Exception
	{
		Phone.menu(4, 0); // Помощь:Индекс
		Phone.waitFor(HelpCanvas.class);
		assertEquals(-1, HelpCanvas.cursor);
		assertArrayEquals(HelpCanvas.sectionTitles[1], HelpCanvas.textBlock.names);
		// After three picks the right soft key opens the chosen chapter, which the cursor reports
		// as page 19; loadPage(19) is then called directly so its text can be matched against the
		// first ten characters of the first shown name.
		for (int i = 0; i < 3; i++)
			Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey); // "New picture"
		assertEquals(19, HelpCanvas.cursor);
		String page = new HelpCanvas().loadPage(19);
		assertTrue(page.length() > 20);
		assertTrue(page.startsWith(HelpCanvas.textBlock.names[0].substring(0, 10)));
		Phone.key(AppState.keyLeft); // the next page
		assertEquals(20, HelpCanvas.cursor);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);

		// The last-page entry reopens at page 20, the page that was left, so the cursor outlives
		// the screen.
		Phone.menu(4, 1); // Помощь:Последняя
		Phone.waitFor(HelpCanvas.class);
		assertEquals(20, HelpCanvas.cursor);
		Phone.key(AppState.keyDown); // back a page
		assertEquals(19, HelpCanvas.cursor);
		assertTrue(page.startsWith(HelpCanvas.textBlock.names[0].substring(0, 10)));
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);
	}

	/** update-server.example is the stand-in server on this machine, reached through the JVM's HTTP proxy. */
	@Test
	public void updateShowsTheServersVersionAndBuildOrTheError() throws Exception
	{
		File ini = new File(System.getProperty("user.home"), "paintupd.ini");
		// The file holds the version line and the build line that the server hands out and the
		// screen shows as newVersion and newBuild.
		Files.write(ini.toPath(), "2.6\n19\n".getBytes("US-ASCII"));
		HttpServer server = UpdateServer.start(0, ini);
		// With the proxy on localhost at the server's port, any HTTP request the screen makes
		// reaches this server; port 0 lets the server take any free port.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		try
		{
			UpdateCanvas update = update();
			assertFalse(UpdateCanvas.updateInfo.complete);
			assertEquals("2.6", update.newVersion);
			assertEquals("19", update.newBuild);
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(AppState.class);

			// Without the file the server answers 404, so the screen marks the info complete and
			// puts the error text in url.
			ini.delete();
			update();
			assertTrue(UpdateCanvas.updateInfo.complete);
			assertEquals("Ошибка HTTP: 404", UpdateCanvas.updateInfo.url);
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(AppState.class);

			// A stopped server leaves the request with no reply at all.
			server.stop(0);
			update();
			assertEquals("Нет ответа", UpdateCanvas.updateInfo.url);
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(AppState.class);

			// a server that keeps the request waiting while the screen is looked at
			ServerSocket waiting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			// The thread holds the accepted request open until the latch is counted down or ten
			// seconds pass, then closes both sockets.
			CountDownLatch seen = new CountDownLatch(1);
			new Thread(() -> {
				try (ServerSocket closed = waiting; Socket request = waiting.accept())
				{
					seen.await(10, TimeUnit.SECONDS);
				}
				catch (Exception e)
				{
				}
			}).start();
			System.setProperty("http.proxyPort", Integer.toString(waiting.getLocalPort()));
			Phone.menu(4, 2);
			update = (UpdateCanvas) Phone.current();
			// The screen is current while its request is still held open, so loading must not
			// block opening it.
			assertFalse("the screen waited on the network", update.loaded);
			seen.countDown();
			// Polls for at most 100 × 50 ms = 5 seconds.
			for (int i = 0; i < 100 && !update.loaded; i++)
				Thread.sleep(50);
			assertTrue(update.loaded);
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(AppState.class);
		}
		finally
		{
			System.clearProperty("http.proxyHost");
			server.stop(0);
		}
	}

	/**
	 * Opens the update screen and polls loaded for up to 5 seconds before handing it back.
	 */
	static UpdateCanvas update() throws Exception
	{
		Phone.menu(4, 2); // Обновление
		UpdateCanvas update = (UpdateCanvas) Phone.waitFor(UpdateCanvas.class);
		for (int i = 0; i < 100 && !update.loaded; i++)
			Thread.sleep(50);
		assertTrue(update.loaded);
		return update;
	}

	@Test
	public void memorySizeShowsFreeAndTotalBytes() throws Exception
	{
		Phone.menu(4, 3); // Объем памяти
		Phone.waitFor(AppState.class);
		assertTrue(AppState.isPrinting);
		assertEquals(Strings.getString(637), Alerts.heading);
		// Matches a run of digits followed directly by string 640.
		String bytes = "\\d+" + Pattern.quote(Strings.getString(640));
		assertTrue(Alerts.line2, Alerts.line2.matches(bytes));
		assertTrue(Alerts.line4, Alerts.line4.matches(bytes));
		assertTrue(Long.parseLong(Alerts.line2.split(" ")[0]) <= Long.parseLong(Alerts.line4.split(" ")[0]));
		Phone.key(AppState.rightSoftKey);
		assertFalse(AppState.isPrinting);
	}

	@Test
	public void supportAndGalleryShowTheirPagesAndReturn() throws Exception
	{
		Phone.menu(4, 4); // Поддержка
		Phone.waitFor(AboutCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		Phone.menu(4, 5); // Галерея PC: three pages
		Phone.waitFor(MenuCanvas2.class);
		// The first two right soft keys move to steps 1 and 2 and stay on MenuCanvas2; the third
		// leaves it.
		for (int step = 1; step <= 2; step++)
		{
			Phone.key(AppState.rightSoftKey);
			assertEquals(step, MenuCanvas2.step);
			assertTrue(Phone.current() instanceof MenuCanvas2);
		}
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}
}
