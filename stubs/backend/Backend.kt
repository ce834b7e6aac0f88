// Stand-in for the club app's backend, which can't be had: accounts by e-mail with PIN sign-in,
// tokens and devices, profiles, resources, reports, favourites, sessions and the data file, served
// on the loopback interface with the JDK's HttpServer.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream

/**
 * The backend. Bodies are form-urlencoded, auth is "Authorization: Token <token>", and every JSON
 * reply is an object with "detail" (a message, or the list itself where the app reads it there).
 * Mail (PINs, reports sent to players) goes to [outbox], target/backend-outbox.txt and stdout.
 */
class Backend(val projectDir: File = File(System.getProperty("basedir") ?: ".")) {

    class Mail(val to: String, val subject: String, val body: String, val pin: String?)

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Reply(val status: Int, val body: ByteArray, val type: String,
                        val headers: Map<String, String> = emptyMap())

    private class Device(val appId: String, var title: String, var updatedAt: Date?)

    private class Report(val uuid: String, val created: Date) {
        var updated = created
        var submitted = false
        var source = JsonObject()
        var questions = JsonArray()
        var record = JsonObject()
        var result = JsonObject()
        var pdf = ByteArray(0)
        var html = ""
    }

    private class User(val email: String) {
        var name: String? = null
        var marketingOptIn = false
        var termsAgreed = false
        var qualification: String? = null
        var clubTitle: String? = null
        var favTeam = ""
        var curClub = ""
        var preferredPosition = ""
        var mainClub: String? = null
        var photoUrl = ""
        val devices = LinkedHashMap<String, Device>()
        /** drill_pk -> date the bookmark was made */
        val favourites = LinkedHashMap<Int, Date>()
        /** pk -> Session JSON as the app sent it */
        val sessions = LinkedHashMap<Int, JsonObject>()
        val reports = LinkedHashMap<String, Report>()
    }

    private class Login(val email: String, val appId: String)
    private class Pin(val email: String, val issued: Long)

