/*
 * Covers staff student search: the class and student lists on the search screen, adding a remark
 * through its dialog, type-ahead search to a full profile, Go on typed text, advanced search by
 * name and roll number, and the class student list with its mini profile. Each step starts from a
 * screen opened by the one before. Dialogs are told apart by comparing against the latest dialog
 * seen before a tap. Assertions read names, ids and stored server records produced from the seed
 * data.
 */
package com.torlevex.LSA_College.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.SearchStudentActivity;
import com.torlevex.LSA_College.activities.staff.StudentActivity;
import com.torlevex.LSA_College.activities.staff.StudentListActivity;
import com.torlevex.LSA_College.activities.staff.StudentSearchResultActivity;
import com.torlevex.LSA_College.activities.student.StudentProfile1;
import com.torlevex.LSA_College.components.CustomiseAutoCompleteTextView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.JSonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentSearchTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * The first class's students and a remark on one; type-ahead by name to a profile; Go on typed
	 * text; advanced search with no match, then by roll number, and Go there with no match; the class
	 * student list and a student's mini profile.
	 */
	@Test
	public void searchesStudentsAndOpensProfiles() throws Exception {
		host.server.data().find("studentProfiles", "studentId", "STU2002").addProperty("dob", ""); // Karan's birth date is not on record
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onStudentOptionSelection(null);
		SearchStudentActivity search = (SearchStudentActivity) AppHost.next(home);

		ViewGroup classes = search.findViewById(R.id.scrollLL);
		ViewGroup students = search.findViewById(R.id.studlistscroll);
		// Three class tiles and the first class's two students are awaited before any row is read,
		// since the lists fill in after the screen opens.
		AppHost.waitUntil(() -> classes.getChildCount() == 3 && students.getChildCount() == 2);
		assertEquals("Neha Sharma", AppHost.text(students.getChildAt(0), R.id.name));
		assertEquals("Karan Joshi", AppHost.text(students.getChildAt(1), R.id.name));

		// The latest dialog is kept so the wait below can tell when the remarks dialog has
		// replaced it.
		Dialog shown = ShadowDialog.getLatestDialog();
		students.getChildAt(1).findViewById(R.id.add_remarks).performClick();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != shown);
		Dialog remarks = ShadowDialog.getLatestDialog();
		Spinner types = remarks.findViewById(R.id.remarks_type);
		assertEquals(3, types.getCount());
		// Toasts are reset before each submit, so the message read next belongs to that submit
		// only.
		ShadowToast.reset();
		// Submitting the empty form is refused, with the title check coming first.
		remarks.findViewById(R.id.remarks_submit).performClick();
		assertEquals("Fill Remarks Title", AppHost.toast());
		((EditText) remarks.findViewById(R.id.remarks_title)).setText("Late submissions");
		((EditText) remarks.findViewById(R.id.remarks_desc)).setText("Two assignments submitted after the deadline.");
		// Spinner position 1 is the type that is saved as "2" in the stored remark below.
		types.setSelection(1);
		ShadowToast.reset();
		remarks.findViewById(R.id.remarks_submit).performClick();
		assertEquals("Discipline remarks added for Karan Joshi", AppHost.toast());
		// The remark is the first stored record, saved for the second student, Karan (STU2002).
		JsonObject saved = host.server.data().list("studentRemarks").get(0).getAsJsonObject();
		assertEquals("STU2002", saved.get("studentId").getAsString());
		assertEquals("2", saved.get("remarksType").getAsString());
		assertEquals("3", saved.get("stageId").getAsString());

		CustomiseAutoCompleteTextView typeAhead = search.findViewById(R.id.autoCompleteTextView);
		// Only one student matches "ne", so one suggestion is awaited; each suggestion holds the
		// name and the id on two lines.
		typeAhead.setText("ne");
		AppHost.waitUntil(() -> typeAhead.getAdapter() != null && typeAhead.getAdapter().getCount() == 1);
		String suggestion = typeAhead.getAdapter().getItem(0).toString();
		assertEquals("Neha Sharma\nSTU2001", suggestion);
		typeAhead.setText(suggestion);
		// Setting the suggestion text and calling the item listener for position 0 does the work
		// of a tap on the drop-down entry.
		typeAhead.getOnItemClickListener().onItemClick(null, null, 0, 0);
		StudentProfile1 profile = (StudentProfile1) AppHost.next(search);
		assertEquals("Neha Sharma", AppHost.text(profile.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("3", AppHost.text(profile.getWindow().getDecorView(), R.id.tv_branch));
		// Gender is awaited before the birth date and the mother's name are read; the stored birth
		// date shows as "05 March, 2005".
		AppHost.waitUntil(() -> "Female".equals(AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsGender)));
		assertEquals("05 March, 2005", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsDOB));
		assertEquals("Sunita Sharma", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsMothersName));
		assertEquals(View.GONE, profile.findViewById(R.id.notFound).getVisibility());

		// Go searches on whatever text is typed, not on a chosen suggestion, and "kar" yields a
		// single result row.
		typeAhead.setText("kar");
		search.onSearchGoBtnClick(null);
		ViewGroup found = AppHost.next(search).findViewById(R.id.searchedStudentLayout);
		AppHost.waitUntil(() -> found.getChildCount() == 1);
		assertEquals("Karan Joshi", AppHost.text(found.getChildAt(0), R.id.name));

		search.btn_advanced_search_onClick(null);
		Activity advanced = AppHost.next(search);
		ShadowToast.reset();
		// A first name with no match keeps the advanced screen open and only shows a toast.
		AppHost.type(advanced, R.id.advanceSearch_firstName, "Zoya");
		advanced.findViewById(R.id.advanceSearch_search).performClick();
		assertEquals("No results found", AppHost.toast());

		ShadowToast.reset();
		// The name is cleared so that the roll number alone drives the search, and "CS23" matches
		// both students.
		AppHost.type(advanced, R.id.advanceSearch_firstName, "");
		AppHost.type(advanced, R.id.advanceSearch_rollNo, "CS23");
		advanced.findViewById(R.id.advanceSearch_search).performClick();
		StudentSearchResultActivity results = (StudentSearchResultActivity) AppHost.next(advanced);
		ViewGroup rows = results.findViewById(R.id.searchedStudentLayout);
		assertEquals(2, rows.getChildCount());
		assertEquals("STU2002", AppHost.text(rows.getChildAt(1), R.id.details));
		((CustomiseAutoCompleteTextView) results.findViewById(R.id.autoCompleteTextView)).setText("Zoya");
		ShadowToast.reset();
		// Go with no match starts a screen that shows the toast and then finishes by itself,
		// leaving the result rows usable.
		results.onSearchGoBtnClick(null);
		Activity none = AppHost.next(results);
		assertEquals("No results found", AppHost.toast());
		AppHost.waitUntil(none::isFinishing);
		// These rows still belong to the results screen, which stays beneath the screen that
		// finished.
		rows.getChildAt(1).performClick();
		StudentProfile1 second = (StudentProfile1) AppHost.next(results);
		assertEquals("Karan Joshi", AppHost.text(second.getWindow().getDecorView(), R.id.tv_name));
		// The address is checked by prefix only. Awaiting gender shows that personal details still
		// load for the student whose birth date was blanked at the start.
		AppHost.waitUntil(() -> "Male".equals(AppHost.text(second.getWindow().getDecorView(), R.id.personalDetailsGender)));
		assertTrue(AppHost.text(second.getWindow().getDecorView(), R.id.personalDetailsAddress).startsWith("7 Station Road"));

		// The class student list (nothing starts it; it takes a class's label and ids, as the class
		// tiles above hold them), a student's mini profile with the class picker, and the full profile.
		Activity list = AppHost.start(new Intent(search, StudentListActivity.class).putExtra("class", ServerMethods.classesLabels[0])
				.putExtra("class_id", JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(0)).toString()));
		ViewGroup listed = list.findViewById(R.id.studlistscroll);
		AppHost.waitUntil(() -> listed.getChildCount() == 2);
		assertEquals("Neha Sharma", AppHost.text(listed.getChildAt(0), R.id.name));
		listed.getChildAt(1).performClick();
		StudentActivity mini = (StudentActivity) AppHost.next(list);
		assertEquals("Karan Joshi", AppHost.text(mini.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("STU2 Batch/3 Sem", AppHost.text(mini.getWindow().getDecorView(), R.id.tv_branch));
		// The class picker may not open on the first tap while the mini profile is still loading,
		// so the tap is repeated inside the wait until a new dialog appears.
		Dialog before = ShadowDialog.getLatestDialog();
		AppHost.waitUntil(() -> {
			mini.findViewById(R.id.txt_select_class).performClick();
			return ShadowDialog.getLatestDialog() != before;
		});
		AlertDialog classPicker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, classPicker.getListView().getAdapter().getCount());
		// Choosing the third class writes its label into the picker field.
		shadowOf(classPicker).clickOnItem(2);
		assertEquals(ServerMethods.classesLabels[2], AppHost.text(mini.getWindow().getDecorView(), R.id.txt_select_class));
		// More opens the full profile for the same student, STU2002.
		mini.findViewById(R.id.more).performClick();
		StudentProfile1 full = (StudentProfile1) AppHost.next(mini);
		assertEquals("STU2002", AppHost.text(full.getWindow().getDecorView(), R.id.tv_id));
	}
}
