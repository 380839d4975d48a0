/*
 * Clears ContentMap, signs a student in, waits for the placement content the home page loads, and
 * opens the placements screen. The two rows are checked, and only the first shows an attachment.
 * Clicking that attachment queues a DownloadManager request, which the test then performs itself
 * over HTTP with the request's own headers, checking the file's text.
 */
package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.Placements;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.util.student.ContentMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Placement announcements from the content the home page loaded at sign-in, with the attachment downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void placementsListTheAnnouncementsAndDownloadTheAttachment() throws Exception {
		// ContentMap is static, so an earlier test's placements would otherwise satisfy the wait
		// at once.
		ContentMap.map.clear(); // as in a newly started app
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		AppHost.waitUntil(() -> ContentMap.getPlacementList().size() > 0);
		home.placement_click(null);
		Placements placements = (Placements) AppHost.next(home);
		ListView list = placements.findViewById(R.id.content_lay);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, list);
		View second = rows.getView(1, null, list);
		assertEquals("Campus drive: Infotech Systems", AppHost.text(first, R.id.tv_book));
		assertEquals("Internship: DataWorks", AppHost.text(second, R.id.tv_book));
		// The second announcement has no attachment, so its download area is GONE.
		assertEquals(View.GONE, second.findViewById(R.id.downloadLL).getVisibility());

		first.findViewById(R.id.downloadLL).performClick();
		// The shadow records the requests the app enqueued instead of downloading them.
		ShadowDownloadManager downloads = shadowOf((DownloadManager) placements.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = null;
		// The request's id is not known, so ids 0 to 4 are tried until one returns a stored
		// request.
		for (long id = 0; request == null && id < 5; id++) request = downloads.getRequest(id);
		assertNotNull(request);
		// The host does the download manager's part: the request as the app built it, with its cookie.
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
		// Every header the app set, including the cookie, is copied, so the host serves the file
		// as it would to the app.
		for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
			connection.addRequestProperty(header.first, header.second);
		}
		// 200 shows the host accepted the request as the app built it.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertEquals("Infotech Systems drive on the 20th, hall B.\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
