/*
 * Tests a student's concession application under Robolectric against a new AppHost for each test.
 * The open helper goes from home to Fees and Dues and taps the concession icon on the second
 * College Fee bill. That leads to a form listing the documents the bill needs. The test uploads
 * one document, is refused with a toast naming the missing one, uploads it and submits. Reopening
 * the same bill then shows the application as Applied, with the remarks kept and a download link
 * on an uploaded document.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentApplyConcessionActivity;
import com.torlevex.LSA_College.activities.student.StudentPaymentAndDuesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcessionTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** A bill's concession: the documents it needs, a submit without them, then with both; the bill then shows it applied. */
	@Test
	public void appliesForAConcessionWithItsDocuments() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		StudentApplyConcessionActivity concession = open(home);
		ViewGroup docs = concession.findViewById(R.id.scrollableLayout);
		// The form gets two document tiles, one for each document the concession needs.
		AppHost.waitUntil(() -> docs.getChildCount() == 2);
		assertEquals("Apply For Concession", AppHost.text(concession.getWindow().getDecorView(), R.id.pay_heading));
		// The tile's text is rendered with two leading spaces, and the assertion keeps them.
		assertEquals("  Ration card", AppHost.text(docs.getChildAt(1), R.id.stuConTileDocType));

		// Pick.file gets a file name, a title and the click that opens the picker. After the
		// upload, the tile adds the file name on a second line under the document type.
		Pick.file("income.pdf", "Income 2024", () -> docs.getChildAt(0).findViewById(R.id.stuConTileUpload).performClick());
		assertEquals("  Income certificate\n  income.pdf", AppHost.text(docs.getChildAt(0), R.id.stuConTileDocType));
		AppHost.type(concession, R.id.stuConcessionStuRemarksStr, "Single parent income");
		// Only the income document has been uploaded at this point, so the submit is refused.
		concession.submitAction(null);
		// The toast names the document that is still missing.
		AppHost.toast("Upload Ration card");
		Pick.file("ration.jpg", "Card", () -> docs.getChildAt(1).findViewById(R.id.stuConTileUpload).performClick());
		concession.submitAction(null);
		AppHost.toast("Concession application submitted");

		// A new form is opened the same way, so its status and documents are loaded from what was
		// just submitted.
		StudentApplyConcessionActivity applied = open(home);
		AppHost.waitUntil(() -> "Applied".equals(AppHost.text(applied.getWindow().getDecorView(), R.id.stuConcessionStatusStr)));
		ViewGroup uploaded = applied.findViewById(R.id.scrollableLayout);
		AppHost.waitUntil(() -> uploaded.getChildCount() == 2);
		// Once uploaded, the ration card tile shows a download link.
		assertEquals(View.VISIBLE, uploaded.getChildAt(1).findViewById(R.id.stuConTileDownload).getVisibility());
		assertEquals("Single parent income", AppHost.text(applied.getWindow().getDecorView(), R.id.stuConcessionStuRemarksStr));
	}

	/** Fees and dues, then the concession icon of the second College Fee bill. */
	private static StudentApplyConcessionActivity open(ActionBarBaseClass home) throws Exception {
		// Each call opens a new Fees and Dues screen from home.
		home.payment_n_dues_click(null);
		StudentPaymentAndDuesActivity fees = (StudentPaymentAndDuesActivity) AppHost.next(home);
		ViewPager pager = fees.findViewById(R.id.viewPager);
		// The pager has two fee pages. Both the adapter and its laid-out pages must exist before
		// the page's bill list is read.
		AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		ViewGroup bills = pager.getChildAt(0).findViewById(R.id.pay_ll);
		// This is the second bill on the College Fee page, which both calls to the helper use.
		bills.getChildAt(1).findViewById(R.id.applyConcession).performClick();
		return (StudentApplyConcessionActivity) AppHost.next(fees);
	}
}
