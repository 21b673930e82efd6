// Stands in for the Xrush backend, which can't be had here: a small working server on the JDK's HTTP server that
// answers the app's network/XrushServer endpoints in the envelope {"code":200,"msg":...,"data":...} with the app's
// own beans, from state it keeps in memory per user, computed from what the app sent. Start it, point the app at it
// (System.setProperty("xrush.baseUrl", backend.baseUrl)), change its catalogues or clock if a run needs to, stop it.
package com.fenrarex.xrush.toothbrush.server

import com.fenrarex.xrush.toothbrush.bean.*
import com.fenrarex.xrush.toothbrush.uitl.BrushData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

/**
 * Serves every request through one handler: paths under files/ return the bytes stored by putFile
 * (404 when absent), and for every other path the query, any url-encoded form body and the plain
 * fields of a multipart body are merged into one map before route picks the endpoint by its exact
 * path. Routing runs while holding the backend's own lock, so users, catalogues and counters are
 * read and changed by one request at a time. A Fail raised by fail() becomes an envelope with its
 * code and message, any other RuntimeException becomes code 100, and a path route does not know
 * gets a plain-text 404 instead of an envelope. Users are created by addPlayer or by a login or
 * register with an unknown id; they start with the items priced 0, and roll() clears their daily
 * task counts once the clock's date changes.
 */
class XrushBackend private constructor(private val http: HttpServer) {

    val baseUrl = "http://127.0.0.1:${http.address.port}/"

    /** The backend's time: days, months, feeding and brushing slots follow it. */
    var clock: Clock = Clock.systemDefaultZone()
    val random = Random()

    val users = LinkedHashMap<String, User>()
    /** SMS codes sent, by phone number */
    val smsCodes = HashMap<String, String>()
    val files = ConcurrentHashMap<String, ByteArray>()
    /** the custom events the app reported */
    val events = ArrayList<JsonObject>()
    /** the query strings of the requests it was sent */
    val queries = ArrayList<String>()
    var app: AppRelease? = null
    val firmware = HashMap<Int, Firmware>()

    var dailyGold = 10
    var dailyFood = 30
    var feedPortion = 10
    var feedGold = 5
    var feedMinutes = 60
    var brushGold = 10
    var guideGold = 20
    var toothbrushDays = 90

    val suits = mutableListOf(SuitDef(1, "Everyday", 0), SuitDef(2, "Astronaut", 30), SuitDef(3, "Pirate", 60), SuitDef(4, "Knight", 100))
    val powers = mutableListOf(
        PowerDef(1, "Bubble shield", "Foam that keeps the sugar bugs away", 0),
        PowerDef(2, "Lightning brush", "Brushes twice as fast", 40),
        PowerDef(3, "Ice breath", "Freezes the cavity monsters", 80)
    )
    val stars = mutableListOf(
        StarDef(1, "Earth", "Our home planet", 0, listOf("Panda", "Dolphin", "Eagle")),
        StarDef(2, "Moon", "Quiet craters and moon rabbits", 50, listOf("Rabbit", "Owl", "Fox")),
        StarDef(3, "Mars", "The red planet", 100, listOf("Camel", "Scorpion", "Lizard", "Hawk"))
    )
    val stories = mutableListOf(StoryDef(1, "The sugar bug", 0), StoryDef(2, "Tooth fairy", 20), StoryDef(3, "Dragon's smile", 40))
    val tasks = mutableListOf(
        TaskDef(1, 1, "Share your brushing card", "Share", 5, 1),
        TaskDef(4, 2, "Answer quiz questions", "Answer", 3, 3),
        TaskDef(3, 3, "Unlock something new", "Unlock", 10, 1)
    )
    val words = mutableListOf(
        WordDef(1, "tooth", "牙齿", "眼睛"), WordDef(2, "brush", "刷子", "杯子"), WordDef(3, "smile", "微笑", "哭泣"),
        WordDef(4, "water", "水", "火"), WordDef(5, "apple", "苹果", "香蕉"), WordDef(6, "morning", "早上", "晚上"),
        WordDef(7, "clean", "干净", "脏"), WordDef(8, "sugar", "糖", "盐")
    )
    val presenters = mutableListOf(PresenterDef("Dino", 0), PresenterDef("Robot", 10))
    val medals = mutableListOf(
        MedalDef(1, "First check-in", 1), MedalDef(1, "One week", 7), MedalDef(1, "One month", 30),
        MedalDef(3, "10 brushings", 10), MedalDef(3, "50 brushings", 50), MedalDef(3, "100 brushings", 100)
    ).apply { for (m in 1..12) add(MedalDef(2, "Star of month $m", 20, m)) }
    val medalKinds = mutableMapOf(1 to "Check-in", 2 to "Monthly", 3 to "Brushing")
    val foods = mutableListOf(FoodDef(1, "Carrot", "Crunchy and healthy", 20), FoodDef(2, "Fish", "Good for strong teeth", 30))
    val boxes = mutableListOf(BoxDef(1, "Wooden box", "A few coins", 5), BoxDef(2, "Silver box", "Some more coins", 10))
    val exchanges = mutableListOf(ExchangeDef(1, 20), ExchangeDef(2, 50))
    val shareBackgrounds = mutableListOf("Forest", "Ocean", "Space")
    val notices = mutableListOf(msg("", "", "Welcome", "Brush twice a day and feed your pet!"))
    val activities = mutableListOf(msg("Summer challenge", "Brush 30 days in a row for a special medal", "", ""))

