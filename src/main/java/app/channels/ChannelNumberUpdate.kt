/*
 * Updates one ChannelCD row matched by uuid, writing its number and order through a prepared
 * statement that is closed in finally even if binding or stepping throws.
 */
package app.channels

import androidx.sqlite.SQLiteConnection

class ChannelNumberUpdate(
    private val number: Int,
    private val order: Int,
    private val uuid: String,
) : (SQLiteConnection) -> Unit {

    override fun invoke(connection: SQLiteConnection) {
        val _sql = "update ChannelCD set 'number' = ?, `order` = ? where uuid = ?"
        val _stmt = connection.prepare(_sql)
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, number.toLong())
            _argIndex = 2
            _stmt.bindLong(_argIndex, order.toLong())
            _argIndex = 3
            _stmt.bindText(_argIndex, uuid)
            // A single step runs the update, and a uuid that matches no row changes nothing
            // without raising an error.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
}
