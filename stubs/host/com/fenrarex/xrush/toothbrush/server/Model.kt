// Stands in for the Xrush backend (the app's network/XrushServer), which can't be had here: what it keeps, per user
// and in its own catalogues. Pictures and videos are named after their item ("suit2.png", "story1.mp4", ...) and
// served from the backend's files (XrushBackend.putFile), or are full URLs when a catalogue entry says so.
package com.fenrarex.xrush.toothbrush.server

import java.time.LocalDate
import java.time.LocalDateTime

/** A suit for the pet, with its four pictures suit{id}_d1..d4; price 0: owned from the start. */
class SuitDef(val id: Int, val name: String, val price: Int)

class PowerDef(val id: Int, val name: String, val description: String, val price: Int)

/** A planet: unlocked with coins after the one before it has all its [animals], which check-ins light one by one. */
class StarDef(val id: Int, val name: String, val description: String, val price: Int, val animals: List<String>)

class StoryDef(val id: Int, val name: String, val price: Int)

/** A daily task: kind 1 share, 2 quiz, 3 unlock something; [total] times a day, [gold] per reward. */
class TaskDef(val id: Int, val kind: Int, val title: String, val button: String, val gold: Int, val total: Int)

class WordDef(val id: Int, val word: String, val right: String, val wrong: String)

/** A presenter of the brushing video, unlocked after [brushes] brushings; its id is its place in the list + 1. */
class PresenterDef(val name: String, val brushes: Int)

/** Kind 1: [threshold] check-in days; 2: [threshold] check-in days in [month] of this year; 3: [threshold] brushings. */
class MedalDef(val kind: Int, val title: String, val threshold: Int, val month: Int = 0)

class FoodDef(val kind: Int, val title: String, val detail: String, val weight: Int)

class BoxDef(val id: Int, val name: String, val explain: String, val gold: Int)

class ExchangeDef(val id: Int, val cost: Int)

/** The app version offered by softUpgrade; [url] is a file name of the backend or a full URL. */
class AppRelease(val versionCode: Long, val url: String, val description: String, val time: String, val force: Boolean = false)

/** The firmware offered by upgrade for a kind of toothbrush. */
class Firmware(val version: String, val url: String)

class Brush(
    val time: LocalDateTime, val seconds: Int, val clean: Int,
    val ul: Int, val ur: Int, val dl: Int, val dr: Int, val equipment: String, val rewarded: Boolean
)

class User(val id: String, val registered: LocalDate) {
    var phone = ""
    var password: String? = null
    val thirdIds = HashMap<Int, String>()
    var hasInfo = false
    var nick = ""
    var sex = 0
    var birthday = ""
    var hand = 0
    var image = ""
    var uploads = 0

    var gold = 0
    val monthGold = HashMap<String, Int>()
    var food = 0
    var feedUntil: LocalDateTime? = null
    var lastLogin: LocalDate? = null

    val suits = HashSet<Int>()
    var suit = 0
    val powers = HashSet<Int>()
    var power = 0
    /** unlocked planets → animals lit */
    val stars = LinkedHashMap<Int, Int>()
    var newStar = ""
    val stories = HashSet<Int>()

    var taskDay: LocalDate? = null
    val taskTimes = HashMap<Int, Int>()
    var shareClaim = false
    var quizClaim = false
    var unlockClaim = false
    var guideRewarded = false
    val guides = HashSet<Int>()

    val brushes = ArrayList<Brush>()
    /** check-in days → [morning, evening] */
    val punches = sortedMapOf<LocalDate, BooleanArray>()
    val seenMedals = HashSet<Int>()
    var brushSince: LocalDate = registered
    var presenter = 0
    var language = 0
    var growSpent = 0
    val exchanged = HashMap<Int, Int>()
    val foods = HashSet<Int>()
    var boxDay: LocalDate? = null
    var followed = 0
    val notices = ArrayList<com.fenrarex.xrush.toothbrush.bean.msg>()
    val feedback = ArrayList<Map<String, String>>()
    var device = mapOf<String, String>()
    var position = mapOf<String, String>()
}
