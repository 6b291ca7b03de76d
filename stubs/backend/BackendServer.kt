// Stand-in for the app's backend, which is not available here: a small HTTP server on this machine
// that serves the languages, categories and commands (those of a category_id sorted by order) of
// the JSON files in stubs/backend/data, and translates word by word with the word list there;
// unknown words stay as they are. Errors answer with a JSON body whose "message" tells what went
// wrong.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class BackendServer(private val port: Int, private val dataDir: File = File("stubs/backend/data")) {
    private val gson = Gson()
    private var server: HttpServer? = null

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            route("/languages") { read("languages.json") }
            route("/categories") { read("categories.json") }
            route("/commands") { commands(it.requestURI.query) }
            route("/translate") { translate(formFields(it)) }
            route("/privacy-policy", "text/html") { read("privacy-policy.html") }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private fun HttpServer.route(path: String, type: String = "application/json", answer: (HttpExchange) -> String) {
        createContext(path) { exchange ->
            val (status, body) = try {
                200 to answer(exchange)
            } catch (e: Exception) {
                400 to gson.toJson(mapOf("message" to e.message))
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun read(name: String) = File(dataDir, name).readText()

    private fun json(name: String): JsonArray = gson.fromJson(read(name), JsonArray::class.java)

    private fun commands(query: String?): String {
        val categoryId = query?.split("&")?.firstOrNull { it.startsWith("category_id=") }?.substringAfter("=")
            ?: return read("commands.json")
        return JsonArray().also { found ->
            json("commands.json").map { it.asJsonObject }.filter { it["category_id"].asString == categoryId }
                .sortedBy { it["order"].asInt }.forEach(found::add)
        }.toString()
    }

    /** The fields of a multipart/form-data body, by name. */
    private fun formFields(exchange: HttpExchange): Map<String, String> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        return exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
    }

    private fun translate(fields: Map<String, String>): String {
        val lang = fields["lang"] ?: throw IllegalArgumentException("lang is missing")
        val (from, to) = lang.split("-").also { require(it.size == 2) { "lang must be from-to" } }
        val known = json("languages.json").map { it.asJsonObject["localized"].asString }
        listOf(from, to).forEach { require(it in known) { "unknown language $it" } }
        val words = json("words.json").map { it.asJsonObject }
        val text = (fields["text"] ?: throw IllegalArgumentException("text is missing")).split(" ").joinToString(" ") { word ->
            words.firstOrNull { it[from]?.asString.equals(word, ignoreCase = true) }?.get(to)?.asString ?: word
        }
        return gson.toJson(JsonObject().apply { addProperty("text", text); addProperty("lang", lang) })
    }
}
