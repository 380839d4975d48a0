/*
 * Checks the staff institute calendar and events list. Tapping a day shows that day's periods, and
 * an event is added after an empty form is refused. The new event then shows in the events list.
 * The year page must keep its years after the grid redraws, and an empty list must show its
 * placeholder. Toast checks come from ScheduleChangeTest.toastIs.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.EventActivity;
import com.torlevex.LSA_College.activities.staff.InstituteCalendar;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.components.MyLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** A day's periods, an event added (an empty form is refused) and listed among the upcoming events. */
	@Test
	public void periodsOfADayAndANewEvent() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onCalendarOptionSelection(null);
		InstituteCalendar calendar = (InstituteCalendar) AppHost.next(home);
		// TemporalAdjusters.next gives the Monday strictly after today, so the tapped day is
		// always a coming Monday.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
		// The tile takes a Date, so the Monday's start in the system time zone is turned into one.
		calendar.onTileClick(Date.from(monday.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		ViewGroup periods = calendar.findViewById(R.id.periodLL);
		// The chosen Monday has three periods; the subject text joins the subject and the period
		// kind with " - ".
		AppHost.waitUntil(() -> periods.getChildCount() == 3);
		assertEquals("09:00", text(periods.getChildAt(0), R.id.startTime));
		assertEquals("Data Structures - Lecture", text(periods.getChildAt(0), R.id.subject));
		assertEquals("Operating Systems Lab - Lab", text(periods.getChildAt(1), R.id.subject));

		// With heading and detail empty, the submit is refused with a toast.
		calendar.findViewById(R.id.select_submit).performClick();
		toastIs("Enter Subject and Detail First......");
		AppHost.type(calendar, R.id.txt_heading, "Alumni meet");
		AppHost.type(calendar, R.id.txt_detail, "Alumni meet in the auditorium.");
		calendar.findViewById(R.id.select_submit).performClick();
		toastIs("Event added successfully");

		home.onEventOptionSelection(null);
		EventActivity events = (EventActivity) AppHost.next(home);
		ViewGroup list = events.findViewById(R.id.eventLayout);
		// Four events are listed, the new one among them. The list shows titles in capitals.
		AppHost.waitUntil(() -> list.getChildCount() == 4);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.title));
		assertTrue(titles.toString(), titles.contains("ALUMNI MEET") && titles.contains("SPORTS MEET") && titles.contains("GUEST LECTURE"));
	}

	/** The year page (five years back to six ahead) keeps its years when the grid lays its cells out again. */
	@Test
	public void aRedrawnYearPageKeepsItsYears() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onCalendarOptionSelection(null);
		InstituteCalendar calendar = (InstituteCalendar) AppHost.next(home);
		calendar.findViewById(R.id.tv_year).performClick();
		GridView years = calendar.findViewById(R.id.gv_days);
		// The page starts five years back: with the current year Y, the first cell is Y-5 and the
		// twelve cells run to Y+6.
		String first = String.valueOf(LocalDate.now().getYear() - 5);
		AppHost.waitUntil(() -> years.getChildCount() == 12);
		assertEquals(first, ((MyLinearLayout) years.getChildAt(0)).getDateTV().getText().toString());
		// Forces every cell to be bound again; the first cell must still show the first year and
		// not a year shifted by reuse.
		years.invalidateViews();
		AppHost.waitUntil(() -> !years.isLayoutRequested());
		assertEquals(first, ((MyLinearLayout) years.getChildAt(0)).getDateTV().getText().toString());
	}

	/** With no events ahead, the list shows its "Nothing To Show" text over the screen's free height. */
	@Test
	public void noEventsShowsItsPlaceholder() throws Exception {
		// Both events and holidays are cleared, so nothing is ahead.
		host.server.data().list("calendarEvents").asList().clear();
		host.server.data().list("holidays").asList().clear();
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onEventOptionSelection(null);
		EventActivity events = (EventActivity) AppHost.next(home);
		ViewGroup list = events.findViewById(R.id.eventLayout);
		AppHost.waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Nothing To Show", ((TextView) list.getChildAt(0)).getText().toString());
		// The placeholder has a height above zero, so it is laid out and visible, not just added.
		assertTrue(list.getChildAt(0).getHeight() > 0);
	}
}