    private val gson = Gson()
    private var nextId = 10000
    private val started = LocalDateTime.now().format(TIME)

    init {
        addPlayer("Lily", 120)
        addPlayer("小明", 80)
        addPlayer("Tom", 45)
    }

    companion object {
        private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val HM = DateTimeFormatter.ofPattern("HH:mm")

        /** a query string or form body, decoded */
        internal fun params(raw: String?): MutableMap<String, String> {
            val map = LinkedHashMap<String, String>()
            raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                map[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            return map
        }

        /** Binds 127.0.0.1 on [port] (0: a free one) and serves until [stop]. */
        fun start(port: Int = 0): XrushBackend {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val backend = XrushBackend(http)
            http.createContext("/") { backend.handle(it) }
            http.start()
            return backend
        }
    }

    fun stop() = http.stop(0)

    fun url(name: String) = if (name.startsWith("http")) name else baseUrl + "files/" + name

    /** Serves [bytes] at files/[name] and returns its URL. */
    fun putFile(name: String, bytes: ByteArray): String {
        files[name] = bytes
        return url(name)
    }

    /** Another family using the app, with the coins its child earned this month (it shows in the rank). */
    fun addPlayer(name: String, coins: Int): User = newUser().apply {
        nick = Base64.getEncoder().encodeToString(name.toByteArray())
        hasInfo = true
        earn(coins)
    }

    private class Fail(val code: Int, message: String) : Exception(message)

    private fun fail(code: Int, message: String): Nothing = throw Fail(code, message)

    private class Part(val name: String, val file: String?, val data: ByteArray)

    private inner class Call(val q: MutableMap<String, String>, val parts: List<Part>, val body: ByteArray) {
        fun str(key: String) = q[key] ?: fail(100, "missing $key")
        fun int(key: String) = str(key).trim().toIntOrNull() ?: fail(100, "$key is not a number")
        fun user(key: String = "user_id") = users[str(key)] ?: fail(101, "user not found")
    }

    private class Envelope(val code: Int, val msg: String, val data: Any?)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            if (path.startsWith("files/")) {
                val bytes = files[path.removePrefix("files/")]
                val type = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
                return send(ex, if (bytes == null) 404 else 200, bytes ?: ByteArray(0), type)
            }
            synchronized(this) { queries += ex.requestURI.rawQuery.orEmpty() }
            val q = params(ex.requestURI.rawQuery)
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            if (type.startsWith("application/x-www-form-urlencoded")) q.putAll(params(String(body)))
            val parts = if (type.startsWith("multipart/")) multipart(body, type) else emptyList()
            parts.filter { it.file == null && it.name.isNotEmpty() }.forEach { q.putIfAbsent(it.name, String(it.data)) }
            val answer = try {
                val data = synchronized(this) { route(path, Call(q, parts, body)) }
                    ?: return send(ex, 404, "no such endpoint: $path".toByteArray(), "text/plain")
                Envelope(200, "success", data)
            } catch (e: Fail) {
                Envelope(e.code, e.message.orEmpty(), null)
            } catch (e: RuntimeException) {
                Envelope(100, "request failed: $e", null)
            }
            send(ex, 200, gson.toJson(answer).toByteArray(), "application/json;charset=utf-8")
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    /** multipart/form-data: each part's name, file name (for files) and bytes */
    private fun multipart(body: ByteArray, type: String): List<Part> {
        val boundary = ("--" + type.substringAfter("boundary=").substringBefore(';').trim('"')).toByteArray()
        val parts = ArrayList<Part>()
        var at = find(body, boundary, 0)
        while (at >= 0) {
            val start = at + boundary.size + 2
            val next = find(body, boundary, start)
            if (next < 0) break
            val split = find(body, "\r\n\r\n".toByteArray(), start)
            if (split in 0 until next) {
                val head = String(body, start, split - start)
                fun attr(name: String) = Regex("""\b$name="([^"]*)"""").find(head)?.groupValues?.get(1)
                parts += Part(attr("name").orEmpty(), attr("filename"), body.copyOfRange(split + 4, maxOf(split + 4, next - 2)))
            }
            at = next
        }
        return parts
    }

    private fun find(data: ByteArray, what: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - what.size) {
            for (j in what.indices) if (data[i + j] != what[j]) continue@outer
            return i
        }
        return -1
    }

    private fun now() = LocalDateTime.now(clock)

    private fun today() = now().toLocalDate()

    private fun month() = YearMonth.from(today()).toString()

    private fun newUser() = User((++nextId).toString(), today()).also {
        it.suits += suits.filter { s -> s.price == 0 }.map { s -> s.id }
        it.suit = suits.firstOrNull { s -> s.id in it.suits }?.id ?: 0
        it.powers += powers.filter { p -> p.price == 0 }.map { p -> p.id }
        stars.filter { s -> s.price == 0 }.forEach { s -> it.stars[s.id] = 0 }
        it.stories += stories.filter { s -> s.price == 0 }.map { s -> s.id }
        it.notices += notices
        users[it.id] = it
    }

    private fun User.earn(coins: Int) {
        gold += coins
        monthGold[month()] = (monthGold[month()] ?: 0) + coins
    }

    private fun User.pay(price: Int) {
        if (gold < price) fail(101, "Not enough coins: $price needed, $gold left")
        gold -= price
    }

    /** a new day starts the daily tasks again */
    private fun User.roll() {
        if (taskDay != today()) taskTimes.clear()
        taskDay = today()
    }

    private fun User.times(t: TaskDef) = taskTimes[t.id] ?: 0

    private fun User.grow() = brushes.sumOf { 1 + it.clean / 10 } - growSpent

    private fun User.brushDays() = brushes.map { it.time.toLocalDate() }.distinct().size

    private fun User.feedingLeft(): Int {
        val seconds = feedUntil?.let { Duration.between(now(), it).seconds } ?: 0
        return if (seconds <= 0) 0 else ((seconds + 59) / 60).toInt()
    }

    private fun User.quizLeft() = tasks.firstOrNull { it.kind == 2 }?.let { it.total - times(it) }?.coerceAtLeast(0) ?: 0

    private fun User.presenterDef() = presenters.getOrNull(presenter) ?: presenters.first()

    private fun route(path: String, c: Call): Any? = when (path) {
        "sendCode" -> {
            val phone = c.str("tel").substringAfter('|').trim()
            if (phone.length < 6) fail(101, "Wrong phone number")
            val code = "%06d".format(random.nextInt(1000000))
            smsCodes[phone] = code
            PhoneCodeEntity(code)
        }
        "registerLogin", "login" -> {
            val type = c.int("loginType")
            val key = mapOf(1 to "wechatId", 2 to "googleId", 3 to "facebookId", 4 to "telOrEmail")[type] ?: fail(100, "unknown loginType")
            val id = c.q[key].orEmpty().trim()
            if (id.isEmpty()) if (type == 4) fail(101, "Phone number missing") else fail(2022, "Third-party login failed")
            val user = users.values.firstOrNull { if (type == 4) it.phone == id else it.thirdIds[type] == id }
                ?: newUser().also { if (type == 4) it.phone = id else it.thirdIds[type] = id }
            LoginEntity(is_info = if (user.hasInfo) 1 else 0, user_id = user.id)
        }
        "register" -> {
            val type = (c.int("login_type") + 2) % 3 + 1
            val third = c.q[mapOf(1 to "wechat_id", 2 to "google_id", 3 to "facebook_id")[type]].orEmpty().trim()
            val tel = c.str("tel_or_email").trim()
            if (third.isEmpty()) fail(2022, "Third-party login failed")
            val user = users.values.firstOrNull { it.thirdIds[type] == third } ?: users.values.firstOrNull { it.phone == tel } ?: newUser()
            user.thirdIds[type] = third
            if (user.phone.isEmpty()) user.phone = tel
            RegisterTypeEntity(user.id)
        }
        "verifyPassword" -> {
            val user = users.values.firstOrNull { it.phone == c.str("phone").trim() } ?: fail(101, "This phone number is not registered")
            when (user.password) {
                null -> fail(101, "No password set yet: log in with a code")
                c.str("password") -> "ok"
                else -> fail(101, "Wrong password")
            }
        }
        "changePassword" -> {
            val user = c.user("userId")
            user.password = c.str("password").ifEmpty { fail(100, "empty password") }
            "ok"
        }
        "changePhone" -> {
            val user = c.user("userId")
            val phone = c.str("phone").trim()
            if (users.values.any { it !== user && it.phone == phone }) fail(101, "This phone number is already in use")
            user.phone = phone
            "ok"
        }
        "logout" -> {
            users.remove(c.str("userId")) ?: fail(101, "user not found")
            "ok"
        }
        "appendInfo" -> {
            val user = c.user()
            if (c.q["nick_name"].isNullOrBlank()) fail(100, "missing nick_name")
            profile(user, c)
            user.hasInfo = true
            "ok"
        }
        "personal" -> {
            val user = c.user()
            profile(user, c)
            listOf(EditBabyEntity(user.birthday, user.hand, user.image, user.nick, user.sex.toString(), user.id))
        }
        "personalData" -> c.user().run {
            PersonalEntity(birthday, hand, image, nick, registered.format(DAY), sex.toString(), phone)
        }
        "positionInfo" -> {
            c.user().position = c.q.toMap()
            "ok"
        }
        "bind" -> {
            c.user().device = c.q.toMap()
            "ok"
        }
        "guide/updateGuideStatus" -> {
            c.user("userId").guides += c.int("guideList")
            "ok"
        }
        "event/addCustomEvent" -> {
            val event = runCatching { JsonParser.parseString(String(c.body)).asJsonObject }.getOrNull() ?: fail(100, "not a JSON object")
            events += event
            "ok"
        }
        "feedback" -> {
            val user = c.user()
            if (c.q["desc"].isNullOrBlank()) fail(100, "missing desc")
            val saved = c.parts.filter { !it.file.isNullOrEmpty() && it.data.isNotEmpty() }
                .mapIndexed { i, p -> putFile("feedback-${user.id}-${++user.uploads}-$i.${p.file!!.substringAfterLast('.', "bin")}", p.data) }
            user.feedback += c.q.toMap() + ("files" to saved.joinToString(","))
            user.notices += msg("", "", "Feedback received", "Thank you! We will look into: ${c.q["desc"]}")
            "ok"
        }
        "petInfoByCoin" -> petInfo(c.user("userId"))
        "feedFood", "releaseFood" -> {
            val user = c.user("userId")
            if (user.feedingLeft() > 0) fail(101, "Your pet is still eating")
            if (user.food <= 0) fail(2005, "No food left")
            user.food -= min(feedPortion, user.food)
            user.feedUntil = now().plusMinutes(feedMinutes.toLong())
            user.earn(feedGold)
            Surplusfood(feed_status = true, goldValue = user.gold, increasedGoldCoins = feedGold, food_value = user.food)
        }
        "Allsuit" -> {
            val user = c.user()
            val size = c.int("pageSize").coerceAtLeast(1)
            val page = c.int("pageNum").coerceAtLeast(1)
            val list = suits.drop((page - 1) * size).take(size).map { user.suitInfo(it) }
            DressUpEntity(Suit(page, size, (suits.size + size - 1) / size, suits.size, list), user.suit)
        }
        "changeSuit" -> {
            val user = c.user()
            val id = c.int("suit_id")
            suits.firstOrNull { it.id == id } ?: fail(101, "No such suit")
            if (id !in user.suits) fail(101, "This suit is still locked")
            user.suit = id
            "ok"
        }
        "changePowersByCoin" -> {
            val user = c.user()
            c.q["powers_id"]?.let {
                val id = it.toIntOrNull() ?: fail(100, "powers_id is not a number")
                powers.firstOrNull { p -> p.id == id } ?: fail(101, "No such superpower")
                if (id !in user.powers) fail(101, "This superpower is still locked")
                user.power = id
            }
            Superpower(powers.map { user.powerInfo(it) }, user.power)
        }
        "unlockItems" -> unlock(c.user("userId"), c.int("itemsType"), c.int("itemsId"))
        "star" -> c.user().run {
            StartEntity(newStar.also { newStar = "" }, this@XrushBackend.stars.map { starInfo(it) })
        }
        "story" -> c.user().run { this@XrushBackend.stories.map { footprint(it) } }
        "taskList" -> c.user("userId").run {
            roll()
            TaskEntity(tasks.map { task(it) })
        }
        "changeTaskStatus" -> {
            val user = c.user("userId")
            val task = tasks.firstOrNull { it.id == c.int("taskId") } ?: fail(101, "No such task")
            user.roll()
            when (task.kind) {
                1 -> if (user.times(task) < task.total) {
                    user.taskTimes[task.id] = user.times(task) + 1
                    user.shareClaim = true
                }
                2 -> {
                    if (user.times(task) >= task.total) fail(101, "No more answers today")
                    user.taskTimes[task.id] = user.times(task) + 1
                    user.quizClaim = true
                }
                3 -> if (!user.unlockClaim) fail(101, "Unlock something first")
            }
            ChangeTaskStatusEntity(task.id)
        }
        "getGoldCoins" -> {
            val user = c.user("userId")
            val kind = c.int("getFoodKind")
            val answer = c.str("answerStatus").toBoolean()
            fun claim(held: Boolean, release: () -> Unit) =
                if (held) tasks.firstOrNull { it.kind == kind }?.gold?.also { release() } else null
            val coins = when (kind) {
                1 -> claim(user.shareClaim) { user.shareClaim = false }
                2 -> claim(user.quizClaim && answer) { user.quizClaim = false }
                3 -> claim(user.unlockClaim) { user.unlockClaim = false }
                4 -> if (user.guideRewarded) null else guideGold.also { user.guideRewarded = true }
                else -> fail(100, "unknown getFoodKind")
            } ?: fail(101, "Nothing to receive")
            user.earn(coins)
            GetCoinEntity(user.gold, coins, kind)
        }
        "getWord" -> c.user().run {
            roll()
            val picked = words.shuffled(random).take(5).map { Question(it.wrong, it.right, started, it.id, it.word) }
            AnswerEntity(picked, quizLeft(), food)
        }
        "toothInfoByCoin" -> brush(c)
        "GetBrushScore" -> brushScore(c.str("data"))
        "punchByCoin" -> punch(c.user())
        "punchInfo" -> medals(c.user())
        "toothDetail" -> toothDetail(c.user())
        "Mytooth" -> c.user().run {
            PerToothEntity(brushes.map { it.seconds }.average().let { if (it.isNaN()) 0 else it.toInt() }, grow(), image, nick, brushes.size, brushDays())
        }
        "toothHasUserd" -> {
            val user = c.user()
            user.brushSince = today().minusDays(c.int("hasusedday").toLong())
            "ok"
        }
        "shareBabyInfo" -> c.user().run {
            val b = brushes.lastOrNull()
            ShareBrushDetail(
                allTime = b?.seconds ?: 0, cleanValue = (b?.clean ?: 0).toString(), dl = b?.dl ?: 0, dr = b?.dr ?: 0,
                toothcount = brushes.size, equipmentStatus = b?.equipment.orEmpty(), imgUrl = image, nickName = nick,
                toothDays = brushDays(), ul = b?.ul ?: 0, ur = b?.ur ?: 0
            )
        }
        "rankByCoin" -> rank(c.user(), c.int("pageNum").coerceAtLeast(1), c.int("pageSize").coerceAtLeast(1))
        "getContent" -> when (c.int("content_id")) {
            1 -> c.user().notices.toList()
            2 -> activities.toList()
            else -> fail(100, "unknown content_id")
        }
        "softUpgrade" -> {
            val version = c.str("software_version").toLongOrNull() ?: fail(100, "software_version is not a number")
            val a = app
            UpdateAppEntity(
                apk_description = a?.description.orEmpty(), apk_url = a?.let { url(it.url) }.orEmpty(), apk_time = a?.time.orEmpty(),
                force_status = a?.force ?: false, status = a != null && a.versionCode > version
            )
        }
        "upgrade" -> {
            val f = firmware[c.int("firm_kind")]
            UpdateEntity(f?.let { url(it.url) }.orEmpty(), f != null && newer(f.version, c.str("firmware_version")))
        }
        "toothVedio" -> c.user().run {
            val p = presenterDef()
            val id = presenters.indexOf(p) + 1
            VideoSettingEntity(
                url("presenter${id}_bg.png"),
                listOf(Selected(url("presenter${id}_bg.png"), url("presenter$id.png"), language, id, p.name)),
                presenters.mapIndexed { i, q ->
                    ToothbrushInfo(url("presenter${i + 1}.png"), brushes.size >= q.brushes, i + 1, url("presenter${i + 1}_bg.png"), q.name)
                }
            )
        }
        "toothVedioSave" -> {
            val user = c.user()
            val index = c.int("people_id")
            val p = presenters.getOrNull(index) ?: fail(101, "No such presenter")
            if (user.brushes.size < p.brushes) fail(101, "Brush ${p.brushes} times to unlock ${p.name}")
            val language = c.int("lauguage_id")
            if (language !in 0..1) fail(100, "unknown lauguage_id")
            user.presenter = index
            user.language = language
            VideoUrlEntity(user.video().let { if (language == 0) it.vedio_url else it.vedio_en_url })
        }
        "growValueExchange" -> c.user().run {
            GrowValueExchangeEntity(exchanges.map {
                Exchange(it.id, exchanged[it.id] ?: 0, it.cost, url("exchange${it.id}.png"), if (grow() >= it.cost) 1 else 0)
            }, grow())
        }
        "sureExchange" -> {
            val user = c.user()
            val item = exchanges.firstOrNull { it.id == c.int("circum_id") } ?: fail(101, "No such item")
            if (user.grow() < item.cost) fail(101, "Not enough grow value: ${item.cost} needed, ${user.grow()} left")
            user.growSpent += item.cost
            user.exchanged[item.id] = (user.exchanged[item.id] ?: 0) + 1
            "ok"
        }
        "usingShareBackground" -> {
            if (shareBackgrounds.isEmpty()) fail(101, "No share background")
            val i = today().dayOfYear % shareBackgrounds.size
            ShareBgEntity(i + 1, shareBackgrounds[i], url("share${i + 1}.png"))
        }
        "foodStatus" -> {
            val user = c.user("userId")
            val size = c.int("pageSize").coerceAtLeast(1)
            val page = c.int("pageNum").coerceAtLeast(1)
            val first = foods.firstOrNull() ?: fail(101, "No food")
            val list = foods.drop((page - 1) * size).take(size).map {
                val got = it.kind in user.foods
                FoodData(
                    url("food${it.kind}_bg.png"), url("food_button.png"), "#FFFFFF", if (got) "Received" else "Receive",
                    it.detail, url("food${it.kind}.png"), if (got) 1 else 0, it.title, it.weight, it.kind
                )
            }
            ReceiveFoodEntity(
                Food(page, list, size, (foods.size + size - 1) / size, foods.size),
                Moren(first.detail, url("food${first.kind}.png"), first.title, first.weight, first.kind)
            )
        }
        "foodInfo" -> {
            val user = c.user("userId")
            val food = foods.firstOrNull { it.kind == c.int("getFoodKind") } ?: fail(101, "No such food")
            val receive = c.str("answerStatus").toBoolean() && user.foods.add(food.kind)
            if (receive) user.food += food.weight
            FoodInfoEntity(user.food, user.quizLeft(), if (receive) food.weight else 0, food.kind)
        }
        "getFoodStatus" -> {
            c.user("userId")
            c.int("taskId")
            ChangeFoodStatus()
        }
        "getBoxInfo" -> {
            if (boxes.isEmpty()) fail(101, "No box")
            Box(boxes.map { BoxInfo(it.explain, it.id, it.name, url("box${it.id}.png")) }, boxes[random.nextInt(boxes.size)].id)
        }
        "getBox" -> {
            val user = c.user()
            val box = boxes.firstOrNull { it.id == c.int("box_id") } ?: fail(101, "No such box")
            if (user.boxDay == today()) fail(101, "You opened a box today already")
            user.boxDay = today()
            user.earn(box.gold)
            "+${box.gold}"
        }
        "getCheckList" -> c.user().run {
            val mine = this@XrushBackend.powers.filter { it.id in powers }
            CheckListResult(
                c.int("check_list") in powers,
                mine.map { CheckListResult.SuperPower(it.name, url("power${it.id}.mp4"), url("power${it.id}.png"), url("power${it.id}_big.png")) },
                grow() / 100 >= c.int("check_value")
            )
        }
        "getCheckList2" -> {
            c.user()
            ChcekGiftResultEntity()
        }
        "getCode" -> {
            val user = c.user("userId")
            val ok = c.int("code") > 0
            if (ok) user.followed = 1
            GzhCodeEntity(ok)
        }
        else -> null
    }

    private fun profile(user: User, c: Call) {
        c.q["nick_name"]?.let { user.nick = it }
        c.q["sex"]?.toIntOrNull()?.let { user.sex = it }
        c.q["birthday"]?.let { user.birthday = it }
        c.q["hand"]?.toIntOrNull()?.let { user.hand = it }
        c.parts.firstOrNull { !it.file.isNullOrEmpty() && it.data.isNotEmpty() }?.let {
            user.image = putFile("avatar-${user.id}-${++user.uploads}.${it.file!!.substringAfterLast('.', "jpg")}", it.data)
        }
    }

    private fun User.video(): CurrentVedio {
        val p = presenterDef()
        val id = presenters.indexOf(p) + 1
        return CurrentVedio(id, url("brush${id}_zh.mp4"), p.name, id, url("presenter$id.png"), language, url("presenter$id.png"), url("brush${id}_en.mp4"))
    }

    private fun petInfo(user: User): ParadiseEntity {
        val login = user.lastLogin == today()
        if (!login) {
            user.lastLogin = today()
            user.earn(dailyGold)
            user.food += dailyFood
        }
        val left = user.feedingLeft()
        val age = runCatching { Period.between(YearMonth.parse(user.birthday.take(7)).atDay(1), today()).years }.getOrDefault(0)
        return ParadiseEntity(
            age = age, cleanValueSum = user.brushes.sumOf { it.clean }, currentVedio = if (presenters.isEmpty()) emptyList() else listOf(user.video()),
            equipmentStatus = user.brushes.lastOrNull()?.equipment.orEmpty(), feed_status = left == 0, feed_time = left,
            foodValue = user.food, getGoldShare = if (user.shareClaim) 1 else 0, getGoldUnlock = if (user.unlockClaim) 1 else 0,
            goldValue = user.gold, newGold = if (login) 0 else dailyGold, newFood = if (login) 0 else dailyFood,
            guanzhu_status = user.followed, image_url = user.image, loginStatus = login, nick_name = user.nick,
            guideStatus = if (4 in user.guides) 1 else 0, toothGuideStatus = if (7 in user.guides) 1 else 0,
            segmentumGuideStatus = if (8 in user.guides) 1 else 0,
            superPower = powers.filter { it.id == user.power }.map { url("power${it.id}.mp4") }, suitPop = emptyList(),
            suit_pet_d1 = url("suit${user.suit}_d1.png"), suit_pet_d2 = url("suit${user.suit}_d2.png"),
            suit_pet_d3 = url("suit${user.suit}_d3.png"), suit_pet_d4 = url("suit${user.suit}_d4.png"),
            toothCounts = user.punches.size, toothTimeSum = user.brushes.sumOf { it.seconds },
            tooth_status = if (user.brushes.any { it.time.toLocalDate() == today() }) 1 else 0
        )
    }

    private fun User.suitInfo(s: SuitDef) = AllSuit(s.id in suits, s.id, s.name, url("suit${s.id}.png"), s.price, false, suit == s.id)

    private fun User.powerInfo(p: PowerDef) = SuperPowerInfo(
        p.id, url("power${p.id}.mp4"), p.name, url("power${p.id}.png"), p.id in powers, url("power${p.id}_big.png"),
        p.description, p.price, url("power${p.id}_cover.png"), false, power == p.id
    )

    private fun User.starInfo(s: StarDef) = StarInfo(
        star_id = s.id, star_detail_url = url("star${s.id}.html"), starId = s.id, isLock = s.id in stars,
        starDetailUrl = url("star${s.id}.html"), animalUnlockNums = stars[s.id] ?: 0, animalNum = s.animals.size.toString(),
        starName = s.name, star_name = s.name, starUrl = url("star${s.id}.png"), starLockPicUrl = url("star${s.id}_lock.png"),
        starDescription = s.description, goldCoinValue = s.price
    )

    private fun User.footprint(s: StoryDef) = Footprint(s.id in stories, url("story${s.id}.png"), url("story${s.id}.mp4"), s.id, s.name, s.price)

    private fun User.task(t: TaskDef) = TaskEntity.Task(
        buttonBg = url("task${t.id}_button.png"), fontColor = "#8B4513", getGoldShare = if (shareClaim) 1 else 0,
        getGoldUnlock = if (unlockClaim) 1 else 0, taskBg = url("task${t.id}_bg.png"), taskButton = t.button, taskGold = t.gold,
        taskId = t.id, taskImg = url("task${t.id}.png"), taskKind = t.kind, taskStatus = times(t) >= t.total,
        taskTimes = times(t), taskTitle = t.title, taskTotal = t.total
    )

    /** itemsType 1 suit, 2 superpower, 3 planet (the next one, once the one before has all its animals), 4 story */
    private fun unlock(user: User, type: Int, id: Int): UnlockItemEntity {
        val entity = when (type) {
            1 -> {
                val s = suits.firstOrNull { it.id == id } ?: fail(101, "No such suit")
                if (id in user.suits) fail(101, "Already unlocked")
                user.pay(s.price)
                user.suits += id
                UnlockItemEntity(user.gold, user.suitInfo(s), null, null, null)
            }
            2 -> {
                val p = powers.firstOrNull { it.id == id } ?: fail(101, "No such superpower")
                if (id in user.powers) fail(101, "Already unlocked")
                user.pay(p.price)
                user.powers += id
                UnlockItemEntity(user.gold, null, user.powerInfo(p), null, null)
            }
            3 -> {
                val s = stars.firstOrNull { it.id == id } ?: fail(101, "No such planet")
                if (id in user.stars) fail(101, "Already unlocked")
                if (stars.firstOrNull { it.id !in user.stars } !== s) fail(101, "Unlock the planets before ${s.name} first")
                stars.lastOrNull { it.id in user.stars }?.let {
                    if (user.stars[it.id]!! < it.animals.size) fail(101, "Light up all the animals of ${it.name} first")
                }
                user.pay(s.price)
                user.stars[id] = 0
                user.newStar = s.name
                UnlockItemEntity(user.gold, null, null, user.starInfo(s), null)
            }
            4 -> {
                val s = stories.firstOrNull { it.id == id } ?: fail(101, "No such story")
                if (id in user.stories) fail(101, "Already unlocked")
                user.pay(s.price)
                user.stories += id
                UnlockItemEntity(user.gold, null, null, null, user.footprint(s))
            }
            else -> fail(100, "unknown itemsType")
        }
        user.roll()
        tasks.firstOrNull { it.kind == 3 }?.let {
            if (user.times(it) < it.total) {
                user.taskTimes[it.id] = user.times(it) + 1
                user.unlockClaim = true
            }
        }
        return entity
    }

    /** A brushing: kept with its four quadrants; the first of each morning (before 12:00) and evening earns coins. */
    private fun brush(c: Call): UploadScore {
        val user = c.user()
        val time = runCatching { LocalDateTime.parse(c.str("begin_time"), TIME) }.getOrElse { now() }
        val evening = time.hour >= 12
        val done = user.brushes.any { it.rewarded && it.time.toLocalDate() == time.toLocalDate() && (it.time.hour >= 12) == evening }
        val clean = c.int("clean_value").coerceIn(0, 100)
        val coins = if (done) 0 else brushGold + clean / 10
        val level = user.grow() / 100
        user.brushes += Brush(
            time, c.int("all_time"), clean, c.int("ul"), c.int("ur"), c.int("dl"), c.int("dr"), c.str("equipment_status"), coins > 0
        )
        user.earn(coins)
        return UploadScore(user.grow() / 100 > level, user.gold, coins)
    }

    /**
     * The 16 regions a..p from the samples "x,y,z,a,b,c;...": each sample's position x,y,z is classified by the app's
     * own BrushData into one of 6 zones (0 upper left a,e,i; 1 lower left b,f,j; 2 upper right c,g,k; 3 lower right
     * d,h,l; 4 upper front m,o; 5 lower front n,p); a region scores its share of the samples, at most 100/16.
     */
    private fun brushScore(data: String): BrushScore {
        val zone = intArrayOf(0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5, 4, 5)
        val counts = IntArray(6)
        var n = 0
        for (sample in data.split(';')) {
            val v = sample.split(',').mapNotNull { it.trim().toDoubleOrNull() }
            if (v.size < 3) continue
            counts[BrushData.predict(v.take(3).toDoubleArray())]++
            n++
        }
        val s = DoubleArray(16) { r ->
            if (n == 0) 0.0 else Math.round(min(100.0 / 16, 100.0 * counts[zone[r]] / n / zone.count { it == zone[r] }) * 100) / 100.0
        }
        return BrushScore(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14], s[15])
    }

