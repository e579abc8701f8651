package common

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The user's Smart TVs, in the order added: vendor type, name, host and SDK id of each. */
class SmartTVDatabase(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("smart_tv_devices", Context.MODE_PRIVATE)

    fun getAll(): ArrayList<DeviceInfo> {
        val array = JSONArray(prefs.getString("devices", "[]"))
        return ArrayList((0 until array.length()).map { i ->
            array.getJSONObject(i).let { DeviceInfo(it.getString("name"), it.getString("host"), it.getString("uid"), it.getInt("type")) }
        })
    }

    private fun save(devices: List<DeviceInfo>) {
        val array = JSONArray()
        devices.forEach { array.put(JSONObject().put("name", it.name).put("host", it.host).put("uid", it.uid()).put("type", it.type)) }
        prefs.edit().putString("devices", array.toString()).apply()
    }

    /** Adds [device] unless the same TV is there. */
    fun insert(device: DeviceInfo) {
        val all = getAll()
        if (device !in all) save(all + device)
    }

    /** Remembers [device]; the same TV chosen again keeps its place with its newest name and type. */
    fun addDevice(device: DeviceInfo) {
        val all = getAll()
        val index = all.indexOf(device)
        if (index >= 0) all[index] = device else all.add(device)
        save(all)
    }

    fun delete(context: Context, device: DeviceInfo) = save(getAll() - device)

    /** Kept in shared preferences: nothing of its own to close. */
    fun close() = Unit
}
