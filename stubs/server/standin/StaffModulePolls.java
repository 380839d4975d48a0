// Stand-in for the institute's server (not the real one): staffModule polls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * staffModule polls ("polls": qusId, staffId, sxnId, subjId, ssnYr, ssnGrp, ssnNo, qusDtl, instruction,
 * ansType 1 options | 2 text, options [{optId, ansDes}], answers [{userId, optId, ans}], dateCreated ISO).
 */
public final class StaffModulePolls extends Module {

	public StaffModulePolls() {
		super("staffModule");
		op("VIEW_POLLS", this::viewPolls);
		op("CREATE_POLL", this::createPoll);
	}

	/** Fields sxnId, subjId, ssnYr, ssnGrp, ssnNo: the signed-in staff member's polls of the class. */
	private Answer viewPolls(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("polls")) {
			JsonObject poll = element.getAsJsonObject();
			if (staffId.equals(Data.str(poll, "staffId")) && Data.str(poll, "sxnId").equals(r.get("sxnId", ""))
					&& Data.str(poll, "subjId").equals(r.get("subjId", ""))) {
				list.add(dto(r.data, poll));
			}
		}
		return Answer.ok(list);
	}

	/** One poll as both sides read it: {qusId, qusDtl, instruction, ansType, dateCreated, pollAnsOptDTOLst, pollUsrAnsDTOLst [{userName, userId, optId, ans}]}. */
	static JsonObject dto(Data data, JsonObject poll) {
		JsonArray options = poll.has("options") ? poll.getAsJsonArray("options") : new JsonArray();
		JsonArray answers = new JsonArray();
		if (poll.has("answers")) {
			for (JsonElement element : poll.getAsJsonArray("answers")) {
				JsonObject answer = element.getAsJsonObject();
				JsonObject user = data.user(Data.str(answer, "userId"));
				String text = Data.str(answer, "ans");
				for (JsonElement option : options) {
					if (Data.str(option.getAsJsonObject(), "optId").equals(Data.str(answer, "optId"))) text = Data.str(option.getAsJsonObject(), "ansDes");
				}
				answers.add(obj("userName", Data.str(user, "userName"), "userId", Data.str(answer, "userId"),
						"optId", Data.intOf(answer, "optId", 0), "ans", text));
			}
		}
		return obj(
				"qusId", poll.get("qusId"),
				"qusDtl", Data.str(poll, "qusDtl"),
				"instruction", Data.str(poll, "instruction"),
				"ansType", Data.intOf(poll, "ansType", 1),
				"dateCreated", StaffComm.created(Data.str(poll, "dateCreated")),
				"pollAnsOptDTOLst", options,
				"pollUsrAnsDTOLst", answers);
	}

	/** Fields subjId, sxnId, question, ansType, instruction, answers {"1": text, ...}, ssnYr, ssnGrp, ssnNo. */
	private Answer createPoll(Request r) {
		String question = r.get("question", "").trim();
		if (question.isEmpty()) return Answer.error("Enter the question");
		int ansType = "2".equals(r.get("ansType")) ? 2 : 1;
		JsonArray options = new JsonArray();
		if (ansType == 1) {
			JsonObject given = com.google.gson.JsonParser.parseString(r.get("answers", "{}")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : given.entrySet()) {
				options.add(obj("optId", Integer.parseInt(entry.getKey()), "ansDes", entry.getValue().getAsString()));
			}
			if (options.size() < 2) return Answer.error("A poll needs at least two options");
		}
		JsonObject poll = obj("qusId", r.data.nextId("qusId"), "staffId", Data.str(r.user(), "userId"));
		for (String field : new String[] {"sxnId", "subjId", "ssnYr", "ssnGrp", "ssnNo"}) put(poll, field, r.get(field, ""));
		put(poll, "qusDtl", question);
		put(poll, "instruction", r.get("instruction", ""));
		put(poll, "ansType", ansType);
		poll.add("options", options);
		poll.add("answers", new JsonArray());
		put(poll, "dateCreated", StaffComm.now());
		r.data.list("polls").add(poll);
		return Answer.ok("Poll created");
	}
}
