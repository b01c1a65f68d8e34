package unnamed

import android.content.SharedPreferences

/**
 * The editor of EncryptedSharedPreferences: names are stored as digests, values as ciphertext of
 * their text (a string set element by element), the form its getters read back.
 */
class EncryptedEditor(private val owner: EncryptedSharedPreferences) : SharedPreferences.Editor {
    private val editor: SharedPreferences.Editor = owner.prefs.edit()

    private fun put(key: String, value: Any?) = apply {
        editor.putString(EncryptedSharedPreferences.encode(key), value?.let { EncryptedSharedPreferences.encrypt(owner, it.toString()) })
    }

    override fun putString(key: String, value: String?) = put(key, value)
    override fun putStringSet(key: String, values: MutableSet<String>?) = apply {
        editor.putStringSet(EncryptedSharedPreferences.encode(key), values?.mapTo(HashSet()) { EncryptedSharedPreferences.encrypt(owner, it) })
    }
    override fun putInt(key: String, value: Int) = put(key, value)
    override fun putLong(key: String, value: Long) = put(key, value)
    override fun putFloat(key: String, value: Float) = put(key, value)
    override fun putBoolean(key: String, value: Boolean) = put(key, value)
    override fun remove(key: String) = apply { editor.remove(EncryptedSharedPreferences.encode(key)) }
    override fun clear() = apply { editor.clear() }
    override fun commit() = editor.commit()
    override fun apply() = editor.apply()
}
