// Stand-in for the institute's server (not the real one): studentModule polls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** studentModule polls, over the "polls" that staff create (see {@link StaffModulePolls}). */
public final class StudentModulePolls extends Module {

	public StudentModulePolls() {
		super("studentModule");
		op("VIEW_POLLS", this::viewPolls);
		op("SUBMIT_POLL", this::submitPoll);
	}

	/** Fields sxnId, subjId: the polls of that class, for a student of it. */
	private Answer viewPolls(Request r) {
		JsonObject student = r.user();
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("polls")) {
			JsonObject poll = element.getAsJsonObject();
			if (Data.str(poll, "sxnId").equals(r.get("sxnId", "")) && Data.str(poll, "subjId").equals(r.get("subjId", ""))
					&& Data.str(student, "sxnId").equals(r.get("sxnId", ""))) {
				list.add(StaffModulePolls.dto(r.data, poll));
			}
		}
		return Answer.ok(list);
	}

	/** Fields question (qusId), ansType, answer (optId for ansType 1, else the text). One answer per student. */
	private Answer submitPoll(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonObject poll = r.data.find("polls", "qusId", r.get("question"));
		if (poll == null) return Answer.error("No such poll");
		String answer = r.get("answer", "").trim();
		if (answer.isEmpty()) return Answer.error("Enter your answer");
		if (!poll.has("answers")) poll.add("answers", new JsonArray());
		for (JsonElement element : poll.getAsJsonArray("answers")) {
			if (userId.equals(Data.str(element.getAsJsonObject(), "userId"))) return Answer.error("You have already answered this poll");
		}
		boolean options = Data.intOf(poll, "ansType", 1) == 1;
		poll.getAsJsonArray("answers").add(obj("userId", userId, "optId", options ? answer : "0", "ans", options ? "" : answer));
		return Answer.ok("Poll answered");
	}
}