    val club = Club(projectDir)
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, Login>()
    private val pins = HashMap<String, Pin>()
    private val photos = HashMap<String, ByteArray>()
    private val mails = mutableListOf<Mail>()
    private var nextSessionPk = 1001
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    var baseUrl = ""
        private set

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, without a slash. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> busy.incrementAndGet(); try { handle(exchange) } finally { busy.decrementAndGet() } }
        http.start()
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private val requests = mutableListOf<String>()

    /** How many requests are being answered right now. */
    val busy = java.util.concurrent.atomic.AtomicInteger()

    /** Every request served so far as "METHOD /path -> status", oldest first. */
    val served: List<String> get() = synchronized(lock) { requests.toList() }

    /** Every mail sent so far, oldest first. */
    val outbox: List<Mail> get() = synchronized(lock) { mails.toList() }

    /** The reports of [email] the report list serves (submitted ones), as their records' JSON. */
    fun reports(email: String): List<String> = synchronized(lock) {
        users[email]?.reports?.values?.filter { it.submitted }?.map { it.record.toString() } ?: emptyList()
    }

    /**
     * Adds a device to [email]'s account as an older app registered it: with no update date when
     * [updatedAt] is null.
     */
    fun addDevice(email: String, appId: String, title: String, updatedAt: Date?) = synchronized(lock) {
        users.getValue(email).devices[appId] = Device(appId, title, updatedAt)
    }

    /** The PIN of the last PIN mail sent to [email], or null. */
    fun lastPin(email: String): String? =
        synchronized(lock) { mails.lastOrNull { it.to.equals(email, true) && it.pin != null }?.pin }

    /** The sessions stored for [email] (pk -> Session JSON), live: a test may add one as another device would. */
    fun sessionsOf(email: String): MutableMap<Int, JsonObject> = synchronized(lock) { users.getValue(email.lowercase()).sessions }

    /**
     * Requests ("METHOD /path") a test makes this backend answer as a faulty one does: API calls get a
     * server error, files come back as text that is no PDF.
     */
    val faulty: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    /** The bookmarked drills of [email] (drill_pk -> date), live: a test may add one as another device would. */
    fun favouritesOf(email: String): MutableMap<Int, Date> = synchronized(lock) { users.getValue(email.lowercase()).favourites }

    // ---- HTTP plumbing ----

    private class Request(val method: String, val path: String, val query: Map<String, String>,
                          val form: Map<String, String>, val token: String?, val headers: Map<String, String>)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val request = read(exchange)
            val answer = try {
                synchronized(lock) { route(request) }
            } catch (e: HttpError) {
                json(e.status, detail(e.message ?: ""))
            } catch (e: Exception) {
                e.printStackTrace()
                json(500, detail("Server error: ${e.javaClass.simpleName}"))
            }
            println("backend: ${request.method} ${exchange.requestURI} -> ${answer.status}")
            synchronized(lock) { requests.add("${request.method} ${request.path} -> ${answer.status}") }
            answer
        } catch (e: Exception) {
            json(400, detail("Bad request."))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        val noBody = reply.status == 304 || exchange.requestMethod.equals("HEAD", true)
        exchange.sendResponseHeaders(reply.status, if (noBody) -1 else reply.body.size.toLong())
        if (!noBody) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun read(exchange: HttpExchange): Request {
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" }.mapKeys { it.key.lowercase() }
        return Request(
            exchange.requestMethod.uppercase(),
            exchange.requestURI.path,
            decodeForm(exchange.requestURI.rawQuery),
            if (type.startsWith("application/x-www-form-urlencoded")) decodeForm(body) else emptyMap(),
            auth?.trim()?.takeIf { it.startsWith("Token ") }?.removePrefix("Token ")?.trim(),
            headers
        )
    }

    private fun decodeForm(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val i = pair.indexOf('=')
            val key = if (i < 0) pair else pair.substring(0, i)
            val value = if (i < 0) "" else pair.substring(i + 1)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun detail(message: String) = JsonObject().apply { addProperty("detail", message) }

    private fun json(status: Int, body: JsonObject) =
        Reply(status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun ok(message: String, fill: JsonObject.() -> Unit = {}) = json(200, detail(message).apply(fill))

    private fun route(r: Request): Reply {
        val path = if (r.path.startsWith("/api/") && !r.path.endsWith("/")) r.path + "/" else r.path
        fun only(vararg methods: String) {
            if (r.method !in methods) throw HttpError(405, "Method \"${r.method}\" not allowed.")
        }
        if ("${r.method} $path" in faulty)
            return if (path.startsWith("/media/")) Reply(200, "garbled".toByteArray(), "application/pdf")
            else json(503, detail("Service unavailable."))
        return when {
            path == "/api/rv2/user/" -> { only("GET"); isUser(r) }
            path == "/api/rv2/login/" -> { only("GET", "POST"); if (r.method == "POST") requestPin(r) else login(r) }
            path == "/api/rv2/ping/" -> { only("GET"); auth(r); ok("Token is valid.") }
            path == "/api/rv2/devices/" -> { only("GET", "PUT", "POST"); devices(r) }
            path == "/api/rv2/player_profile/" -> { only("GET", "POST"); profile(r) }
            path == "/api/rv2/resources/" -> { only("GET"); resources(r) }
            path == "/api/rv2/report/" -> { only("PUT"); submitReport(r) }
            path == "/api/rv2/report_index/" -> { only("GET", "POST"); reportIndex(r) }
            path.startsWith("/api/rv2/report_source/") -> { only("GET"); reportSource(r, path) }
            path == "/api/rv2/favourite/" -> { only("GET", "POST"); favourites(r) }
            path == "/api/rv2/session/" -> { only("GET", "POST"); sessions(r) }
            path == "/api/rv2/club_session/" -> { only("PUT"); clubSessions(r) }
            path.startsWith("/media/") -> { only("GET", "HEAD"); media(r, path) }
            else -> throw HttpError(404, "Not found.")
        }
    }

    // ---- accounts ----

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private fun email(value: String?): String {
        val email = value?.trim()?.lowercase()
        if (email.isNullOrEmpty()) throw HttpError(400, "Email is required.")
        if (!emailPattern.matches(email)) throw HttpError(400, "Enter a valid email address.")
        return email
    }

    private fun flag(value: String?) = value.equals("true", true) || value == "1"

    private fun auth(r: Request): User {
        val login = r.token?.let { tokens[it] } ?: throw HttpError(401, "Invalid token.")
        return users[login.email] ?: throw HttpError(401, "Invalid token.")
    }

    private fun isUser(r: Request): Reply {
        val user = users[email(r.query["email"])]
        return ok(if (user == null) "New user." else "Existing user.") {
            addProperty("terms_read", user?.termsAgreed ?: false)
        }
    }

    private fun requestPin(r: Request): Reply {
        val email = email(r.form["email"])
        val user = users[email] ?: User(email)
        val agree = flag(r.form["terms_policy_agree"])
        if (!agree && !user.termsAgreed) throw HttpError(400, "Please agree to the terms of use and privacy policy.")
        users[email] = user
        r.form["name"]?.trim()?.takeIf { it.isNotEmpty() }?.let { user.name = it }
        r.form["marketing_opt_in"]?.let { user.marketingOptIn = flag(it) }
        user.termsAgreed = true

        var pin: String
        do {
            pin = String.format("%06d", random.nextInt(1_000_000))
        } while (pins.containsKey(pin))
        pins.values.removeIf { it.email == email }
        pins[pin] = Pin(email, System.currentTimeMillis())
        send(Mail(email, "Your sign-in PIN",
            "Hello ${user.name ?: email},\n\nYour PIN for the ${club.title} app is $pin.\n" +
                    "Enter it in the app, or open footballsession://login/$pin on your phone.\n" +
                    "The PIN works once and expires in 30 minutes.\n", pin))
        return ok("A PIN has been sent to $email.") {
            // The store review account cannot read mail; the app keeps this value for it.
            if (email == "reviewer@store-review.example") addProperty("pin", pin)
        }
    }

    private fun login(r: Request): Reply {
        val pin = pins[r.query["pin"]?.trim() ?: ""]
        if (pin == null || System.currentTimeMillis() - pin.issued > 30 * 60 * 1000L) {
            throw HttpError(401, "Invalid or expired PIN.")
        }
        val appId = r.query["app_id"]?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "app_id is required.")
        pins.values.remove(pin)
        val user = users.getValue(pin.email)
        val token = newToken()
        tokens.values.removeIf { it.email == user.email && it.appId == appId }
        tokens[token] = Login(user.email, appId)
        val title = r.query["device"]?.takeIf { it.isNotBlank() } ?: "Unknown device"
        user.devices.getOrPut(appId) { Device(appId, title, Date()) }.apply { this.title = title; updatedAt = Date() }
        return ok("Login successful.") {
            addProperty("token", token)
            addProperty("player_email", user.email)
            add("profile", profileJson(user))
        }
    }

    private fun newToken(): String {
        val bytes = ByteArray(20)
        random.nextBytes(bytes)
        return bytes.joinToString("") { String.format("%02x", it) }
    }

    private fun devices(r: Request): Reply {
        val user = auth(r)
        val login = tokens.getValue(r.token!!)
        return when (r.method) {
            "PUT" -> {
                val appId = r.form["app_id"]?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "app_id is required.")
                if (appId != login.appId) {
                    // The token moves to the device it is used from.
                    tokens[r.token!!] = Login(user.email, appId)
                }
                user.devices.getOrPut(appId) { Device(appId, "Unknown device", Date()) }.updatedAt = Date()
                ok("Device registered.")
            }
            "POST" -> {
                val appId = r.form["app_id"] ?: ""
                user.devices.remove(appId) ?: throw HttpError(404, "Device not found.")
                tokens.values.removeIf { it.email == user.email && it.appId == appId }
                ok("Device logged out.")
            }
            else -> ok("${user.devices.size} device(s).") {
                add("devices", JsonArray().apply {
                    user.devices.values.forEach { d ->
                        add(JsonObject().apply {
                            addProperty("app_id", d.appId)
                            addProperty("title", d.title)
                            d.updatedAt?.let { addProperty("updated_at", Dates.iso(it)) }
                        })
                    }
                })
            }
        }
    }

    // ---- profile and resources ----

    private fun profileJson(user: User) = JsonObject().apply {
        addProperty("email", user.email)
        addProperty("name", user.name ?: "")
        addProperty("qualification", user.qualification ?: "")
        addProperty("club_title", user.clubTitle ?: club.title)
        addProperty("club_pk", club.pk.toString())
        addProperty("club_package", club.clubPackage)
        addProperty("club_programme", club.programme)
        addProperty("club_logo", club.logo)
        addProperty("club_color", club.color)
        addProperty("club_email", club.email)
        club.clubJson().entrySet().forEach { (k, v) -> add(k, v) }
        addProperty("termsPolicyAgree", user.termsAgreed)
        addProperty("marketingOptIn", user.marketingOptIn)
        addProperty("photo_url", user.photoUrl)
        addProperty("fav_team", user.favTeam)
        addProperty("cur_club", user.curClub)
        addProperty("preferred_position", user.preferredPosition)
        user.mainClub?.let { addProperty("main_club", it) }
    }

    private fun profile(r: Request): Reply {
        val user = auth(r)
        if (r.method == "GET") return ok("Profile loaded.") { add("profile", profileJson(user)) }
        val f = r.form
        f["name"]?.let { user.name = it }
        f["qualification"]?.let { user.qualification = it }
        f["club_title"]?.let { user.clubTitle = it }
        f["fav_team"]?.let { user.favTeam = it }
        f["cur_club"]?.let { user.curClub = it }
        f["preferred_position"]?.let { user.preferredPosition = it }
        f["main_club"]?.let { user.mainClub = it }
        (f["marketingOptIn"] ?: f["marketing_opt_in"])?.let { user.marketingOptIn = flag(it) }
        f["photo"]?.takeIf { it.isNotBlank() }?.let { encoded ->
            val bytes = try {
                Base64.getMimeDecoder().decode(encoded)
            } catch (e: IllegalArgumentException) {
                throw HttpError(400, "The photo is not valid Base64.")
            }
            if (bytes.size < 3 || bytes[0] != 0xFF.toByte() || bytes[1] != 0xD8.toByte()) {
                throw HttpError(400, "The photo must be a JPEG image.")
            }
            val path = "/media/photos/${UUID.randomUUID().toString().substring(0, 8)}.jpg"
            photos[path] = bytes
            user.photoUrl = path
        }
        return ok("Profile updated.") { add("profile", profileJson(user)) }
    }

    private fun resources(r: Request): Reply {
        auth(r)
        return ok("${club.resources.size} resource(s).") {
            add("resources", JsonArray().apply {
                club.resources.forEach { res ->
                    add(JsonObject().apply {
                        addProperty("pk", res.pk)
                        addProperty("title", res.title)
                        addProperty("description", res.description)
                        addProperty("file", res.file)
                    })
                }
            })
        }
    }

    // ---- reports ----

    private fun parseJson(value: String?, field: String): JsonElement {
        if (value.isNullOrEmpty()) throw HttpError(400, "$field is required.")
        return try {
            JsonParser.parseString(value)
        } catch (e: Exception) {
            throw HttpError(400, "$field is not valid JSON.")
        }
    }

    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.obj(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun submitReport(r: Request): Reply {
        val user = auth(r)
        val source = parseJson(r.form["report_source"], "report_source").takeIf { it.isJsonObject }?.asJsonObject
            ?: throw HttpError(400, "report_source must be an object.")
        val questions = parseJson(r.form["questions"], "questions").takeIf { it.isJsonArray }?.asJsonArray
            ?: throw HttpError(400, "questions must be a list.")

        // The preview PUT and the confirming PUT carry the same result uuid: one report, updated.
        val report = source.str("result_uuid")?.let { user.reports[it] }
            ?: Report(UUID.randomUUID().toString(), Date()).also { user.reports[it.uuid] = it }
        report.updated = Date()
        // ReportLoading sends the preview with submitted false, ReportConfirm the same report with true.
        report.submitted = report.submitted || listOf("submitted", "isSubmitted").any { source.str(it) == "true" }
        report.source = source
        report.questions = questions

        val playerName = r.form["player_name"] ?: source.obj("player")?.str("name") ?: ""
        val playerEmail = r.form["player_email"] ?: "-"
        val position = r.form["position"] ?: ""
        val ageGroup = r.form["age_group"] ?: ""
        val reportType = r.form["report_type"] ?: ""
        val physio = source.obj("playerPhysio")
        val comment = source.obj("comment")?.str("text") ?: ""

        class Scored(val title: String, val score: Float, val weight: Float, val segment: JsonObject?)
        val scored = questions.filter { it.isJsonObject }.map { it.asJsonObject }.map { q ->
            Scored(q.str("title") ?: "Question ${q.str("pk")}", q.str("score")?.toFloatOrNull() ?: 0f,
                q.str("weight")?.toFloatOrNull() ?: 1f, q.obj("segment_"))
        }
        fun average(items: List<Scored>): Float {
            val weight = items.sumOf { it.weight.toDouble() }
            return if (weight > 0) (items.sumOf { it.score.toDouble() * it.weight } / weight).toFloat()
            else if (items.isNotEmpty()) items.map { it.score }.average().toFloat() else 0f
        }
        val overall = average(scored)
        val corners = source.get("fourCorners")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
        val summary = JsonArray()
        scored.groupBy { it.segment?.str("four_corner") }.forEach { (cornerPk, items) ->
            val corner = corners.firstOrNull { it.str("pk") == cornerPk }?.deepCopy()
                ?: JsonObject().apply { cornerPk?.toIntOrNull()?.let { addProperty("pk", it) } }
            val cornerTitle = corner.str("title") ?: "Area ${cornerPk ?: "-"}"
            val segments = JsonArray()
            items.groupBy { it.segment?.str("pk") }.forEach { (_, inSegment) ->
                val segment = inSegment.first().segment?.deepCopy() ?: JsonObject()
                segment.addProperty("score", average(inSegment))
                segments.add(segment)
            }
            summary.add(JsonObject().apply {
                add("fourCorner", corner)
                addProperty("body_start_header", cornerTitle)
                addProperty("text", "$cornerTitle: average score ${"%.0f".format(average(items))} over ${items.size} question(s).")
                addProperty("diagram_text", "%.0f".format(average(items)))
                add("segments", segments)
            })
        }
        val ranked = scored.sortedByDescending { it.score }
        val base = "/media/reports/${report.uuid}"

        report.result = JsonObject().apply {
            add("profile", JsonObject().apply {
                addProperty("report_type", reportType)
                addProperty("player_name", playerName)
                addProperty("player_email", playerEmail)
                addProperty("position", position)
                addProperty("age_group", ageGroup)
                addProperty("body_height", physio?.str("BODY_HEIGHT") ?: "")
                addProperty("body_shape", physio?.str("BODY_SHAPE") ?: "")
                addProperty("overall_score", overall)
            })
            addProperty("report_link", "$base.html")
            addProperty("report_link_pdf", "$base.pdf")
            addProperty("created_at", Dates.iso(report.created))
            addProperty("uuid", report.uuid)
            addProperty("fc_model", "Four corner model: technical, psychological, physical and social.")
            // Strengths from the top half of the scores, areas to work on from the bottom half.
            val half = (ranked.size + 1) / 2
            addProperty("important", ranked.take(minOf(3, half)).joinToString("; ") { "${it.title} (${"%.0f".format(it.score)})" })
            addProperty("further", ranked.drop(half).reversed().take(3).joinToString("; ") { "${it.title} (${"%.0f".format(it.score)})" })
            addProperty("about", "$reportType report for $playerName, $position, $ageGroup, by ${user.name ?: user.email} of ${club.title}.")
            addProperty("comment", comment)
            add("summary", summary)
        }
        report.record = JsonObject().apply {
            addProperty("created_date", Dates.iso(report.created))
            addProperty("updated_date", Dates.iso(report.updated))
            addProperty("uuid", report.uuid)
            addProperty("player_name", playerName)
            addProperty("player_email", playerEmail)
            addProperty("position", position)
            source.obj("position")?.str("pk")?.toIntOrNull()?.let { addProperty("position_pk", it) }
            addProperty("player_photo", "/media/players/${report.uuid}.png")
            addProperty("age_group", ageGroup)
            source.obj("ageGroup")?.str("pk")?.toIntOrNull()?.let { addProperty("age_group_pk", it) }
            addProperty("report_link", "$base.html")
            addProperty("report_link_pdf", "$base.pdf")
            addProperty("report_type", reportType)
            source.obj("reportType")?.str("pk")?.toIntOrNull()?.let { addProperty("report_type_pk", it) }
            addProperty("source_url", "/api/rv2/report_source/${report.uuid}/")
            addProperty("url", "$base.html")
        }

        val lines = mutableListOf(
            "Club: ${club.title}",
            "Player: $playerName",
            "Report type: $reportType",
            "Position: $position    Age group: $ageGroup",
            "Coach: ${user.name ?: user.email}",
            "Date: ${Dates.fullUk(report.updated)}",
            "Overall score: ${"%.1f".format(overall)}",
            "",
            "Question scores:"
        )
        scored.forEach { lines += "  ${it.title}: ${"%.0f".format(it.score)}" }
        if (comment.isNotEmpty()) {
            lines += ""
            lines += "Comment: $comment"
        }
        report.pdf = Pdf.document("Player report - $playerName", lines)
        report.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Player report</title></head><body>" +
                "<h1>Player report - ${html(playerName)}</h1>" + lines.joinToString("") { "<p>${html(it)}</p>" } +
                "</body></html>"
        return ok(if (report.submitted) "Report submitted." else "Report generated.") { add("report_result", report.result) }
    }

    private fun html(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun reportIndex(r: Request): Reply {
        val user = auth(r)
        if (r.method == "GET") {
            val list = user.reports.values.filter { it.submitted }.sortedByDescending { it.created }
            return ok("${list.size} report(s).") {
                add("report_list", JsonArray().apply { list.forEach { add(it.record) } })
            }
        }
        val report = user.reports[r.form["uuid"] ?: ""] ?: throw HttpError(404, "Report not found.")
        val email = email(r.form["player_email"])
        report.record.addProperty("player_email", email)
        report.updated = Date()
        report.record.addProperty("updated_date", Dates.iso(report.updated))
        val name = report.record.str("player_name") ?: ""
        send(Mail(email, "Your player report from ${club.title}",
            "Hello $name,\n\n${user.name ?: user.email} has sent you your player report.\n" +
                    "Read it here: $baseUrl${report.record.str("report_link_pdf")}\n", null))
        return ok("Report sent to $email.") { add("record", report.record) }
    }

    private fun reportSource(r: Request, path: String): Reply {
        val user = auth(r)
        val uuid = path.removePrefix("/api/rv2/report_source/").trim('/')
        val report = user.reports[uuid] ?: throw HttpError(404, "Report not found.")
        val body = report.source.deepCopy()
        body.add("question_records", report.questions.deepCopy())
        body.addProperty("result_uuid", report.uuid)
        body.addProperty("detail", "Report source.")
        return json(200, body)
    }

    // ---- favourites and sessions ----

    private fun favouriteList(user: User) = JsonArray().apply {
        user.favourites.forEach { (pk, date) ->
            add(JsonObject().apply {
                addProperty("drill_pk", pk)
                addProperty("date", Dates.iso(date))
                addProperty("delete", false)
                addProperty("new", false)
            })
        }
    }

    private fun jsonList(value: String?, field: String): List<JsonObject> {
        if (value.isNullOrEmpty()) return emptyList()
        val element = parseJson(value, field)
        if (!element.isJsonArray) throw HttpError(400, "$field must be a list.")
        return element.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }
    }

    private fun favourites(r: Request): Reply {
        val user = auth(r)
        if (r.method == "GET") {
            return ok("${user.favourites.size} favourite(s).") { add("fav_drill_list", favouriteList(user)) }
        }
        jsonList(r.form["download_ids"], "download_ids") // the app's request; the reply holds them all
        for (id in jsonList(r.form["uploaded_ids"], "uploaded_ids")) {
            val pk = id.str("drill_pk")?.toIntOrNull() ?: continue
            val date = Dates.parse(id["date"]) ?: Date()
            if (id.get("delete")?.asBoolean == true) {
                user.favourites.remove(pk)
            } else if ((user.favourites[pk] ?: Date(0)) <= date) {
                user.favourites[pk] = date
            }
        }
        // The app reads the merged list from "detail".
        return json(200, JsonObject().apply { add("detail", favouriteList(user)) })
    }

    private fun sessions(r: Request): Reply {
        val user = auth(r)
        if (r.method == "GET") {
            val live = user.sessions.values.filter { it.get("delete")?.asBoolean != true }
            return ok("${live.size} session(s).") {
                add("session_list", JsonArray().apply {
                    live.forEach { s ->
                        add(JsonObject().apply {
                            addProperty("pk", s["pk"].asInt)
                            addProperty("date", Dates.iso(Dates.parse(s["updatedDate"]) ?: Date(1)))
                            addProperty("delete", false)
                        })
                    }
                })
            }
        }
        // download_ids: the server sessions the app lacks; uploaded_sessions: its local sessions.
        val wanted = jsonList(r.form["download_ids"], "download_ids").mapNotNull { it.str("pk")?.toIntOrNull() }
        val uploadField = listOf("uploaded_sessions", "sessions", "uploaded_ids").firstOrNull { r.form.containsKey(it) }
        val reply = LinkedHashMap<Int, JsonObject>()
        for (session in jsonList(uploadField?.let { r.form[it] }, uploadField ?: "uploaded_sessions")) {
            var pk = session.str("pk")?.toIntOrNull() ?: -1
            val stored = user.sessions[pk]
            if (pk == -1 || stored == null) {
                if (pk == -1) pk = nextSessionPk++ else nextSessionPk = maxOf(nextSessionPk, pk + 1)
                session.addProperty("pk", pk)
                user.sessions[pk] = session
            } else if (session.get("delete")?.asBoolean == true) {
                stored.addProperty("delete", true)
            } else if ((Dates.parse(session["updatedDate"]) ?: Date(1)) >= (Dates.parse(stored["updatedDate"]) ?: Date(1))) {
                user.sessions[pk] = session
            }
            reply[pk] = user.sessions.getValue(pk)
        }
        wanted.forEach { pk -> user.sessions[pk]?.let { reply[pk] = it } }
        // The app reads the sessions from "detail".
        return json(200, JsonObject().apply { add("detail", JsonArray().apply { reply.values.forEach { add(it) } }) })
    }

    private fun clubSessions(r: Request): Reply {
        auth(r)
        val pk = r.form["club_pk"] ?: throw HttpError(400, "club_pk is required.")
        if (pk != club.pk.toString()) throw HttpError(403, "You are not a member of this club.")
        val list = club.sessions()
        return ok("${list.size()} session(s).") { add("session_list", list) }
    }

    // ---- files ----

    private class DataFile(val stamp: Long, val gz: ByteArray, val etag: String)
    private val dataFiles = HashMap<String, DataFile>()

    private fun media(r: Request, path: String): Reply {
        val name = path.removePrefix("/media/")
        photos[path]?.let { return Reply(200, it, "image/jpeg") }
        if (path.startsWith("/media/reports/")) {
            val uuid = name.removePrefix("reports/").substringBeforeLast('.')
            val report = users.values.firstNotNullOfOrNull { it.reports[uuid] }
                ?: throw HttpError(404, "Report not found.")
            return if (path.endsWith(".pdf")) Reply(200, report.pdf, "application/pdf")
            else Reply(200, report.html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
        }
        club.resourcePdf(path)?.let { return Reply(200, it, "application/pdf") }
        if (name.endsWith(".gz") && !name.contains('/')) return dataFile(r, name.removeSuffix(".gz"))
        if (Regex(".*\\.(png|jpe?g|gif|webp)$", RegexOption.IGNORE_CASE).matches(name)) {
            val colour = if (path == club.logo) club.color.removePrefix("#").toInt(16) else Png.colourFor(path)
            return Reply(200, Png.solid(colour), "image/png")
        }
        throw HttpError(404, "Not found.")
    }

    /** media/<name>.gz: the gzipped asset, with an ETag and the Last-Modified DataDownloadCallback reads. */
    private fun dataFile(r: Request, name: String): Reply {
        val file = File(projectDir, "src/main/assets/$name")
        if (!file.isFile) throw HttpError(404, "Not found.")
        val stamp = file.lastModified() xor file.length()
        val data = dataFiles[name]?.takeIf { it.stamp == stamp } ?: run {
            val bytes = file.readBytes()
            val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
            val digest = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { String.format("%02x", it) }
            DataFile(stamp, gz, "\"${digest.substring(0, 16)}\"").also { dataFiles[name] = it }
        }
        val headers = mapOf("ETag" to data.etag, "Last-Modified" to Dates.fullUk(Date(file.lastModified())))
        if (r.headers["if-none-match"] == data.etag) return Reply(304, ByteArray(0), "application/gzip", headers)
        return Reply(200, data.gz, "application/gzip", headers)
    }

    private fun send(mail: Mail) {
        mails += mail
        val text = "To: ${mail.to}\nSubject: ${mail.subject}\nDate: ${Dates.iso(Date())}\n\n${mail.body}\n----\n"
        println("backend mail:\n$text")
        try {
            val out = File(projectDir, "target/backend-outbox.txt")
            out.parentFile.mkdirs()
            out.appendText(text)
        } catch (e: Exception) {
            println("backend: could not write the outbox file: ${e.message}")
        }
    }

    companion object {
        /** Runs the backend until killed: args = [port (default 8000)] [project dir]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = Backend(File(args.getOrNull(1) ?: System.getProperty("basedir") ?: "."))
            println("backend: listening on ${backend.start(args.getOrNull(0)?.toInt() ?: 8000)}")
            Thread.currentThread().join()
        }
    }
}

fun main(args: Array<String>) = Backend.main(args)
