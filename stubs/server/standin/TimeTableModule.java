// Stand-in for the institute's server (not the real one): timeTableModule, the staff member's weekly timetable.
package standin;

/**
 * FETCH_WEEKLY_TIMETABLE: the week starting at fromDate, in the form NewTimeTableActivity reads
 * through ServerMethods.fetchStaffSchedule (the same as learningMgmtModule/FETCH_SCHEDULE).
 */
public final class TimeTableModule extends Module {

	private final LearningMgmtModule schedule = new LearningMgmtModule();

	public TimeTableModule() {
		super("timeTableModule");
		op("FETCH_WEEKLY_TIMETABLE", r -> schedule.handle("FETCH_SCHEDULE", r));
	}
}
