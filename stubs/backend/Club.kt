// Stand-in for the club app's backend, which can't be had: the one club it serves (profile club
// fields, sponsors, languages), the club's resources and its prebuilt sessions.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * The seeded club. Prebuilt sessions come from club_sessions.json beside this file; their drill,
 * programme, theme and age level pks are filled in from the app's data file
 * (src/main/assets/datas_v002.json) when it has them.
 */
class Club(private val projectDir: File) {
    val pk = 7
    val title = "Riverside Football Club"
    val email = "coaching@riverside-fc.example"
    val color = "#1E5AA8"
    val logo = "/media/club/riverside-logo.png"
    /** The app narrows report types and programmes when this is "Comprehensive". */
    var clubPackage = "Standard"
    val programme = "ADVANCED_PROFESSIONAL_PATHWAY"
    val sponsors = listOf(
        "Harbour Sports" to "/media/sponsors/harbour-sports.png",
        "Northfield Bakery" to "/media/sponsors/northfield-bakery.png"
    )
    val languages = listOf("English" to "en", "中文" to "zh")

    class Resource(val pk: Int, val title: String, val description: String, val file: String, val lines: List<String>)

    val resources = listOf(
        Resource(1, "Coaching Handbook", "How the club plans, runs and reviews a training session.",
            "/media/resources/coaching-handbook.pdf", listOf(
                "Riverside Football Club - Coaching Handbook",
                "",
                "1. Plan: choose one theme per session and no more than four practices.",
                "2. Organise: set up areas and equipment before the players arrive.",
                "3. Coach: short, clear demonstrations; let the practice do the teaching.",
                "4. Review: ask two questions at the end and note one thing to improve."
            )),
        Resource(2, "Safeguarding Guide", "What every coach at the club must know about player welfare.",
            "/media/resources/safeguarding-guide.pdf", listOf(
                "Riverside Football Club - Safeguarding Guide",
                "",
                "Never be alone with a player out of sight of other adults.",
                "Report any concern the same day to the club welfare officer.",
                "Keep contact details and photographs of players private."
            ))
    )

    fun resourcePdf(path: String): ByteArray? =
        resources.firstOrNull { it.file == path }?.let { Pdf.document(it.title, it.lines) }

    fun clubJson(): JsonObject = JsonObject().apply {
        add("club_sponsors", JsonArray().apply {
            sponsors.forEach { (t, l) -> add(JsonObject().apply { addProperty("title", t); addProperty("logo", l) }) }
        })
        add("club_languages", JsonArray().apply {
            languages.forEach { (t, c) -> add(JsonObject().apply { addProperty("title", t); addProperty("code", c) }) }
        })
    }

    /** The club's prebuilt sessions as model/Session.kt JSON. */
    fun sessions(): JsonArray {
        val seed = JsonParser.parseString(File(projectDir, "stubs/backend/club_sessions.json").readText()).asJsonArray
        val data = dataIndex()
        val result = JsonArray()
        for (element in seed) {
            val s = element.asJsonObject
            val themePk = s["primary_theme"].asInt
            val session = JsonObject()
            session.addProperty("pk", s["pk"].asInt)
            session.addProperty("title", s["title"].asString)
            session.addProperty("note", s["note"].asString)
            session.add("noteObject", JsonObject().apply {
                addProperty("text", s["note"].asString)
                addProperty("title", "Session Note")
            })
            session.add("primaryTheme", data.find("primary_themes", themePk) { titled(it, "Theme $it") })
            session.add("programme", data.find("programmes", s["programme"].asInt) { titled(it, "Programme $it") })
            session.add("age_level", data.find("age_levels", s["age_level"].asInt) { titled(it, "Age level $it") })
            session.addProperty("createdDate", s["created"].asString)
            session.addProperty("updatedDate", s["updated"].asString)
            session.add("drills", JsonArray().apply {
                s["drills"].asJsonArray.forEach { pk ->
                    add(data.find("drills", pk.asInt) { drillFallback(it, themePk) })
                }
            })
            session.addProperty("delete", false)
            result.add(session)
        }
        return result
    }

    private class DataIndex(val tables: Map<String, Map<Int, JsonObject>>) {
        fun find(table: String, pk: Int, fallback: (Int) -> JsonObject): JsonElement =
            tables[table]?.get(pk)?.deepCopy() ?: fallback(pk)
    }

    private fun dataIndex(): DataIndex {
        val file = File(projectDir, "src/main/assets/datas_v002.json")
        if (!file.isFile) return DataIndex(emptyMap())
        val root = try {
            JsonParser.parseString(file.readText()).asJsonObject
        } catch (e: Exception) {
            return DataIndex(emptyMap())
        }
        val tables = listOf("drills", "programmes", "primary_themes", "age_levels").associateWith { name ->
            val rows = root[name]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
            rows.filter { it.isJsonObject && it.asJsonObject.has("pk") }
                .associate { it.asJsonObject["pk"].asInt to it.asJsonObject }
        }
        return DataIndex(tables)
    }

    private fun titled(pk: Int, title: String) = JsonObject().apply {
        addProperty("pk", pk)
        addProperty("title", title)
    }

    private fun drillFallback(pk: Int, themePk: Int) = titled(pk, "Drill $pk").apply {
        addProperty("coach_rating", "3")
        addProperty("primary_theme", themePk)
        addProperty("phase", 1)
        addProperty("diagram", "/media/diagrams/drill-$pk.png")
    }
}
