// Stand-in for the institute's server (not the real one): collegeNewsFeedModule, the choices of the complaints and queries form.
package standin;

import com.google.gson.JsonElement;

/** FETCH_PREREQUISITES_FOR_CNQ: {complTypeList, complPlaceList, deptList} of [{label, value}] from "cnqChoices". */
public final class CollegeNewsFeedModuleCnq extends Module {

	public CollegeNewsFeedModuleCnq() {
		super("collegeNewsFeedModule");
		op("FETCH_PREREQUISITES_FOR_CNQ", r -> Answer.ok(r.data.object("cnqChoices").deepCopy()));
	}

	/** Whether the named choice list holds the value. */
	boolean has(Request r, String list, String value) {
		JsonElement choices = r.data.object("cnqChoices").get(list);
		if (choices == null || !choices.isJsonArray() || value == null) return false;
		for (JsonElement choice : choices.getAsJsonArray()) {
			if (value.equals(Data.str(choice.getAsJsonObject(), "value"))) return true;
		}
		return false;
	}
}