    /** A check-in for this morning or evening, once the child brushed today: it lights the next animal or offers the next planet. */
    private fun punch(user: User): CheckInEntity {
        val now = now()
        val slot = if (now.hour >= 12) 1 else 0
        val current = stars.lastOrNull { it.id in user.stars }
        var animal: AnimalInfo? = null
        var offer: StarDef? = null
        val error = when {
            user.brushes.none { it.time.toLocalDate() == now.toLocalDate() } -> "Brush your teeth first, then check in"
            user.punches[now.toLocalDate()]?.get(slot) == true -> "You checked in this " + if (slot == 0) "morning already" else "evening already"
            else -> {
                user.punches.getOrPut(now.toLocalDate()) { BooleanArray(2) }[slot] = true
                val lit = current?.let { user.stars[it.id] } ?: 0
                if (current != null && lit < current.animals.size) {
                    user.stars[current.id] = lit + 1
                    animal = AnimalInfo(lit + 1, current.animals[lit], url("star${current.id}_animal${lit + 1}.png"), current.id, url("star${current.id}.html"))
                } else {
                    offer = stars.firstOrNull { it.id !in user.stars }
                }
                ""
            }
        }
        val s = offer
        return CheckInEntity(
            animalInfo = listOfNotNull(animal), toothCounts = user.punches.size, toothTimeSum = user.brushes.sumOf { it.seconds },
            punchStatus = error.isEmpty(), star_lock_url = current?.let { url("star${it.id}_lock.png") }.orEmpty(),
            starStatus = s != null, animalStatus = animal != null, d = (user.brushes.lastOrNull()?.clean ?: 0).toString(),
            errmsg = error, unlockStarStatus = animal != null || s != null, goldCoinValue = user.gold, increasedGoldCoins = 0,
            star = s?.let {
                CheckInEntity.Star(
                    it.animals.size, it.price, it.description, url("star${it.id}_bg.png"), url("star${it.id}.html"), it.id,
                    url("star${it.id}_lock.png"), it.name, url("star${it.id}.png")
                )
            }
        )
    }

