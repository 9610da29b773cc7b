/*
 * Gson type token that observeAll uses to deserialize stored AddressData JSON.
 */
package app.data.room

import com.google.gson.reflect.TypeToken
import model.AddressData

class AddressTypeToken internal constructor() : TypeToken<AddressData>()
