/*
 * Covers two student request paths under Robolectric against a new AppHost for each test. The
 * first is complaints: the test reads the existing list, is refused a submission with no subject,
 * registers a full complaint and reopens the list to find it. The second is doubts: the test is
 * refused a submission with no text, then submits a doubt tied to two checked topics. The host's
 * stored record is checked, and then a staff user is switched in on the same app to find the doubt
 * and open it in a dialog. The complaints helper waits for both the list and the form's department
 * spinner, because the steps that follow use both.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentCompAndQueries;
import com.torlevex.LSA_College.activities.student.StudentNewDoubtAndQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsAndDoubtsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** My complaints and a new one (no subject first); a doubt on two topics of my subjects (no text first), which my teacher sees and opens. */
	@Test
	public void lodgesAComplaintAndAsksADoubt() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		// The helper returns only once the complaint list and the department choices have loaded.
		StudentCompAndQueries complaints = complaints(home);
		ViewGroup list = complaints.findViewById(R.id.cq_view_ll);
		// The complaint number shown in a row combines the student id and a sequence number, and
		// the registration toast later uses the same form.
		assertEquals("STU2001 - 007", AppHost.text(list.getChildAt(0), R.id.call_no));
		assertEquals("Fan not working", AppHost.text(list.getChildAt(0), R.id.holiday_name));
		complaints.addCNQ(null);
		Pick.item((Spinner) complaints.findViewById(R.id.cq_place), "Classroom");
		Pick.item((Spinner) complaints.findViewById(R.id.cq_type), "Complaint");
		Pick.item((Spinner) complaints.findViewById(R.id.cq_dept), "Maintenance");
		// The submit view itself is passed to submitCNQ, as a click on it would pass it. The
		// subject is still empty, so this attempt is refused.
		complaints.submitCNQ(complaints.findViewById(R.id.cq_submit));
		AppHost.toast("Enter Subject");
		AppHost.type(complaints, R.id.cq_subj, "Projector flickers");
		AppHost.type(complaints, R.id.cq_problem, "The projector in R-101 flickers during lectures");
		AppHost.type(complaints, R.id.cq_place_desc, "R-101");
		AppHost.type(complaints, R.id.cq_contact_name, "Neha Sharma");
		AppHost.type(complaints, R.id.cq_phone, "9911002233");
		AppHost.type(complaints, R.id.cq_email, "neha.sharma@students.lsacollege.example");
		complaints.submitCNQ(complaints.findViewById(R.id.cq_submit));
		// The new complaint takes the next sequence number after 007.
		AppHost.toast("Complaint registered with number STU2001 - 008");
		// Reopening the screen reloads the complaints from the server, so the new complaint shows
		// up beside the old one.
		ViewGroup again = complaints(home).findViewById(R.id.cq_view_ll);
		assertEquals(2, again.getChildCount());
		// Unlike the hostel list, the new entry comes last here.
		assertEquals("Projector flickers", AppHost.text(again.getChildAt(1), R.id.holiday_name));
		// The new complaint has no date yet, so "--" is shown.
		assertEquals("--", AppHost.text(again.getChildAt(1), R.id.holi_date));

		home.onDoubtsandQueriesOptionClick(null);
		StudentNewDoubtAndQueryActivity doubt = (StudentNewDoubtAndQueryActivity) AppHost.next(home);
		RecyclerView topics = doubt.findViewById(R.id.query_topics_list);
		// Three topics are loaded for the student's subjects before any submit is tried.
		AppHost.waitUntil(() -> topics.getAdapter().getItemCount() == 3);
		// With no query text, the submit is refused before any topic choice matters.
		doubt.onSubmit(null);
		AppHost.toast("Enter Query");
		((RadioButton) doubt.findViewById(R.id.radio_topic_query)).setChecked(true);
		// The topic list becomes visible only after the topic radio is checked. Its rows also have
		// to be laid out before they can be clicked.
		AppHost.waitUntil(() -> topics.getVisibility() == View.VISIBLE && topics.getChildCount() == 3);
		assertEquals("Stacks and queues", ((CheckBox) topics.getChildAt(1)).getText().toString());
		// The first and third topics are ticked and the second is left clear, so the stored record
		// must hold exactly two topics.
		topics.getChildAt(0).performClick();
		topics.getChildAt(2).performClick();
		AppHost.type(doubt, R.id.newQuery, "How does a scheduler pick a list node?");
		doubt.onSubmit(null);
		AppHost.toast("Query submitted");
		// No doubts existed on the fresh host, so the one just sent is at index 0.
		JsonObject asked = host.server.data().list("doubts").get(0).getAsJsonObject();
		// With the topic radio checked, the stored queryType is "2".
		assertEquals("2", asked.get("queryType").getAsString());
		assertEquals(2, asked.getAsJsonArray("topics").size());
		assertEquals(11, asked.getAsJsonArray("topics").get(1).getAsJsonObject().get("topicId").getAsInt());

		// The teacher uses the same phone: the student signs out and staff1 signs in.
		LSAStaffActionBarBaseClass staffHome = (LSAStaffActionBarBaseClass) AppHost.switchUser(home, "staff1", "Staff@123");
		staffHome.onDoubtsAndQueriesOptionClick(null);
		// The staff doubts screen is taken from the staff home through AppHost.next, and the test
		// keeps only its list.
		RecyclerView doubts = AppHost.next(staffHome).findViewById(R.id.staffDoubtsAndQueries_list);
		// One row is expected: the doubt the student just submitted.
		AppHost.waitUntil(() -> doubts.getChildCount() == 1);
		assertEquals("Neha Sharma", AppHost.text(doubts.getChildAt(0), R.id.staffDoubtsAndQueriesTile_student));
		assertEquals("How does a scheduler pick a list node?", AppHost.text(doubts.getChildAt(0), R.id.staffDoubtsAndQueriesTile_query));
		// Tapping the row opens an AlertDialog. The dialog's title is polled for, because an older
		// dialog could still be the latest one until the new one appears.
		doubts.getChildAt(0).performClick();
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Doubt / Query".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The message gives the student's name, an empty Subject line and today's date formatted
		// d/M/yyyy, with no leading zeros on day or month. It ends with the query text and the
		// titles of the two ticked topics, one per line.
		assertEquals("Student: Neha Sharma\nSubject: \nDate: " + LocalDate.now().format(DateTimeFormatter.ofPattern("d/M/yyyy"))
				+ "\n\nHow does a scheduler pick a list node?\n\nTopics:\nLinked lists\nProcess scheduling",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static StudentCompAndQueries complaints(ActionBarBaseClass home) throws Exception {
		home.onCompAndQueriesOptionSelection(null);
		StudentCompAndQueries complaints = (StudentCompAndQueries) AppHost.next(home);
		ViewGroup list = complaints.findViewById(R.id.cq_view_ll);
		// The department spinner's adapter arrives separately from the list rows. Picking
		// "Maintenance" before it exists would find nothing to select.
		AppHost.waitUntil(() -> list.getChildCount() > 0 && ((Spinner) complaints.findViewById(R.id.cq_dept)).getAdapter() != null);
		return complaints;
	}
}
