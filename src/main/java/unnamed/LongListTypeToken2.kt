/*
 * A Gson type token that captures ArrayList<Long?>? for generic deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class LongListTypeToken2 : TypeToken<ArrayList<Long?>?>()