    private fun earnedOn(user: User, m: MedalDef): LocalDate? {
        val dates = when (m.kind) {
            1 -> user.punches.keys.toList()
            2 -> user.punches.keys.filter { it.year == today().year && it.monthValue == m.month }
            else -> user.brushes.map { it.time.toLocalDate() }.sorted()
        }
        return dates.getOrNull(m.threshold - 1)
    }

    /** This month's check-ins and the medals: earned ones with their day, and those not yet seen as new. */
    private fun medals(user: User): MedalEntity {
        val earned = medals.map { earnedOn(user, it) }
        fun <T> kind(kind: Int, make: (MedalDef, Int, String, Boolean) -> T) = medals.indices.filter { medals[it].kind == kind }
            .map { make(medals[it], it + 1, earned[it]?.format(DAY).orEmpty(), earned[it] != null) }
        fun img(id: Int, what: String = "") = url("medal$id$what.png")
        val fresh = medals.indices.filter { earned[it] != null && user.seenMedals.add(it + 1) }.map {
            val m = medals[it]
            NewMedal(it + 1, m.kind, m.title, "${medalKinds[m.kind].orEmpty()}: ${m.title}", img(it + 1), img(it + 1, "_title"), img(it + 1, "_gray"))
        }
        val ym = YearMonth.from(today())
        return MedalEntity(
            HasMedal(
                kind(1) { m, id, day, got -> KindOne(day, img(id, "_gray"), 1, m.month, img(id, "_title"), medalKinds[1].orEmpty(), got, m.title, img(id)) },
                kind(2) { m, id, day, got -> KindTwo(2, img(id, "_gray"), day, m.month, img(id, "_title"), medalKinds[2].orEmpty(), got, m.title, img(id)) },
                kind(3) { m, id, day, got -> KindThree(3, img(id, "_gray"), day, medalKinds[3].orEmpty(), m.month, img(id, "_title"), got, m.title, img(id)) }
            ),
            fresh,
            (1..ym.lengthOfMonth()).map {
                val p = user.punches[ym.atDay(it)] ?: BooleanArray(2)
                PunchRecord(ym.atDay(it).format(DAY), p.count { b -> b }, if (p[0]) 1 else 0, if (p[1]) 1 else 0)
            }
        )
    }

