// Stand-in for the institute's server (not the real one): newsFeedModule, the institute's news.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** newsFeedModule: the news ("news": newsId, headings, details, date yyyy-MM-dd). */
public final class NewsFeedModule extends Module {

	private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("d-M-yyyy");

	public NewsFeedModule() {
		super("newsFeedModule");
		op("FETCH_NEWS_FEED", this::fetchNewsFeed);
	}

	/** Fields fromDate and toDate (dd-MM-yyyy, both included): [{headings, details, date dd-MM-yyyy}], newest first. */
	private Answer fetchNewsFeed(Request r) {
		LocalDate from;
		LocalDate to;
		try {
			from = LocalDate.parse(r.get("fromDate", "").trim(), DAY_MONTH_YEAR);
			to = LocalDate.parse(r.get("toDate", "").trim(), DAY_MONTH_YEAR);
		} catch (Exception e) {
			return Answer.error("Invalid date");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : r.data.list("news")) {
			JsonObject news = element.getAsJsonObject();
			LocalDate date = Data.date(Data.str(news, "date"));
			if (date != null && !date.isBefore(from) && !date.isAfter(to)) found.add(news);
		}
		found.sort(Comparator.comparing((JsonObject n) -> Data.str(n, "date")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject news : found) {
			list.add(obj("newsId", news.get("newsId"), "headings", Data.str(news, "headings"), "details", Data.str(news, "details"),
					"date", Data.date(Data.str(news, "date")).format(Timetable.DASHED)));
		}
		return Answer.ok(list);
	}
}
