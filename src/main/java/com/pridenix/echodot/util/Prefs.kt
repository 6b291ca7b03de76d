/*
 * Reads and writes all of the app's saved values in one private SharedPreferences file. Every
 * accessor opens the file by name through the given context. Scalars use typed calls, while lists
 * are turned into JSON with one shared Gson and read back through a TypeToken. Writes use apply(),
 * so they are queued for disk but visible at once to later reads in the same process.
 */
package com.pridenix.echodot.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.model.Command
import com.pridenix.echodot.model.LanguageModel
import com.pridenix.echodot.model.Translate

/**
 * The app's saved state in one SharedPreferences file; lists are stored as Gson JSON.
 */
object Prefs {
    /**
     * Changing this name or any key below leaves values saved under the old one unread.
     */
    private const val PREFS_NAME = "echodot_prefs"
    private const val KEY_RATED = "rated"
    private const val KEY_LANGUAGES = "languages"
    private const val KEY_CATEGORIES = "categories"
    private const val KEY_COMMANDS = "commands"
    private const val KEY_CATEGORY_ID = "category_id"
    private const val KEY_CONTENT_TRAINING = "content_training"
    private const val KEY_CONTENT_TRAINING_HISTORY = "content_training_history"
    private const val KEY_HISTORY_TEXT_TO_SPEECH = "history_text_to_speech"
    private const val KEY_TRANSLATES = "translates"
    private const val KEY_TRANSLATE_FROM = "translate_from"
    private const val KEY_TRANSLATE_TO = "translate_to"
    private const val KEY_GOTO_BY_TRANSLATE_FROM = "goto_by_translate_from"

    private val gson = Gson()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun saveString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    /**
     * Returns null when the key was never written.
     */
    private fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    /**
     * A null list is stored as the JSON text null, which getList reads back as null.
     */
    private fun saveList(context: Context, key: String, list: List<*>?) = saveString(context, key, gson.toJson(list))

    /**
     * reified keeps T at run time, so the TypeToken carries the element type and Gson builds
     * objects of that type rather than maps.
     */
    private inline fun <reified T> getList(context: Context, key: String): ArrayList<T>? =
        getString(context, key)?.let { gson.fromJson(it, object : TypeToken<ArrayList<T>>() {}.type) }

    fun getRated(context: Context): Boolean = prefs(context).getBoolean(KEY_RATED, false)

    fun saveRated(context: Context, rated: Boolean) = prefs(context).edit().putBoolean(KEY_RATED, rated).apply()

    /**
     * Null until a list has been saved; a saved empty list reads back as empty, not null.
     */
    fun getListLanguages(context: Context): ArrayList<LanguageModel>? = getList(context, KEY_LANGUAGES)

    fun saveListLanguages(context: Context, languages: ArrayList<LanguageModel>) = saveList(context, KEY_LANGUAGES, languages)

    fun getListCategories(context: Context): ArrayList<Category>? = getList(context, KEY_CATEGORIES)

    fun saveListCategory(context: Context, categories: ArrayList<Category>) = saveList(context, KEY_CATEGORIES, categories)

    fun getListCommand(context: Context): ArrayList<Command>? = getList(context, KEY_COMMANDS)

    fun saveListCommand(context: Context, commands: ArrayList<Command>) = saveList(context, KEY_COMMANDS, commands)

    /**
     * -1 until a category is chosen.
     */
    fun getCategoryId(context: Context): Int = prefs(context).getInt(KEY_CATEGORY_ID, -1)

    /**
     * The id is not checked, so a saved -1 reads back the same as no choice at all.
     */
    fun saveCategoryId(context: Context, id: Int) = prefs(context).edit().putInt(KEY_CATEGORY_ID, id).apply()

    fun getContentTraining(context: Context): String? = getString(context, KEY_CONTENT_TRAINING)

    /**
     * Holds one text at a time; each save overwrites the last.
     */
    fun saveContentTraining(context: Context, content: String) = saveString(context, KEY_CONTENT_TRAINING, content)

    fun getContentTrainingHistory(context: Context): String? = getString(context, KEY_CONTENT_TRAINING_HISTORY)

    /**
     * Kept under its own key, apart from the current training content.
     */
    fun saveContentTrainingHistory(context: Context, content: String) =
        saveString(context, KEY_CONTENT_TRAINING_HISTORY, content)

    /**
     * TextToSpeechFragment reads this list, adds at index 0 and saves it whole, so each save
     * rewrites the full JSON.
     */
    fun getHistoryTextToSpeech(context: Context): ArrayList<String>? = getList(context, KEY_HISTORY_TEXT_TO_SPEECH)

    fun saveHistoryTextToSpeech(context: Context, histories: ArrayList<String>) =
        saveList(context, KEY_HISTORY_TEXT_TO_SPEECH, histories)

    fun getListTranslate(context: Context): ArrayList<Translate>? = getList(context, KEY_TRANSLATES)

    /**
     * Accepts null, which makes later reads return null.
     */
    fun saveListTranslate(context: Context, translates: ArrayList<Translate>?) = saveList(context, KEY_TRANSLATES, translates)

    fun getTranslateFrom(context: Context): String? = getString(context, KEY_TRANSLATE_FROM)

    /**
     * Overwrites the single stored value; the from and to sides use separate keys.
     */
    fun saveTranslateFrom(context: Context, localized: String) = saveString(context, KEY_TRANSLATE_FROM, localized)

    fun getTranslateTo(context: Context): String? = getString(context, KEY_TRANSLATE_TO)

    fun saveTranslateTo(context: Context, localized: String) = saveString(context, KEY_TRANSLATE_TO, localized)

    /**
     * Whether the language screen was opened from the "from" side of the translate bar.
     */
    fun getGotoByTranslateFrom(context: Context): Boolean = prefs(context).getBoolean(KEY_GOTO_BY_TRANSLATE_FROM, true)

    /**
     * Read back by getGotoByTranslateFrom, which gives true when nothing has been saved.
     */
    fun saveGotoByTranslateFrom(context: Context, isFrom: Boolean) =
        prefs(context).edit().putBoolean(KEY_GOTO_BY_TRANSLATE_FROM, isFrom).apply()
}
