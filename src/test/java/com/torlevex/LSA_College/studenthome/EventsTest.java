/*
 * Drives a student's event flow from the notices page. The test lists the three upcoming events,
 * registers alone for one event and then as a team for another, and checks the stored team
 * registration on the server. It also checks that the calendar's year page keeps its years after
 * the grid redraws. register follows an event tile through its details to the form, and member
 * fills one team-member row.
 */
package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.EventInformation;
import com.torlevex.LSA_College.activities.student.RegisterForEvent;
import com.torlevex.LSA_College.activities.student.StuEvents;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.components.MyLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import standin.Data;

/** Events: the calendar's upcoming events, an event's details, registering alone and as a team. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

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
	public void theStudentRegistersAloneAndWithATeamOfTheSizeTheEventAsks() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.notice_click(null);
		StuEvents events = (StuEvents) AppHost.next(home);
		LinearLayout upcoming = events.findViewById(R.id.eventsLL);
		// Three upcoming events are shown; the first two are the ones registered for below.
		AppHost.waitUntil(() -> upcoming.getChildCount() == 3);
		assertEquals("Coding Marathon", AppHost.text(upcoming.getChildAt(0), R.id.title));
		assertEquals("Street Play", AppHost.text(upcoming.getChildAt(1), R.id.title));

		// Alone: the form still asks for a name and the duration.
		RegisterForEvent alone = register(events, upcoming.getChildAt(0), "Coding Marathon");
		// For a solo event the team checkbox is hidden, yet the form still requires a team name.
		assertEquals(View.GONE, alone.findViewById(R.id.as_team_cb).getVisibility());
		alone.onClickRegister(null);
		AppHost.toast("Enter Team's name");
		AppHost.type(alone, R.id.team_name, "Neha Sharma");
		AppHost.type(alone, R.id.duration, "360");
		alone.onClickRegister(null);
		AppHost.toast("Registered for Coding Marathon successfully");
		// A successful registration closes the form.
		assertTrue(alone.isFinishing());

		// A team event: the team form is open, and the event's minimum of two more members holds.
		RegisterForEvent team = register(events, upcoming.getChildAt(1), "Street Play");
		LinearLayout members = team.findViewById(R.id.team_ll);
		// The team event opens with one member row already present.
		assertEquals(1, members.getChildCount());
		// Tapping the checkbox only shows a toast: a team event cannot be switched off, and the
		// row count stays at one.
		team.findViewById(R.id.as_team_cb).performClick();
		AppHost.toast("It is a Team Event");
		team.findViewById(R.id.as_team_cb).performClick();
		assertEquals(1, members.getChildCount());
		AppHost.type(team, R.id.team_name, "Nukkad");
		AppHost.type(team, R.id.duration, "15");
		member(members.getChildAt(0), "STU2002", "Karan Joshi", "9900001111", "karan@example.com");
		team.onClickRegister(null);
		// One member is below the event's minimum of two, so the registration is refused.
		AppHost.toast("2 Minimum Participants required");
		// Adds a second row, which member then fills.
		team.findViewById(R.id.add_memb).performClick();
		member(members.getChildAt(1), "STU2003", "Priya Nair", "9900112244", "priya@example.com");
		team.onClickRegister(null);
		AppHost.toast("Registered for Street Play successfully");

		// Index 1 is the team registration, stored after the solo one. Its event id is E2, its
		// participation type is stored as 1, and its second participant is the member added last.
		JsonObject registered = host.server.data().list("eventRegistrations").get(1).getAsJsonObject();
		assertEquals("E2", Data.str(registered, "eventId"));
		assertEquals(1, Data.intOf(registered, "participationType", 0));
		assertEquals("Priya Nair", Data.str(registered.getAsJsonArray("participants").get(1).getAsJsonObject(), "pName"));
	}

	/** The calendar's year page (five years back to six ahead) keeps its years when the grid lays its cells out again. */
	@Test
	@Config(qualifiers = "h1000dp") // room for the calendar below the upcoming events
	public void aRedrawnYearPageKeepsItsYears() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.notice_click(null);
		StuEvents events = (StuEvents) AppHost.next(home);
		events.findViewById(R.id.tv_year).performClick();
		GridView years = events.findViewById(R.id.gv_days);
		String first = String.valueOf(LocalDate.now().getYear() - 5);
		// Twelve cells: the current year Y and Y-5 to Y+6.
		AppHost.waitUntil(() -> years.getChildCount() == 12);
		assertEquals(first, ((MyLinearLayout) years.getChildAt(0)).getDateTV().getText().toString());
		// Forces every cell to be bound again; the first cell must still show Y-5.
		years.invalidateViews();
		AppHost.waitUntil(() -> !years.isLayoutRequested());
		assertEquals(first, ((MyLinearLayout) years.getChildAt(0)).getDateTV().getText().toString());
	}

	/**
	 * Opens the tile's details, waits until they show the given event, checks the register button
	 * is visible, and follows it to the form.
	 */
	private static RegisterForEvent register(Activity events, View tile, String name) throws Exception {
		tile.findViewById(R.id.more_event).performClick();
		EventInformation info = (EventInformation) AppHost.next(events);
		AppHost.waitUntil(() -> name.equals(AppHost.text(info.getWindow().getDecorView(), R.id.event_name)));
		View register = info.findViewById(R.id.register_btn);
		assertEquals(View.VISIBLE, register.getVisibility());
		register.performClick();
		return (RegisterForEvent) AppHost.next(info);
	}

	/**
	 * Fills the four fields of one member row as text.
	 */
	private static void member(View row, String id, String name, String contact, String email) {
		((android.widget.EditText) row.findViewById(R.id.mem_id)).setText(id);
		((android.widget.EditText) row.findViewById(R.id.memb_name)).setText(name);
		((android.widget.EditText) row.findViewById(R.id.contact)).setText(contact);
		((android.widget.EditText) row.findViewById(R.id.email)).setText(email);
	}
}