    /** Every day of this month with its brushings, and whether the toothbrush is due for a change. */
    private fun toothDetail(user: User): DataInfoEntity {
        val ym = YearMonth.from(today())
        val days = (1..ym.lengthOfMonth()).map { d ->
            val date = ym.atDay(d)
            val list = user.brushes.filter { it.time.toLocalDate() == date }.sortedBy { it.time }
            ToothInfoEntity(
                all_time_avg = if (list.isEmpty()) 0 else list.sumOf { it.seconds } / list.size,
                clean_value_avg = if (list.isEmpty()) 0 else list.sumOf { it.clean } / list.size,
                detail = list.map {
                    BrushDetail(it.seconds, user.id, it.ul, it.dl, it.ur, it.dr, it.equipment, it.time.format(TIME), it.clean.toString())
                },
                riqi = date.format(DAY),
                night = list.lastOrNull { it.time.hour >= 12 }?.time?.format(HM).orEmpty(),
                morning = list.firstOrNull { it.time.hour < 12 }?.time?.format(HM).orEmpty(),
                equipmentStatus = list.lastOrNull()?.equipment.orEmpty(),
                toothCount = list.size
            )
        }
        val used = ChronoUnit.DAYS.between(user.brushSince, today()).toInt()
        return DataInfoEntity(days, UserInfoEntity(user.image, user.nick), Toothexchange(toothbrushDays, used, used >= toothbrushDays - 10))
    }

    /** All users by the coins they earned this month. */
    private fun rank(user: User, page: Int, size: Int): Rank {
        val coins = { u: User -> u.monthGold[month()] ?: 0 }
        val all = users.values.sortedWith(compareByDescending(coins).thenBy { it.id.toLong() })
        val rows = all.withIndex().drop((page - 1) * size).take(size).map { RankData(coins(it.value), it.value.image, it.value.nick, it.index + 1) }
        return Rank(
            listOf(MyRank(coins(user), user.image, user.nick, all.indexOf(user) + 1)),
            RankX(size, page, all.size, (all.size + size - 1) / size, rows)
        )
    }

    private fun newer(offered: String, current: String): Boolean {
        fun parts(v: String) = Regex("\\d+").findAll(v).map { it.value.toInt() }.toList()
        val a = parts(offered)
        val b = parts(current)
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
