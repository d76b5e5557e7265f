/*
 * Stand-in for the app's server: the "platform-app" API that http.HttpApi declares, the image/voice host
 * (ServerInfo.imgUrl), the download address of the update APK and the three pages the app opens in a WebView
 * (appGrowtList/recordIndex.html, phoneIndex.html, balance.html). Written for running the app and its tests
 * here; it is not the product's server. State is held in memory, seeded from stubs/server/data.json (read from
 * the working directory) on every start(), and changed by the calls as the real server would.
 * Use: StandInServer.start() returns the port (127.0.0.1); point the app at it with
 * ServerManager.changeServer(apiUrl "http://127.0.0.1:PORT/platform-app/", imgUrl "http://127.0.0.1:PORT").
 * StandInServer.lastCode(phone) is the SMS the gateway would have delivered; setOnlineParameter(key, value)
 * changes an online parameter.
 */
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object StandInServer {
    private const val DATA_FILE = "stubs/server/data.json"
    private const val API = "/platform-app/"
    private val gson = Gson()
    private val DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private lateinit var d: Data
    private val files = HashMap<String, ByteArray>()          // path under the root -> stored bytes
    private val sessions = HashMap<String, Pair<String, String>>() // sessionId -> phone, code
    private val sms = HashMap<String, String>()               // phone -> last code sent
    private val tokens = HashMap<String, Int>()               // authToken -> teacher id
    private var nextId = 1
    private var apk = ByteArray(0)

    /** http://127.0.0.1:PORT, the imgUrl of the running server */
    var root = ""
        private set

    /** the seeded teacher's phone number */
    val phone: String get() = d.teacher.phone

    /** the last verification code sent to [phone], as the SMS gateway delivers it */
    @Synchronized
    fun lastCode(phone: String): String? = sms[phone]

    /** changes (or adds) an online parameter, e.g. "systemUpgrading" to "true" */
    @Synchronized
    fun setOnlineParameter(key: String, value: String) {
        d.onlineParameters[key] = value
    }

    @Synchronized
    fun start(): Int {
        stop()
        seed()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        pool = Executors.newCachedThreadPool()
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        root = "http://127.0.0.1:${s.address.port}"
        log("listening on $root")
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun log(msg: String) = println("[server] $msg")

    // ---------------------------------------------------------------- state

    class School(val id: Int = 0, val name: String = "")
    class PubSchool(val pubSchoolId: Int = 0, val pubSchoolName: String = "")
    class Clazz(val classId: Int = 0, val className: String = "", val teacherName: String = "", val classType: String = "")
    class Teacher(val id: Int = 0, val phone: String = "", val teacherName: String = "", val headPic: String = "",
                  val seniority: Int = 0, val totalProfit: String = "0.00", val classIds: List<Int> = emptyList())
    class Student(val id: Int = 0, val name: String = "", val initials: String = "", val classId: Int = 0,
                  val pubSchoolId: Int = 0, val gender: Int = 0, val birthday: String = "", val parentsName: String = "",
                  val parentsPhone: String = "", val parentsRelation: Int = 0, val face: Boolean = false) {
        var faces: List<String> = emptyList()
    }
    /** type: 1 签到, 3 签退, -1 请假, 2 缺勤; day/time only in the data file (day 0 = today) */
    class Sign(var id: Int = 0, val studentId: Int = 0, val day: Int = 0, val time: String = "", val type: Int = 1,
               var confirmed: Boolean = true, val address: String = "", val comment: String = "", val leaveType: String = "",
               var pic: String = "", var autoPic: Int = 0, var teacherId: Int = 0, var at: String = "")
    class Badge(val id: Int = 0, val name: String = "", val type: Int = 0, val parentId: Int = 0, val integral: String = "0")
    class Growth(var id: Int = 0, var teacherId: Int = 0, var teacherName: String = "", val classOrStudent: Int = 1,
                 val recipientIds: String = "", val recipientNames: String = "", val tagId: Int = 0, val tagName: String = "",
                 val tagIntegral: Int = 0, val classIds: String = "", val imageUrl: String = "", val voiceUrl: String = "",
                 val day: Int = 0, val time: String = "", var at: String = "")
    class Data(val school: School = School(), val pubSchools: List<PubSchool> = emptyList(),
               val teacher: Teacher = Teacher(), val classes: List<Clazz> = emptyList(),
               val students: List<Student> = emptyList(), val signs: MutableList<Sign> = ArrayList(),
               val badges: List<Badge> = emptyList(), val growthRecords: MutableList<Growth> = ArrayList(),
               val onlineParameters: LinkedHashMap<String, String> = LinkedHashMap())

    private fun seed() {
        d = gson.fromJson(File(DATA_FILE).readText(Charsets.UTF_8), Data::class.java)
        files.clear(); sessions.clear(); sms.clear(); tokens.clear(); nextId = 1
        d.students.filter { it.face }.forEach {
            val path = "/upload/face/${it.id}_0.png"
            files[path] = png(it.id)
            it.faces = listOf(path)
        }
        d.badges.forEach { files["/badge/${it.id}.png"] = png(it.id * 7) }
        d.signs.forEach {
            it.id = nextId++
            // a time of today still to come is taken as now, so today's history holds what the counts show
            it.at = minOf("${LocalDate.now().plusDays(it.day.toLong())} ${it.time}", now())
            it.teacherId = d.teacher.id
            if (it.pic.isEmpty() && (it.type == 1 || it.type == 3)) it.pic = student(it.studentId).faces.firstOrNull() ?: ""
        }
        d.growthRecords.forEach {
            it.id = nextId++
            it.at = "${LocalDate.now().plusDays(it.day.toLong())} ${it.time}"
            it.teacherId = d.teacher.id
            it.teacherName = d.teacher.teacherName
        }
        apk = zipApk()
    }

    /** a small PNG (a head shape on a coloured ground); the seed's bits in the last row make each one's bytes differ */
    private fun png(seed: Int): ByteArray {
        val w = 64
        val rgb = intArrayOf(0x7FB3D5, 0xF5B041, 0x82E0AA, 0xF1948A, 0xBB8FCE, 0x76D7C4, 0xF8C471, 0x85C1E9)[seed % 8]
        val raw = ByteArrayOutputStream()
        for (y in 0 until w) {
            raw.write(0)
            for (x in 0 until w) {
                val head = (x - 32) * (x - 32) + (y - 24) * (y - 24) < 225 || (y in 45..62 && x in 14..50)
                val c = if (head) 0xFFFFFF else if (y == w - 1 && x < 32) rgb xor (seed shr x and 1) else rgb
                raw.write(c shr 16 and 255); raw.write(c shr 8 and 255); raw.write(c and 255)
            }
        }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val typed = type.toByteArray() + body
            data.writeInt(body.size); data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(w); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** the update package: an archive named .apk, not signed like the app (the app's signature check refuses it) */
    private fun zipApk(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("assets/update.txt")); z.write("课后星 更新包（服务器替身）".toByteArray()); z.closeEntry()
            z.putNextEntry(ZipEntry("assets/payload.bin")); z.write(ByteArray(256 * 1024).also { Random(1).nextBytes(it) }); z.closeEntry()
        }
        return out.toByteArray()
    }

    // ---------------------------------------------------------------- http

    private class Fail(val status: Int, val text: String) : Exception(text)
    private class Upload(val name: String, val fileName: String, val bytes: ByteArray)
    private class Answer(val code: Int, val type: String, val bytes: ByteArray)

    private fun handle(ex: HttpExchange) {
        try {
            val params = HashMap<String, String>()
            val uploads = ArrayList<Upload>()
            form(ex.requestURI.rawQuery, params)
            val body = ex.requestBody.readBytes()
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (ct.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8), params)
            else if (ct.startsWith("multipart/")) multipart(body, ct.substringAfter("boundary=").trim('"'), params, uploads)
            val path = ex.requestURI.path
            val answer = synchronized(this) { route(path, params, uploads, ex.requestHeaders.getFirst("authToken")) }
            log("${ex.requestMethod} $path -> ${answer.code}")
            ex.responseHeaders.add("Content-Type", answer.type)
            ex.sendResponseHeaders(answer.code, if (answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
            ex.responseBody.use { it.write(answer.bytes) }
        } catch (e: Exception) {
            log("error: $e")
        } finally {
            ex.close()
        }
    }

    private fun form(s: String?, p: MutableMap<String, String>) {
        s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            p[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun multipart(body: ByteArray, boundary: String, p: MutableMap<String, String>, ups: MutableList<Upload>) {
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so file bytes survive the split
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val at = part.indexOf("\r\n\r\n")
            if (at < 0) continue
            val head = part.substring(0, at)
            val bytes = part.substring(at + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) p[name] = String(bytes, Charsets.UTF_8) else ups.add(Upload(name, fileName, bytes))
        }
    }

    private fun route(path: String, p: Map<String, String>, ups: List<Upload>, token: String?): Answer = when {
        path.startsWith(API) -> json(try {
            mapOf("status" to 200, "statusText" to "成功") + api(path.removePrefix(API).trimEnd('/'), p, ups, token)
        } catch (e: Fail) {
            mapOf("status" to e.status, "statusText" to e.text)
        } catch (e: Exception) {
            e.printStackTrace()
            mapOf("status" to 500, "statusText" to "服务器内部错误")
        })
        path.endsWith("/recordIndex.html") -> html(recordPage(p))
        path.endsWith("/phoneIndex.html") -> html(phonePage(p))
        path.endsWith("/balance.html") -> html(balancePage())
        path.startsWith("/download/") && path.endsWith(".apk") -> Answer(200, "application/vnd.android.package-archive", apk)
        files.containsKey(path) -> Answer(200, mime(path), files.getValue(path))
        else -> Answer(404, "text/plain;charset=UTF-8", "404 未找到：$path".toByteArray())
    }

    private fun json(o: Any) = Answer(200, "application/json;charset=UTF-8", gson.toJson(o).toByteArray())
    private fun html(s: String) = Answer(200, "text/html;charset=UTF-8", s.toByteArray())
    private fun mime(path: String) = when (path.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "amr" -> "audio/amr"; "mp3" -> "audio/mpeg"
        "m4a", "mp4" -> "audio/mp4"; else -> "application/octet-stream"
    }

    // ---------------------------------------------------------------- api

    private fun ok(data: Any?, text: String = "成功") = mapOf("statusText" to text, "data" to data)

    private fun Map<String, String>.str(k: String) = this[k] ?: throw Fail(400, "缺少参数：$k")
    private fun Map<String, String>.int(k: String) = str(k).toIntOrNull() ?: throw Fail(400, "参数错误：$k")
    private fun Map<String, String>.optInt(k: String) = this[k]?.let { it.toIntOrNull() ?: throw Fail(400, "参数错误：$k") }
    private fun ids(s: String, what: String) = s.split(',').filter { it.isNotBlank() }
        .map { it.trim().toIntOrNull() ?: throw Fail(400, "参数错误：$what") }

    private fun student(id: Int) = d.students.firstOrNull { it.id == id } ?: throw Fail(400, "学生不存在")
    private fun clazz(id: Int) = d.classes.firstOrNull { it.classId == id } ?: throw Fail(400, "班级不存在")
    private fun badge(id: Int) = d.badges.firstOrNull { it.id == id } ?: throw Fail(400, "徽章不存在")
    private fun school(p: Map<String, String>) { if (p.int("schoolId") != d.school.id) throw Fail(400, "学校不存在") }
    private fun teacher(p: Map<String, String>) { if (p.int("teacherId") != d.teacher.id) throw Fail(400, "教师不存在") }
    private fun myStudents() = d.students.filter { it.classId in d.teacher.classIds }

    private fun now() = LocalDateTime.now().format(DT)
    private fun today() = LocalDate.now().toString()
    private fun todays(sid: Int) = d.signs.filter { it.studentId == sid && it.at.startsWith(today()) }
    /** today's state: 1 signed in, -1 on leave, 0 not signed */
    private fun state(s: Student) = todays(s.id).let { t -> if (t.any { it.type == -1 }) -1 else if (t.any { it.type == 1 }) 1 else 0 }
    private fun pic(s: Student) = s.faces.firstOrNull() ?: ""
    private fun stored(paths: String, sep: Char) = paths.split(sep).filter { it.isNotEmpty() }
        .forEach { if (!files.containsKey(it)) throw Fail(400, "文件不存在：$it") }
    private fun store(kind: String, u: Upload): String {
        val path = "/upload/$kind/${LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)}/${nextId++}.${u.fileName.substringAfterLast('.', "jpg")}"
        files[path] = u.bytes
        return path
    }

    private fun api(name: String, p: Map<String, String>, ups: List<Upload>, token: String?): Map<String, Any?> {
        when (name) {
            "getServerTime" -> return ok(mapOf("currentDate" to now(), "sendTime" to now()))
            "getOnlineParameter" -> return mapOf("results" to d.onlineParameters.map { (k, v) ->
                // a value starting with "/" is an address on this server
                mapOf("key" to k, "value" to if (v.startsWith("/")) root + v else v)
            })
            "getValidationCode" -> {
                val phone = p.str("phone")
                if (phone != d.teacher.phone) throw Fail(400, "该手机号未注册教师账号")
                val code = (100000..999999).random().toString()
                val sessionId = UUID.randomUUID().toString()
                sessions[sessionId] = phone to code
                sms[phone] = code
                log("SMS to $phone: 验证码 $code")
                return ok(mapOf("ok" to "1", "sessionId" to sessionId), "验证码已发送")
            }
            "loginTeacher" -> {
                val s = sessions[p.str("sessionId")] ?: throw Fail(400, "验证码已失效，请重新获取")
                if (s.first != p.str("mobile")) throw Fail(400, "手机号与验证码不匹配")
                if (s.second != p.str("code")) throw Fail(400, "验证码错误")
                sessions.remove(p.str("sessionId"))
                val newToken = UUID.randomUUID().toString().replace("-", "")
                tokens[newToken] = d.teacher.id
                return ok(mapOf("id" to d.teacher.id, "schoolId" to d.school.id, "loginName" to d.teacher.phone,
                        "teacherName" to d.teacher.teacherName, "authToken" to newToken), "登录成功")
            }
        }
        if (token == null || !tokens.containsKey(token)) throw Fail(401, "登录已失效，请重新登录")
        return when (name) {
            "getTeacherInformation" -> {
                school(p); teacher(p)
                ok(mapOf("id" to d.teacher.id, "classData" to d.teacher.classIds.map { classItem(clazz(it)) },
                        "headPic" to d.teacher.headPic, "seniority" to d.teacher.seniority,
                        "teacherName" to d.teacher.teacherName, "totalProfit" to d.teacher.totalProfit))
            }
            "getStudentLetterListByClassId" -> {
                val c = clazz(p.int("classId"))
                ok(letters(d.students.filter { it.classId == c.classId }))
            }
            "getSchoolSignNum" -> {
                school(p)
                ok(mapOf("schoolSign" to schoolData(), "classSign" to d.teacher.classIds.map { clazz(it) }.map { c ->
                    counts(d.students.filter { it.classId == c.classId }, c.classId, c.className, c.teacherName)
                }))
            }
            "getTeacherSchool" -> { teacher(p); ok(listOf(schoolData())) }
            "getClassBySchool" -> { school(p); ok(d.classes.map { classItem(it) }) }
            "getPubSchoolBySysSchoolId" -> {
                school(p)
                ok(d.pubSchools.map { mapOf("pubSchoolId" to it.pubSchoolId, "pubSchoolName" to it.pubSchoolName) })
            }
            "getSchoolSignDetail" -> {
                school(p)
                val type = p.int("signType")
                if (type !in listOf(-1, 0, 1)) throw Fail(400, "签到类型错误")
                ok(letters(filtered(p).filter { state(it) == type }))
            }
            "getSchoolSignDetailNum" -> {
                school(p)
                val c = p.optInt("classId")?.let { clazz(it) }
                ok(counts(filtered(p), c?.classId ?: 0, c?.className ?: d.school.name, c?.teacherName ?: d.teacher.teacherName))
            }
            "requestSignInfoByClassId" -> {
                teacher(p); school(p)
                val mine = myStudents()
                ok(mapOf("qingjia" to mine.filter { state(it) == -1 }.map { faceInfo(it) },
                        "signin" to mine.filter { state(it) == 1 }.map { faceInfo(it) },
                        "unsignin" to mine.filter { state(it) == 0 }.map { faceInfo(it) }))
            }
            "getStudentListByTeacherId" -> {
                teacher(p)
                ok(myStudents().map {
                    mapOf("classId" to it.classId, "studentId" to it.id, "studentInitials" to it.initials,
                            "studentName" to it.name, "student_pic" to pic(it))
                })
            }
            "getSigninConfirmList" -> {
                teacher(p)
                ok(myStudents().flatMap { s -> todays(s.id).filter { it.type == 1 && !it.confirmed }.map { confirmInfo(s, it) } })
            }
            "oneKeySigned" -> {
                teacher(p)
                val list = ids(p.str("studentIds"), "studentIds").map { student(it) }
                if (list.isEmpty()) throw Fail(400, "请选择学生")
                var n = 0
                list.forEach { s ->
                    val sign = todays(s.id).firstOrNull { it.type == 1 }
                    if (sign != null && !sign.confirmed) { sign.confirmed = true; n++ }
                    if (sign == null && state(s) == 0) { addSign(s, 1, "", pic(s), true, 1); n++ }
                }
                ok(n, "签到成功")
            }
            "deleteSignin" -> {
                teacher(p)
                val s = student(p.int("studentId"))
                val gone = todays(s.id).filter { it.type == 1 || it.type == 3 }
                if (gone.isEmpty()) throw Fail(400, "${s.name}今日没有签到记录")
                d.signs.removeAll(gone)
                ok(gone.size, "已删除签到")
            }
            "signOut" -> {
                teacher(p)
                val classes = ids(p.str("classIds"), "classIds").map { clazz(it) }
                if (classes.isEmpty()) throw Fail(400, "请选择要签退的班级")
                val out = d.students.filter { s ->
                    classes.any { it.classId == s.classId } && state(s) == 1 && todays(s.id).none { it.type == 3 }
                }
                out.forEach { addSign(it, 3, "", "", true, 0) }
                ok(out.size, "签退成功")
            }
            "manualSign" -> {
                teacher(p)
                val s = student(p.int("studentId"))
                if (s.classId != p.int("classId")) throw Fail(400, "${s.name}不在该班级")
                when (state(s)) { -1 -> throw Fail(400, "${s.name}今日已请假"); 1 -> throw Fail(400, "${s.name}今日已签到") }
                val signinPic = p.str("signinPic")
                stored(signinPic, ';')
                ok(addSign(s, 1, p["address"] ?: "", signinPic, true, 1).id, "签到成功")
            }
            "uploadSignPic" -> {
                if (ups.isEmpty()) throw Fail(400, "请上传签到照片")
                ok(ups.map { store("sign", it) })
            }
            "addFace" -> {
                school(p)
                val s = student(p.int("studentId"))
                if (ups.isEmpty()) throw Fail(400, "请上传人脸照片")
                s.faces = ups.map { store("face", it) }
                ok(s.faces.size, "人脸录入成功")
            }
            "getFaceUsersPic" -> { school(p); ok(student(p.int("studentId")).faces) }
            "faceSearch" -> {
                teacher(p); school(p)
                val img = ups.firstOrNull() ?: throw Fail(400, "请上传照片")
                // stands in for face recognition: the student whose stored face photo has the same bytes.
                // Its answers other than a match carry status 1, which core's ExceptionEngine passes on as
                // exType 1, the only type FacePresenter.searchFace shows ("识别失败!..." or "name state").
                val s = d.students.firstOrNull { st -> st.faces.any { files[it]?.contentEquals(img.bytes) == true } }
                        ?: throw Fail(1, "识别失败!未找到匹配的学生")
                when (state(s)) { -1 -> throw Fail(1, "${s.name} 已请假"); 1 -> throw Fail(1, "${s.name} 已签到") }
                val sign = addSign(s, 1, p["signAddress"] ?: "", store("sign", img), false, 0)
                ok(mapOf("code" to "200", "imgData" to "", "studentId" to "${s.id}", "studentName" to s.name,
                        "studentPic" to pic(s), "signinPic" to sign.pic), "签到成功")
            }
            "getHistoryListByStudentId" -> {
                val s = student(p.int("studentId"))
                val last = p.str("lastDate")
                try { LocalDateTime.parse(last, DT) } catch (e: Exception) { throw Fail(400, "日期格式错误：$last") }
                val pageSize = p.int("pageSize")
                if (pageSize <= 0) throw Fail(400, "参数错误：pageSize")
                var days = d.signs.filter { it.studentId == s.id && it.at < last }.sortedByDescending { it.at }
                        .groupBy { it.at.take(10) }.toList()
                if (p["allowPage"]?.toBoolean() == true) days = days.take(pageSize)
                ok(mapOf("name" to s.name, "pic" to pic(s), "signHistoryList" to days.map { (day, list) ->
                    mapOf("dateGroup" to day, "signList" to list.map { historyItem(s, it) })
                }))
            }
            "getBadgeList" -> {
                val type = p.int("badgeType")
                val parent = p.optInt("parentId")
                if (parent != null && d.badges.none { it.id == parent && it.type == type }) throw Fail(400, "徽章类别不存在")
                ok(d.badges.filter { it.type == type && it.parentId == (parent ?: 0) }.map {
                    mapOf("badge_img_url" to "/badge/${it.id}.png", "badge_name" to it.name, "badge_recipient" to it.integral,
                            "badge_type" to "${it.type}", "status" to "1", "id" to it.id)
                })
            }
            "uploadRecordImage" -> {
                badge(p.int("badgeId"))
                if (ups.isEmpty()) throw Fail(400, "请选择图片")
                ok(ups.map { store("record", it) })
            }
            "uploadVoice" -> ok(store("voice", ups.firstOrNull() ?: throw Fail(400, "请上传语音")))
            "saveRecords" -> {
                teacher(p)
                val kind = p.int("classOrStudent")
                if (kind != 1 && kind != 2) throw Fail(400, "发送类型错误")
                if (p.str("recipientIds").isBlank()) throw Fail(400, "请选择发送对象")
                val b = badge(p.int("tagId"))
                if (b.parentId == 0) throw Fail(400, "请选择徽章")
                stored(p.str("imageUrl"), ';'); stored(p.str("voiceUrl"), ';')
                val g = Growth(nextId++, d.teacher.id, p.str("teacherName"), kind, p.str("recipientIds"), p.str("recipientNameStrs"),
                        b.id, p.str("tagName"), p.int("tagIntegral"), p.str("classIds"), p.str("imageUrl"), p.str("voiceUrl"), at = now())
                d.growthRecords.add(g)
                ok("${g.id}", "保存成功")
            }
            else -> throw Fail(404, "接口不存在：$name")
        }
    }

    private fun addSign(s: Student, type: Int, address: String, pic: String, confirmed: Boolean, autoPic: Int): Sign {
        val sign = Sign(nextId++, s.id, type = type, confirmed = confirmed, address = address, pic = pic,
                autoPic = autoPic, teacherId = d.teacher.id, at = now())
        d.signs.add(sign)
        return sign
    }

    /** students of the school, narrowed by classId and pubSchoolId when given (0 = all) */
    private fun filtered(p: Map<String, String>): List<Student> {
        val classId = p.optInt("classId")?.takeIf { it != 0 }?.let { clazz(it).classId }
        val pub = p.optInt("pubSchoolId")?.takeIf { it != 0 }
        if (pub != null && d.pubSchools.none { it.pubSchoolId == pub }) throw Fail(400, "学校不存在")
        return d.students.filter { (classId == null || it.classId == classId) && (pub == null || it.pubSchoolId == pub) }
    }

    private fun classItem(c: Clazz) = mapOf("classId" to c.classId, "className" to c.className)

    private fun counts(list: List<Student>, classId: Int, className: String, teacherName: String) = mapOf(
            "classId" to classId, "className" to className, "teacherName" to teacherName,
            "siginStuNum" to list.count { state(it) == 1 }, "stuNum" to list.size,
            "leaveStuNum" to list.count { state(it) == -1 }, "noSiginStuNum" to list.count { state(it) == 0 })

    private fun schoolData() = mapOf("id" to d.school.id, "schoolName" to d.school.name,
            "currentDate" to LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd EEEE", Locale.CHINA)),
            "leaveStuNum" to d.students.count { state(it) == -1 }, "noSiginStuNum" to d.students.count { state(it) == 0 },
            "siginStuNum" to d.students.count { state(it) == 1 }, "stuNum" to d.students.size)

    private fun letters(list: List<Student>) = list.groupBy { it.initials.take(1).uppercase() }.toSortedMap()
            .map { (letter, group) -> mapOf("letter" to letter, "studentList" to group.map { detailItem(it) }) }

    private fun detailItem(s: Student): Map<String, Any?> {
        val sign = todays(s.id).lastOrNull { it.type == 1 || it.type == -1 }
        return mapOf("classId" to s.classId, "className" to clazz(s.classId).className, "faceStatus" to if (s.faces.isEmpty()) 0 else 1,
                "parentsPhone" to s.parentsPhone, "studentId" to s.id, "studentName" to s.name, "studentPic" to pic(s),
                "signinComment" to sign?.comment, "signinDateTime" to sign?.at, "leaveType" to sign?.leaveType)
    }

    private fun faceInfo(s: Student): Map<String, Any?> {
        val pub = d.pubSchools.firstOrNull { it.pubSchoolId == s.pubSchoolId }?.pubSchoolName ?: ""
        val age = if (s.birthday.isEmpty()) 0 else Period.between(LocalDate.parse(s.birthday), LocalDate.now()).years
        return mapOf("id" to s.id, "appParentsId" to s.id + 5000, "emergencyRelation" to 0,
                "faceStatus" to if (s.faces.isEmpty()) 0 else 1, "parentsRelation" to s.parentsRelation, "studentAge" to age,
                "studentCity" to 0, "studentGender" to s.gender, "studentPhotoStatus" to if (s.faces.isEmpty()) 0 else 1,
                "studentStatus" to 1, "sysClassId" to s.classId, "sysOrgId" to 1, "sysSchoolId" to d.school.id,
                "emergencyPhone" to s.parentsPhone, "parentsName" to s.parentsName, "parentsPhone" to s.parentsPhone,
                "schoolName" to pub, "studentClass" to clazz(s.classId).className, "studentInitials" to s.initials,
                "studentName" to s.name, "studentPic" to pic(s), "studentSchool" to pub,
                "signinPic" to todays(s.id).lastOrNull { it.type == 1 }?.pic, "studentBirthday" to s.birthday)
    }

    private fun confirmInfo(s: Student, g: Sign) = mapOf("appStudentId" to s.id, "appTeacherId" to g.teacherId,
            "signinType" to g.type, "sysClassId" to s.classId, "confirm" to if (g.confirmed) "1" else "0", "id" to "${g.id}",
            "leaveType" to g.leaveType, "signinAdd" to g.address, "signinComment" to g.comment, "signinDatetime" to g.at,
            "signinPic" to g.pic, "signinTime" to g.at.substring(11, 16), "studentName" to s.name, "studentPic" to pic(s))

    private fun historyItem(s: Student, g: Sign) = mapOf(
            "signStr" to when (g.type) { 1 -> "签到"; 3 -> "签退"; -1 -> "请假"; else -> "缺勤" },
            "classId" to s.classId, "id" to g.id, "teacherId" to g.teacherId, "autoPic" to g.autoPic, "signType" to g.type,
            "studentId" to s.id, "md" to g.at.substring(5, 10), "signAdd" to g.address, "signComment" to g.comment,
            "signPic" to g.pic, "leaveType" to g.leaveType,
            "classType" to if (g.type == 1 || g.type == 3) clazz(s.classId).classType else "",
            "signin_datetime" to g.at, "ymd" to g.at.take(10), "dateGroup" to g.at.take(10), "confirm" to if (g.confirmed) "1" else "0")

    // ---------------------------------------------------------------- pages

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
    private fun js(s: String) = esc(s.replace("\\", "\\\\").replace("'", "\\'"))

    private fun page(title: String, body: String) = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${esc(title)}</title>
<style>body{font-family:sans-serif;margin:0;background:#f5f5f5;color:#333}h3{margin:0;padding:10px 12px;background:#fff;border-bottom:1px solid #eee}
.row{display:flex;align-items:center;background:#fff;padding:10px 12px;border-bottom:1px solid #eee}.row img{width:44px;height:44px;border-radius:6px;margin-right:10px;background:#ddd}
.grow{flex:1}.small{color:#999;font-size:12px}a{color:#FB7C00;margin-left:10px;text-decoration:none}.pics img{width:80px;height:80px;margin:4px 4px 0 0;object-fit:cover}</style>
<script>var app={goBack:function(){if(history.length>1)history.back();}};
function faceEntry(id,name){if(window.android&&android.newFace)android.newFace(id,name,0,0);else if(window.android&&android.faceNew)android.faceNew(id,name);}</script>
</head><body>$body</body></html>"""

    private fun loggedIn(p: Map<String, String>) = p["authToken"]?.let { tokens[it] } == d.teacher.id

    private fun recordPage(p: Map<String, String>): String {
        if (!loggedIn(p)) return page("成长记录", "<h3>登录已失效，请重新登录</h3>")
        val list = d.growthRecords.filter { it.teacherId == d.teacher.id }.sortedByDescending { it.at }
        val rows = list.joinToString("") { g ->
            val pics = g.imageUrl.split(';').filter { it.isNotEmpty() }.joinToString("") { "<img src=\"${esc(root + it)}\">" }
            val voice = if (g.voiceUrl.isEmpty()) "" else "<div><audio controls src=\"${esc(root + g.voiceUrl)}\"></audio></div>"
            val sign = if (g.tagIntegral < 0) "${g.tagIntegral}" else "+${g.tagIntegral}"
            "<div class=\"row\"><img src=\"${esc("$root/badge/${g.tagId}.png")}\"><div class=\"grow\"><div>${esc(g.tagName)} 积分$sign</div>" +
                    "<div class=\"small\">${if (g.classOrStudent == 2) "班级" else "学生"}：${esc(g.recipientNames)}　${esc(g.at)}　${esc(g.teacherName)}</div>" +
                    "<div class=\"pics\">$pics</div>$voice</div></div>"
        }
        return page("成长记录", "<h3>成长记录（${list.size}）</h3>" + rows.ifEmpty { "<div class=\"row\">暂无成长记录</div>" })
    }

    private fun phonePage(p: Map<String, String>): String {
        if (!loggedIn(p)) return page("通讯录", "<h3>登录已失效，请重新登录</h3>")
        val classId = p["classId"]?.toIntOrNull()
        val classes = d.teacher.classIds.map { clazz(it) }.filter { classId == null || it.classId == classId }
        val body = classes.joinToString("") { c ->
            "<h3>${esc(c.className)}</h3>" + d.students.filter { it.classId == c.classId }.sortedBy { it.initials }.joinToString("") { s ->
                val img = if (s.faces.isEmpty()) "" else esc(root + pic(s))
                "<div class=\"row\"><img src=\"$img\"><div class=\"grow\"><div>${esc(s.name)}</div>" +
                        "<div class=\"small\">${esc(s.parentsName)} ${esc(s.parentsPhone)}${if (s.faces.isEmpty()) "　未录入人脸" else ""}</div></div>" +
                        "<a href=\"javascript:android.phone('${js(s.parentsPhone)}')\">电话</a>" +
                        "<a href=\"javascript:faceEntry(${s.id},'${js(s.name)}')\">人脸</a>" +
                        "<a href=\"javascript:android.face(${s.id},'${js(s.name)}')\">拍照</a>" +
                        "<a href=\"javascript:android.record(${c.classId},${s.id},'${js(s.name)}')\">记录</a></div>"
            }
        }
        return page("通讯录", body.ifEmpty { "<h3>暂无班级</h3>" })
    }

    private fun balancePage() = page("如何领取您的红包？", "<h3>累计创收：${esc(d.teacher.totalProfit)}元</h3>" +
            "<div class=\"row\"><div class=\"grow\">1. 关注“课后星”公众号并绑定手机号 ${esc(d.teacher.phone)}。<br>" +
            "2. 在公众号“我的红包”中查看可领取金额。<br>3. 点击“领取”，红包将发放到微信零钱。</div></div>")
}
