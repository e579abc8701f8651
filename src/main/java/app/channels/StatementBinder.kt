/*
 * Prepares sql, binds the list and then one text and one integer value, steps once, and closes the
 * statement even on failure.
 */
package app.channels

class StatementBinder(

    val sql: String,

    val args: List<String>,

    val argCount: Int,

    val textArg: String,

    val intArg: Int

) : (androidx.sqlite.SQLiteConnection) -> Unit {

    override fun invoke(_connection: androidx.sqlite.SQLiteConnection) {

        val statement = _connection.prepare(sql)

        try {
            // List arguments take the first indices, the two extra values follow them
            var index = 1
            for (arg in args) {
                statement.bindText(index, arg)
                index++
            }

            // Numbering for the extras resumes from argCount, not from the list size. With two
            // list items and argCount 2, the extras go to indices 3 and 4.
            var position = argCount

            statement.bindText(++position, textArg)
            statement.bindLong(++position, intArg.toLong())

            statement.step()
        } finally {
            statement.close()
        }
    }
}
