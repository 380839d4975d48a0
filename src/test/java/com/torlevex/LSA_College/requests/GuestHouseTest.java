/*
 * Exercises the guest-house booking form from both menus. For staff, the form fills in the user's
 * own names, loads two guest houses and three categories, and is switched to a referral so the
 * guest's details can be typed in. A missing member count stops the first submit. The saved
 * booking's fields are checked in the server data, and the booking list is then expected to show
 * the earlier allotted booking followed by the new request. For a student, only the prefilled
 * names and the guest-house list are checked.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.GuestHouseActivity;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestHouseTest {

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
	public void staffBooksForAGuestAndSeesTheBookings() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onGuestHouseOptionClick(null);
		GuestHouseActivity form = (GuestHouseActivity) AppHost.next(home);
		// The names arrive after the form opens, so the test waits for the first name before
		// reading the last.
		AppHost.waitUntil(() -> "Asha".equals(text(form.getWindow().getDecorView(), R.id.tv_first_name)));
		assertEquals("Verma", text(form.getWindow().getDecorView(), R.id.tv_last_name));
		Ui.choices(form.findViewById(R.id.spinner_guest_house), 2);
		Ui.choices(form.findViewById(R.id.spinner_category), 3);
		Ui.choose(form.findViewById(R.id.spinner_category), 2);

		// After choosing a referral, the prefilled names are replaced with the guest's own.
		form.findViewById(R.id.radio_referral).performClick();
		AppHost.type(form, R.id.tv_first_name, "Arun");
		AppHost.type(form, R.id.tv_last_name, "Kulkarni");
		AppHost.type(form, R.id.tv_email, "arun.k@example.org");
		((TextView) form.findViewById(R.id.tv_contact)).setText("9822334455");
		((TextView) form.findViewById(R.id.tv_address)).setText("14 Hill Road, Nashik");
		((TextView) form.findViewById(R.id.tv_purpose_of_visit)).setText("External examiner");
		((TextView) form.findViewById(R.id.tv_no_of_rooms)).setText("1");
		// The arrival is four days from today, written day/month/year with slashes. Departure is
		// the same day.
		String arrival = LocalDate.now().plusDays(4).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		((TextView) form.findViewById(R.id.tv_expected_arrival_date)).setText(arrival);
		((TextView) form.findViewById(R.id.tv_expected_departure_date)).setText(arrival);
		((TextView) form.findViewById(R.id.tv_expected_arrival_time)).setText("09:30");
		((TextView) form.findViewById(R.id.tv_expected_departure_time)).setText("18:00");
		form.findViewById(R.id.radio_guest_payment).performClick();

		// The members field is passed as the clicked view; it is still empty, so the form refuses.
		form.onSubmitGuestHouseClick(form.findViewById(R.id.tv_no_of_members));
		assertEquals("Enter No. of Members", AppHost.toast());
		((TextView) form.findViewById(R.id.tv_no_of_members)).setText("2");
		form.onSubmitGuestHouseClick(form.findViewById(R.id.tv_no_of_members));
		// A successful submit finishes the form.
		AppHost.waitUntil(form::isFinishing);
		assertEquals("Booking request for Main Guest House submitted", AppHost.toast());
		JsonArray bookings = host.server.data().list("guestBookings");
		// The last element is taken because the booking list already holds earlier entries.
		JsonObject booked = bookings.get(bookings.size() - 1).getAsJsonObject();
		assertEquals("External examiner", booked.get("prposeOfVisit").getAsString());
		// The guest-payment choice is stored as "2", and the category chosen above as "3".
		assertEquals("2", booked.get("payBy").getAsString());
		assertEquals("3", booked.get("category").getAsString());

		((LSAStaffActionBarBaseClass) home).onGuestHouseOptionClick(null);
		GuestHouseActivity again = (GuestHouseActivity) AppHost.next(home);
		Ui.choices(again.findViewById(R.id.spinner_guest_house), 2);
		// From the reopened form, the link opens the list of the user's bookings.
		again.findViewById(R.id.tv_guest_house_link).performClick();
		Activity list = AppHost.next(again);
		List<View> rows = Ui.rows(list.findViewById(R.id.guest_request_list_recycler), 2);
		assertEquals("Meera Iyer", text(rows.get(0), R.id.tv_booked_for));
		assertEquals("Allotted", text(rows.get(0), R.id.tv_booking_status));
		assertEquals("Arun Kulkarni", text(rows.get(1), R.id.tv_booked_for));
		assertEquals("Requested", text(rows.get(1), R.id.tv_booking_status));
		assertEquals("Unpaid, to be paid by guest", text(rows.get(1), R.id.tv_payment_status));
		// Only the start is compared, since the arrival cell may hold more than the date.
		assertTrue(text(rows.get(1), R.id.tv_arrival_date).startsWith(arrival));
	}

	@Test
	public void studentOpensTheFormFilledFromTheProfile() throws Exception {
		Activity home = host.signIn("student1", "Student@123");
		((ActionBarBaseClass) home).onGuestHouseOptionClick(null);
		GuestHouseActivity form = (GuestHouseActivity) AppHost.next(home);
		// For a student, the names come from the student's profile.
		AppHost.waitUntil(() -> "Neha".equals(text(form.getWindow().getDecorView(), R.id.tv_first_name)));
		assertEquals("Sharma", text(form.getWindow().getDecorView(), R.id.tv_last_name));
		Spinner houses = form.findViewById(R.id.spinner_guest_house);
		Ui.choices(houses, 2);
		// The second guest house sits at position 1.
		assertEquals("Lake View Guest House", houses.getAdapter().getItem(1));
	}
}
