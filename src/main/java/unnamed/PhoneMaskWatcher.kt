/*
 * Formats a phone field as the user types. After each edit, all non-digits are stripped, at most
 * 11 digits are kept, and the mask "(DD) NNNN-NNNN", or "(DD) NNNNN-NNNN" for 11 digits, is
 * written back into the same Editable. beforeTextChanged records where the edit starts and the
 * previous text, and afterTextChanged uses them to put the cursor back. The formatting flag stops
 * the re-entrant call that the rewrite itself triggers.
 */
package unnamed

import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher

import java.lang.ref.WeakReference

/**
 * Held weakly so the watcher does not keep the field alive; once the field is collected, only the
 * cursor update is skipped.
 */
class PhoneMaskWatcher internal constructor(private val editTextRef: WeakReference<AppCompatEditText>) : TextWatcher {

    private val maxLength = 11

    private var formatting: Boolean = false
    private var clearRequested: Boolean = false
    private var selectionStart: Int = 0
    private var previousText: String? = null

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (after == 0 && s.toString() == "(") {
            clearRequested = true
        }
        selectionStart = start
        previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (!formatting) {
            formatting = true
            var cursorPosition = 0

            // Copied first: formatPhone's edits call beforeTextChanged again, which overwrites the
            // fields.
            val startBeforeEdit = selectionStart
            val textBeforeEdit = previousText
            val text = s.toString()
            val formatted = formatPhone(s)

            // The cursor keeps the distance from the end that the edit start had in the old text;
            // e.g. old "(11) 9876" (length 9) typed at its end has start 9, so the cursor lands at
            // the end of the new text.
            if (text.length > textBeforeEdit!!.length) {
                // Added something.
                cursorPosition = formatted.length - (textBeforeEdit!!.length - startBeforeEdit)
                editTextRef.get()?.setSelection(if (cursorPosition < 0) 0 else cursorPosition)
            } else {
                cursorPosition = formatted.length - (text.length - startBeforeEdit)
                // After a deletion, a cursor sitting right after a mask character steps back over
                // that one character.
                if (cursorPosition > 0 && !Character.isDigit(formatted[cursorPosition - 1])) {
                    cursorPosition--
                }
                editTextRef.get()?.setSelection(if (cursorPosition < 0) 0 else cursorPosition)
            }

            formatting = false
        }
    }

    private fun formatPhone(editable: Editable): String {

        var i = 0
        while (i < editable.length) {
            if (Character.isDigit(editable[i])) {
                i++
            } else {
                editable.delete(i, i + 1)
            }
        }

        // Example: "11987654321" gives "(11) 98765-4321", "1134567890" gives "(11) 3456-7890",
        // "119" gives "(11) 9" and "11" stays "11".
        var digits = editable.toString()
        var masked = ""
        var middleLength = 0; var start = 0; var end = 0; var index = 0
        var length = digits.length

        if (length > maxLength) {
            digits = digits.substring(0, maxLength)
            length = maxLength
        }
        // The middle group has 5 digits only for a full 11-digit number, else 4.
        middleLength = if (length == maxLength) 5 else 4

        if (length == 0 || length > 11 && !digits.contains("(") || length > 12) {
            editable.clear()
            editable.append(digits)
            return digits
        } else {
            if (digits == "(" && clearRequested) {
                editable.clear()
                clearRequested = false
                return ""
            }

            // Telefone Local
            if (length + index > 2) {
                masked += "("
                masked += digits.substring(index, 2)
                masked += ") "
                start = 2
                index = start
            }

            // Telefone restante depois do local
            if (length - index > middleLength) {
                masked += digits.substring(index, middleLength + start)
                masked += "-"
                end = middleLength + start
                index = end
            }

            // Finalizando, repete o resto
            if (length > index) {
                masked += digits.substring(index)
            }

            editable.clear()
            editable.append(masked)
            return masked
        }
    }
}
