// Stand-in for the institute's server (not the real one): collegeNewsFeedModule, the choices of a complaint or query.
package standin;

/** collegeNewsFeedModule/FETCH_PREREQUISITES_FOR_CNQ. */
public final class CollegeNewsFeedCnq extends Module {

	public CollegeNewsFeedCnq() {
		super("collegeNewsFeedModule");
		op("FETCH_PREREQUISITES_FOR_CNQ", this::prerequisites);
	}

	/** {complTypeList, complPlaceList, deptList}, each [{label, value}] from "cnqTypes", "cnqPlaces", "departments". */
	private Answer prerequisites(Request r) {
		return Answer.ok(obj(
				"complTypeList", r.data.list("cnqTypes"),
				"complPlaceList", r.data.list("cnqPlaces"),
				"deptList", r.data.list("departments")));
	}
}
