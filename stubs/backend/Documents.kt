// Stand-in for the club app's backend, which can't be had: the files it served (report and resource
// PDFs, club/sponsor/diagram/player images) and the date formats of its JSON replies.
package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.internal.bind.util.ISO8601Utils
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

/** A minimal PDF 1.4 writer: Helvetica text lines, A4 pages, a correct xref table and trailer. */
object Pdf {
    private const val LINES_PER_PAGE = 52
    private const val WRAP = 88

    fun document(title: String, lines: List<String>): ByteArray {
        val wrapped = lines.flatMap { wrap(it) }
        val pages = if (wrapped.isEmpty()) listOf(emptyList()) else wrapped.chunked(LINES_PER_PAGE)
        // 1 catalog, 2 pages, 3 font, 4 info, then a page object and a content object per page
        val objects = mutableListOf<String>()
        val kids = pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        objects += "<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        objects += "<< /Title (${text(title)}) /Producer (stubs.backend) >>"
        pages.forEachIndexed { i, pageLines ->
            val content = StringBuilder()
            if (i == 0) {
                content.append("BT /F1 18 Tf 50 795 Td (").append(text(title)).append(") Tj ET\n")
            }
            content.append("BT /F1 11 Tf 14 TL 50 ").append(if (i == 0) 765 else 795).append(" Td\n")
            pageLines.forEach { content.append("(").append(text(it)).append(") Tj T*\n") }
            content.append("ET\n")
            content.append("BT /F1 8 Tf 50 30 Td (Page ${i + 1} of ${pages.size}) Tj ET\n")
            val stream = content.toString()
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " +
                    "/Resources << /Font << /F1 3 0 R >> >> /Contents ${6 + 2 * i} 0 R >>"
            objects += "<< /Length ${stream.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${stream}endstream"
        }
        val out = ByteArrayOutputStream()
        fun put(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        put("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        val offsets = IntArray(objects.size)
        objects.forEachIndexed { i, body ->
            offsets[i] = out.size()
            put("${i + 1} 0 obj\n$body\nendobj\n")
        }
        val xref = out.size()
        put("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { put(String.format("%010d 00000 n \n", it)) }
        put("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R /Info 4 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    private fun wrap(line: String): List<String> {
        if (line.length <= WRAP) return listOf(line)
        val result = mutableListOf<String>()
        var rest = line
        while (rest.length > WRAP) {
            val cut = rest.lastIndexOf(' ', WRAP).takeIf { it > 0 } ?: WRAP
            result += rest.substring(0, cut)
            rest = "    " + rest.substring(cut).trimStart()
        }
        result += rest
        return result
    }

    /** PDF string text: Latin-1 only (the standard font has no CJK glyphs), with \ ( ) escaped. */
    private fun text(s: String): String = buildString {
        for (c in s) {
            when {
                c == '\\' || c == '(' || c == ')' -> append('\\').append(c)
                c.code < 32 -> append(' ')
                c.code > 255 -> append('?')
                else -> append(c)
            }
        }
    }
}

/** Solid-colour PNG placeholders for every image the app loads. */
object Png {
    fun solid(rgb: Int, width: Int = 64, height: Int = 64): ByteArray {
        val raw = ByteArrayOutputStream()
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + 3 * x] = (rgb shr 16).toByte()
            row[2 + 3 * x] = (rgb shr 8).toByte()
            row[3 + 3 * x] = rgb.toByte()
        }
        repeat(height) { raw.write(row) }
        val zipped = ByteArrayOutputStream()
        DeflaterOutputStream(zipped, Deflater(9)).use { it.write(raw.toByteArray()) }

        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply {
            writeInt(width); writeInt(height)
            writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0) // 8-bit RGB
        }
        chunk(out, "IHDR", header.toByteArray())
        chunk(out, "IDAT", zipped.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** A stable colour per path, so the same image looks the same on every load. */
    fun colourFor(path: String): Int = (path.hashCode() and 0x7F7F7F) or 0x404040

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        d.writeInt(crc.value.toInt())
    }
}

/**
 * Dates in replies are ISO 8601 (UTC): every Gson the app parses them with falls back to ISO 8601
 * (the plain Gson() and the one with "MMM d, yyyy hh:mm:ss aaa"). Dates the app sends come in
 * whatever form its Gson wrote, so reading tries each of them.
 */
object Dates {
    fun iso(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /** The Last-Modified format DataDownloadCallback parses: a FULL date in the UK locale. */
    fun fullUk(date: Date): String = DateFormat.getDateInstance(DateFormat.FULL, Locale.UK).format(date)

    fun parse(element: JsonElement?): Date? {
        if (element == null || element.isJsonNull || !element.isJsonPrimitive) return null
        val p = element.asJsonPrimitive
        if (p.isNumber) return Date(p.asLong)
        return parse(p.asString)
    }

    fun parse(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        try {
            return ISO8601Utils.parse(text, ParsePosition(0))
        } catch (e: Exception) {
        }
        val formats = listOf<DateFormat>(
            SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US),
            DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
            DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT),
            SimpleDateFormat("MMM d, yyyy, h:mm:ss a", Locale.US),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        )
        for (format in formats) {
            for (candidate in listOf(text, text.replace('\u202f', ' '))) {
                try {
                    return format.parse(candidate)
                } catch (e: Exception) {
                }
            }
        }
        return text.toLongOrNull()?.let { Date(it) }
    }
}
